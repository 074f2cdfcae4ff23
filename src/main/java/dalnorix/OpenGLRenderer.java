/*
 * Drives the native side of the app from GLSurfaceView's render thread. Each frame runs the main
 * loop and the drawing under a lock taken through WrapJNI, then updates sound outside that lock.
 * Surface size changes are ignored here, and onSurfaceCreated only resets the timing fields.
 */
package dalnorix;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class OpenGLRenderer implements GLSurfaceView.Renderer {
	
    // =====================================================
    // Debug Section
    // =====================================================
    private long	m_iSysTime_start = 0;
    private long	m_iSysTime_inter	= 0;
    private long	m_iSysTime_jni = 0;
    
    int				m_iCount = 0;
	float			m_fRate = 0;
	
	
    // =====================================================
    // Texture Offset Section
    // =====================================================
	
	static int ms_iNumTexture = 256;
	
    // =====================================================
    // Texture Info Section
    // =====================================================
	Bitmap	m_bitmap = null;
    
	
    // =====================================================
    // Owner Section
    // =====================================================
	OpenGLView m_ViewOwner = null;

    /**
     * Stores the view that owns this renderer.
     */
    public void SetOwner( OpenGLView in_View )
    {
    	m_ViewOwner = in_View;
    }
    
    
    // =====================================================
    // Render Handle Section
    // =====================================================
	public void onDrawFrame(GL10 gl) {
    
		// The lock and unlock bracket both the main-loop step and the draw, so these run as one
		// locked section.
		WrapJNI.sleepAppLock();
		WrapJNI.loopMainTH();
		WrapJNI.drawApp();
		WrapJNI.sleepAppUnLock();
		
		// Runs after the unlock, so the sound update happens outside the locked section.
		WrapJNI.updateAppSound();

	}
    
	// =====================================================
    // Draw Trigger Section
    // =====================================================

	public void onSurfaceChanged(GL10 gl, int width, int height) {}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	// System.nanoTime gives a monotonic start point measured from the surface's creation.
    	m_iSysTime_start	= System.nanoTime();
    	m_iSysTime_inter	= 0;
    }
}
