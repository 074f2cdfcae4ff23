/*
 * Supplies GLSurfaceView's window surface and, beside each one, creates a 1x1 pbuffer surface from
 * the same display and config. Both are kept so OpenGLView can bind extra contexts to them from
 * other threads. destroySurface acts only on the surface it last created and destroys the dummy
 * surface with it, so both references become null together.
 */
package dalnorix;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

//--------------------------------------------------------------
//
// ウィンドウサーフェイスと1x1のダミーサーフェイスを生成するファクトリ
//
//--------------------------------------------------------------


public class OpenGLWindowSurfaceFactory implements GLSurfaceView.EGLWindowSurfaceFactory {
    private final String TAG = "OGLSurfaceFactory";

    private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private final int[] mContextAttribute = new int[]{
            EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE
    };

    EGLSurface m_Surface;
    EGLSurface m_DummySurface;

    public OpenGLWindowSurfaceFactory() {
        m_Surface = null;
    }

    @Override
    public EGLSurface createWindowSurface(EGL10 egl10, EGLDisplay eglDisplay, EGLConfig eglConfig, Object window) {
        // Reset first, so that if creation throws, null is returned instead of an earlier surface.
        m_Surface = null;
        try {
            m_Surface = egl10.eglCreateWindowSurface(eglDisplay, eglConfig, window, null);

            // A 1x1 pbuffer is enough, because it only has to exist for a context to be made
            // current on it.
            int[] surfaceAttribs = {
                    EGL10.EGL_WIDTH, 1,
                    EGL10.EGL_HEIGHT, 1,
                    EGL10.EGL_NONE
            };
            // Made from the same config, so it is compatible with contexts created for the window
            // surface.
            m_DummySurface = egl10.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs);

        } catch( IllegalArgumentException e ) {
            // eglCreateWindowSurface throws this when the native window is not valid; the error is
            // only logged, and null is returned.
            Log.e("WindowSurface", e.toString());
        }

        return m_Surface;
    }

    @Override
    public void destroySurface(EGL10 egl10, EGLDisplay eglDisplay, EGLSurface eglSurface) {
        // Surfaces this factory did not create last, or has already destroyed, are ignored.
        if( m_Surface == eglSurface ) {
            // A failed destroy is only logged by error code; the references below are still
            // cleared.
            if( !egl10.eglDestroySurface(eglDisplay,eglSurface) ) {
                int error = egl10.eglGetError();
                switch (error){
                    case EGL10.EGL_NOT_INITIALIZED:
                        Log.e(TAG, "eglDestroySurface error : EGL_NOT_INITIALIZED");
                        break;
                    case EGL10.EGL_BAD_DISPLAY:
                        Log.e(TAG, "eglDestroySurface error : EGL_BAD_DISPLAY");
                        break;
                    case EGL10.EGL_BAD_SURFACE:
                        Log.e(TAG, "eglDestroySurface error : EGL_BAD_SURFACE");
                        break;
                    default:
                        Log.e(TAG, "eglDestroySurface error : " + error);
                        break;
                }
            }
            if( m_DummySurface != null ) {
                egl10.eglDestroySurface(eglDisplay, m_DummySurface);
                m_DummySurface = null;
            }
            m_Surface = null;
        }
    }



    /**
     * Null before the first createWindowSurface and after destroySurface, so callers binding to it
     * can receive null.
     */
    public EGLSurface GetSurface() {
        return m_Surface;
    }
    public EGLSurface GetDummySurface() { return m_DummySurface; }
}
