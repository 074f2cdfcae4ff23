/*
 * Turns a broadcast into a status-bar notification that opens the app's launch activity when
 * tapped. The broadcast's extras carry an ID, a title, a text and icon resource IDs. On Android O
 * and later it first registers the "local" channel, because the builder posts to that channel ID.
 * The notification ID is also the pending intent's request code. Broadcasts with different IDs
 * therefore keep separate notifications and separate tap intents, while a repeat of an ID replaces
 * both.
 */
package dalnorix;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing ID extra falls back to 0, so every broadcast sent without an ID shares
        // notification 0.
        int l_iNotificationID = intent.getIntExtra("notification_id", 0);
        String l_strTitle = intent.getStringExtra("notification_title");
        String l_strText = intent.getStringExtra("notification_text");
        int l_iResIDSmall = intent.getIntExtra("notification_res_id_icon", 0);
        int l_iResIDLarge = intent.getIntExtra("notification_res_id_large_icon", 0);

        Log.v("[LocalNot]", "<" + l_strTitle + "> [" + l_strText + "]");

        NotificationManager l_nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent l_intentMain = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        l_intentMain.addCategory("android.intent.category.LAUNCHER");
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
        // context such as this receiver's.
        l_intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code before
        // making this one, so an older tap intent for the same ID stops working.
        PendingIntent l_pendingMainActiviy = PendingIntent.getActivity(context, l_iNotificationID, l_intentMain,
                PendingIntent.FLAG_CANCEL_CURRENT);

        if(l_pendingMainActiviy != null)
        {
            // decodeResource returns null rather than throwing when the resource can't be opened
            // or decoded, as with the 0 default. setLargeIcon then gets null and shows no large
            // icon.
            Bitmap l_bmLarge = BitmapFactory.decodeResource(context.getResources(), l_iResIDLarge);

            // Android O Local Notification have to use NotificationChannel
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String ChannelId = "local";

                try {
                    NotificationChannel notificationChannel = new NotificationChannel(ChannelId, "alarm", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationChannel.setLightColor(Color.BLUE);
                    // Creating a channel whose ID already exists does not add a second channel, so
                    // this can run on every broadcast.
                    l_nm.createNotificationChannel(notificationChannel);
                } catch (Exception e){
                    e.printStackTrace();
                }

            }

            // Must equal the ID registered above, or on Android O and later the notification has
            // no channel to post to.
            String ChannelId = "local";

            // setAutoCancel removes the notification once it is tapped, and setWhen stamps it with
            // the time of this broadcast.
            @SuppressLint("ResourceType") Notification l_noti = new NotificationCompat.Builder(context, ChannelId)
                    .setContentIntent(l_pendingMainActiviy)
                    .setSmallIcon(spActivity.getNotificationIconResID())
                    .setLargeIcon(l_bmLarge)
                    .setWhen(System.currentTimeMillis())
                    .setTicker(l_strTitle)
                    .setContentTitle(l_strTitle)
                    .setContentText(l_strText)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setLights(Color.BLUE, 1000, 3000)
                    .setAutoCancel(true)
                    .build();

            if(l_noti != null)
            try {
                // Posting again under an ID already on screen replaces that notification instead
                // of adding one.
                l_nm.notify(l_iNotificationID, l_noti);
            } catch (Exception e ) {
                e.printStackTrace();
            }
        }
    }
}
