/*
 * Builds MotionEvents by hand, dispatches them to the running game's activity, and reads the
 * engine calls they produce from the WrapJNI debug log. Raw pointer callbacks come from every
 * event. Gesture callbacks such as onDown, onFlick and onTapSingle depend on timing, so the tests
 * advance the main looper's clock with ShadowLooper to let delayed gesture callbacks run.
 */
package dalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.GameTestRunner;
import hk.com.cyrolia.sk.ShinoMas;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Touches, gestures, the back key and low memory as Android hands them to the activity. */
@RunWith(GameTestRunner.class)
public class TouchTest {

	/**
	 * Turns x/y pairs into pointer coordinates; an odd trailing value is dropped by the integer
	 * division.
	 */
	private static MotionEvent.PointerCoords[] coords(float... xy) {
		MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < c.length; i++) {
			c[i] = new MotionEvent.PointerCoords();
			c[i].x = xy[2 * i];
			c[i].y = xy[2 * i + 1];
		}
		return c;
	}

	/** An event at time t of the gesture that went down at downTime, one pointer (ids 0, 1, ...) per x/y pair. */
	private static MotionEvent event(long downTime, long t, int action, float... xy) {
		MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[xy.length / 2];
		for (int i = 0; i < p.length; i++) {
			p[i] = new MotionEvent.PointerProperties();
			p[i].id = i;
			p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
		}
		// This is the 14-argument obtain. After the pointers come meta state and button state 0, x
		// and y precision 1, then device id, edge flags, source and flags, all 0.
		return MotionEvent.obtain(downTime, t, action, p.length, p, coords(xy), 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void multiTouchWithHistoryReachesTheEngineInTimeOrder() throws Exception {
		ShinoMas a = Game.start().get();
		long t = SystemClock.uptimeMillis();
		// Moves pointer index 1 into the action's index bits, so the pointer down and up below
		// refer to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		WrapJNI.initDBG();
		a.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 10, 20));
		a.dispatchTouchEvent(event(t, t + 5, MotionEvent.ACTION_POINTER_DOWN | second, 10, 20, 30, 40));
		MotionEvent move = event(t, t + 10, MotionEvent.ACTION_MOVE, 11, 21, 31, 41);
		// addBatch makes the t+200 positions the event's current sample and the t+10 positions its
		// history, and the engine gets the older positions first.
		move.addBatch(t + 200, coords(12, 22, 32, 42), 0);
		a.dispatchTouchEvent(move);
		a.dispatchTouchEvent(event(t, t + 250, MotionEvent.ACTION_POINTER_UP | second, 12, 22, 32, 42));
		a.dispatchTouchEvent(event(t, t + 300, MotionEvent.ACTION_UP, 12, 22));
		// Pointer down and pointer up report every pointer in the event, not just the one that
		// changed.
		assertEquals("onDown 0 10 20\nonTouchDown 0 10 20\n"
				+ "onTouchDown 0 10 20\nonTouchDown 1 30 40\n"
				+ "onTouchMove 0 11 21\nonTouchMove 1 31 41\nonTouchMove 0 12 22\nonTouchMove 1 32 42\n"
				+ "onTouchUp 0 12 22\nonTouchUp 1 32 42\n"
				+ "onTouchUp 0 12 22\n", WrapJNI.getDBG());
	}

	/** Down, a second's wait, up: a tap unless long press is on. */
	private static void press(ShinoMas a, float x, float y) {
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, x, y));
		// Advances the main looper one second with the finger down, so a long press can fire if it
		// is enabled. The up event then takes the clock's new time.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		a.dispatchTouchEvent(event(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y));
		// One more second runs whatever the up left pending before the next gesture.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void flingTapAndLongPressSwitchReachTheEngineAndSoDoesLowMemory() throws Exception {
		ActivityController<ShinoMas> c = Game.start();
		ShinoMas a = c.get();
		CCallJavaFunc f = new CCallJavaFunc();
		long t = SystemClock.uptimeMillis();
		WrapJNI.initDBG();
		a.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 100, 100));
		// The finger moves 100 px per 10 ms to the right, so onFlick reports a positive x velocity
		// and a y velocity of 0.00 or -0.00.
		a.dispatchTouchEvent(event(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100));
		a.dispatchTouchEvent(event(t, t + 20, MotionEvent.ACTION_MOVE, 300, 100));
		a.dispatchTouchEvent(event(t, t + 30, MotionEvent.ACTION_UP, 300, 100));
		String log = WrapJNI.getDBG();
		assertTrue(log, log.matches("(?s)onDown 0 100 100\n.*onFlick 0 100 100 [1-9][0-9]*\\.[0-9]{2} -?0\\.00\n.*"));
		// A fling is not also reported as a tap.
		assertFalse(log, log.contains("onTapSingle"));
		// Lets delayed gesture callbacks finish so they cannot show up in the next gesture's log.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		t = SystemClock.uptimeMillis();
		WrapJNI.initDBG();
		a.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 50, 60));
		a.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_UP, 50, 60));
		log = WrapJNI.getDBG();
		assertTrue(log, log.startsWith("onDown 0 50 60\n") && log.contains("onTapSingle 0 50 60\n"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

		f.SetLongpressEnabled(true);
		WrapJNI.initDBG();
		press(a, 400, 500);
		assertFalse(WrapJNI.getDBG(), WrapJNI.getDBG().contains("onTapSingle"));
		f.SetLongpressEnabled(false);
		// The log is not reset after the long press. The check relies on the new coordinates 700
		// 100, which the earlier press never logged as a tap.
		press(a, 700, 100);
		assertTrue(WrapJNI.getDBG(), WrapJNI.getDBG().contains("onTapSingle 0 700 100\n"));

		a.onLowMemory();
		// The activity forwards low memory to the engine as its last call, so the log ends with
		// that line.
		assertTrue(WrapJNI.getDBG().endsWith("onLowMemory\n"));
		Game.end(c);
	}
}
