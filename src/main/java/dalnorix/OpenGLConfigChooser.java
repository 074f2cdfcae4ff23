/*
 * Picks an EGL framebuffer config for a GLSurfaceView: 8-bit RGBA, a 24-bit depth buffer, no
 * stencil, and OpenGL ES 2 rendering. It then narrows the matches by the multisampling that the
 * quality level asks for. The level comes from the constructor or from setQualityLevel, which maps
 * a 0–4 scale onto three internal levels and reports whether the level changed. mValue is a
 * one-element scratch buffer shared by chooseConfig and findConfigAttrib, and chooseConfig
 * allocates it before either uses it.
 */
package dalnorix;

import android.opengl.EGL14;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class OpenGLConfigChooser implements GLSurfaceView.EGLConfigChooser {

    EGLDisplay m_display = null;

    /**
     * 0 selects no multisampling, 1 selects 2x, and any other value selects 4x, as in the switch
     * cases.
     */
    private int m_QualtyLevel = 0;
    private int[] mValue;

    public OpenGLConfigChooser( int level)
    {
        m_QualtyLevel = level;
    }

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        mValue = new int[1];
        m_display = display;

        // Set some config request for EGL library

        int[] configAttributes =  {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 24,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };

        // Called with a null array, eglChooseConfig only writes the number of matches into
        // mValue[0]. The second call fills an array of that size.
        if (!egl.eglChooseConfig(display, configAttributes, null, 0, mValue)) {
            throw new IllegalArgumentException("eglChooseConfig failed");
        }

        if( mValue[0] > 0 )
        {
            // The count is copied out because findConfigAttrib overwrites mValue[0] during the
            // loops below.
            int numConfigs = mValue[0];
            EGLConfig[] configs = new EGLConfig[numConfigs];
            if (!egl.eglChooseConfig(display, configAttributes, configs, numConfigs, mValue)) {
                throw new IllegalArgumentException("data eglChooseConfig failed");
            }

            // Find best match with request config
            // Output config index of request
            int i = 0;
            int l_ReturnRes = 0;
            EGLConfig l_ReturnConfig = null;
            switch(m_QualtyLevel)
            {

            case 0:
                // no multisampling
                for( i = 0; i < numConfigs; i++ ) {
                    // findConfigAttrib returns -1 when the query fails, so a config whose
                    // attribute can't be read never matches.
                    if( findConfigAttrib(egl, display, configs[i], EGL10.EGL_SAMPLE_BUFFERS, -1) == 0 )
                    {
                        l_ReturnRes = i;
                        break;
                    }
                }
                if( l_ReturnRes == -1 )
                    l_ReturnRes = 0;
                break;

            case 1:
                // 2x multisampling
                for( i = 0; i < numConfigs; i++ ) {
                    // Exactly two samples are required; a config with one sample buffer and 4
                    // samples is skipped here.
                    if( findConfigAttrib(egl, display, configs[i], EGL10.EGL_SAMPLE_BUFFERS, -1) == 1 &&
                        findConfigAttrib(egl, display, configs[i], EGL10.EGL_SAMPLES, -1) == 2 )
                    {
                        l_ReturnRes = i;
                        break;
                    }
                }
                if( l_ReturnRes == -1 )
                    l_ReturnRes = 0;
                break;

            default:
                // 4x multisampling
                for( i = 0; i < numConfigs; i++ ) {
                    if( findConfigAttrib(egl, display, configs[i], EGL10.EGL_SAMPLE_BUFFERS, -1) == 1 &&
                            findConfigAttrib(egl, display, configs[i], EGL10.EGL_SAMPLES, -1) == 4 )
                    {
                        // This case keeps the config itself instead of an index and falls back to
                        // configs[0].
                        l_ReturnConfig = configs[i];
                        break;
                    }
                }
                if( l_ReturnConfig == null )
                    l_ReturnConfig = configs[0];
                break;
            }

            // Cases 0 and 1 only chose an index, so their config is looked up here.
            if( l_ReturnConfig == null ) {
                if( numConfigs > 0 )
                    l_ReturnConfig = configs[l_ReturnRes];

                if (l_ReturnConfig == null) {
                    throw new IllegalArgumentException("No config chosen");
                } else {
                    return l_ReturnConfig;
                }
            }

            return l_ReturnConfig;

        }else{

            return null;

        }
    }

    /*
     *** eglGetConfigAttrib() easy method
     ***
     */
    private int findConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute, int defaultValue) {

        if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
            return mValue[0];
        }
        return defaultValue;
    }

    public boolean setQualityLevel( int level )
    {
        // Maps the outer scale to an internal level: 0 and 1 give 0, 2 and 3 give 1 (2x), and 4
        // gives 2 (4x). Any index outside 0–4 throws ArrayIndexOutOfBoundsException.
        int[] l_QualityLevel = { 0, 0, 1, 1, 2 };
        int l_QualityDest = l_QualityLevel[level];

        // Returns true only when the internal level changes. For example, going from 0 to 1 maps
        // both to level 0 and returns false.
        if( m_QualtyLevel != l_QualityDest ) // lazy mode output, need re-do
        {
            m_QualtyLevel = l_QualityDest;

            return true;
        }

        return false;
    }
}
