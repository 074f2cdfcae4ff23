/*
 * Creates and tracks EGL contexts for a GLSurfaceView. The view gets a single master context; a
 * second shared context sits in the master's share group, and other threads can make and bind any
 * number of sub-contexts. createContext records the EGL object, display and config that the
 * sub-context methods use. Those methods therefore work only after the view has created its
 * context. Destroying the master also destroys every listed sub-context and the shared context.
 */
package dalnorix;

import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class OpenGLContextFactory implements GLSurfaceView.EGLContextFactory {

    /**
     * EGL10 has no constant for this attribute key, so it is held here.
     */
    private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private EGLContext m_MasterContext = null;
    private EGLContext m_SharedContext = null;
    /**
     * Sub-contexts are listed so destroySubContext can check membership and destroyAllSubContext
     * can release them all.
     */
    private ArrayList<EGLContext> m_listSubContext = new ArrayList<EGLContext>();

    private EGL10 m_EGL;
    private EGLDisplay m_EGLDisplay;
    private EGLConfig m_EGLConfig;

    // api level 2 or greater
    private final int[] mContextAttribute = {
            EGL_CONTEXT_CLIENT_VERSION, 2,
            EGL10.EGL_NONE
    };


    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        // Only the master is destroyed here; any other context passed in is left as it is.
        if( m_MasterContext != null )
            if( m_MasterContext == context )
            {
                egl.eglDestroyContext(display, m_MasterContext);
                m_MasterContext = null;

                // destroy all subContext when master context destroy
                destroyAllSubContext();

                // also destroy sharedContext
                if( m_SharedContext != null )
                {
                    egl.eglDestroyContext( m_EGLDisplay, m_SharedContext);
                    m_SharedContext = null;
                }
            }
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig econfig) {

        // only create one master context
        if( m_MasterContext == null ) {
            m_MasterContext = egl.eglCreateContext(display, econfig, EGL10.EGL_NO_CONTEXT, mContextAttribute);

            // Made with the master as its share context, so objects such as textures created in
            // one are visible in the other.
            if( m_SharedContext == null )
                m_SharedContext = egl.eglCreateContext(display, econfig, m_MasterContext, mContextAttribute);
        }

        // Stored on each call so the sub-context methods use the latest display and config.
        m_EGL = egl;
        m_EGLDisplay = display;
        m_EGLConfig = econfig;

        return m_MasterContext;
    }

    /**
     * Returns null before a master exists or when EGL can't make one. Each context made here is
     * tracked until destroySubContext or until the master is destroyed.
     */
    public EGLContext createSubContext()
    {
        if( m_MasterContext != null ) {
            // Each sub-context shares the master's objects, which lets resources made on another
            // thread appear in the view's context.
            EGLContext context = m_EGL.eglCreateContext(m_EGLDisplay, m_EGLConfig, m_MasterContext, mContextAttribute);
            // EGL answers a failed creation with EGL_NO_CONTEXT: that is no context.
            if( context == EGL10.EGL_NO_CONTEXT )
                context = null;
            if( context != null )
                m_listSubContext.add(context);

            return context;
        }
        else
        {
            Log.d("OpenGLContextFactory", "not generate master context.");

            return null;
        }
    }

    /**
     * The result only reports whether a context was given. If eglMakeCurrent fails, the error code
     * is logged and the method still returns true.
     */
    public boolean bindSubContextThread(EGLContext context, EGLSurface sharedSurface)
    {
        if( context != null ) {
            // Binds the context to the calling thread, using sharedSurface as both the draw
            // surface and the read surface.
            if (!m_EGL.eglMakeCurrent(
                        m_EGLDisplay,
                        sharedSurface,
                        sharedSurface,
                        context)) {

                // eglGetError reports the last error on this thread, so it is read straight after
                // the failed call.
                int l_iErrorEGL = m_EGL.eglGetError();

                switch (l_iErrorEGL) {
                    case EGL10.EGL_NOT_INITIALIZED:
                        Log.e("OpenGLContextFactory", "eglMakeCurrent error : EGL_NOT_INITIALIZED");
                        break;
                    case EGL10.EGL_BAD_ACCESS:
                        Log.e("OpenGLContextFactory", "eglMakeCurrent error : EGL_BAD_ACCESS");
                        break;
                    case EGL10.EGL_BAD_ALLOC:
                        Log.e("OpenGLContextFactory", "eglMakeCurrent error : EGL_BAD_ALLOC");
                        break;
                    case EGL10.EGL_BAD_CONTEXT:
                        Log.e("OpenGLContextFactory", "eglMakeCurrent error : EGL_BAD_CONTEXT");
                        break;
                    case EGL10.EGL_BAD_CURRENT_SURFACE:
                        Log.e("OpenGLContextFactory", "eglMakeCurrent error : EGL_BAD_CURRENT_SURFACE");
                        break;
                    case EGL10.EGL_BAD_DISPLAY:
                        Log.e("OpenGLContextFactory", "eglMakeCurrent error : EGL_BAD_DISPLAY");
                        break;
                    case EGL10.EGL_BAD_MATCH:
                        Log.e("OpenGLContextFactory", "eglMakeCurrent error : EGL_BAD_MATCH");
                        break;
                    case EGL10.EGL_BAD_NATIVE_PIXMAP:
                        Log.e("OpenGLContextFactory", "eglMakeCurrent error : EGL_BAD_NATIVE_PIXMAP");
                        break;
                    case EGL10.EGL_BAD_NATIVE_WINDOW:
                        Log.e("OpenGLContextFactory", "eglMakeCurrent error : EGL_BAD_NATIVE_WINDOW");
                        break;
                    case EGL10.EGL_BAD_SURFACE:
                        Log.e("OpenGLContextFactory", "eglMakeCurrent error : EGL_BAD_SURFACE");
                        break;

                    default:
                        Log.e("OpenGLContextFactory", "eglMakeCurrent error :" + l_iErrorEGL);
                        break;
                }
            }
        }
        else
        {
            Log.d("OpenGLContextFactory", "eglMakeCurrent no context");

            return false;
        }

        return true;
    }

    public void unbindSubContextThread()
    {
        // Releases whatever context is current on the calling thread only.
        m_EGL.eglMakeCurrent(m_EGLDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
    }

    public void destroySubContext( EGLContext context )
    {
        if( context != null ) {
            // Only contexts made by createSubContext and still listed are destroyed; unknown or
            // already destroyed ones are ignored.
            if( m_listSubContext.contains(context) ) {
                m_EGL.eglDestroyContext(m_EGLDisplay, context);
                m_listSubContext.remove(context);
            }
        }
    }

    public void destroyAllSubContext()
    {
        for( int i = 0; i < m_listSubContext.size(); i++ )
        {
            m_EGL.eglDestroyContext( m_EGLDisplay, m_listSubContext.get(i) );
        }

        // The list is cleared after the loop so it isn't changed while being walked.
        m_listSubContext.clear();
    }

    /**
     * Both getters return null before createContext runs and after the master is destroyed.
     */
    public EGLContext GetSharedContext() { return m_SharedContext; }
    public EGLContext GetMasterContext() { return m_MasterContext; }
}
