/*
 * Checks that pausing and resuming the game's activity each reach the engine between sleepAppLock
 * and sleepAppUnLock. It also checks that accelerometer readings reach the engine only while the
 * sensor adapter is active and the activity is resumed.
 */
package dalnorix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.GameTestRunner;
import hk.com.cyrolia.sk.ShinoMas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** Pause and resume against the engine's lock, and the accelerometer the engine switches on and off. */
@RunWith(GameTestRunner.class)
public class PauseResumeTest {

	/** What reaches the engine when the accelerometer reads (1, -2, 9.8). */
	private static String shake(SensorManager sm) {
		// Resets the engine-call log, so an empty result means the reading reached no listener
		// that forwards it.
		WrapJNI.initDBG();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {1f, -2f, 9.8f}).build());
		return WrapJNI.getDBG();
	}

	@Test
	public void pauseAndResumeRunUnderTheEngineLockAndTheAccelerometerFollowsRotationAndStops() throws Exception {
		ActivityController<ShinoMas> c = Game.start();
		SensorManager sm = c.get().getSystemService(SensorManager.class);
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		WrapJNI.initDBG();
		c.pause();
		assertEquals("sleepAppLock\nsleepApp\nsleepAppUnLock\n", WrapJNI.getDBG());
		WrapJNI.initDBG();
		c.resume();
		assertEquals("sleepAppLock\nresumeApp\nsleepAppUnLock\n", WrapJNI.getDBG());

		CCallJavaFunc f = new CCallJavaFunc();
		f.ActivateSensorAdapter();
		for (int rotation = 0; rotation < 4; rotation++) {
			shadowOf(spActivity.ms_display).setRotation(rotation);
			// Values are written with two decimals, followed by the display rotation in degrees:
			// rotation 3 gives 270.
			assertEquals("SetAccMotion 1.00 -2.00 9.80 " + rotation * 90 + "\n", shake(sm));
		}
		c.pause().stop();
		// Once the activity is paused and stopped, readings no longer reach the engine.
		assertEquals("", shake(sm));
		c.restart().resume();
		// Restarting and resuming brings readings back, still at 270, since the display kept
		// rotation 3.
		assertEquals("SetAccMotion 1.00 -2.00 9.80 270\n", shake(sm));
		f.InactiveSensorAdapter();
		assertEquals("", shake(sm));
		c.pause().stop().restart().resume();
		// After InactiveSensorAdapter, a later resume does not turn the sensor back on.
		assertEquals("", shake(sm));
		Game.end(c);
	}
}
