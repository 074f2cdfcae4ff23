/*
 * Receives Firebase Cloud Messaging pushes and shows the body of any notification payload as a
 * local notification on the "fb" channel, under a fixed title. Data payloads are only logged.
 * Firebase calls onMessageReceived for notification payloads while the app is in the foreground.
 * Each message uses notification ID 0 and request code 0, so a new message replaces the one before
 * it.
 */
package dalnorix;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hk.com.cyrolia.sk.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.v("[RemoteNot]", "onMessageReceive From<" + message.getFrom() + ">");

        // Check if message contains a data payload.
        if (message.getData() != null && message.getData().size() > 0) {
            Log.v("[RemoteNot]", "message <" + message + ">");
        }

        // Check if message contains a notification payload.
        if (message.getNotification() != null) {
            Log.v("[RemoteNot]", "Notification <" + message.getNotification().getBody() + ">");
            // Only the body is forwarded; the payload's own title is not used.
            sendNotification(message.getNotification().getBody());
        }

    }

    private void sendNotification(String messageBody) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above the launch activity if it is
        // already in the task, so the tap returns to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire once; request code 0 makes each message's
        // intent replace the last.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        String channelId = "fb";

        Bitmap l_bmLarge = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);

        NotificationCompat.Builder l_notification = new NotificationCompat.Builder(this, channelId)
            .setSmallIcon(spActivity.getNotificationIconResID())
            .setLargeIcon(l_bmLarge)
            .setContentTitle("FCM Message")
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_SOUND)
            .setLights(Color.BLUE, 1000, 3000)
            .setContentIntent(pendingIntent);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification is shown only on a channel that exists
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "fcm", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(Color.BLUE);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        try {
            // A fixed ID of 0 means only the newest message is shown.
            notificationManager.notify(0 /* ID of notification */, l_notification.build());
        } catch (Exception e ) {
            e.printStackTrace();
        }
    }
}
