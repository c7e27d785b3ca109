/*
 * Declares an empty class with no fields or methods.
 */
package com.ixdebex.main.models;

public class DosagesModelAdapterOnly
{
}
