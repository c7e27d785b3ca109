// Stand-in for Google Play services' GoogleSignInAccount (sign-in service, not served at a usable
// version); no instance is ever made, as sign-in never succeeds.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public final class GoogleSignInAccount {
    private GoogleSignInAccount() {
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getEmail() {
        return null;
    }
}
