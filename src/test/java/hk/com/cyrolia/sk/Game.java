/*
 * Test helpers built on WrapJNI's debug log. start resets the log, runs ShinoMas through
 * Robolectric's full setup and polls the log until the engine's loop reports initMainTH. end sends
 * onBack and polls until the activity is finishing. Both rely on waitFor, whose condition is made
 * true by other threads.
 */
package hk.com.cyrolia.sk;

import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import dalnorix.WrapJNI;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as Android does and waits for what other threads do. */
public final class Game {

    private Game() {
    }

    /** Waits up to 5 s for the condition, and fails the test if it never holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms against a wall-clock deadline. The test fails only when a false check
        // comes after the deadline, so a condition that turns true at the last moment still
        // passes.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    /** Clears the engine's log, launches ShinoMas and waits until the engine's loop runs. */
    public static ActivityController<ShinoMas> start() throws InterruptedException {
        WrapJNI.initDBG();
        ActivityController<ShinoMas> controller = Robolectric.buildActivity(ShinoMas.class).setup();
        waitFor(() -> WrapJNI.getDBG().contains("initMainTH"));
        return controller;
    }

    /** Ends the engine's loop, as the back key does, and waits until the activity finishes. */
    public static void end(ActivityController<ShinoMas> controller) throws InterruptedException {
        WrapJNI.onBack();
        waitFor(() -> controller.get().isFinishing());
    }
}
