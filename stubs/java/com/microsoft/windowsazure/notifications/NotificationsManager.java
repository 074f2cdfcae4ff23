// Stand-in for the notification hubs NotificationsManager (the hubs SDK is not in this build).
// Nothing registers with a push service here: it keeps the handler class so the host (or a test)
// can find the handler and hand it a push.
package com.microsoft.windowsazure.notifications;

import android.content.Context;

public final class NotificationsManager {
    private static volatile Class<? extends NotificationsHandler> handlerClass;

    private NotificationsManager() {
    }

    public static void handleNotifications(Context context, String senderId,
                                           Class<? extends NotificationsHandler> handlerClass) {
        NotificationsManager.handlerClass = handlerClass;
    }

    /** The handler class last given to handleNotifications, or null before that. */
    public static Class<? extends NotificationsHandler> getHandlerClass() {
        return handlerClass;
    }
}
