// Stand-in for Adjust's entry point (the Adjust SDK is not in this build).
// Sends nothing anywhere: writes each tracked event, and its revenue if any, to the log, tag "Adjust".
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private Adjust() {
    }

    public static void trackEvent(AdjustEvent event) {
        if (event.revenue == null) {
            Log.i("Adjust", "trackEvent " + event.eventToken);
        } else {
            Log.i("Adjust", "trackEvent " + event.eventToken + " revenue " + event.revenue + " " + event.currency);
        }
    }
}
