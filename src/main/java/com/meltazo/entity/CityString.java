/*
 * Declares an empty class with no fields, methods or supertype beyond Object.
 */
package com.meltazo.entity;

public class CityString {
}
