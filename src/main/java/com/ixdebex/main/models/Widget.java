/*
 * Declares an empty marker annotation with no members.
 */
package com.ixdebex.main.models;

public @interface Widget { }
