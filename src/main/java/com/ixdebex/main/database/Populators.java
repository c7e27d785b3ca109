/*
 * Declares a public class in the database package that has no fields or methods.
 */
package com.ixdebex.main.database;

public class Populators {
}
