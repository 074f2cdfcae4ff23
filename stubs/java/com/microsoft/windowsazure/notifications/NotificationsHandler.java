// Stand-in for the notification hubs handler base class (the hubs SDK is not in this build).
// Subclasses receive each push as its extras Bundle.
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public abstract class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
