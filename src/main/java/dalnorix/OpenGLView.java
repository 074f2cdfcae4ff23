/*
 * Installs custom EGL config, context and window-surface factories plus an OpenGLRenderer, then
 * drives drawing from its own background thread instead of continuous rendering. onResume starts a
 * RenderLoop thread that calls requestRender at a fixed interval, and onPause tells that thread to
 * exit. A sleep flag kept on the view is copied into each new loop, so it survives pause and
 * resume. Other threads can borrow EGL contexts through the context factory: either a new
 * sub-context bound to the window surface, or the shared context bound to a 1x1 dummy surface. The
 * create, bind and unbind calls share one lock.
 */
package dalnorix;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Choreographer;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLSurface;

//--------------------------------------------------------------
//
//　クラス GLSurfaceView
//
// OpenGLのコンテキストを作り、レンダラーを呼び出すクラス
// OpenGLRendererとかで描画はしない。
//
//--------------------------------------------------------------


class OpenGLView extends GLSurfaceView {
    protected OpenGLConfigChooser mEGLConfigChooser;
    protected OpenGLContextFactory mEGLContextFactory;
    protected OpenGLWindowSurfaceFactory mEGLWindowSurfaceFactory;
    public spActivity m_Activity;
    // カレントコンテキストの監視用Lock
    private Object mEGLContextLock;
    private Context m_Context;
    OpenGLRenderer m_OpenGLRenderer;
    private boolean m_bInitFlg = false;
    private boolean m_bGameFrameInitFlg = false;
    private boolean m_bDisplayInitFlg = false;


    /**
     * GLSurfaceView accepts the client version, config chooser and factories only before
     * setRenderer, which starts its GL thread, so every setup step here comes before that call.
     */
    private void Init( spActivity activity ) {
        Log.d("-OpenGLView-", "Init");

        // OpenGL ES v2.0を使う
        setEGLContextClientVersion(2);

        // 画質設定
        int qualityLevel = WrapJNI.getQualityLevel();
        // The chooser starts from the quality level reported by native code, and
        // SetConfigQualityLevel can change it later.
        mEGLConfigChooser = new OpenGLConfigChooser(qualityLevel);
        // コンテキスト生成
        mEGLContextFactory = new OpenGLContextFactory();
        // Window Surface生成
        mEGLWindowSurfaceFactory = new OpenGLWindowSurfaceFactory();

        setEGLConfigChooser(mEGLConfigChooser);
        setEGLContextFactory(mEGLContextFactory);
        setEGLWindowSurfaceFactory(mEGLWindowSurfaceFactory);

        m_Activity = activity;
        // レンダラ
        m_OpenGLRenderer = new OpenGLRenderer();
		// The renderer gets its back reference to this view before it is installed, so it is set
		// before the GL thread first calls into it.
		m_OpenGLRenderer.SetOwner(this);
        // レンダラ適用
        setRenderer( m_OpenGLRenderer );
    }

	public OpenGLView( Context context, AttributeSet attrs) {
		super( context, attrs );
        // This lock orders every call into the context and surface factories made from non-GL
        // threads.
        mEGLContextLock = new Object();

		// The cast requires the inflating Context to be an spActivity; any other Context throws
		// ClassCastException here.
		Init((spActivity)context);
	}

	public OpenGLView( Context context, spActivity activity ) {
		super( context );
        mEGLContextLock = new Object();

		Init(activity);
	}


    private int m_iCountStart = 0;
    /**
     * Creates one 30 fps loop only when none exists; repeated starts while a loop runs only bump
     * the counter. The new loop takes the current sleep flag.
     */
    public synchronized void RenderLoop_Start() {
        m_iCountStart++;
        Log.d("-OpenGLView-", "RenderLoop_Start "+ Integer.toString(m_iCountStart));
        if( m_pcRenderLoop == null ) {
            m_pcRenderLoop = new RenderLoop(30);
            m_pcRenderLoop.setSleep(m_bSleep);
        }
    }


    /**
     * Only signals the loop and drops the reference without joining the thread, so the old thread
     * may finish its current iteration after this returns.
     */
    public synchronized void RenderLoop_Stop() {
        Log.d("-OpenGLView-", "RenderLoop_Stop"+ Integer.toString(m_iCountStart));

        if( m_pcRenderLoop != null ) {
            // ループ終了させます。
            m_pcRenderLoop.exitRenderTH();
            m_pcRenderLoop = null;
        }
    }

    /**
     * Kept on the view rather than only in the loop, so a later RenderLoop_Start can apply it to
     * the new loop.
     */
    private boolean m_bSleep = false;
    /**
     * Sleeping stops requestRender calls, but the thread keeps running and keeps waking once per
     * interval.
     */
    public synchronized void RenderLoop_Sleep(boolean bFlag) {
        Log.d("-OpenGLView-", "RenderLoop_Pasuse "+Boolean.toString(bFlag));
        m_bSleep = bFlag;
        if( m_pcRenderLoop != null ) {
            // ループにスリープ状態を反映させます。
            m_pcRenderLoop.setSleep(m_bSleep);
        }
    }

    /**
     * Returns null when there is no context factory. Otherwise it binds a new sub-context to the
     * calling thread together with the current window surface. That surface is null before the
     * first createWindowSurface and after destroySurface.
     */
    public EGLContext CreateSubContextAndBindThread(int id) {
        synchronized (mEGLContextLock) {
            if(mEGLContextFactory != null) {
                EGLSurface pSurface = mEGLWindowSurfaceFactory.GetSurface();

                // サブコンテキストを作成
                EGLContext cSubContext = mEGLContextFactory.createSubContext();
                // サブコンテキストとサーフェイスをバインド
                mEGLContextFactory.bindSubContextThread(cSubContext, pSurface);
                return cSubContext;
            }
        }
        return null;
    }


    // 共通のコンテキストとダミーサーフェイスをバインドします.
    // マルチスレッド時、スレッドに一時的なコンテキストとしてして使用します.
    public void bindSharedContext(){
        // Binding to the 1x1 pbuffer lets the shared context become current on a worker thread
        // without touching the window surface that the GL thread draws to.
        synchronized (mEGLContextLock) {
            if (mEGLContextFactory != null) {
                EGLContext cMainContext = mEGLContextFactory.GetSharedContext();
                EGLSurface pSurface = mEGLWindowSurfaceFactory.GetDummySurface();

                // メインコンテキストとダミーサーフェイスをバインド
                mEGLContextFactory.bindSubContextThread(cMainContext, pSurface);
            }
        }
    }


    // サブコンテキストとサブサーフェイスをアンバインドします.
    public void  unbindSharedContext(){
        // Releases whatever the factory bound on the calling thread, whether a sub-context or the
        // shared context.
        synchronized (mEGLContextLock) {
            if(mEGLContextFactory != null) {
                // サブコンテキストとサブサーフェイスをアンバインド
                mEGLContextFactory.unbindSubContextThread();
            }
        }
    }

    /**
     * Returns false when no chooser exists; otherwise returns the chooser's own result.
     */
    public boolean SetConfigQualityLevel(int quality) {
        if(mEGLConfigChooser != null) {
            return mEGLConfigChooser.setQualityLevel(quality);
        }
        return false;
    }

    //************************************************************************
    // ポーズ（中止）する方法
    //
    // レンダーループを終了させる
    //************************************************************************
    @Override
    public void onPause() {
        // The GL thread is paused first, and then the loop is told to stop requesting frames.
        super.onPause();

        RenderLoop_Stop();
    }

    //************************************************************************
    // 再開時にレンダーループを開始する
    //************************************************************************
    @Override
    public void onResume() {
        // The GL thread resumes before the new loop begins requesting frames.
        super.onResume();

        RenderLoop_Start();
    }

    @Override
    public void setEGLContextClientVersion(int version){
        super.setEGLContextClientVersion(version);
    }

    /**
     * Null whenever no loop is running; it is only read and written inside the synchronized view
     * methods.
     */
    private RenderLoop m_pcRenderLoop = null;
    private class RenderLoop implements Runnable  {
        private int m_iFPS = 60;
        private long m_iFPS_ms = 16;
        private long m_iFPS_ns = 6666;
        private int m_iFPS_ns_part = 6666;
        private int m_iWaitFrame = 1;
        private boolean m_bExit = false;
        private CVSync m_cVSync = null;

        RenderLoop(int fps) {
            // OnDrawFrame()をコールしてほしいときに、ユーザ側から明示的に
            // 呼び出すようにするには以下のようにする。
            // REMARK:
            // setRenderMode()で RENDERMODE_WHEN_DIRTY のほうを指定すると、
            // 一旦描画した後はrequestRender()等の呼び出しが無いと再描画されなくなる。
            setRenderMode(RENDERMODE_WHEN_DIRTY);
            m_iFPS = fps;
            // At 30 fps this is 1000/30 = 33 ms; the next line gives 1e9/30 = 33,333,333 ns, so
            // the leftover is 333,333 ns. Thread.sleep(33, 333333) then gives about 33.333 ms per
            // frame.
            m_iFPS_ms = 1000/m_iFPS;
            m_iFPS_ns = 1000*1000*1000/m_iFPS;
            // ns単位の端数も計算
            m_iFPS_ns_part = (int)(m_iFPS_ns - (m_iFPS_ms *1000*1000));
            // TH終了要求フラグ
            m_bExit = false;
            // ウェイトフレーム数
            m_iWaitFrame = 0;
            // At 30 fps this gives 60/30 = 2 vsyncs per frame. Above 60 fps the division gives 0,
            // and at 1 fps or less the value stays 0; in both cases the clamp below raises it to
            // 1.
            if( m_iFPS > 1 ) {
                m_iWaitFrame = (60/m_iFPS);
            }
            if( m_iWaitFrame < 1 ) {
                m_iWaitFrame = 1;
            }
            // スレッドをキック
            m_cVSync = new CVSync(m_iFPS);
            // The thread starts in the constructor, so the loop is already running when
            // RenderLoop_Start stores the object.
            Thread thread = new Thread(this, "RenderLoopTH");
            thread.start();
        }

        // TH終了要求
        public void exitRenderTH() {
            Log.d("RenderLoopTH", "exitRenderTH() m_bExit=true");
            // The flag is checked only at the top of each iteration, so the thread exits after its
            // current sleep ends.
            m_bExit = true;
        }
        private boolean m_bSleep = false;
        private boolean m_bSetEntrySleep = false;
        /**
         * Synchronized with the copy made in run, so a change is seen on the next iteration.
         */
        public synchronized void setSleep(boolean bFlag) {
            m_bSleep = bFlag;
        }
        @Override
        public void run() {
            Log.d("RenderLoopTH", "start");

            boolean bSleep = false;

            // Each pass copies the sleep flag under the lock, requests a frame unless sleeping,
            // then sleeps a fixed interval. That interval does not depend on how long drawing
            // took; an interrupt only cuts the sleep short.
            while(m_bExit == false) {
                synchronized(this) {
                    bSleep = m_bSleep;
                }
                if( bSleep == false ) {
                    // requestRender()でonDrawFrame()を呼んで欲しい場合、呼ぶ関数
                    requestRender();
                }
                // 1フレーム分の固定時間スリープ
                try {
                    Thread.sleep(m_iFPS_ms, m_iFPS_ns_part);
                } catch( InterruptedException e ) {
                }
            }
            Log.d("RenderLoopTH", "done");
        }

        /**
         * Counts display vsyncs and records each frame timestamp: once start posts the callback,
         * doFrame re-posts itself every frame until stop removes it.
         */
        private class CVSync implements Choreographer.FrameCallback {
            private Choreographer m_cChoregrapher;
            private int m_iCountV;
            private int m_iCountFrame;
            private long m_iLastRenderTime_ns = 0;

            CVSync(int fps) {
                setRenderMode(RENDERMODE_WHEN_DIRTY);

                // getInstance belongs to the calling thread's Looper, so this object must be built
                // on a Looper thread, here the one calling RenderLoop_Start.
                m_cChoregrapher = Choreographer.getInstance();
                m_iCountV = 0;
                m_iCountFrame = 0;
                m_iLastRenderTime_ns = 0;
            }

            public void start() {
                // Seeds the timestamp from System.nanoTime, the same time base that Choreographer
                // frame times use.
                m_iLastRenderTime_ns = System.nanoTime();
                m_cChoregrapher.postFrameCallback(this);
            }

            public void stop() {
                m_cChoregrapher.removeFrameCallback(this);
            }

            public void waitVStart() {
                // Spins until the required number of vsyncs has been counted, then resets the
                // count; at 30 fps it returns after 2.
                while( m_iCountV < m_iWaitFrame ) {
                }
                m_iCountV = 0;
            }

            public synchronized int getCountFrame() {
                int ret = m_iCountFrame;
                // Reads the counter while holding the monitor, then wakes any thread waiting on
                // this object.
                this.notifyAll();  // 全てのスレッドに再開を指示します。
                return ret;
            }

            public synchronized long getTimeLastRender(){
                long ret = m_iLastRenderTime_ns;
                this.notifyAll();  // 全てのスレッドに再開を指示します。
                return ret;
            }

            @Override
            public void doFrame( long frameTimeNanos ) {
                // Runs on the Choreographer's thread each vsync; re-posting is what keeps the
                // callback firing.
                m_iCountV++;
                m_iCountFrame++;
                m_iLastRenderTime_ns = frameTimeNanos;
                m_cChoregrapher.postFrameCallback(this);
            }
        }
    }
}
