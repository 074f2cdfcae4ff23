/*
 * Sends analytics events to Firebase Analytics and Adjust through static methods that delegate to
 * one lazily created instance. Each Firebase method first fetches the FirebaseAnalytics instance
 * for ShinoMas.mainActivity, then packs the arguments into a Bundle and logs them under the given
 * event name. Because of this, that activity field must be set before any Firebase call is made
 * here. Adjust calls need no context: they wrap a token, and optionally revenue, in an AdjustEvent
 * and track it. Every Firebase bundle value is stored as a String, except the level and the
 * edit-team card numbers, which are stored as ints.
 */
package hk.com.cyrolia;

import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.firebase.analytics.FirebaseAnalytics;

import hk.com.cyrolia.sk.ShinoMas;

public class EventTracker {

    private final String TAG = "EventTracker";
    /**
     * Created on the first call to getInstance and then reused for the rest of the process. The
     * class has no other state, so the single instance only serves as a receiver for the private
     * methods.
     */
    private static EventTracker _shareInstance;
    /**
     * Reassigned at the start of every Firebase method instead of being set once. As a result, no
     * method depends on another having run first.
     */
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Lazy creation: the first call constructs the instance, and every later call returns that
     * same object.
     */
    public static EventTracker getInstance(){
        if(_shareInstance == null){
            _shareInstance = new EventTracker();
        }
        return _shareInstance;
    }

    /**
     * The static sendX/setX entry points below hold no logic of their own. Each one forwards its
     * arguments in order to the matching private instance method.
     */
    public static void setUserIDToFirebase(String customID) {
        getInstance().setFirebaseUserID(customID);
    }

    public static void sendLevelUpToFirebbase(int level) {
        getInstance().sendFirevaseLevelup(level);
    }

    public static void sendEventToFirebase(String eventName) {
        getInstance().sendFirebaseEvent(eventName);
    }

    public static void sendEventToFirebase(String eventName, String key1, String value1){
        getInstance().sendFirebaseEvent(eventName, key1, value1);
    }

    public static void sendEventToFirebase(String eventName, String key1, String value1, String key2, String value2) {
        getInstance().sendFirebaseEvent(eventName, key1, value1, key2, value2);
    }

    public static void sendEventToFirebase(String eventName, String key1, String value1, String key2, String value2, String key3, String value3) {
        getInstance().sendFirebaseEvent(eventName, key1, value1, key2, value2, key3, value3);
    }

    /**
     * No four-pair overload exists. A caller with four pairs must use the five-pair form, and the
     * fifth pair is then stored as well.
     */
    public static void sendEventToFirebase(String eventName, String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4, String key5, String value5) {
        getInstance().sendFirebaseEvent(eventName, key1, value1, key2, value2, key3, value3, key4, value4, key5, value5);
    }

    public static void sendEventToFirebase(String event, String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4, String key5, String value5, String key6, String value6)
    {
        getInstance().sendFirebaseEvent(event, key1, value1, key2, value2, key3, value3, key4, value4, key5, value5, key6, value6);
    }

    public static void sendEditTeamToFirebase(String eventName, String param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8, int param9, int param10, int param11, int param12, int param13, int param14, int param15, int param16) {
        getInstance().sendFirebaseEditTeam(eventName, param1, param2, param3, param4, param5, param6, param7, param8, param9, param10, param11, param12, param13, param14, param15, param16);
    }

    public static void sendEventToAdjust(String eventToken) {
        getInstance().sendAdjustEvent(eventToken);
    }

    public static void sendRevenueToAdjust(String eventToken, double revenue, String currency) {
        getInstance().sendAdjustRevenue(eventToken, revenue, currency);
    }

    private void setFirebaseUserID(String customID){
        // Sets the Firebase user ID that later logged events are attributed to, using the ID
        // exactly as passed in.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ShinoMas.mainActivity);
        mFirebaseAnalytics.setUserId(customID);
    }

    private void sendFirevaseLevelup(int level){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ShinoMas.mainActivity);
        Bundle params = new Bundle();
        params.putInt("level", level);
        // Uses Firebase's predefined LEVEL_UP event with an int parameter named "level". A call
        // with 12 therefore logs LEVEL_UP with level=12.
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LEVEL_UP, params);
    }

    private void sendFirebaseEvent(String event){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ShinoMas.mainActivity);
        // The bundle stays empty, so the event is logged with its name alone.
        Bundle params = new Bundle();
        mFirebaseAnalytics.logEvent(event, params);
    }

    private void sendFirebaseEvent(String event, String key1, String value1){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ShinoMas.mainActivity);
        Bundle params = new Bundle();
        params.putString(key1, value1);
        mFirebaseAnalytics.logEvent(event, params);
    }

    /**
     * The keys go into a Bundle. If two keys are equal, the later putString replaces the earlier
     * value. For example, key1 and key2 both "mode" with values "a" and "b" log only mode=b.
     */
    private void sendFirebaseEvent(String event, String key1, String value1, String key2, String value2)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ShinoMas.mainActivity);
        Bundle params = new Bundle();
        params.putString(key1, value1);
        params.putString(key2, value2);
        mFirebaseAnalytics.logEvent(event, params);
    }

    private void sendFirebaseEvent(String event, String key1, String value1, String key2, String value2, String key3, String value3)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ShinoMas.mainActivity);
        Bundle params = new Bundle();
        params.putString(key1, value1);
        params.putString(key2, value2);
        params.putString(key3, value3);
        mFirebaseAnalytics.logEvent(event, params);
    }

    private void sendFirebaseEvent(String event, String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4, String key5, String value5)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ShinoMas.mainActivity);
        Bundle params = new Bundle();
        params.putString(key1, value1);
        params.putString(key2, value2);
        params.putString(key3, value3);
        params.putString(key4, value4);
        params.putString(key5, value5);
        mFirebaseAnalytics.logEvent(event, params);
    }

    private void sendFirebaseEvent(String event, String key1, String value1, String key2, String value2, String key3, String value3, String key4, String value4, String key5, String value5, String key6, String value6)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ShinoMas.mainActivity);
        Bundle params = new Bundle();
        params.putString(key1, value1);
        params.putString(key2, value2);
        params.putString(key3, value3);
        params.putString(key4, value4);
        params.putString(key5, value5);
        params.putString(key6, value6);
        mFirebaseAnalytics.logEvent(event, params);
    }

    /**
     * The parameters map to fixed keys by position. param1 becomes "Type". param2 to param6 become
     * MainCard1 to MainCard5. param7 to param16 fill SubCard pairs in order: param7 and param8 go
     * to SubCard1_1 and SubCard1_2, and so on up to param15 and param16 for SubCard5_1 and
     * SubCard5_2. For example, param9 lands in SubCard2_1.
     */
    private void sendFirebaseEditTeam( String eventName, String param1, int param2, int param3, int param4, int param5, int param6, int param7, int param8, int param9, int param10, int param11, int param12, int param13, int param14, int param15, int param16) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ShinoMas.mainActivity);
        Bundle params = new Bundle();
        params.putString("Type", param1);
        params.putInt("MainCard1", param2);
        params.putInt("MainCard2", param3);
        params.putInt("MainCard3", param4);
        params.putInt("MainCard4", param5);
        params.putInt("MainCard5", param6);
        params.putInt("SubCard1_1", param7);
        params.putInt("SubCard1_2", param8);
        params.putInt("SubCard2_1", param9);
        params.putInt("SubCard2_2", param10);
        params.putInt("SubCard3_1", param11);
        params.putInt("SubCard3_2", param12);
        params.putInt("SubCard4_1", param13);
        params.putInt("SubCard4_2", param14);
        params.putInt("SubCard5_1", param15);
        params.putInt("SubCard5_2", param16);
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    private void sendAdjustEvent(String eventToken) {
        // The token identifies the event to Adjust. No callback or partner parameters are
        // attached.
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        Adjust.trackEvent(adjustEvent);
    }


    private void sendAdjustRevenue(String eventToken, double revenue, String currency) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        // Revenue is attached with its currency code before tracking, so a call with 4.99 and
        // "USD" reports that amount on the event.
        adjustEvent.setRevenue(revenue, currency);
        Adjust.trackEvent(adjustEvent);
    }
}
