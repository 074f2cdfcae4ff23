// Stand-in for Play services' GoogleSignInClient (play-services-auth is not in this build).
// Each client owns one GoogleApiClient, created disconnected.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.GoogleApiClient;

public class GoogleSignInClient {
    private final GoogleApiClient apiClient = new GoogleApiClient();

    GoogleSignInClient() {
    }

    public GoogleApiClient asGoogleApiClient() {
        return apiClient;
    }
}
