/*
 * Tests the GL glue in two ways: through engine callbacks made via CCallJavaFunc on a running
 * game, and through OpenGLConfigChooser and OpenGLWindowSurfaceFactory driven directly against
 * FakeEGL, an EGL10 that records calls and answers configs from its own table. Results the engine
 * would see are read back from ShadowLog tags and from the WrapJNI debug log, which collects
 * engine calls as lines. FakeEGL's log and its surface names (s1, s2, ...) let the surface test
 * assert the exact order of creation and destruction.
 */
package dalnorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hk.com.cyrolia.sk.Game;
import hk.com.cyrolia.sk.ShinoMas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(hk.com.cyrolia.sk.GameTestRunner.class)
public class OpenGLTest {

    /**
     * Only its toString matters: FakeEGL's log writes each argument by string conversion, so this
     * display reads as d in the expected lines.
     */
    static final EGLDisplay D = new EGLDisplay() { public String toString() { return "d"; } };
    static final EGLConfig CFG = config("cfg");

    /**
     * Configs are compared by identity with assertSame; the name only makes log lines and failure
     * messages readable.
     */
    static EGLConfig config(String name) {
        return new EGLConfig() { public String toString() { return name; } };
    }

    /**
     * An EGL10 of the test's own, as EGL has no driver here: it logs each call, names the surfaces
     * it makes s1, s2... and answers configs from a table. Written out, not a Proxy: a Proxy
     * initialises EGL10, whose EGL_NO_CONTEXT needs EGLImpl's missing native.
     */
    static final class FakeEGL implements EGL10 {
        /**
         * One entry per recorded call: the method name, then each argument after a space, with int
         * arrays written as [a, b, ...] and null as null.
         */
        final List<String> log = new ArrayList<>();
        /**
         * Each config maps to a pair: index 1 answers EGL_SAMPLES and index 0 answers every other
         * attribute. A config with no entry fails every attribute query, which is how the chooser
         * test gets a config it cannot read.
         */
        final Map<EGLConfig, int[]> samples = new HashMap<>();
        /**
         * These are what eglChooseConfig reports, in this order, whatever attributes are
         * requested.
         */
        EGLConfig[] configs = {};
        /**
         * Counts the surfaces made so far; the next one is named s followed by this count plus
         * one.
         */
        int surfaces;

        /**
         * Returns true so eglDestroySurface can pass it on as EGL success. The entry is written
         * before the "bad" check, so a rejected call still shows in the log. The throw stands for
         * a window that EGL refuses.
         */
        boolean log(String name, Object... a) {
            log.add(name + Arrays.stream(a).map(o -> " " + (o instanceof int[] ? Arrays.toString((int[]) o) : o))
                    .collect(Collectors.joining()));
            if (Arrays.asList(a).contains("bad")) throw new IllegalArgumentException("no such window");
            return true;
        }

        /**
         * The pre-increment makes the first surface s1. A call that throws in log never reaches
         * here, so a failed creation uses up no name.
         */
        EGLSurface surface() {
            String name = "s" + ++surfaces;
            return new EGLSurface() { public String toString() { return name; } };
        }

        /**
         * It is generic so one helper can serve as the return of any EGL10 method. Every
         * unexpected call throws, so a chooser or factory that strays outside the expected calls
         * fails the test at once.
         */
        static <T> T no() {
            throw new UnsupportedOperationException();
        }

        /**
         * Serves both passes of the usual count-then-fill pattern: num always gets the full count,
         * and configs are copied only when an output array is passed.
         */
        public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] out, int size, int[] num) {
            num[0] = configs.length;
            if (out != null) System.arraycopy(configs, 0, out, 0, configs.length);
            return true;
        }

        /**
         * Example: for x2, mapped to {1, 2}, EGL_SAMPLES reads 2 and any other attribute reads 1.
         * For a config not in samples, the value array is left as it was and false is returned.
         */
        public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attribute, int[] value) {
            int[] v = samples.get(c);
            if (v != null) value[0] = v[attribute == EGL10.EGL_SAMPLES ? 1 : 0];
            return v != null;
        }

        /**
         * With the window "bad", log throws IllegalArgumentException before any surface is made.
         */
        public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object window, int[] attribs) {
            log("eglCreateWindowSurface", d, c, window, attribs);
            return surface();
        }

        public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] attribs) {
            log("eglCreatePbufferSurface", d, c, attribs);
            return surface();
        }

        public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return log("eglDestroySurface", d, s); }
        /**
         * Always reports success, so error checks after a call never see a failure from here.
         */
        public int eglGetError() { return EGL10.EGL_SUCCESS; }
        public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return no(); }
        public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] a) { return no(); }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return no(); }
        public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return no(); }
        public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] num) { return no(); }
        public EGLContext eglGetCurrentContext() { return no(); }
        public EGLDisplay eglGetCurrentDisplay() { return no(); }
        public EGLSurface eglGetCurrentSurface(int which) { return no(); }
        public EGLDisplay eglGetDisplay(Object display) { return no(); }
        public boolean eglInitialize(EGLDisplay d, int[] version) { return no(); }
        public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return no(); }
        public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attribute, int[] value) { return no(); }
        public String eglQueryString(EGLDisplay d, int name) { return no(); }
        public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attribute, int[] value) { return no(); }
        public boolean eglReleaseThread() { return no(); }
        public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return no(); }
        public boolean eglTerminate(EGLDisplay d) { return no(); }
        public boolean eglWaitGL() { return no(); }
        public boolean eglWaitNative(int engine, Object bindTarget) { return no(); }
    }

    /**
     * Returns the messages logged under the tag since the last ShadowLog.clear, oldest first.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    public void engineCallbacksReachContextsTexturesAndTheMultisampleLevel() throws Exception {
        ActivityController<ShinoMas> controller = Game.start();
        OpenGLView view = ((spActivity) controller.get()).m_OpenGLView;
        CCallJavaFunc call = new CCallJavaFunc();
        // The GL thread never makes the master context here (no surface; EGL10 can't even be
        // initialised), so the factory answers "no context" and the release stops at EGL10.
        ShadowLog.clear();
        call.OpenGLViewCreateContextAndBindThread(3);
        assertEquals(Arrays.asList("not generate master context.", "eglMakeCurrent no context"), logs("OpenGLContextFactory"));
        call.setOpenGLViewSharedContextBind();
        // Binding adds exactly one more line under the same tag; its text is not checked.
        assertEquals(3, logs("OpenGLContextFactory").size());
        // The stack check ties the LinkageError to unbindSubContextThread, so an error raised
        // earlier on the path would fail the test.
        LinkageError noEgl = assertThrows(LinkageError.class, call::setOpenGLViewSharedContextUnbind);
        assertTrue(Arrays.stream(noEgl.getStackTrace()).anyMatch(e -> e.getMethodName().equals("unbindSubContextThread")));

        int[] textures = new int[3];
        call.setOpenGLViewGenTexturesActivity(3, textures);
        // The call fills the array in place with names that must be positive and consecutive, for
        // example {1, 2, 3}; the starting zeros would fail the first check.
        assertTrue(Arrays.toString(textures), textures[0] > 0 && textures[1] == textures[0] + 1 && textures[2] == textures[1] + 1);
        // Robolectric's GLES20 has no glTexImage2D of its own: the call can only be seen not to fail.
        call.setOpenGLViewTexImage2D(0x0DE1, 0, 0x1908, 1, 1, 0, 0x1908, 0x1401, new int[] {0xFF00FF00});

        // The engine had chosen 4x before; its level now (the stand-in's 0) means no multisample.
        view.mEGLConfigChooser.setQualityLevel(4);
        ShadowLog.clear();
        // Clears the engine-call log so that only the two refreshes below are counted.
        WrapJNI.initDBG();
        for (int i = 0; i < 2; i++) {
            // Each refresh runs on its own thread, as an engine thread would. get() waits for it
            // and rethrows anything it threw, and idling the main looper then runs what it posted
            // there before the next round.
            FutureTask<Void> engine = new FutureTask<>(call::OpenGLViewReflesh, null);
            new Thread(engine).start();
            engine.get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Each refresh reads the engine's level afresh, giving one getQualityLevel per refresh.
        assertEquals("getQualityLevel\ngetQualityLevel\n", WrapJNI.getDBG());
        List<String> loop = logs("-OpenGLView-");
        // Across both refreshes the render loop is stopped and started just once, with Stop first;
        // a second restart would make four lines.
        assertEquals(loop.toString(), 2, loop.size());
        assertTrue(loop.toString(), loop.get(0).startsWith("RenderLoop_Stop") && loop.get(1).startsWith("RenderLoop_Start"));
        Game.end(controller);
    }

    @Test
    public void chooserPicksTheMultisampleOfItsQualityLevelElseTheFirstConfig() {
        FakeEGL f = new FakeEGL();
        // unreadable has no entry in samples, so every attribute query on it fails. none, x2 and
        // x4 report 0, 2 and 4 samples.
        EGLConfig unreadable = config("unreadable"), none = config("none"), x2 = config("x2"), x4 = config("x4");
        f.samples.put(none, new int[] {0, 0});
        f.samples.put(x2, new int[] {1, 2});
        f.samples.put(x4, new int[] {1, 4});
        // x4 comes before x2 in the list, so x2 winning at level 2 shows the chooser matches the
        // exact sample count, not the first multisampled config.
        f.configs = new EGLConfig[] {unreadable, x4, x2, none};
        OpenGLConfigChooser chooser = new OpenGLConfigChooser(0);
        // Level 0 passes over unreadable, which is listed first, and picks none, the config
        // reporting 0 samples.
        assertSame(none, chooser.chooseConfig(f, D));
        assertTrue(chooser.setQualityLevel(2));
        assertSame(x2, chooser.chooseConfig(f, D));
        // The boolean is not a plain success flag: 3 after 2 and 0 after 1 give false, while 1
        // after 4 gives true and then picks the same config as level 0.
        assertFalse(chooser.setQualityLevel(3));
        assertTrue(chooser.setQualityLevel(4));
        assertSame(x4, chooser.chooseConfig(f, D));
        assertTrue(chooser.setQualityLevel(1));
        assertSame(none, chooser.chooseConfig(f, D));
        assertFalse(chooser.setQualityLevel(0));
        // 5 is past the end of the table the level indexes, so levels run from 0 to 4.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> chooser.setQualityLevel(5));

        // With no config reporting 0 or 2 samples, both of those levels fall back to the first
        // config, even though it is unreadable.
        f.configs = new EGLConfig[] {unreadable, x4};
        for (int level : new int[] {0, 2}) {
            chooser.setQualityLevel(level);
            assertSame(unreadable, chooser.chooseConfig(f, D));
        }
        chooser.setQualityLevel(4);
        assertSame(x4, chooser.chooseConfig(f, D));
        f.configs = new EGLConfig[0];
        // An empty config list gives null, not an exception.
        assertNull(chooser.chooseConfig(f, D));
    }

    @Test
    public void windowSurfaceFactoryMakesA1x1DummyAndDropsBothWithItsOwnSurface() {
        FakeEGL f = new FakeEGL();
        OpenGLWindowSurfaceFactory factory = new OpenGLWindowSurfaceFactory();
        // Example: the window surface becomes s1 and the 1x1 pbuffer made after it becomes s2,
        // both logged with the same display and config.
        EGLSurface window = factory.createWindowSurface(f, D, CFG, "window");
        assertEquals(Arrays.asList("eglCreateWindowSurface d cfg window null",
                "eglCreatePbufferSurface d cfg [" + EGL10.EGL_WIDTH + ", 1, " + EGL10.EGL_HEIGHT + ", 1, " + EGL10.EGL_NONE + "]"), f.log);
        assertSame(window, factory.GetSurface());
        assertEquals("s2", String.valueOf(factory.GetDummySurface()));

        f.log.clear();
        // A surface the factory did not make is ignored: nothing goes to EGL and the dummy is
        // kept.
        factory.destroySurface(f, D, new EGLSurface() { });
        assertTrue(f.log.isEmpty());
        assertNotNull(factory.GetDummySurface());
        // Destroying its own surface also destroys the dummy, window first, and clears both
        // getters.
        factory.destroySurface(f, D, window);
        assertEquals(Arrays.asList("eglDestroySurface d s1", "eglDestroySurface d s2"), f.log);
        assertNull(factory.GetSurface());
        assertNull(factory.GetDummySurface());

        // Makes s3 and s4, so the next line has a held surface to lose.
        factory.createWindowSurface(f, D, CFG, "window");
        // FakeEGL throws for "bad". The factory returns null instead of passing the exception on,
        // and it no longer reports the surface it held from the line before.
        assertNull(factory.createWindowSurface(f, D, CFG, "bad"));
        assertNull(factory.GetSurface());
    }
}
