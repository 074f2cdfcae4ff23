/*
 * Exposes instance methods that mostly forward to the single activity held in
 * spActivity.ms_spActivity. They cover modal dialogs and their result flags and typed input, the
 * MC data fields, embedded web views, video playback, Google Play Games sign-in and achievements,
 * device and memory queries, cache clearing, and intents for other apps. The dialog setters clear
 * bOnPositive and bOnNegative before showing, so a caller shows a dialog, then polls IsTouchButton
 * and reads GetInputText. The web view manager and movie player are static, created on first use
 * and shared by every instance. CheckTerm and VideoViewStopPlayback drop them so that the next
 * call builds new ones.
 */
package dalnorix;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.games.Games;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class CCallJavaFunc
{
	/**
	 * Fallback title used by each dialog setter when the caller passes a null title.
	 */
	static String sc_StrTile = "系統";

	// ダイアログ設定
	public void setWaringDialog(String mess, String tile, String yesStr)
	{
		if(mess == null){
			mess = "setWaringDialogデフォルトメッセージ";
		}
		if(tile == null){
			tile = sc_StrTile;
		}
		if(yesStr == null){
			yesStr = "OK";
		}
		// Both result flags are cleared before the dialog is queued, so a later poll of
		// IsTouchButton cannot see a press left from an earlier dialog.
		spActivity.ms_spActivity.bOnPositive = false;
		spActivity.ms_spActivity.bOnNegative = false;
		// Only a positive button is set, so the dialog has a single button; Cancel is not called,
		// so the builder's default of false applies.
		new CDialogFragment.Builder(spActivity.ms_spActivity)
				.Title(tile)
				.Message(mess)
				.PositiveMess(yesStr)
				.Show();

	}

	/**
	 * Same flow as setWaringDialog but adds a negative button; each null argument falls back to a
	 * fixed default text.
	 */
	public void setYesNoDialog(String mess, String tile, String yesStr, String noStr)
	{
		if(mess == null){
			mess = "デフォルトメッセージ";
		}
		if(tile == null){
			tile = sc_StrTile;
		}
		if(yesStr == null){
			yesStr = "YES";
		}
		if(noStr == null){
			noStr = "NO";
		}
		spActivity.ms_spActivity.bOnPositive = false;
		spActivity.ms_spActivity.bOnNegative = false;
		new CDialogFragment.Builder(spActivity.ms_spActivity)
				.Title(tile)
				.Message(mess)
				.PositiveMess(yesStr)
				.NegativeMess(noStr)
				.Show();
	}

	/**
	 * Shows an edit field in one of three layouts, chosen from which arguments are null. With no
	 * title and no message it is input only; a null noStr gives one button; otherwise both buttons
	 * appear. lengthMax above 0 caps the text length, and onlynum switches the field to digit
	 * input.
	 */
	public void setInputDialog(String mess, String tile, String editMess, String yesStr, String noStr, int lengthMax, boolean onlynum)
	{
		// 未指定だったかどうかは文言初期化の前に判定しておく
		boolean bNoText = (mess == null) && (tile == null);
		// Taken from the raw argument, since noStr is replaced by "NO" below and would never be
		// null afterwards.
		boolean bNoNegative = (noStr == null);
		// 文言初期化
		if(mess == null){
			mess = "デフォルトメッセージ";
		}
		if(tile == null){
			tile = sc_StrTile;
		}
		if(editMess == null){
			editMess = "デフォルト文字列";
		}
		if(yesStr == null){
			yesStr = "OK";
		}
		if(noStr == null){
			noStr = "NO";
		}

		spActivity.ms_spActivity.bOnPositive = false;
		spActivity.ms_spActivity.bOnNegative = false;
		// Input-only form: no title, message or button texts are passed, so the field is confirmed
		// with the Enter key. For example, setInputDialog(null, null, "abc", ...) lands here even
		// though mess and tile were given defaults above.
		if(bNoText) {
			new CDialogFragment.Builder(spActivity.ms_spActivity)
					.EditText(true)
					.EditTextMess(editMess)
					.MaxLength(lengthMax)
					.Cancel(false)
					.InputOnlyNum(onlynum)
					.Show();
		}
		else
		{
			if(bNoNegative) {
				new CDialogFragment.Builder(spActivity.ms_spActivity)
						.Title(tile)
						.Message(mess)
						.PositiveMess(yesStr)
						.EditText(true)
						.EditTextMess(editMess)
						.MaxLength(lengthMax)
						.Cancel(false)
						.InputOnlyNum(onlynum)
						.Show();
			}
			else {
				new CDialogFragment.Builder(spActivity.ms_spActivity)
						.Title(tile)
						.Message(mess)
						.PositiveMess(yesStr)
						.NegativeMess(noStr)
						.EditText(true)
						.EditTextMess(editMess)
						.MaxLength(lengthMax)
						.Cancel(false)
						.InputOnlyNum(onlynum)
						.Show();
			}
		}
	}

	// ダイアログ情報
	public String GetInputText()
	{
		// Reads the edit field that the most recently built input dialog stored on the activity;
		// the field object is kept, so its text is still readable after the dialog closes.
		return spActivity.ms_spActivity.m_editText.getText().toString();
	}

	public long GetInputText_long()
	{
		long iReturn = 0;
		String sNumNowAll = spActivity.ms_spActivity.m_editText.getText().toString();
		// Empty text yields 0. Otherwise the text is parsed as a decimal long, so "0042" gives 42,
		// while non-digit text or a value past Long.MAX_VALUE makes parseLong throw
		// NumberFormatException.
		if(sNumNowAll.isEmpty()) {
			iReturn = 0;
		}
		else {
			iReturn = Long.parseLong(spActivity.ms_spActivity.m_editText.getText().toString());
		}
		return iReturn;
	}

	public boolean IsTouchPositive()
	{
		return spActivity.ms_spActivity.bOnPositive;
	}

	public boolean IsTouchNegative()
	{
		return  spActivity.ms_spActivity.bOnNegative;
	}

	/**
	 * True when either result flag is set; each dialog setter clears both before showing.
	 */
	public boolean IsTouchButton() {
		boolean ret_value = false;
		if (spActivity.ms_spActivity.bOnPositive == true || spActivity.ms_spActivity.bOnNegative == true) {
			ret_value = true;
		}
		return ret_value;
	}

	// MC連携情報
	public boolean IsReceiveMCData()
	{
		return spActivity.ms_spActivity.m_IsReceiveMCData;
	}

	/**
	 * Writes the same field that IsReceiveMCData reads; passing false resets it between polls.
	 */
	public void SetReceivedMCDataFlag(boolean state)
	{
		spActivity.ms_spActivity.m_IsReceiveMCData = state;
	}

	public String GetURLSchemeURL()
	{
		return spActivity.ms_spActivity.m_strURLSchemeURL;
	}

	/**
	 * Each GetMC_ getter returns one string field of the activity's m_cMarvConnect_data unchanged,
	 * with no null check.
	 */
	public String GetMC_AccessToken()
	{
		return spActivity.ms_spActivity.m_cMarvConnect_data.m_strAccessToken;
	}

	public String GetMC_TokenType()
	{
		return spActivity.ms_spActivity.m_cMarvConnect_data.m_strTokenType;
	}

	public String GetMC_IdToken()
	{
		return spActivity.ms_spActivity.m_cMarvConnect_data.m_strIdToken;
	}

	public String GetMC_ExpiresIn()
	{
		return spActivity.ms_spActivity.m_cMarvConnect_data.m_strExpiresIn;
	}

	public String GetMC_State()
	{
		return spActivity.ms_spActivity.m_cMarvConnect_data.m_strState;
	}

	public String GetMC_PlatformId()
	{
		return spActivity.ms_spActivity.m_cMarvConnect_data.m_strPlatformId;
	}

	// WebView関連
	static CWebViewMng m_pWebViewMng = null;
	// WebView_Request
	public int CallWebView(int LocationX, int LocationY, int Width, int Height, String pURL)
	{
		// Returns the id issued by the shared manager's Create. TermWebView,
		// WebViewCallbackMessage and the two JavaScript calls take that id. A null URL is replaced
		// by a fixed default page.
		int iManageID = 0;
		String strURL = pURL;
		if(pURL == null){
			strURL = "https://www.google.com.tw/";
		}
		// Created lazily and held in a static field, so all instances share one manager until
		// CheckTerm clears it.
		if(m_pWebViewMng == null)
			m_pWebViewMng = new CWebViewMng();
		iManageID = m_pWebViewMng.Create(LocationX, LocationY, Width, Height, strURL);
		return iManageID;
	}
	// WebViewHTML_Request
	public int CallWebView_HTML(int LocationX, int LocationY, int Width, int Height, String pURL)
	{
		int iManageID = 0;
		String strURL = "file:///android_asset/html/";
		strURL += pURL;
		strURL += ".html";
		if(m_pWebViewMng == null)
			m_pWebViewMng = new CWebViewMng();
		iManageID = m_pWebViewMng.Create(LocationX, LocationY, Width, Height, strURL);
		return iManageID;
	}
	public void TermWebView(int iManageID)
	{
		// Calls made before any web view was created, or after CheckTerm, are ignored.
		if(m_pWebViewMng != null)
			m_pWebViewMng.GoTermWebView(iManageID);
	}
	/**
	 * Static, so it runs without an instance; terminating and nulling the manager makes the next
	 * CallWebView start a fresh one.
	 */
	public static void CheckTerm()
	{
		if(m_pWebViewMng != null){
			m_pWebViewMng.Term();
			m_pWebViewMng = null;
		}
	}
	public String WebViewCallbackMessage(int iManageID)
	{
		// Stays empty when no manager exists.
		String strCallbackMessage = "";
		if(m_pWebViewMng != null){
			strCallbackMessage = m_pWebViewMng.CallbackMessageWebView(iManageID);
		}
		return strCallbackMessage;
	}
	public void CallFunctionWebView(int iManageID, String pFunc)
	{
		if(m_pWebViewMng != null){
			m_pWebViewMng.CallFuctionJavaScriptWebView(iManageID, pFunc);
		}
	}
	public void DirectCallFunctionWebView(int iManageID, String pFunc)
	{
		if(m_pWebViewMng != null){
			m_pWebViewMng.DirectCallFunctionJavaScriptWebView(iManageID, pFunc);
		}
	}

	// VideoView関連
	static CMoviePlayer m_pMoviePlayer = null;
	public void VideoView()
	{
		// Creates the shared player only when none exists; further calls are ignored until
		// VideoViewStopPlayback clears it.
		if(m_pMoviePlayer == null) {
			m_pMoviePlayer = new CMoviePlayer();
			m_pMoviePlayer.Create();
		}
	}
	public void VideoView(String sKey)
	{
		// Same as VideoView() but passes sKey to Create.
		if(m_pMoviePlayer == null) {
			m_pMoviePlayer = new CMoviePlayer();
			m_pMoviePlayer.Create(sKey);
		}
	}
	public boolean VideoViewIsPlay()
	{
		// False when no player exists.
		boolean bIsPlaying = false;
		if(m_pMoviePlayer != null) {
			if (m_pMoviePlayer.IsPlay() == true)
				bIsPlaying = true;
		}
		return bIsPlaying;
	}
	public void VideoViewStopPlayback()
	{
		if(m_pMoviePlayer != null) {
			m_pMoviePlayer.StopPlayback();
			// Dropping the reference lets the next VideoView call create a new player.
			m_pMoviePlayer = null;
		}
	}
	public void VideoViewPause()
	{
		// Pausing is skipped unless the player reports that it is playing, so a paused or absent
		// player is left as it is.
		if(VideoViewIsPlay() == false)
			return;
		if(m_pMoviePlayer != null) {
			m_pMoviePlayer.Pause();
		}
	}
	public boolean VideoViewIsPause()
	{
		boolean bIsPlaying = false;
		if(m_pMoviePlayer != null) {
			bIsPlaying = m_pMoviePlayer.IsPause();
		}
		return bIsPlaying;
	}
	public void VideoViewResume()
	{
		if(m_pMoviePlayer != null) {
			m_pMoviePlayer.Resume();
		}
	}

	// 外部ブラウザ
	public void OpenExtBrowser(String pInfo, boolean flagSameApp)
	{
		// A new CExtBrowser is made for each call, and flagSameApp is passed through unchanged.
		CExtBrowser extBrowser = new CExtBrowser();
		extBrowser.OpenURI(pInfo, flagSameApp);
	}

	public void SetLongpressEnabled(boolean bInput)
	{
		spActivity.ms_spActivity.SetLongpressEnabled(bInput);
	}

	// バージョン関連
	public String GetVersionName()
	{
		String return_valie = "";

		PackageManager iPackageManager = spActivity.ms_spActivity.getPackageManager();
		try{
			// Looks up this app's own package with flags 0; the empty string is returned only if
			// the lookup throws.
			PackageInfo packageInfo = iPackageManager.getPackageInfo(spActivity.ms_spActivity.getPackageName(), 0);
			return_valie = packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return return_valie;
	}

	// google game service ログイン/ログアウト リクエスト
	//	コマンド　サービスにユーザーがログイン
	public boolean LoginAchievementServer() {
		// The result code is reset to RESULT_NONE before every login or logout request.
		spActivity.ms_spActivity.m_iGoogleApiResult = spActivity.RESULT_NONE;
		// When the client is already connected, nothing is requested and m_bIsGoogleApiResponsed
		// keeps its old value. Otherwise the flag is cleared, so IsAchievementServerResponsed
		// reads false until it is set again.
		if(!spActivity.ms_spActivity.m_SignInClient.asGoogleApiClient().isConnected()) {
			// ログインしていない場合
			spActivity.ms_spActivity.m_bIsGoogleApiResponsed = false;
			spActivity.ms_spActivity.m_SignInClient.asGoogleApiClient().connect();
		}
		// Always true; the outcome is read later through IsAchievementServerResponsed and
		// GetAchievementServerError.
		return true;
	}
	// google game service ログイン/ログアウト リクエスト
	//	根幹　サービスにユーザーがログオフ
	public boolean LogoutAchievementServer() {
		// Same reset as for login, but m_bIsGoogleApiResponsed is left unchanged here.
		spActivity.ms_spActivity.m_iGoogleApiResult = spActivity.RESULT_NONE;
		if(spActivity.ms_spActivity.m_SignInClient.asGoogleApiClient().isConnected()) {
			// ログインしている場合
			Games.signOut(spActivity.ms_spActivity.m_SignInClient.asGoogleApiClient());
			spActivity.ms_spActivity.m_SignInClient.asGoogleApiClient().disconnect();
		}
		return true;
	}
	// google game service 処理結果　結果　取得リクエスト
	//	コマンド　GOOGLE PLAYの結果を取得
	//	戻り値　リクエストが処理終了時 「true」 を、リクエスト未処理・処理中の場合「false」を返す。
	public boolean IsAchievementServerResponsed() {
		return spActivity.ms_spActivity.m_bIsGoogleApiResponsed;
	}
	// google game service エラーコード取得リクエスト
	//	コマンド　GOOGLE PLAYの結果コードを取得
	//	戻り値　GoogleAPIからシステムに返った、エラーコードを返す。
	public int GetAchievementServerError() {
		return spActivity.ms_spActivity.m_iGoogleApiResult;
	}
	// google game service ログイン確認取得リクエスト
	//	コマンド　GOOGLE PLAYへの接続状態確認
	//	戻り値　サービスに接続されている場合「true」を、されていない場合「false」を返す
	public boolean IsConnectedToAchievementServer() {
		return spActivity.ms_spActivity.m_SignInClient.asGoogleApiClient().isConnected();
	}
	// google game service 実績一覧表示リクエスト
	//	コマンド　GOOGLE PLAYの達成状況リストを表示（戻るボタンで、このアプリに戻る）
	//	戻り値　必ず「true」リクエストが正常に終了
	public boolean ShowAchievementBoard() {
		// Opens the achievements screen with request code 9002, which startActivityForResult hands
		// back to the activity's result handler when the user returns.
		spActivity.ms_spActivity.startActivityForResult(
				Games.Achievements.getAchievementsIntent(spActivity.ms_spActivity.m_SignInClient.asGoogleApiClient()),
				9002);
		return true;
	}
	// google game service 達成リクエスト
	//	コマンド　GOOGLE PLAYの達成状態を「達成」に設定
	//	戻り値　リクエストが正常に終了した場合「true」返す
	public boolean UnlockAchievement(String pState) {
		boolean bRet = true;
		// The unlock is sent without waiting for a result, so the returned true only means that
		// the call was made.
		Games.Achievements.unlock(spActivity.ms_spActivity.m_SignInClient.asGoogleApiClient(), pState);
		return bRet;
	}

	// システム関係
	//	取得: モデル名
	//	return value : モデル名
	public String GetModelName()
	{
		return Build.MODEL;
	}
	//	取得: os バージョン
	//	return value : os バージョン
	public String GetOsVersionName()
	{
		return Build.VERSION.RELEASE;
	}
	/*!
	@brief		ストレージの空き状態
	@return		キャッシュディレクトリのあるストレージの空き容量を取得
	*/
	public long GetStorageFreeSize()
	{
		long iFreeStorage = 0;
		{
			// Measures the file system that holds the cache directory. getFreeBytes counts every
			// free byte there, including blocks reserved from normal apps.
			StatFs stat = new StatFs(spActivity.ms_spActivity.getCacheDir().getPath());
			iFreeStorage += stat.getFreeBytes();
		}
		return iFreeStorage;
	}

	//	取得: ネイティブヒープ使用量
	//	return value : メモリ
	public long GetNativeAllocSize()
	{
		return Debug.getNativeHeapAllocatedSize();
	}
	//	取得: ネイティブヒープ空き容量
	//	return value : 空きメモリ
	public long GetNativeFreeSize()
	{
		return Debug.getNativeHeapFreeSize();
	}
	
	//	オンライン情報
	//	return value : true => 接続中
	//	               false => オフライン
	public boolean IsNetworkOnLine() {
		boolean isOnline = true;
		// Offline when there is no active network, or when one exists but is not connected.
		ConnectivityManager cm = (ConnectivityManager)spActivity.ms_spActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if( ni == null || !ni.isConnected())
			isOnline = false;
		return isOnline;
	}

	//	メーラー起動
	//	iTitle : メールタイトル
	//	iBody : メール内容
	//	iSendAddress : 送り先アドレス
	public void CallMailer(String iTitle, String iBody, String iSendAddress) {
		Intent iIntent = new Intent();
		iIntent.setAction(Intent.ACTION_SENDTO);
		// The address is appended after mailto: and the subject and body go in as extras, so only
		// apps handling SENDTO for mailto are offered.
		iIntent.setData(Uri.parse("mailto:" + iSendAddress));
		iIntent.putExtra(Intent.EXTRA_SUBJECT, iTitle);
		iIntent.putExtra(Intent.EXTRA_TEXT, iBody);
		spActivity.ms_spActivity.startActivity(iIntent);
	}

	//	キャッシュデータを削除
	public void ClearCache() {
		// ・キャッシュフォルダ以下を削除
		deleteItemsInDirectory(spActivity.ms_spActivity.getCacheDir());
	}

	//	指定されたディレクトリ以下の削除(再帰呼び出し用）
	//	iDir : 削除を開始するディレクトリパス
	private static void deleteItemsInDirectory(File iDir) {
		// Paths that do not exist and plain files are left alone. Subdirectories are emptied
		// depth-first before delete is called on them, since File.delete removes only empty
		// directories. Any entry whose name ends with shaders_cache, file or directory, is neither
		// entered nor deleted.
		if(iDir.exists() && iDir.isDirectory()) {

			// ・ディレクトリ以下のチェック
			File[] children = iDir.listFiles();
			for(File child : children) {
				// ・中身がディレクトリの場合は再帰 (shaders_cache の中身は残す)
				if(child.isDirectory() && !child.getName().endsWith("shaders_cache")) {
					deleteItemsInDirectory(child);
				}
				// ・shaders_cache 以外は削除
				if(!child.getName().endsWith("shaders_cache")) {
					// File.delete returns false instead of throwing, so an entry that cannot be
					// removed stays without any report.
					child.delete();
				}
			}
		}
	}

	// google play への誘導URLを開く
	public void OpenGooglePlay()
	{
		// Uses a market: URI for this package's page; startActivity throws
		// ActivityNotFoundException when no app handles that scheme.
		Uri uri = Uri.parse("market://details?id=" + spActivity.ms_spActivity.getPackageName());
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		spActivity.ms_spActivity.startActivity(i);
	}

	// twitterの共有URLを開く
	public void OpenTwitterApp(String sMes)
	{
		String pURL;
		{
			// Uri.encode percent-encodes the message, so "a b&c" becomes a%20b%26c and stays one
			// query value.
			pURL = "http://twitter.com/share?text=" + Uri.encode(sMes);
			Intent tw = new Intent(Intent.ACTION_VIEW);
			tw.setData(Uri.parse(pURL));
			spActivity.ms_spActivity.startActivity(tw);
		}
	}

	// createOpenGLViewSubContextAndBindThreadの呼び出し
	public void OpenGLViewCreateContextAndBindThread(int iTaskId)
	{
		// Like the four wrappers after it, this passes its arguments unchanged to a method on the
		// activity.
		spActivity.ms_spActivity.createOpenGLViewSubContextAndBindThread(iTaskId);
	}

	// SetOpenGLViewSharedContextBindの呼び出し
	public void setOpenGLViewSharedContextBind()
	{
		spActivity.ms_spActivity.SetOpenGLViewSharedContextBindActivity();
	}

	// SetOpenGLViewSharedContextUnbindの呼び出し
	public void setOpenGLViewSharedContextUnbind()
	{
		spActivity.ms_spActivity.SetOpenGLViewSharedContextUnbindActivity();
	}

	// SetOpenGLViewTexImage2Dの呼び出し
	public void setOpenGLViewTexImage2D(int target, int level, int Format, int Width, int Height, int iBorder, int format, int type, int[] pixels)
	{
		spActivity.ms_spActivity.SetOpenGLViewTexImage2DActivity(target, level, Format, Width, Height, iBorder, format, type, pixels);
	}

	// SetOpenGLViewGenTexturesの呼び出し
	public void setOpenGLViewGenTexturesActivity(int n, int[] textures)
	{
		spActivity.ms_spActivity.SetOpenGLViewGenTexturesActivity(n, textures);
	}

	// refleshOpenGLViewFromMassLevelの呼び出し
	public void OpenGLViewReflesh()
	{
		spActivity.ms_spActivity.refleshOpenGLViewFromMassLevel();
	}

	// AppsFlyerのイベント処理
	public void AppsFlyerTrackEvent(int sResKey, int sValKey)
	{
	}

	// 内部時間取得(iType[0:ミリ秒.1:秒])
	public long GetSystemUpdateTime(int iType)
	{
		long lReturn = 0;
		// iType 0 returns milliseconds since boot, deep sleep included. Type 1 truncates this to
		// whole seconds, so 125999 ms gives 125. Any other value returns 0.
		switch(iType)
		{
		case 0:
			lReturn = SystemClock.elapsedRealtime();
			break;
		case 1:
			lReturn = TimeUnit.MILLISECONDS.toSeconds(SystemClock.elapsedRealtime());
			break;
		}
		return lReturn;
	}

	public void ActivateSensorAdapter()
	{
		spActivity.ms_spActivity.ActivateSensorAdapter();
	}

	public void InactiveSensorAdapter()
	{
		spActivity.ms_spActivity.InactiveSensorAdapter();
	}

	public void CopyToClipboard(String str)
	{
		spActivity.ms_spActivity.CopyToClipboard(str);
	}

	public boolean CheckTerminal_64bit()
	{
		Boolean bCPU64 = false;

		/* >= Android 5.0 */
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Arrays.asList(Build.SUPPORTED_64_BIT_ABIS).size() > 0)
		{
			bCPU64 = true;
		}
		Log.d("[getDeviceInfo]", "bCPU64" + bCPU64.toString() + " >");
		return bCPU64;
	}

	// スマートビートのエラー送信
	public void SmartBeatSendError(String sMessage, String sErrorLog)
	{
	}

	// スマートビートのユーザーID設定
	public void SmartBeatSetUserID(String sUserID)
	{
	}
}
