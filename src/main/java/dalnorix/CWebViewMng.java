package dalnorix;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.UUID;

public class CWebViewMng {
	/**
	 * Shared by every instance. Term sets it to null, Pause and Resume check for that, and the next
	 * Create starts a new one.
	 */
	static ArrayList<CWebViewInfo> m_ArrayList = new ArrayList<CWebViewInfo>();
	/**
	 * Next handle to issue. It wraps to 0 after 100 is handed out, so handles run from 0 to 100
	 * and repeat once more than 101 views have been made.
	 */
	static int siHandle = 0;

	/**
	 * An inner, non-static class, so each instance belongs to a CWebViewMng; it pairs the
	 * requested geometry and URL with the view and its handle.
	 */
	public class CWebViewInfo{
		CWebViewInfo(){ m_iHeight = 0; m_iWidth = 0; m_iPosY = 0; m_iPosX = 0; m_pURL = ""; }
		public void SetInfo( int iPosX, int iPosY, int iWidth, int iHeight, String pURL){

			m_iHeight = -1;

			m_iPosX = iPosX;
			m_iPosY = iPosY;
			m_iWidth= iWidth;
			m_iHeight=iHeight;
			m_pURL = pURL;
		}

		public int m_iPosX, m_iPosY, m_iWidth, m_iHeight;
		public String m_pURL;

		protected CWebView m_pView = null;
		public int m_iHandle;
};

	public int Create(int iPosX, int iPosY, int iWidth, int iHeight, String pURL){
		if( m_ArrayList == null ){ m_ArrayList = new ArrayList<CWebViewInfo>(); }
		CWebViewInfo pInfo = new CWebViewInfo();

		pInfo.SetInfo( iPosX, iPosY, iWidth, iHeight, pURL );

		// The view's Create posts the WebView construction first and LoadURL posts after it, so
		// the page load runs on a WebView that already exists.
		pInfo.m_pView = new CWebView();
		pInfo.m_pView.Create( iPosX, iPosY, iWidth, iHeight );
		pInfo.m_pView.LoadURL( pURL );

		pInfo.m_iHandle = siHandle++;

		// Example: issuing handle 100 leaves siHandle at 101, which resets it to 0 for the next
		// Create.
		if( siHandle > 100 ){ siHandle = 0; }

		m_ArrayList.add( pInfo );

		return pInfo.m_iHandle;
	}


	/**
	 * Posts teardown of the first view with this handle and drops it from the list; an unknown
	 * handle changes nothing.
	 */
	public void GoTermWebView(int iHandle){

		int isDel = -1;

		for(int i=0; i<m_ArrayList.size(); i++){
			CWebViewInfo pInfo = m_ArrayList.get(i);


			if(iHandle != pInfo.m_iHandle){ continue; }

			pInfo.m_pView.GoTerm();

			pInfo.m_pView = null;

			isDel = i;
			// A handle shared after the wrap ends only its first view.
			break;
		}
		if(isDel == -1){
			return;
		}

		m_ArrayList.remove( isDel );

	}

	/**
	 * Returns the last message the page sent through a sin-callback URL, or an empty string for an
	 * unknown handle or before any message arrives. Reading does not clear the message, so the
	 * same value comes back until the page sends another.
	 */
	public String CallbackMessageWebView(int iHandle){

		String strCallbackMessage = ("");

		for(int i=0; i<m_ArrayList.size(); i++){
			CWebViewInfo pInfo = m_ArrayList.get(i);
			if(iHandle != pInfo.m_iHandle){ continue; }
			strCallbackMessage = pInfo.m_pView.m_CallbackMessage;
			return (strCallbackMessage);
		}
		return (strCallbackMessage);
	}

	/**
	 * Does not run the script now. It stores the script on every view with this handle, and it
	 * then runs after each later page load finishes.
	 */
	public void CallFuctionJavaScriptWebView(int iHandle, String pJs){

		for(int i=0; i<m_ArrayList.size(); i++){
			CWebViewInfo pInfo = m_ArrayList.get(i);
			if(iHandle != pInfo.m_iHandle){ continue; }
			pInfo.m_pView.CallFunctionJavaScript(pJs);
		}
		return ;
	}

	/**
	 * Runs the script on every view with this handle by loading it as a javascript: URL once the
	 * posted load reaches the main thread.
	 */
	public void DirectCallFunctionJavaScriptWebView(int iHandle, String pJs){

		for(int i=0; i<m_ArrayList.size(); i++){
			CWebViewInfo pInfo = m_ArrayList.get(i);
			if(iHandle != pInfo.m_iHandle){ continue; }
			pInfo.m_pView.LoadURL("javascript:"+pJs);
		}
		return ;
	}

	/**
	 * Each view's teardown is posted, so it completes after Term returns.
	 */
	public void Term(){
		for(int i=0; i<m_ArrayList.size(); i++){
			CWebViewInfo pInfo = m_ArrayList.get(i);
			pInfo.m_pView.GoTerm();
			pInfo.m_pView = null;
		}

		m_ArrayList.clear();

		m_ArrayList = null;
	}

	public static void Pause(){
		if(m_ArrayList == null)return;
		for(int i=0; i<m_ArrayList.size(); i++){
			m_ArrayList.get(i).m_pView.OnPause();
		}
	}

	public static void Resume(){
		if(m_ArrayList == null)return;
		for(int i=0; i<m_ArrayList.size(); i++){
			m_ArrayList.get(i).m_pView.OnResume();
		}
	}



	protected class CWebView{

		private WebView m_View = null;

		public void OnPause(){
			if(m_View == null)return;
			// pauseTimers and resumeTimers act on every WebView in the process, not only this one.
			m_View.pauseTimers();
		}
		public void OnResume(){
			if(m_View == null)return;
			m_View.resumeTimers();
		}

		private String m_CallbackMessage = "";
		private String m_CallFuncJsName = "";

         /**
          * Positions the view by translation from the content origin and sizes it through layout
          * params. JavaScript is on, the cache is skipped, and a fixed token is appended to the
          * user agent.
          */
         public void Create( final int iPosX, final int iPosY, final int iWidth, final int iHeight ){

		new Handler(Looper.getMainLooper()).post( new Runnable() {
			@Override
			public void run() {

				m_View  = new WebView(spActivity.ms_spActivity);
				m_View.setTranslationX(iPosX);
				m_View.setTranslationY(iPosY);
				m_View.getSettings().setUseWideViewPort(true);
				m_View.getSettings().setLoadWithOverviewMode(true);
				m_View.getSettings().setJavaScriptEnabled(true);
				m_View.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				m_View.setBackgroundColor(0x00000000);
				String ua = m_View.getSettings().getUserAgentString();
				ua = ua + " shinomasapp";
				m_View.getSettings().setUserAgentString(ua);

				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(iWidth, iHeight);
				spActivity.ms_spActivity.addContentView(m_View, layoutParams);

				m_View.setWebViewClient(new WebViewClient(){

					// links to the blog are opened in the external browser
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String urlString){
						// Callback URLs are consumed first. Returning true keeps the WebView from
						// navigating, and false lets it load the URL itself. The host test is a
						// plain substring match anywhere in the URL.
						if (CheckCallbackUrl(urlString)) return true;
						String match = "gameblog.example";
						if (-1 != urlString.indexOf(match)) {
							m_View.stopLoading();
							CExtBrowser browser = new CExtBrowser();
							browser.OpenURI(urlString, false);
							return true;
						}
						return false;
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request){
						String urlString = request.getUrl().toString();
						if (CheckCallbackUrl(urlString)) return true;
						String match = "gameblog.example";
						if (-1 != urlString.indexOf(match)){
							m_View.stopLoading();
							CExtBrowser browser = new CExtBrowser();
							browser.OpenURI(urlString,false);
							return true;
						}
						return false;
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// Reruns the queued script after every page load, including pages opened
						// later in the same view.
						if( m_CallFuncJsName.isEmpty() ) return;
							m_View.loadUrl(m_CallFuncJsName);
					}


				});

				m_View.setWebChromeClient(new WebChromeClient());
			}
		});


	}

		void LoadURL( final String pURL ){
			new Handler(Looper.getMainLooper()).post( new Runnable() {
				@Override
				public void run() {
					if( m_View != null ){ m_View.loadUrl( pURL );	}
				}
			});
		}

		void GoTerm(){

			new Handler(Looper.getMainLooper()).post( new Runnable() {
				@Override
				public void run() {


					// The view is detached from the layout before destroy, and its clients are
					// cleared so they no longer call into this object.
					if( m_View != null ){
						((ViewGroup)m_View.getParent()).removeView(m_View);
						m_View.stopLoading();
						m_View.setWebChromeClient(null);
						m_View.setWebViewClient(null);
						m_View.destroy();
						m_View = null;
					}
				}
			});
		}


		private boolean CheckCallbackUrl(String url) {

			if (!url.startsWith("sin-callback://")) {
				return false;
			}

			try {
				m_CallbackMessage = URLDecoder.decode( url.substring(15), "UTF8");
			} catch (UnsupportedEncodingException e) {
				UUID randomUUID = UUID.randomUUID();
				Log.d( e.toString(), "【" + randomUUID.toString() + "】" );
			}
			return true;
		}

		public void CallFunctionJavaScript(String pJs){
			m_CallFuncJsName = "javascript:" + pJs;
		}

};


};
