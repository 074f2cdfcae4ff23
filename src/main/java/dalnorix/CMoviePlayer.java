/*
 * Plays an mp4 from the app's files directory in a VideoView laid over the activity, on top of a
 * transparent LinearLayout. Create posts all view work to the main looper: the view first opens a
 * packaged resource URI, the first onPrepared resets that MediaPlayer onto the movie file and
 * prepares it again, and the next onPrepared starts playback. Pause records elapsed wall-clock
 * time and suspends the view, and Resume reopens it, which repeats the same two-step prepare and
 * then seeks to the recorded time. Completion at the end, or StopPlayback, removes both views.
 * Create, StopPlayback and IsPlay run on the caller's thread, while the listeners and posted tasks
 * run on the main thread, and both sides share the flags.
 */
package dalnorix;

import android.graphics.Point;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.VideoView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class CMoviePlayer {
	private VideoView m_View = null;
	private LinearLayout m_linearLayout=null;
	/**
	 * True from Create until playback starts or StopPlayback runs, and IsPlay reports true for all
	 * of that time.
	 */
	private boolean m_startFlag=true;
	/**
	 * When true, the next onPrepared swaps the data source to the movie file. Create and Resume
	 * set it, and it is cleared after one swap.
	 */
	private boolean m_onceFlag = true;
	/**
	 * Counts onPrepared calls since Create or Resume; playback starts on the second.
	 */
	private int m_timer=0;
	/**
	 * Set by the posted Pause task and cleared when playback restarts and seeks back.
	 */
	private boolean m_bPause = false;
	/**
	 * Milliseconds played, summed over every span before the latest pause; it is the seek target
	 * on resume.
	 */
	private int m_iPauseSeekTime = 0;
	/**
	 * Wall-clock time of the latest start. It is zero before the first start (Create() also resets
	 * it), so Pause can tell a movie that never started.
	 */
	private long m_iStartTime = 0;
	public FileInputStream m_FileInputStream = null;
	public FileDescriptor m_FileDes = null;

	/**
	 * Plays the fixed file KaguraOP.mp4. The state is reset on the calling thread before the view
	 * work is posted, so IsPlay reports true at once.
	 */
	public void Create(){
		m_startFlag = true;
		m_onceFlag = true;
		m_timer = 0;
		m_FileInputStream = null;
		m_bPause = false;
		m_iPauseSeekTime = 0;
		m_iStartTime = 0;
		// Views may only be created and attached on the UI thread, so the rest is posted, and
		// Create returns before any of it runs.
		new Handler(Looper.getMainLooper()).post( new Runnable() {
			@Override
			public void run() {
				m_View  = new VideoView(spActivity.ms_spActivity);
				m_View.setVideoURI(
						Uri.parse("android.resource://" +
						spActivity.ms_spActivity.getPackageName() +
						"/" + R.raw.alwaysazero));
				// Puts the video surface above the window's other content.
				m_View.setZOrderOnTop(true);
				m_View.setTranslationX(0.0f);
				m_View.setTranslationY(0.0f);
				m_View.setBackgroundColor(0x00000000);

				m_linearLayout=new LinearLayout(spActivity.ms_spActivity);
				m_linearLayout.setBackgroundColor(0x00000000);

				Point p = new Point();
				spActivity.ms_display.getRealSize(p);
				int w=p.x;
				int h=p.y;

				// Screens wider than 16:9 get a 16:9 box one pixel wider than the screen; others
				// fill the parent. Example: 2400x1080 gives 2.22 > 1.78, so w = 2401 and h =
				// 9*2401/16 = 1350 after integer division, a centered box taller than the screen
				// that runs past its top and bottom. Exactly 1920x1080 is not greater, so it fills
				// the parent.
				boolean w16_9=(1.0*w/h > 16.0/9.0);
				if(w16_9==false){
					spActivity.ms_spActivity.addContentView(m_linearLayout,new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT,
							Gravity.CENTER));
					// Added after the layout, so the video stacks above it.
					spActivity.ms_spActivity.addContentView(m_View, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT,
							Gravity.CENTER));
				}else{
					w=w+1; 
					h=9*w/16;
					m_linearLayout.setClipChildren(false);
					m_linearLayout.setClipToPadding(false);
					spActivity.ms_spActivity.addContentView(m_linearLayout,new LayoutParams(
							w,
							h,
							Gravity.CENTER));
					spActivity.ms_spActivity.addContentView(m_View, new LayoutParams(
							w,
							h,
							Gravity.CENTER));
				}

				spActivity.ms_spActivity.getPackageResourcePath();

				m_View.setOnPreparedListener(new OnPreparedListener() {

					public void onPrepared(MediaPlayer mp) {
						// Runs only when the swap is armed. Stop and reset drop the resource
						// source so the movie file can be set, and prepareAsync leads to a further
						// onPrepared call.
						if(m_onceFlag==true){
							try {
								mp.stop();
								mp.reset();
								m_FileInputStream = new FileInputStream(
										new File(spActivity.ms_spActivity.getFilesDir().getPath() + "/assets/movie/KaguraOP.mp4"));
								mp.setDataSource(m_FileInputStream.getFD());
								// The player holds its own copy of the descriptor.
								m_FileInputStream.close();
								mp.setDisplay(m_View.getHolder());
								// Before API 21 only the stream type can be set; later levels take
								// audio attributes instead.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
									mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
								}else {
									mp.setAudioAttributes(
										new AudioAttributes.Builder()
										.setUsage(AudioAttributes.USAGE_MEDIA)
										.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
										.build()
								);
								}
								mp.setScreenOnWhilePlaying(true);
								mp.prepareAsync();

							} catch (FileNotFoundException e) {
								// A missing or unreadable file ends the movie as if it had played.
								// m_onceFlag is still cleared below, so the load is not retried.
								e.printStackTrace();
								StopPlayback();
							} catch (IOException e) {
								e.printStackTrace();
								StopPlayback();
							}
							m_onceFlag = false;
						}
						// On the first call the timer reaches 1 and nothing starts. The call after
						// prepareAsync finishes makes it 2: playback starts, the start time is
						// recorded and the loading phase ends, and after a Resume this call also
						// seeks to the saved position.
						m_timer++;
						if( m_timer >=(0+2)){
							mp.start();
							m_iStartTime = System.currentTimeMillis();
							m_startFlag = false;
							if( m_bPause == true ){
								mp.seekTo( m_iPauseSeekTime );
								m_bPause = false;
							}
						}
						// Replaced on every prepare. It restarts playback whenever a seek
						// finishes, so the seek after a resume goes on playing.
						mp.setOnSeekCompleteListener( new OnSeekCompleteListener() {
							@Override
							public void onSeekComplete(MediaPlayer mp) {
								mp.start();
							}
						});
					}
				});
				m_View.setOnCompletionListener(new OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						// The views are removed only when the reported position equals the
						// duration. A completion at any other position leaves both views in place
						// and m_View set.
						if( mp.getCurrentPosition() == mp.getDuration() )
						{
							((ViewGroup)m_View.getParent()).removeView(m_View);
							m_View.stopPlayback();
							m_View = null;
							((ViewGroup)m_linearLayout.getParent()).removeView(m_linearLayout);
							m_linearLayout.destroyDrawingCache();
							m_linearLayout = null;
						}
					}
				});
			}
		});
	}


	/**
	 * Same flow as Create(), but it reads the file <filesDir>/assets/movie/<Name>.mp4, with Name
	 * inserted unchanged, so "Intro" reads Intro.mp4.
	 */
	public void Create(String Name){

		m_startFlag = true;
		m_onceFlag = true;
		m_timer = 0;
		m_FileInputStream = null;
		m_bPause = false;
		m_iPauseSeekTime = 0;
		new Handler(Looper.getMainLooper()).post( new Runnable() {
			@Override
			public void run() {
				m_View  = new VideoView(spActivity.ms_spActivity);
				m_View.setVideoURI(
						Uri.parse("android.resource://" +
						spActivity.ms_spActivity.getPackageName() +
						"/" + R.raw.alwaysazero));

				m_View.setZOrderOnTop(true);
				m_View.setTranslationX(0.0f);
				m_View.setTranslationY(0.0f);
				m_View.setBackgroundColor(0x00000000);

				m_linearLayout=new LinearLayout(spActivity.ms_spActivity);
				m_linearLayout.setBackgroundColor(0x00000000);

				Point p = new Point();
				spActivity.ms_display.getRealSize(p);
				int w=p.x;
				int h=p.y;

				boolean w16_9=(1.0*w/h > 16.0/9.0);
				if(w16_9==false){
					spActivity.ms_spActivity.addContentView(m_linearLayout,new LayoutParams(
							LayoutParams.MATCH_PARENT ,
							LayoutParams.MATCH_PARENT,
							Gravity.CENTER));
					spActivity.ms_spActivity.addContentView(m_View, new LayoutParams(
							LayoutParams.MATCH_PARENT ,
							LayoutParams.MATCH_PARENT ,
							Gravity.CENTER));
				}else{
					w=w+1;
					h=9*w/16;
					m_linearLayout.setClipChildren(false);
					m_linearLayout.setClipToPadding(false);
					spActivity.ms_spActivity.addContentView(m_linearLayout,new LayoutParams(
							w,
							h,
							Gravity.CENTER));
					spActivity.ms_spActivity.addContentView(m_View, new LayoutParams(
							w,
							h,
							Gravity.CENTER));
				}


				spActivity.ms_spActivity.getPackageResourcePath();
				m_View.setOnPreparedListener(new OnPreparedListener() {

					public void onPrepared(MediaPlayer mp) {
						if(m_onceFlag==true){
							try {
								mp.stop();
								mp.reset();
								m_FileInputStream = new FileInputStream(
										new File(spActivity.ms_spActivity.getFilesDir().getPath() +
												"/assets/movie/"+Name+".mp4"));
								mp.setDataSource(m_FileInputStream.getFD());
								// The player holds its own copy of the descriptor.
								m_FileInputStream.close();
								mp.setDisplay(m_View.getHolder());
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
									mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
								}else {
									mp.setAudioAttributes(
										new AudioAttributes.Builder()
										.setUsage(AudioAttributes.USAGE_MEDIA)
										.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
										.build()
								);
								}
								mp.setScreenOnWhilePlaying(true);
								mp.prepareAsync();

							} catch (FileNotFoundException e) {
								e.printStackTrace();
								StopPlayback();
							} catch (IOException e) {
								e.printStackTrace();
								StopPlayback();
							}
							m_onceFlag = false;
						}
						m_timer++;
						if( m_timer >=(0+2)){
							mp.start();
							m_iStartTime = System.currentTimeMillis();
							m_startFlag = false;
							if( m_bPause == true ){
								mp.seekTo( m_iPauseSeekTime );
								m_bPause = false;
							}
						}
						mp.setOnSeekCompleteListener( new OnSeekCompleteListener() {

							@Override
							public void onSeekComplete(MediaPlayer mp) {
								mp.start();
							}
						});
					}
				});

				m_View.setOnCompletionListener(new OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {

						if( mp.getCurrentPosition() == mp.getDuration() )
						{
							((ViewGroup)m_View.getParent()).removeView(m_View);
							m_View.stopPlayback();
							m_View = null;
							((ViewGroup)m_linearLayout.getParent()).removeView(m_linearLayout);
							m_linearLayout.destroyDrawingCache();
							m_linearLayout = null;
						}
					}
				});
			}
		});
	}

	public boolean IsPlay(){
		// True from Create until the movie first starts or is stopped (also when its file fails to
		// load), so callers don't treat the loading phase as finished.
		if(m_startFlag==true) return true;
		// After the start, the view gives the answer; once completion or StopPlayback has cleared
		// m_View, the result is false.
		if(m_View!=null) return(m_View.isPlaying());
		return false;
	}

	public void StopPlayback(){
		// A stopped movie no longer counts as loading.
		m_startFlag = false;
		new Handler(Looper.getMainLooper()).post( new Runnable() {
			@Override
			public void run() {
				// Returns early when the movie has already completed or an earlier StopPlayback
				// ran, so repeated calls do nothing more.
				if(m_View==null)return;
				((ViewGroup)m_View.getParent()).removeView(m_View);
				m_View.stopPlayback();
				m_View = null;
				((ViewGroup)m_linearLayout.getParent()).removeView(m_linearLayout);
				m_linearLayout.destroyDrawingCache();
				m_linearLayout = null;
				m_FileDes=null;
				if( m_FileInputStream != null )
					try {
						m_FileInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					};
			}
		});
	}

	public void Pause(){
		// There is nothing to pause when the movie is neither loading nor playing.
		if( IsPlay() == false )
			return;
		new Handler(Looper.getMainLooper()).post( new Runnable() {
			@Override
			public void run() {
				if(m_View==null)return;
				// The pause position is wall-clock time, summed over play spans. Example: started
				// at 1000 ms and paused at 6000 ms gives 5000; resumed and paused 3000 ms later
				// gives 8000. A pause while the movie still loads (never started) adds nothing.
				if( m_iStartTime != 0 )
					m_iPauseSeekTime += System.currentTimeMillis()-m_iStartTime;
				// suspend releases the view's MediaPlayer, and resume opens a new one from the
				// view's URI, so the movie has to be reloaded and sought to this position.
				m_View.suspend();
				m_bPause = true;
			}
		});
	}

	/**
	 * Becomes true only after the posted Pause task has run, so it can still read false right
	 * after Pause returns.
	 */
	public boolean IsPause(){
		return m_bPause;
	}

	public void Resume(){
		// Acts only after a pause has taken effect.
		if( m_bPause == false )return;
		new Handler(Looper.getMainLooper()).post( new Runnable() {

			@Override
			public void run() {
				if(m_View==null) return;
				// Rearms the two-step prepare: the reopened player swaps to the movie file again,
				// starts on the second onPrepared, and seeks to m_iPauseSeekTime because m_bPause
				// is still set.
				m_timer = 0;
				m_View.resume();
				m_onceFlag = true;
			}
		});
	}
};
