/*
 * Empty placeholder type for bank list items; it declares no fields or methods.
 */
package com.meltazo.entity;

public class ItemForBankList
{
}
