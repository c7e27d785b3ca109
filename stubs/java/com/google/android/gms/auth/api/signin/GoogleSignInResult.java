// Stand-in for Google Play services' GoogleSignInResult (sign-in service, not served at a usable
// version): sign-in never succeeds here, so there is no account.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInResult {
    public boolean isSuccess() {
        return false;
    }

    public GoogleSignInAccount getSignInAccount() {
        return null;
    }
}
