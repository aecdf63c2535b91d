/*
 * Declares an empty class in the networking package, with no fields, constructors or methods.
 */
package com.meltazo.net;

public class GetPrepayidAsyTask {
}
