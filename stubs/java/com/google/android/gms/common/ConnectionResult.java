// Stand-in for Google Play services' ConnectionResult (sign-in service, not served at a usable version).
package com.google.android.gms.common;

public final class ConnectionResult {
}
