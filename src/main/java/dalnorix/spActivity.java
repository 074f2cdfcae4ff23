/*
 * Hosts a native engine, reached through WrapJNI, inside an Android Activity and relays system
 * events to it. onCreate builds a RelativeLayout holding an OpenGLView and three text overlays,
 * then initializes the native side and starts a worker thread that runs the engine's main loop
 * until the native side reports termination. Lifecycle callbacks pass sleep and resume to the
 * native side under its lock, and they pause or resume the GL view and web views in mirrored
 * order. Touch and gesture events are forwarded with pointer IDs. Other helpers schedule local
 * notifications through AlarmManager, copy text to the clipboard, wrap a purchase object, track
 * Google sign-in results, and parse URL callbacks into CMarvConnect_data.
 */
package dalnorix;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.net.Uri;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import hk.com.cyrolia.sk.R;

import java.io.File;
import java.nio.IntBuffer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Implements Runnable so that onCreate can hand this object to the engine thread. The listener
 * interfaces let the same instance receive gesture callbacks from m_ges and dialog results.
 */
public abstract class spActivity extends Activity implements Runnable, GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, CDialogFragment.Callback
{
	private static final String AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY";

	/**
	 * Compile-time constant 1, so every debug-log guard in this class is taken.
	 */
	public static final int msf_iDebug = 1;				//	デバッグ表示用フラグ

	/**
	 * Set in onCreate from the window manager's default display and null before that. initAppProc
	 * reads its size from it and each SensorAdapter is built with it.
	 */
	public static Display ms_display = null;

	/** 唯一のインスタンス */
	public static spActivity ms_spActivity = null;

	/** Google Play開発者サービスの検証結果 */
	public int m_iGoogleApiResult;

	/** Google Play開発者サービスと接続中 */
	private boolean	m_bIntentInProgress;

	/**
	 * Created in initAppProc, and created again by SetMCData if it is still null. Its fields are
	 * filled only from URL callback query parameters.
	 */
	public CMarvConnect_data m_cMarvConnect_data;
	/**
	 * Each field holds one query parameter of the callback URL, or "" when that parameter is
	 * absent.
	 */
	public class CMarvConnect_data
	{
		String m_strAccessToken;
		String m_strTokenType;
		String m_strIdToken;
		String m_strExpiresIn;
		String m_strState;
		String m_strPlatformId;
	}

	/** 重力センサーのデバイス回転対応ON/OFF */
	private boolean bIsActive_SensorAdapter = false;

	/**
	 * Sentinel that initAppProc stores in m_iGoogleApiResult. It remains until onActivityResult
	 * handles request code 100 and stores the real result code.
	 */
	public static final int RESULT_NONE = -9;
	/**
	 * Created in onCreate before the engine thread starts. run() uses it without a null check, so
	 * that order must be kept.
	 */
	OpenGLView m_OpenGLView = null;

	/** OpenGL ESのバージョン */
	public int m_iVerOpenGL = 0;



	/**
	 * シェア機能で使用する文字列のコピー
	 * @param _text　コピーする文字列
	 */
	public void CopyToClipboard(String _text)
	{
		// コピー対象の文字列をメンバ変数に格納
		m_CopyText = _text;

		// UIスレッドのハンドラを取得
		Handler handler = new Handler(Looper.getMainLooper());
		// UIスレッドで処理を実行するポストを開始
		handler.post(new Runnable() {
			// 別スレッドで行いたい処理を記述
			@Override
			public void run() {
				// ClipData用Itemにm_CopyTextを設定
				ClipData.Item item = new ClipData.Item(m_CopyText);
				// ClipData用MIMETYPEを設定
				String[] mimeType = new String[1];
				mimeType[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
				// ClipDataに項目とMIMETYPEを設定
				ClipData data = new ClipData(new ClipDescription("", mimeType), item);
				// ClibboardからClibboardManagerのインスタンスを取得
				ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
				// コピー実行
				if (clipboardManager != null) {
					// This runs later on the main looper and reads m_CopyText then, not at call
					// time. If two calls are queued back to back, both posts copy the second
					// string. The copy is skipped when no clipboard service is returned.
					clipboardManager.setPrimaryClip(data);
					Log.d("CopyToClipboard","コピー完了");
				}
			}
		});
	}

	/**
	 * Static so that the icon can be read without an instance. setLocalNotification puts this
	 * resource id into the alarm intent as the small icon.
	 */
	public static  int getNotificationIconResID()
	{
		return R.drawable.ic_notification;
	}


	public static int getNotificationLargeIconResID()
	{
		return R.mipmap.ic_launcher;
	}


	/**
	 * The window flag is changed inside a runOnUiThread post, so callers on the engine thread can
	 * use this method. Passing true keeps the screen on, and passing false lets it sleep again.
	 */
	public void setSleepSuppression(final boolean flg)
	{
		runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				if (flg)
				{
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
				else
				{
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		});
	}


	/**
	 * setLocalNotification and cancelLocalNotification both set this action, so their
	 * PendingIntents match each other. Building it from the package name keeps it unique to this
	 * app.
	 */
	public String getNotificationIntentAction()
	{
		return getPackageName() + ".ACTION_NOTIFICATION";
	}

	public void calltest()
	{
		Log.d("spActivity","calltest()");
	}

    /**
     * Cancels any alarm with the same id and then schedules one relative to the current time. The
     * long offset is narrowed to int before Calendar.add.
     */
    public void setLocalNotificationAfterSeconed(int _NotificationId, long _SecondsOffset, String _Title, String _Message)
    {
		//既存の通知を削除
		cancelLocalNotification(_NotificationId);

		//時間を設定
		Calendar calendar = Calendar.getInstance();
		// For example, when the time is 10:00:00 and the offset is 90, the trigger time becomes
		// 10:01:30.
		calendar.add(Calendar.SECOND, (int) _SecondsOffset);
		setLocalNotification(_NotificationId, calendar.getTimeInMillis(), _Title, _Message);
		dispCalendar(calendar);
    }


	public void setLocalNotificationAfterDay(int _NotificationId, long _DayOffset, String _Title, String _Message)
    {
		//既存の通知を削除
		cancelLocalNotification(_NotificationId);

		//時間を設定
		Calendar calendar = Calendar.getInstance();
		// Calendar.DATE moves whole days and keeps the wall-clock time. An offset of 1 at 21:30
		// fires at 21:30 on the next day.
		calendar.add(Calendar.DATE, (int) _DayOffset);
		setLocalNotification(_NotificationId, calendar.getTimeInMillis(), _Title, _Message);
		dispCalendar(calendar);
    }

	public void setLocalNotificationDate(int _NotificationId, String _DateTime, String _Title, String _Message)
	{
		//既存の通知を削除
		cancelLocalNotification(_NotificationId);

		//時間を設定
		Calendar calendar = Calendar.getInstance();
		// The pattern has no zone field. SimpleDateFormat.parse(String) stops after the seconds,
		// so any trailing zone suffix is ignored.
		SimpleDateFormat Date_format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		// With the default zone the string is read as device-local time.
		Date_format.setTimeZone(TimeZone.getDefault());

		try
		{
			//_DateTime : iso8601形式を想定
			calendar.setTime( Date_format.parse( _DateTime ) );
			setLocalNotification(_NotificationId, calendar.getTimeInMillis(), _Title, _Message);
			dispCalendar(calendar);
		}
		catch (ParseException e)
		{
			// If parsing fails, the old alarm has already been cancelled and no new one is set.
			e.printStackTrace();
		}
	}

	/**
	 * Writes the scheduled time to standard output only, which helps with debugging.
	 */
	private static void dispCalendar(Calendar calendar)
	{
		int year   = calendar.get(Calendar.YEAR);
		int month  = calendar.get(Calendar.MONTH) + 1;	// 0 から
		int day    = calendar.get(Calendar.DAY_OF_MONTH);
		int ampm   = calendar.get(Calendar.AM_PM);		// 0=AM, 1=PM
		int hour   = calendar.get(Calendar.HOUR);		// 12 hour method
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		StringBuffer sb = new StringBuffer();
		// HOUR is 0 to 11, so adding ampm*12 gives a 24-hour value. 3 PM gives 1*12+3 = 15, and
		// midnight gives 0.
		sb.append("alarm set -> " + year + "year" + month + "mon" + day + "day " + (ampm * 12 + hour) + ":" + minute + "." + second);
		System.out.println(new String(sb));
	}

	/**
	 * Schedules a broadcast to LocalNotificationBroadcastReceiver that carries the title, text and
	 * icon ids as extras. notificationId is used as the request code, so each id has its own
	 * PendingIntent slot.
	 */
	public void setLocalNotification(int notificationId, long triggerTime, String title, String message)
    {

		Intent intent = new Intent(getApplicationContext(), LocalNotificationBroadcastReceiver.class);
		intent.setAction(getNotificationIntentAction());
		intent.putExtra("notification_id", notificationId);
		intent.putExtra("notification_title", title);
		intent.putExtra("notification_text", message);
		intent.putExtra("notification_res_id_icon", getNotificationIconResID());

		int notification_res_id_large_icon = getNotificationLargeIconResID();
		intent.putExtra("notification_res_id_large_icon", notification_res_id_large_icon);
		// A Class object is Serializable, so this uses the Serializable overload of putExtra.
		intent.putExtra("notification_boot_class", getApplicationContext().getClass());
		// FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id. A
		// second call with the same id therefore shows the newer title and text.
		PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		if (pending != null)
		{
			AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
			// Before KitKat, set() is exact. setExact covers KitKat through Lollipop. On M and
			// later, setExactAndAllowWhileIdle also fires during Doze. RTC_WAKEUP takes wall-clock
			// milliseconds, which matches Calendar.getTimeInMillis.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			{
				alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pending);
			}
			else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			{
				alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pending);
			}
			else
			{
				alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pending);
			}
		}
    }

	/**
	 * Builds an intent with the same component, action and request code but no extras. Intent
	 * matching ignores extras, so this finds the PendingIntent made by setLocalNotification for
	 * the same id.
	 */
	public void cancelLocalNotification(int notificationId)
    {
		Intent intent = new Intent(getApplicationContext(), LocalNotificationBroadcastReceiver.class);
		intent.setAction(getNotificationIntentAction());
		// If no matching PendingIntent exists, this call creates one, and the next lines cancel it
		// straight away.
		PendingIntent pending = PendingIntent.getBroadcast(getApplicationContext(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		if (pending != null)
		{
			AlarmManager alarmManager = (AlarmManager)getSystemService(ALARM_SERVICE);
			alarmManager.cancel(pending);
			// Cancelling the PendingIntent as well as the alarm removes it from the system, so a
			// later getBroadcast builds a fresh one.
			pending.cancel();
		}
    }

	/**
	 * Opens the installed APK as a zip and uses the modification time of the manifest entry as the
	 * build time. Any exception, including a missing entry, is printed, and m_strTimeStamp keeps
	 * its earlier value.
	 */
	public void showUpdateTime()
	{
		try
		{
			ZipFile zipFile = null;
			ZipEntry zipEntry = null;
			long buildTime;
			File apkFile = new File(getApplicationInfo().sourceDir);
			zipFile = new ZipFile(apkFile);

			// MANIFEST.MF のエントリを取得する
			zipEntry = zipFile.getEntry("META-INF/MANIFEST.MF");

			// 最終更新日時からapkが作られた時刻を取得する（ミリ秒形式）
			buildTime = zipEntry.getTime();

			Date date = new Date(buildTime);

			//　年月日時分秒表示形式に変換
			SimpleDateFormat SDFormat = new SimpleDateFormat("yyyy'年'MM'月'dd'日'kk'時'mm'分'ss'秒'");
			m_strTimeStamp = String.format("%s", SDFormat.format(date));

			zipFile.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stays "" until showUpdateTime succeeds.
	 */
	private String m_strTimeStamp = "";



	/**
	 * Returns a random 36-character UUID string and logs it because msf_iDebug is 1.
	 */
	public String mkUUID()
	{
		String return_str = UUID.randomUUID().toString();

		if (msf_iDebug == 1)
		{
			Log.d("mkUUID", "【" + return_str + "】");
		}
		return return_str;
	}


	// メモリー情報を取得する
	public void getMemoryInfo()
	{

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		// totalMem is in bytes, and dividing twice by 1024 gives megabytes. For example,
		// 4294967296 bytes becomes 4096.
		WrapJNI.setSizePysicalMemoryMB((int)(mi.totalMem/1024/1024));

	}

	// デバイス情報を取得する
	public void getDeviceInfo()
	{
			Log.d("[getDeviceInfo]", "BOARD  <" + Build.BOARD + ">");
			Log.d("[getDeviceInfo]", "DEVICE <" + Build.DEVICE + ">");
			Log.d("[getDeviceInfo]", "HARDWARE <" + Build.HARDWARE + ">");
			Log.d("[getDeviceInfo]", "PRODUCT <" + Build.PRODUCT + ">");
			Log.d("[getDeviceInfo]", "MANUFACTURER <" + Build.MANUFACTURER + ">");
			Log.d("[getDeviceInfo]", "MODEL <" + Build.MODEL + ">");
	}

	/**
	 * getVersionName
	 * @param context コンテキスト
	 * @return バージョン名
	 * context からアプリのバージョン名を返す
	 */
	public static String getVersionName(Context context) {
		// アプリパッケージマネージャの取得
		PackageManager pm = context.getPackageManager();
		String        version;
		PackageInfo   appInfo;
		// パッケージ情報の取得
		try {
			// Flag 0 asks only for basic package info, which is enough for versionName.
			appInfo = pm.getPackageInfo(context.getPackageName(), 0);
			version = appInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An empty version name is returned if the app's own package can't be found.
			version = "";
		}
		return (version);
	}

	public void setVersion()
	{
		String strVersion = getVersionName(this);
		// Sends the version name to the native side.
		WrapJNI.setVersionName(strVersion);
	}

	/**
	 * SetupSystemUI
	 *
	 * システムバーを隠し、イマーシブモードのフルスクリーンにする
	 */
	public void SetupSystemUI(boolean bSetNoTitle) {


		// requestWindowFeature must run before setContentView, which is why onCreate passes true
		// before it sets the layout. Resume and touch handling pass false.
		if(bSetNoTitle){
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}

		// The current flags are compared first, so repeated calls from every touch event cost only
		// a read when nothing has changed.
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();

		// This snippet hides the system bars.
		final int newUiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // ナビゲーションのハイド
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY; // フルスクリーンを制御

		// The comparison is exact. Any extra or missing flag bit causes all the flags to be
		// applied again.
		if(uiOptions != newUiOptions){

			getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

			// Android Pで Activityウィンドウが システムUIをオーバーラップ対策
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			{

				//フルスクリーン
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// SHORT_EDGES lets content extend into a display cutout. The field exists only
				// from API 28, hence the version check.
				lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				getWindow().setAttributes(lp);

			}
		}

		// The listener is registered only on the call with true. Later calls don't add it again,
		// and it restores the flags each time the system bars reappear.
		if(bSetNoTitle){

			// システムUIが表示されたら再度隠す
			getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
				}
			});
		}
	}


	// テキストビュー関数
	public static TextView[] ms_aTextView = new TextView[3];
	/**
	 * setTextSize(float) takes scaled pixels, so each overlay uses 16sp.
	 */
	private static int ms_iSizeText = 16;

	// UIスレッド更新
	public static int ms_iNumTextView = 3;					// TextのView表示数
	public static int ms_iLessOS_4_4 = 1;					// 4.4以前か否か

	/**
	 * Two-stage buffer for the text overlays. updateText writes here and raises a flag. A call
	 * with a negative id copies this array into m_aStrText, and only then can updateTextView show
	 * the text.
	 */
	private String m_aStrText_public[] = new String[ms_iNumTextView];// 外部から値を設定する文字列
	private String m_aStrText[] = new String[ms_iNumTextView];// UIスレッドで表示用の文字列
	private boolean m_abStrUpdateFlag[] = new boolean[ms_iNumTextView];// 文字列アップデートフラグ
	private boolean m_bEnableFlag_StrUpdate = true;

	/**
	 * Empty class used only as a monitor. It is static, so updateText and updateTextView share one
	 * lock.
	 */
	static class theLock
	{	//占有権の担保用クラス（これをインスタンス化してsyncronizeで囲む）	*/
	}
	static theLock ms_lockObject = new theLock();

	// 1秒スリープ
	public void sleep()
	{
		try
		{
			// An interrupt ends the sleep early and is swallowed.
			Thread.sleep(1000, 0); //1000ミリ秒、0ナノ秒 sleep
		} catch (InterruptedException e) {}
	}

	// 文字列を更新する
	public void updateText(String strSetText,int iViewID)
	{
		// Uses the same lock as the UI-thread runnable in updateTextView, so copying and drawing
		// never interleave.
		synchronized (ms_lockObject)
		{
			// 文字列を更新する
			if(0 <= iViewID && iViewID < ms_iNumTextView)// 番号の範囲が正しい
			{
				// Only the public slot is set here. For example, updateText("a",1) followed by
				// updateText(null,-1) and then updateTextView() makes view 1 show "\na".
				m_aStrText_public[iViewID] = strSetText;// コンソールログ
				m_abStrUpdateFlag[iViewID] = true;
			}
			else
			{// 全更新
				// An id at or above ms_iNumTextView matches neither branch and is ignored.
				if(iViewID < 0)
				{
					for (int iCntTextView = 0; iCntTextView < ms_iNumTextView; iCntTextView++)
					{
						m_aStrText[iCntTextView] = m_aStrText_public[iCntTextView];
					}
				}
			}
		}
	}

	// UIスレッドでテキストビューを更新する
	public void updateTextView()
	{
		// Posts the redraw to the UI thread, because TextViews may only be changed there.
		runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				String strPrefix = "";
				synchronized (ms_lockObject)
				{
					for (int iCntTextView = 0; iCntTextView < ms_iNumTextView; iCntTextView++)
					{
						if (m_abStrUpdateFlag[iCntTextView] && ms_aTextView[iCntTextView] != null)
						{
							if (m_bEnableFlag_StrUpdate)
							{
								// strPrefix gains one newline per index, so view i starts with i
								// blank lines. This stacks the three overlays, which all sit at
								// the top-left of the layout.
								ms_aTextView[iCntTextView].setText(strPrefix + m_aStrText[iCntTextView]);
							}
							else
							{
								ms_aTextView[iCntTextView].setText("");
							}
							// Clearing the flag means each update is drawn only once, until
							// updateText raises the flag again.
							m_abStrUpdateFlag[iCntTextView] = false;
						}
						// 表示行をずらす
						strPrefix = strPrefix + "\n";
					}
				}
			}
		});
	}

	//-------------------------------------------------------------------------------
	//	@brief		スレッド
	//-------------------------------------------------------------------------------
	private boolean	m_bLoopThread = true;
	/**
	 * run() sets this to false when the engine thread starts, and onResume sets it to true.
	 */
	private boolean	m_bWakeupApp = false;// 一度起動されたか否か

	private Thread  m_thread;

	/**
	 * Engine thread body. It initializes the native main thread, then calls loopMainTH for as long
	 * as m_bLoopThread is true and IsTermApp returns 0. When the native side reports termination,
	 * the Activity is finished.
	 */
	@Override public void run()
	{
		m_bWakeupApp = false;// 一度起動されたか否か 
		sendIDsForAppsFlyer();
		m_OpenGLView.RenderLoop_Sleep(false);

		WrapJNI.initMainTH();

		while(m_bLoopThread)
		{
			if(WrapJNI.IsTermApp() == 0)
			{
				WrapJNI.loopMainTH();
			}
			else
			{
				break;
			}
		}
		finish();
	}

	//-------------------------------------------------------------------------------
	//	@brief		スタティックフィールド
	//-------------------------------------------------------------------------------
	/** 重力センサー */
	private SensorManager m_sensorManager;
	/** 重力センサー */
	public static SensorAdapter m_cSensorAdapter;

	/** 定数 */
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	/** ジェスチャーディテクタ */
	private GestureDetector m_ges;

	/** 最外レイアウト */
	private RelativeLayout m_Layout;

	public EditText  m_editText;
	/** リフレッシュレート */
	public static float ms_fRefeshRate;
	//-------------------------------------------------------------------------------
	//	@brief	[引数] とくになし
	//	创建対象の画面クラスのインスタンスを最初に1回だけ生成する
	//-------------------------------------------------------------------------------
	@Override protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);

		getDeviceInfo();

		getMemoryInfo();

		setVersion();

		initSmartBeat();

		initAppsFlyer();

		ActivityManager am = (ActivityManager) getSystemService(this.ACTIVITY_SERVICE);
		ConfigurationInfo info = am.getDeviceConfigurationInfo();
		// reqGlEsVersion stores the major version in the upper 16 bits and the minor version in
		// the lower 16. For example, 0x30002 means 3.2.
		m_iVerOpenGL = info.reqGlEsVersion;

		//システムＵＩの設定
		SetupSystemUI( true );

		//リフレッシュレート
		ms_display = getWindowManager().getDefaultDisplay();
		ms_fRefeshRate = ms_display.getRefreshRate();

		//一つしかインスタンスが生成されない
		ms_spActivity = this;

		// ゲストチャーの初期化
		m_ges = new GestureDetector(this, this);

		// 表示フレームワークを作成
		m_Layout = new RelativeLayout(this);
		setContentView(m_Layout);

		m_OpenGLView = new OpenGLView(getApplication(),this);
		m_Layout.addView(m_OpenGLView);

		for (int i = 0; i < ms_iNumTextView; i++) {
			// No layout rules are given, so every overlay is placed at the top-left corner.
			// updateTextView's newline prefix is what separates them.
			ms_aTextView[i] = new CTextView(this);
			ms_aTextView[i].setTextSize(ms_iSizeText);
			m_Layout.addView(ms_aTextView[i], WC, WC);
		}

		// 初期化
		initAppProc();

		//スクリーン自動回転の始動をしておく
		m_sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		// エンジンのメインループを開始
		m_thread = new Thread(this);
		// Started only after initAppProc, because run() depends on the native side and
		// m_OpenGLView being ready.
		m_thread.start();
	}

	/** ステータスバーの高さを取得 */
	public static int getStatusBarHeight(Context context) {

		int result = 0;

		//ステータスバーの取得
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");

		if (resourceId > 0)
		{
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		else{
			result = 0;
		}
		return result;
	}

	//-------------------------------------------------------------------------------
	//	@brief	通知システムの初期化
	//-------------------------------------------------------------------------------

	private void initAzureNotificationHubs() {
		// Registers MyHandler with the notifications library under NotificationSettings.SenderId.
		// It then tells the native side that there is no push info yet.
		NotificationsManager.handleNotifications(this,
												 NotificationSettings.SenderId,
												 MyHandler.class);

		WrapJNI.setPushNotificationInfo( null, null );
	}

	private void startAzureNotificationHubs() {
		// Registration runs in RegistrationIntentService, away from this Activity.
		Intent i = new Intent(this, RegistrationIntentService.class);
		startService(i);
	}

	/**
	 * Blocks the caller on this Activity's monitor until doNotify runs. Any exception, including
	 * an interrupt, is swallowed.
	 */
	private synchronized void waitNotify() {
		try {
			wait();
		} catch (Exception e) {
		}
	}

	private synchronized void doNotify() {
		notifyAll();
	}

	/**
	 * Returns false at the first permission that isn't granted. An empty array returns true.
	 */
	private boolean isPermissionGranted(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) !=
					PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	private void requestPermission() {

		String[] permissions = {
				android.Manifest.permission.READ_PHONE_STATE,
		};

		if (!isPermissionGranted(permissions)) {
			// The caller stays blocked in waitNotify until onRequestPermissionsResult calls
			// doNotify.
			ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION_CODE);
			waitNotify();
		}
	}
	static final int REQUEST_PERMISSION_CODE = 1;
	/**
	 * For this class's request code, it wakes any thread waiting in waitNotify whether or not the
	 * permission was granted. Other request codes are ignored.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		switch (requestCode) {
			case REQUEST_PERMISSION_CODE:
				isPermissionGranted(permissions);
				doNotify();
				break;
		}
	}
	private void initAppProc()
    {
		initAzureNotificationHubs();
    	startAzureNotificationHubs();

		// Fileオブジェクトの初期化
		WrapJNI.initFileAASM(this.getAssets());

        // ファイル検索設定
		WrapJNI.setPath(this.getFilesDir().toString(), WrapJNI.EPath.EPath_Data.Value());
		// Registers the app's private data and cache directories with the native side under
		// separate path kinds.
		WrapJNI.setPath(this.getCacheDir().toString(),WrapJNI.EPath.EPath_Cache.Value());


		try
		{

			//getRealSizeメソッドが無いと例外発生
			Point pointRealSize = new Point();
			// getRealSize includes system decorations. If anything in this try block throws,
			// initAppAct is skipped and the error is dropped.
			ms_display.getRealSize( pointRealSize );
			Log.d( "-spActivity-", "initAppProc pointRealSize " +  pointRealSize.toString() );

			//L-51A対応
			if( Build.MODEL.equals("L-51A") )
			{
				pointRealSize = new Point();
				ms_display.getSize( pointRealSize );
			}

			WrapJNI.initAppAct(this,pointRealSize.x,pointRealSize.y);
		}
		catch(Exception e)
		{

		}

		// 公式SDK初期化
		m_cMarvConnect_data = new CMarvConnect_data();
	    // Builds a Google sign-in client that also requests the email, then resets the API result
	    // to RESULT_NONE.
	    m_SignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build());
	    m_iGoogleApiResult = spActivity.RESULT_NONE;

    }

	private void initSmartBeat()
	{
	}

	private void initAppsFlyer()
	{
	}

	private void sendIDsForAppsFlyer()
	{
	}

	/** 購入機能を使うか */
	public static final boolean USE_Purchase = true;

	// 購入処理
	protected PurchaseProc m_Purchase = null;
	/**
	 * Creates the purchase object and calls setup only once. Later calls return the same instance
	 * until deletePurchase.
	 */
	public PurchaseProc createPurchase()
	{
		if(m_Purchase == null){// 未生成なら
			m_Purchase = new PurchaseProc();
			m_Purchase.setup(this);
		}
		return m_Purchase;
	}

	/**
	 * Calls endStep and then drops the reference, so the next createPurchase builds and sets up a
	 * new instance.
	 */
	public void deletePurchase()
	{
		if(m_Purchase != null)
		{
			m_Purchase.endStep();
			m_Purchase = null;
		}
	}

	public void purchaseSetupStep()
	{
		if(m_Purchase != null)
		{
			m_Purchase.setupStep();
		}
	}

	public void purchaselaunchPurchaseFlow(String ID,String PayLoad)
	{
		if(m_Purchase != null)
		{
			m_Purchase.launchPurchaseFlow(ID);
		}
	}

	/**
	 * Returns false, or "" in purchaseGetErrorMsg, when no purchase object exists.
	 */
	public boolean purchaseChkError()
	{
		if(m_Purchase != null)
		{
			return m_Purchase.ChkError();
		}
		return false;
	}

	public String purchaseGetErrorMsg()
	{
		if(m_Purchase != null)
		{
			return m_Purchase.GetErrorMsg();
		}
		return "";
	}



	//-------------------------------------------------------------------------------
	//	@brief	callback
	//-------------------------------------------------------------------------------
	public void SetOpenGLViewTexImage2DActivity(final int target, final int level, final int internalFormat, final int width, final int height,
												   final int border, final int format, final int type, final int[] pixels){
		// Uploads the int pixels to the texture bound on the calling thread's current GL context.
		// That context must be current first, for example through
		// createOpenGLViewSubContextAndBindThread or SetOpenGLViewSharedContextBindActivity.
		GLES20.glTexImage2D(target, level, internalFormat, width, height, border, format, type, IntBuffer.wrap(pixels));
	}

	public void createOpenGLViewSubContextAndBindThread(int index){
		m_OpenGLView.CreateSubContextAndBindThread(index);
    }
	public void SetOpenGLViewGenTexturesActivity(int count, int[] textures){
		// Writes count new texture names into textures from index 0, so the array must hold at
		// least count entries.
		GLES20.glGenTextures(count, textures, 0);
    }
	public void SetOpenGLViewSharedContextBindActivity(){ m_OpenGLView.bindSharedContext(); }
	public void SetOpenGLViewSharedContextUnbindActivity(){ m_OpenGLView.unbindSharedContext(); }

	public void refleshOpenGLViewFromMassLevel(){
		// The render loop's Choreographer needs a Looper, so the view is paused and resumed on the UI thread.
		if( m_OpenGLView.SetConfigQualityLevel(WrapJNI.getQualityLevel()) ) runOnUiThread(new Runnable() {
			@Override public void run() { m_OpenGLView.onPause(); m_OpenGLView.onResume(); }
		});
	}

	/** ダイアログのボタン押下結果 */
	public boolean bOnPositive = false;
	public boolean bOnNegative = false;

    // コールバッククラス
	@Override public void OnDialogSucceeded(final int requestCode, final int state, final Bundle param)
	{
		Log.d("OnDialogSucceeded","PushDialogSucceeded");

		// Neither flag is cleared here, so the reader must reset it before the next dialog.
		if(state == DialogInterface.BUTTON_POSITIVE)
		{
			// Any other state, such as the neutral button, leaves both flags unchanged.
			bOnPositive = true;
		}
		else
		if(state == DialogInterface.BUTTON_NEGATIVE)
		{
			bOnNegative = true;
		}
	}

	@Override public void OnDialogCancelled(final int requestCode, final Bundle param)
	{
		// A cancel is only logged and sets neither flag, so a reader can't tell it apart from no
		// answer yet.
		Log.d("OnDialogCancelled","DialogChancel");
	}



	/**
	 * Set to true by SetMCData. The code shown here never resets it.
	 */
	public boolean m_IsReceiveMCData = false;
	public String m_strURLSchemeURL = "";
	public GoogleSignInClient m_SignInClient = null;	// Sing自動化用
	/**
	 * Set on every onActivityResult, whatever the request code.
	 */
	public boolean m_bIsGoogleApiResponsed = false;		// Sing自動化用

	/**
	 * Reads getIntent(), which onNewIntent replaces first. Any VIEW intent's URL is recorded, but
	 * tokens are parsed only for the shinomas scheme with host callback.
	 */
	public void resumeWebCallback()
	{
		m_strURLSchemeURL = "";
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction()))
		{
			Uri uri = intent.getData();
			if (uri != null)
			{
				m_strURLSchemeURL = uri.toString();

				if (uri.getScheme().equals("shinomas") && uri.getHost().equals("callback"))
				{
					SetMCData(uri);
				}
			}

		}
	}

	/**
	 * Each missing query parameter is stored as "", so no field is left null after this runs.
	 */
	private void SetMCData(Uri uri)
	{
		if (null == m_cMarvConnect_data)
		{
			m_cMarvConnect_data = new CMarvConnect_data();
		}

		String strParam;
		strParam = uri.getQueryParameter("access_token");
		m_cMarvConnect_data.m_strAccessToken = strParam == null ? "" : strParam;

		strParam = uri.getQueryParameter("token_type");
		m_cMarvConnect_data.m_strTokenType = strParam == null ? "" : strParam;

		strParam = uri.getQueryParameter("id_token");
		m_cMarvConnect_data.m_strIdToken = strParam == null ? "" : strParam;

		strParam = uri.getQueryParameter("expires_in");
		m_cMarvConnect_data.m_strExpiresIn = strParam == null ? "" : strParam;

		strParam = uri.getQueryParameter("state");
		m_cMarvConnect_data.m_strState = strParam == null ? "" : strParam;

		strParam = uri.getQueryParameter("platform_id");
		m_cMarvConnect_data.m_strPlatformId = strParam == null ? "" : strParam;

		m_IsReceiveMCData = true;

		// Only the token type, expiry, state and platform id are logged.
		Log.d("onResume", m_cMarvConnect_data.m_strTokenType);
		Log.d("onResume", m_cMarvConnect_data.m_strExpiresIn);
		Log.d("onResume", m_cMarvConnect_data.m_strState);
		Log.d("onResume", m_cMarvConnect_data.m_strPlatformId);

	}

	/**
	 * The purchase object gets the result first. super runs only when it returns false, or when no
	 * purchase object exists.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (m_Purchase != null)
		{
			if (!m_Purchase.onActivityResult(requestCode, resultCode, data))
			{
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
		else
		{
			super.onActivityResult(requestCode, resultCode, data);
		}

		m_bIsGoogleApiResponsed = true;

		// Sign-in handling stops here when the client has no GoogleApiClient.
		if (null == m_SignInClient.asGoogleApiClient())
		{
			return;
		}

		switch(requestCode)
		{
		// For 9002, only result code 10001 disconnects the client. Other results are ignored.
		case 9002:		// Silent(裏)サインイン情報を取得
			if (resultCode == 10001)
			{
				m_SignInClient.asGoogleApiClient().disconnect();
			}
			break;

		case 100:
			// For 100, the in-progress flag is cleared and the raw result is stored. If the result
			// is OK and the client isn't connected, it reconnects.
			m_bIntentInProgress = false;

			m_iGoogleApiResult = resultCode;

			if (m_iGoogleApiResult != RESULT_OK)
			{
				return;
			}

			// 未接続なら再接続
			if(!m_SignInClient.asGoogleApiClient().isConnected())
			{
				m_SignInClient.asGoogleApiClient().reconnect();
			}
			break;
		}
	}

	@Override
	protected void onStop()
	{
		// Stops a running sensor adapter and records that one was active, so ResumeProc can
		// rebuild it. The static adapter is always set to null.
		super.onStop();
		if (m_cSensorAdapter != null)
		{
			m_cSensorAdapter.stopSensor(m_sensorManager);
			bIsActive_SensorAdapter = true;
		}
		m_cSensorAdapter = null;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (msf_iDebug == 1)
		{
			Log.d("-spActivity-", "onWindowFocusChanged() start " + Integer.toString(m_iCountPause));
			Log.d("-spActivity-", "hasFocus : " + Boolean.toString(hasFocus));
		}

		if(hasFocus){
			View decorView = getWindow().getDecorView();
		}

		if (msf_iDebug == 1)
		{
			Log.d("-spActivity-", "onWindowFocusChanged() end " + Integer.toString(m_iCountPause));
		}
	}

	//-------------------------------------------------------------------------------
	//	@brief	sleep処理
	//-------------------------------------------------------------------------------
	int m_iCountPause = 0;
	/**
	 * m_iCountPause increases on each pause and is used only in log lines.
	 */
	@Override protected synchronized void onPause()
	{
		super.onPause();

		m_iCountPause++;
		if (msf_iDebug == 1)
		{
			Log.d("-spActivity-", "onPause() start " + Integer.toString(m_iCountPause));
		}

		SleepProc();

		if (msf_iDebug == 1)
		{
			Log.d("-spActivity-", "onPause() end " + Integer.toString(m_iCountPause));
		}
	}

	//-------------------------------------------------------------------------------
	//	@brief	resume処理
	//-------------------------------------------------------------------------------
	@Override protected synchronized void onResume(){
		super.onResume();

		if (msf_iDebug == 1)
		{
			Log.d("-spActivity-", "onResume() start " + Integer.toString(m_iCountPause));
		}

		ResumeProc();

		// Marks that at least one resume has happened since the engine thread started.
		if (!m_bWakeupApp)
		{
			m_bWakeupApp = true;
		}

		if (msf_iDebug == 1)
		{
			Log.d("-spActivity-", "onResume() end " + Integer.toString(m_iCountPause));
		}
	}



	@Override protected synchronized void onPostResume(){
		super.onPostResume();
		if(msf_iDebug == 1)
		{
			Log.d( "-spActivity-", "onPostResume() start "+Integer.toString(m_iCountPause) );
		}
		if(msf_iDebug == 1)
		{
			Log.d( "-spActivity-", "onPostResume() end "+Integer.toString(m_iCountPause) );
		}
	}



	/**
	 * The native sleep is wrapped by sleepAppLock and sleepAppUnLock. The native side sleeps
	 * before the GL view and web views pause, and ResumeProc resumes them in the reverse order.
	 */
	public void SleepProc(){

		if(msf_iDebug == 1)
		{
			Log.d("-spActivity-", "SleepProc() start"+Integer.toString(m_iCountPause));
		}

		WrapJNI.sleepAppLock();
		WrapJNI.sleepApp();
		WrapJNI.sleepAppUnLock();

		if(m_OpenGLView != null)
		{
			m_OpenGLView.onPause();
		}

		//-------------------------------------
		// Webビュー
		CWebViewMng.Pause();
		//-------------------------------------

		if(msf_iDebug == 1)
		{
			Log.d("-spActivity-", "SleepProc() end"+Integer.toString(m_iCountPause));
		}
	}

	//-------------------------------------------------------------------------------
	//	@brief		起動再開処理
	//-------------------------------------------------------------------------------
	public void ResumeProc(){

		if(msf_iDebug == 1)
		{
			Log.d("-spActivity-", "ResumeProc() start"+Integer.toString(m_iCountPause));
		}

		if (m_OpenGLView != null)
		{
			m_OpenGLView.onResume();
		}

		WrapJNI.sleepAppLock();
		WrapJNI.resumeApp();
		WrapJNI.sleepAppUnLock();

        //システムＵＩの設定
        SetupSystemUI(false);

        // bIsActive_SensorAdapter is set by onStop when an adapter was running and cleared by
        // InactiveSensorAdapter, so a resume rebuilds the adapter only in that case.
        if(bIsActive_SensorAdapter){
	        // Rebuilt only when onStop stopped a running adapter. ActivateSensorAdapter doesn't
	        // set bIsActive_SensorAdapter.
	        if(m_cSensorAdapter == null)
	        {
	        	m_cSensorAdapter = new SensorAdapter(ms_display, m_sensorManager);
	        }
        }

		//--------------------------
		// Webビュー
		CWebViewMng.Resume();
		//--------------------------

		if(msf_iDebug == 1)
		{
			Log.d("-spActivity-", "ResumeProc() end"+Integer.toString(m_iCountPause));
		}
	}



	//-------------------------------------------------------------------------------
	//	@brief	新しいintentトリガーを起動するのに使用されます
	//-------------------------------------------------------------------------------
	@Override public void onNewIntent (Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent must come first, because resumeWebCallback reads getIntent(). Without it, the
		// old launch intent would be parsed again.
		setIntent(intent);
		resumeWebCallback();
	}



	//-------------------------------------------------------------------------------
	//	@brief	画面がタッチ（Touch）された際の一連の動作を取得し必要なメソッドを呼び出す
	//	動作の種類を識別する
	//-------------------------------------------------------------------------------
	public boolean onTouchEvent(MotionEvent e){

		m_ges.onTouchEvent(e);

		// タッチ時の現在位置
		int iTouchPosX;
		int iTouchPosY;

		// 	イベントアクションの複合タイプを返却します。
		int iActMask = e.getAction();
		// マルチタッチの位置
		int[] iPos = new int[2];
		// マルチタッチのポインターの数を取得
		int iNumPointer = e.getPointerCount();
		// マルチタッチの種類を取得
		int iTouchPointIndex = (iActMask & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int iTouchPointID = e.getPointerId(iTouchPointIndex);

		// Runs on every touch. It is cheap because SetupSystemUI returns early when the flags are
		// unchanged.
		SetupSystemUI(false);

		// マルチタッチの場合用に分岐させる
		switch(iActMask & MotionEvent.ACTION_MASK){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:

			// Every batched historical sample is replayed for every pointer before the current
			// positions are sent.
			for (int iCount_History = 0; iCount_History < e.getHistorySize(); iCount_History++)
			{// 履歴分

				for (int iCount = 0; iCount < iNumPointer; iCount++)
				{// マルチタッチ分
					iTouchPosX = (int)e.getHistoricalX(iCount, iCount_History) - iPos[0];
					iTouchPosY = (int)e.getHistoricalY(iCount, iCount_History) - iPos[1];

					WrapJNI.onTouchDown( e.getPointerId(iCount) , iTouchPosX , iTouchPosY);
				}

			}

			// Every pointer is reported, not only the new one. When a second finger lands,
			// onTouchDown is sent for both pointer IDs.
			for (int iCount = 0; iCount < iNumPointer; iCount++)
			{// マルチタッチ分
				// ポジションを保存
				iTouchPosX = (int)e.getX(iCount) - iPos[0];
				iTouchPosY = (int)e.getY(iCount) - iPos[1];

				WrapJNI.onTouchDown( e.getPointerId(iCount) , iTouchPosX , iTouchPosY);
			}

			break;

		case MotionEvent.ACTION_MOVE:
			for (int iCount_History = 0; iCount_History < e.getHistorySize(); iCount_History++)
			{// 履歴分
				int iCount_Point = 0;
				for (iCount_Point = 0; iCount_Point < iNumPointer; iCount_Point++)
				{// マルチタッチ分
					iTouchPosX = (int)e.getHistoricalX(iCount_Point, iCount_History) - iPos[0];
					iTouchPosY = (int)e.getHistoricalY(iCount_Point, iCount_History) - iPos[1];

					WrapJNI.onTouchMove( e.getPointerId(iCount_Point) , iTouchPosX , iTouchPosY);
				}

			}

			for (int iCount = 0; iCount < iNumPointer; iCount++){// マルチタッチ分

				// ポジションを保存
				iTouchPosX = (int)e.getX(iCount) - iPos[0];
				iTouchPosY = (int)e.getY(iCount) - iPos[1];
				WrapJNI.onTouchMove( e.getPointerId(iCount) , iTouchPosX , iTouchPosY);
			}

			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			// As with down, every pointer is reported as up. On ACTION_POINTER_UP, fingers still
			// on the screen are included.
			for (int iCount_History = 0; iCount_History < e.getHistorySize(); iCount_History++)
			{// 履歴分

				int iCount_Point = 0;
				for (iCount_Point = 0; iCount_Point < iNumPointer; iCount_Point++){// マルチタッチ分

					iTouchPosX = (int)e.getHistoricalX(iCount_Point, iCount_History) - iPos[0];
					iTouchPosY = (int)e.getHistoricalY(iCount_Point, iCount_History) - iPos[1];

					WrapJNI.onTouchUp( e.getPointerId(iCount_Point) , iTouchPosX , iTouchPosY);
				}

			}

			for (int iCount = 0; iCount < iNumPointer; iCount++)
			{// マルチタッチ分
					// ポジションを保存
					iTouchPosX = (int)e.getX(iCount) - iPos[0];
					iTouchPosY = (int)e.getY(iCount) - iPos[1];
					WrapJNI.onTouchUp(e.getPointerId(iCount), iTouchPosX, iTouchPosY);
			}

			break;

		}
	return super.onTouchEvent(e);
	}

	/**
	 * Reports the pointer at the action index. Returning false doesn't affect the raw touch
	 * forwarding in onTouchEvent.
	 */
	public boolean onDown(MotionEvent e)
	{
		int iNumPointer = e.getPointerCount();					// マルチタッチのポインターの数を取得
		int iTouchPointIndex = e.getActionIndex();				// マルチタッチの種類を取得
		int iTouchPointID = e.getPointerId(iTouchPointIndex);
		// マルチタッチの位置
		int[] iPos = new int[2];

		int iTouchPosX = (int)e.getX(iTouchPointIndex) - iPos[0];
		int iTouchPosY = (int)e.getY(iTouchPointIndex) - iPos[1];

		WrapJNI.onDown(iTouchPointID,iTouchPosX,iTouchPosY);

		return false;
	}

	public void onLongPress(MotionEvent e)
	{
	}

	/**
	 * Uses the position of the gesture's first event and the detector's velocities in pixels per
	 * second.
	 */
	public boolean onFling(MotionEvent me1, MotionEvent me2, float velocityX,float velocityY)
	{
		int iNumPointer = me1.getPointerCount();					// マルチタッチのポインターの数を取得
		int iTouchPointIndex = me1.getActionIndex();				// マルチタッチの種類を取得
		int iTouchPointID = me1.getPointerId(iTouchPointIndex);
		// マルチタッチの位置
		int[] iPos = new int[2];

		int iTouchPosX = (int)me1.getX(iTouchPointIndex) - iPos[0];
		int iTouchPosY = (int)me1.getY(iTouchPointIndex) - iPos[1];

		WrapJNI.onFlick(iTouchPointID,iTouchPosX,iTouchPosY,velocityX,velocityY);

		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY)
	{
		return false;
	}

	/**
	 * Reports a single tap at the pointer of the action index.
	 */
	public boolean onSingleTapUp(MotionEvent e)
	{
		int iTouchPointIndex = e.getActionIndex();				// マルチタッチの種類を取得
		int iTouchPointID = e.getPointerId(iTouchPointIndex);
		// マルチタッチの位置
		int[] iPos = new int[2];

		int iTouchPosX = (int)e.getX(iTouchPointIndex) - iPos[0];
		int iTouchPosY = (int)e.getY(iTouchPointIndex) - iPos[1];


		WrapJNI.onTapSingle(iTouchPointID,iTouchPosX,iTouchPosY);

		return false;

	}

	public void onShowPress(MotionEvent e)
	{

	}

	public boolean onDoubleTap(MotionEvent e)
	{
		return false;
	}

	public boolean onDoubleTapEvent(MotionEvent e)
	{
		return false;
	}


	public boolean onSingleTapConfirmed(MotionEvent e)
	{
	return false;
	}




	//-------------------------------------------------------------------------------
	//	@brief	戻るボタンの状態変化を通知
	//-------------------------------------------------------------------------------
	@Override public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// The back key goes to the native side and returns false without calling super, so the
		// default back handling in onKeyDown doesn't run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			WrapJNI.onBack();

			return false;
		}
		return super.onKeyDown(keyCode, event);
	}



	@Override public void onLowMemory()
	{
		Log.d("spActivity", "----------OnLowMemory");
		WrapJNI.onLowMemory();
	}



	//-------------------------------------------------------------------------------
	//	@brief		APP破棄
	//-------------------------------------------------------------------------------

	@Override
	protected void onDestroy()
	{
		Log.d("spActivity", "----------OnDestroy");

		// The termination check runs before super.onDestroy tears down the Activity.
		CCallJavaFunc.CheckTerm();

		super.onDestroy();

		Log.d("spActivity", "----------After super.OnDestroy");
	}


	//-------------------------------------------------------------------------------
	//	@brif ロングタップの使用選択
	//-------------------------------------------------------------------------------
	public void SetLongpressEnabled(boolean bFlag_Save)
	{
		m_ges.setIsLongpressEnabled(bFlag_Save);
	}

	/**
	 * Creates an adapter only if none exists. It doesn't set bIsActive_SensorAdapter, which only
	 * onStop sets.
	 */
	public void ActivateSensorAdapter(){
		if(m_cSensorAdapter == null)
		{
			m_cSensorAdapter = new SensorAdapter(ms_display, m_sensorManager);
		}
	}

	/**
	 * Stops the adapter and clears the flag, so the next ResumeProc won't rebuild it.
	 */
	public void InactiveSensorAdapter()
	{
	    if(m_cSensorAdapter != null){
			m_cSensorAdapter.stopSensor(m_sensorManager);
	    }
	    m_cSensorAdapter = null;
	    bIsActive_SensorAdapter = false;
	}

	/**
	 * Written on the calling thread by CopyToClipboard and read later on the UI thread, with no
	 * lock.
	 */
	private String m_CopyText = "";

}
