// Stand-in for Play services' GoogleApiClient (play-services-base is not in this build).
// Keeps only a connection flag: connect and reconnect connect at once, disconnect disconnects.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private volatile boolean connected;

    public void connect() {
        connected = true;
    }

    public void reconnect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }
}
