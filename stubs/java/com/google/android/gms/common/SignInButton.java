// Stand-in for Google Play services' SignInButton (sign-in service, not served at a usable
// version): a plain button; the sign-in behind it never succeeds.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class SignInButton extends Button {
    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Sign in with Google");
    }
}
