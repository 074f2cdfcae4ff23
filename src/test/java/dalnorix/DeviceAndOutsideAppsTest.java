package dalnorix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;

import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.GameTestRunner;
import hk.com.cyrolia.sk.ShinoMas;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

/** Outside apps, clipboard, keep-screen-on, device queries, cache clearing. */
@RunWith(GameTestRunner.class)
public class DeviceAndOutsideAppsTest {

    private final CCallJavaFunc engine = new CCallJavaFunc();

    @Test
    public void outsideAppsAreOpenedWithTheirIntents() throws Exception {
        ActivityController<ShinoMas> controller = Game.start();
        ShadowActivity activity = shadowOf(controller.get());

        engine.OpenExtBrowser("https://example.org/news?id=3", false);
        Intent browser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/news?id=3", browser.getDataString());
        assertNull(browser.getComponent());

        engine.OpenExtBrowser("https://example.org/", true);
        assertEquals("com.android.browser/.BrowserActivity",
                activity.getNextStartedActivity().getComponent().flattenToShortString());
        // without the stock browser the system chooses
        ResolveInfo otherBrowser = new ResolveInfo();
        otherBrowser.activityInfo = new ActivityInfo();
        otherBrowser.activityInfo.packageName = "other.browser";
        otherBrowser.activityInfo.name = "other.browser.Main";
        shadowOf(controller.get().getPackageManager()).addResolveInfoForIntent(browser, otherBrowser);
        shadowOf(controller.get().getApplication()).checkActivities(true);
        engine.OpenExtBrowser("https://example.org/news?id=3", true);
        assertEquals(browser.getData(), activity.getNextStartedActivity().getData());
        shadowOf(controller.get().getApplication()).checkActivities(false);

        engine.CallMailer("Subject", "Body", "help@example.org");
        Intent mail = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.org", mail.getDataString());
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

        engine.OpenGooglePlay();
        assertEquals("market://details?id=" + controller.get().getPackageName(),
                activity.getNextStartedActivity().getDataString());

        engine.OpenTwitterApp("cleared 100% & #1");
        Intent share = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertEquals("cleared 100% & #1", share.getData().getQueryParameter("text"));
        Game.end(controller);
    }

    @Test
    public void clipboardAndKeepScreenOn() throws Exception {
        ActivityController<ShinoMas> controller = Game.start();
        ShinoMas activity = controller.get();
        engine.CopyToClipboard("invite 1234");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite 1234", clipboard.getPrimaryClip().getItemAt(0).getText());

        activity.setSleepSuppression(true);
        shadowOf(Looper.getMainLooper()).idle();
        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        activity.setSleepSuppression(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);
        Game.end(controller);
    }

    @Test
    public void deviceQueries() throws Exception {
        ActivityController<ShinoMas> controller = Game.start();
        ShinoMas activity = controller.get();
        assertEquals("1.0", engine.GetVersionName());
        ShadowStatFs.registerStats(activity.getCacheDir(), 100, 30, 20);
        assertEquals(30L * 4096, engine.GetStorageFreeSize());
        assertTrue(spActivity.getStatusBarHeight(activity) > 0);

        ConnectivityManager connectivity =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(engine.IsNetworkOnLine());
        shadowOf(connectivity.getActiveNetworkInfo()).setConnectionStatus(android.net.NetworkInfo.State.DISCONNECTED);
        assertFalse(engine.IsNetworkOnLine());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(engine.IsNetworkOnLine());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1789 - SystemClock.elapsedRealtime() % 1000));
        // 789 ms past a whole second: seconds are truncated, not rounded
        long ms = SystemClock.elapsedRealtime();
        assertEquals(ms, engine.GetSystemUpdateTime(0));
        assertEquals(ms / 1000, engine.GetSystemUpdateTime(1));
        assertEquals(0, engine.GetSystemUpdateTime(2));

        String uuid = activity.mkUUID();
        assertTrue(uuid, uuid.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertNotEquals(uuid, activity.mkUUID());
        Game.end(controller);
    }

    @Test
    public void clearCacheKeepsTheShadersCache() throws Exception {
        ActivityController<ShinoMas> controller = Game.start();
        File cache = controller.get().getCacheDir();
        File shaders = new File(cache, "com.android.opengl.shaders_cache");
        File dir = new File(cache, "dl/img");
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, "a.png").createNewFile());
        assertTrue(new File(cache, "data.bin").createNewFile());
        assertTrue(shaders.createNewFile());
        File shaderDir = new File(cache, "game.shaders_cache");
        assertTrue(shaderDir.mkdir());
        assertTrue(new File(shaderDir, "program.bin").createNewFile());

        engine.ClearCache();
        String[] kept = cache.list();
        Arrays.sort(kept);
        assertArrayEquals(new String[] {shaders.getName(), shaderDir.getName()}, kept);
        assertArrayEquals(new String[] {"program.bin"}, shaderDir.list());
        Game.end(controller);
    }
}
