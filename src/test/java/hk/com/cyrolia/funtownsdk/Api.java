/*
 * Helpers shared by the SDK tests. They keep one local API server for the whole JVM in a static
 * field and start the game afresh for each test after clearing the SDK singleton's context. They
 * can also seed a player session, read the fields of the last request the server recorded, and
 * wait while draining the main looper. A test usually calls start(), then player(), then performs
 * an action, waits with until(), and finally checks the result with open(), views() or last().
 */
package hk.com.cyrolia.funtownsdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import gameportal.ApiServer;

import hk.com.cyrolia.CyroliaSDKHelper;
import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.ShinoMas;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The API stand-in (one per JVM), the game with its SDK, and the SDK's screens as a user sees them. */
final class Api {

    /**
     * Shared by every test in the JVM. A test that stops the server sets this to null so that
     * serve() will start a new one.
     */
    static ApiServer server;

    private Api() {
    }

    /** Starts the stand-in on the port 443 of 127.0.0.1, where the hosts file sends the API's names. */
    static void serve() throws Exception {
        if (server == null) {
            server = ApiServer.start(443, System.getProperty("javax.net.ssl.trustStore"));
        }
    }

    /** Starts the stand-in if needed, then the game, which hands the SDK its context. */
    static ShinoMas start() throws Exception {
        serve();
        // The SDK singleton outlives each test's game: let this game's onCreate initialise it.
        Field context = CyroliaSDK.class.getDeclaredField("context");
        context.setAccessible(true);
        // The field is read through reflection because it is not otherwise reachable here.
        // Clearing it, together with activityContext, makes the new game's onCreate hand over its
        // own context.
        context.set(CyroliaSDK.sharedInstance(), null);
        CyroliaSDK.sharedInstance().activityContext = null;
        return Game.start().get();
    }

    /** As the engine does at a first launch: both adapters, no login, a fresh session for the player; its UID. */
    static String player(String gid) throws Exception {
        // Clearing the saved user ID and password means no login from an earlier test is reused.
        FTLoginAccessToken.currentAccessToken().userID = null;
        FTLoginAccessToken.currentAccessToken().password = null;
        CyroliaSDKHelper.addConnectionAdapter(0);
        CyroliaSDKHelper.addConnectionAdapter(1);
        // With the status map cleared, each adapter's connected state is read again for the new
        // player rather than kept from the previous one.
        CyroliaSDK.sharedInstance().connectionAdapterStatusDict.clear();
        // The gid picks the player: the same gid gives the same UID again, and a different one
        // gives a new UID.
        CyroliaSDKHelper.startSession("shinomas", "s1", gid, true, true);
        Game.waitFor(CyroliaSDKHelper::isSessionStarted);
        return CyroliaSDK.sharedInstance().getUserCyroliaID();
    }

    /** The fields of the last request the stand-in got. */
    static Map<String, String> last() {
        List<Map<String, String>> requests = server.requests();
        // Returns the most recent request. If the server has recorded none, this throws.
        return requests.get(requests.size() - 1);
    }

    /** Waits for the condition, running what was posted to the main thread meanwhile. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        Game.waitFor(() -> {
            // Each poll first runs the tasks queued on the main looper. That lets results the SDK
            // posts there make the condition true.
            shadowOf(Looper.getMainLooper()).idle();
            return condition.getAsBoolean();
        });
    }

    /** Creates and shows the screen the app last started, which must be of the given class. */
    static <T extends Activity> T open(Class<T> type) {
        // The intent is consumed. If no activity was started, it is null and getComponent fails.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The recorded intent is passed on so its extras reach the screen, and setup takes the
        // screen through to shown.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The views of the class in the activity's view tree, in order. */
    static <T extends View> List<T> views(Activity activity, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Walks the tree depth first, adding a parent before its children, so matches come out in
     * layout order.
     */
    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        // The instanceof test in the loop condition stops the walk at views that have no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }
}
