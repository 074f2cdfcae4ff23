/*
 * Checks what ShinoMas hands the engine at launch, read back from WrapJNI's debug log. It also
 * checks that the back key ends the loop and finishes the activity.
 */
package hk.com.cyrolia.sk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.view.KeyEvent;

import dalnorix.WrapJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(GameTestRunner.class)
public class StartTest {

    @Test
    public void launchGivesTheEngineItsSetUpAndBackEndsTheLoop() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 3L << 30 bytes is 3 GiB, and divided by 2^20 that is the 3072 MB the log must show. It
        // is set before Game.start so the activity reads it when it is created.
        memory.totalMem = 3L << 30;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        ShinoMas activity = Game.start().get();
        String log = WrapJNI.getDBG();
        assertTrue(log, log.contains("setSizePysicalMemoryMB 3072"));
        assertTrue(log, log.contains("setVersionName 1.0"));
        assertTrue(log, log.contains("setPath " + activity.getFilesDir() + " 0"));
        assertTrue(log, log.contains("setPath " + activity.getCacheDir() + " 1"));
        // (?s) lets .* cross the log's line breaks.
        assertTrue(log, log.matches("(?s).*initAppAct \\d+ \\d+.*"));

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Game.waitFor(activity::isFinishing);
        assertTrue(WrapJNI.getDBG().contains("onBack"));
    }
}
