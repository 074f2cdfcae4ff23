package hk.com.cyrolia.sk;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import dalnorix.WrapJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(GameTestRunner.class)
public class StartTest {

    @Test
    public void launchGivesTheEngineItsSetUpAndBackEndsTheLoop() throws Exception {
        WrapJNI.initDBG();
        ActivityController<ShinoMas> controller = Robolectric.buildActivity(ShinoMas.class).setup();
        ShinoMas activity = controller.get();
        long deadline = System.currentTimeMillis() + 5000;
        while (!WrapJNI.getDBG().contains("initMainTH") && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        String log = WrapJNI.getDBG();
        assertTrue(log, log.contains("setSizePysicalMemoryMB "));
        assertTrue(log, log.contains("setVersionName 1.0"));
        assertTrue(log, log.contains("setPath " + activity.getFilesDir() + " 0"));
        assertTrue(log, log.contains("setPath " + activity.getCacheDir() + " 1"));
        assertTrue(log, log.matches("(?s).*initAppAct \\d+ \\d+.*"));
        assertTrue(log, log.contains("initMainTH"));

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        deadline = System.currentTimeMillis() + 5000;
        while (!activity.isFinishing() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(WrapJNI.getDBG().contains("onBack"));
        assertTrue(activity.isFinishing());
    }
}
