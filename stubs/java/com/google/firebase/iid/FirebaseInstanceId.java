// Stand-in for Firebase's FirebaseInstanceId (firebase-iid is not in this build).
// getInstance() takes no Context, so the token cannot be kept in the app's preferences: it is a
// random UUID made once per process and kept in a static field (a new one after each restart).
// The Task is a real, already-completed one from play-services-tasks.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String value = token;
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return value;
            }
        });
    }
}
