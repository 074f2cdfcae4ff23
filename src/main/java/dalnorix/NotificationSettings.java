/*
 * Holds the notification hub's listen and full-access connection strings, the hub name and the
 * sender ID. They are public static fields, so other code can read or reassign them at run time.
 */
package dalnorix;

public class NotificationSettings {

    public static String HubListenConnectionString = "Endpoint=sb://notification-hub.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=YOUR_LISTEN_ACCESS_KEY";
    public static String HubFullAccess = "Endpoint=sb://notification-hub.example/;SharedAccessKeyName=DefaultFullSharedAccessSignature;SharedAccessKey=YOUR_FULL_ACCESS_KEY";
    public static String HubName = "YOUR_HUB_NAME";
    public static String SenderId = "YOUR_SENDER_ID";

}
