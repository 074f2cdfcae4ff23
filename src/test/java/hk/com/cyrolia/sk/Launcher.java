/*
 * Manual run helper whose only output is the debug log printed to standard out; it fails only if
 * one of Game's waits times out.
 */
package hk.com.cyrolia.sk;

import dalnorix.WrapJNI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as Android would, with Robolectric as the host (see the README): creates, starts
 * and resumes ShinoMas, lets the engine's loop run a moment, prints what reached the engine, then
 * pauses, stops and destroys it. Not a test: run it by name.
 */
@RunWith(GameTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws Exception {
        ActivityController<ShinoMas> controller = Game.start();
        Thread.sleep(1000);
        System.out.println("---- what reached the engine ----");
        System.out.print(WrapJNI.getDBG());
        // Robolectric drives the lifecycle down first; Game.end then sends onBack and waits for
        // isFinishing.
        controller.pause().stop().destroy();
        Game.end(controller);
    }
}
