// Stand-in for the notification hubs NotificationHub (the hubs SDK is not in this build).
// The project only declares a field of this type and never uses it, so the class is empty.
package com.microsoft.windowsazure.messaging;

public class NotificationHub {
}
