package hk.com.cyrolia.sk;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import dalnorix.WrapJNI;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class StartTest {

    @Test
    public void launchGivesTheEngineItsSetUpAndBackEndsTheLoop() throws Exception {
        ShinoMas activity = Game.start().get();
        String log = WrapJNI.getDBG();
        assertTrue(log, log.contains("setSizePysicalMemoryMB "));
        assertTrue(log, log.contains("setVersionName 1.0"));
        assertTrue(log, log.contains("setPath " + activity.getFilesDir() + " 0"));
        assertTrue(log, log.contains("setPath " + activity.getCacheDir() + " 1"));
        assertTrue(log, log.matches("(?s).*initAppAct \\d+ \\d+.*"));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Game.waitFor(activity::isFinishing);
        assertTrue(WrapJNI.getDBG().contains("onBack"));
    }
}
