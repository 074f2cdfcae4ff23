// Stand-in for Firebase's FirebaseMessagingService (firebase-messaging is not in this build).
// A plain Service: each start intent that has extras is delivered to onMessageReceived as a
// RemoteMessage, on the thread that runs onStartCommand; then the start is stopped.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent == null ? null : intent.getExtras();
        try {
            if (extras != null) {
                onMessageReceived(new RemoteMessage(extras));
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
