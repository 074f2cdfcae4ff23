// Stand-in for Firebase's InstanceIdResult (firebase-iid is not in this build).
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
