/*
 * Handles pushes delivered through the notification hubs handler. onReceive stores the context in
 * a field, then posts the bundle's "message" string as an expandable notification on the "default"
 * channel. sendNotification reads that field, so it relies on onReceive having set it first. Each
 * message uses NOTIFICATION_ID, so a new message replaces the one on screen.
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
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

import hk.com.cyrolia.sk.ShinoMas;

public class MyHandler extends NotificationsHandler {
    /**
     * Set on each onReceive and read by sendNotification.
     */
    Context ctx;
    public static final int NOTIFICATION_ID = 1;
    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;

    @Override
    public void onReceive(Context context, Bundle bundle) {
        ctx = context;

        // Bundle.getString returns null for a missing key; the notification is then posted with
        // the title and no text.
        String nhMessage = bundle.getString("message");

        sendNotification(nhMessage);

        if(ShinoMas.isVisible) {
        }
    }

    private void sendNotification(String nhMessage) {

        Intent l_intentMain = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
        l_intentMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        mNotificationManager = (NotificationManager)
            ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 with FLAG_ONE_SHOT gives one single-use tap intent, and each message
        // replaces it.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
            l_intentMain, PendingIntent.FLAG_ONE_SHOT);

        Bitmap l_bmLarge = BitmapFactory.decodeResource(ctx.getResources(), spActivity.getNotificationLargeIconResID());

        String ChannelId = "default";

        // Android O Local Notification have to use NotificationChannel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            try {
                NotificationChannel notificationChannel = new NotificationChannel(ChannelId, "remote", NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setLightColor(Color.BLUE);
                mNotificationManager.createNotificationChannel(notificationChannel);
            } catch (Exception e){
                e.printStackTrace();
            }

        }

        NotificationCompat.Builder l_notification = new NotificationCompat.Builder(ctx, ChannelId)
            .setSmallIcon(spActivity.getNotificationIconResID())
            .setLargeIcon(l_bmLarge)
            .setContentTitle(" 來自閃亂神樂的訊息 ")
            .setStyle(new NotificationCompat.BigTextStyle()
                .bigText(nhMessage))
            .setDefaults(Notification.DEFAULT_SOUND)
            .setLights(Color.BLUE, 1000, 3000)
            .setContentText(nhMessage);

        l_notification.setContentIntent(contentIntent);

        // notify sits outside any try block, so an exception here propagates out of onReceive.
        mNotificationManager.notify(NOTIFICATION_ID, l_notification.build());
    }
}
