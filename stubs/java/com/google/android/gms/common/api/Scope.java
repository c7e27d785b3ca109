// Stand-in for Google Play services' Scope (sign-in service, not served at a usable version).
package com.google.android.gms.common.api;

public final class Scope {
    public Scope(String scopeUri) {
    }
}
