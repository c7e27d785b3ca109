// Stand-in for Google Play services' Api (sign-in service, not served at a usable version).
package com.google.android.gms.common.api;

public final class Api<O> {
}
