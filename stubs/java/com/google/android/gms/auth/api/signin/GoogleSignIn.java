// Stand-in for Play services' GoogleSignIn (play-services-auth is not in this build).
// Hands out a new, disconnected client; no account is signed in until connect is called.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
