/*
 * Shows the page from the SDK's payment gateway URL in a JavaScript-enabled WebView under a red
 * action bar, with a spinner that follows page loading. When a page whose URL contains
 * protocol=ftpayres finishes loading, injected script navigates to the PROTOCAL scheme with the
 * page's text appended in encoded form. shouldOverrideUrlLoading catches that navigation, decodes
 * the text as JSON, sets RESULT_OK only for a Captured paymentStatus and RESULT_CANCELED
 * otherwise, and closes. URLs with the OCTOPUS_PROTOCAL scheme are handed to another app with an
 * ACTION_VIEW intent, and a toast appears if no app can take them.
 */
package hk.com.cyrolia.funtownsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FTSaleChannelActivity extends Activity {

	/**
	 * The scheme that the script in onPageFinished redirects to, with the JSON payment result
	 * after it.
	 */
	private final static String PROTOCAL = "openpay://";
	
	private final static String OCTOPUS_PROTOCAL = "octopus://";
	/**
	 * The key read from the result JSON; its value must equal SUCCESS_STATUS for the payment to
	 * count as successful.
	 */
	private final static String STATUS = "paymentStatus";
	private final static String SUCCESS_STATUS = "Captured";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// All units are adjusted by ratio
		float ratio = this.getResources().getDisplayMetrics().density;

		// Action bar and content
		LinearLayout container = new LinearLayout(this);
		container.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.setOrientation(LinearLayout.VERTICAL);
		// Spinner shown while a page is loading
		final ProgressBar progressBar;
		// Action bar
		RelativeLayout actionBarLayout = new RelativeLayout(this);
		actionBarLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * ratio)));
		actionBarLayout.setBackgroundColor(0xffe64b3d);
		container.addView(actionBarLayout);
		{
			LinearLayout backButtonLayout = new LinearLayout(this);
			backButtonLayout
					.setLayoutParams(new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			actionBarLayout.addView(backButtonLayout);
			{
				// Back button
				Button backButton = new Button(this);
				backButton.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.ft_back, 0, 0, 0);
				backButton.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				backButton.setBackgroundColor(0xffe64b3d);
				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				backButtonLayout.addView(backButton);
				// Spinner
				progressBar = new ProgressBar(this, null,
						android.R.attr.progressBarStyle);
				progressBar.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				// Visible from the start because the first page load begins at the end of
				// onCreate.
				progressBar.setVisibility(View.VISIBLE);
				backButtonLayout.addView(progressBar);
			}
			// Title
			TextView titleText = new TextView(this);
			titleText.setText("第三方付費");
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			titleText.setLayoutParams(lp);
			titleText.setTextColor(Color.WHITE);
			titleText.setTextSize(20);
			actionBarLayout.addView(titleText);
			// Logo
			ImageView titleLogo = new ImageView(this);
			titleLogo.setImageResource(R.drawable.ft_logo);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			titleLogo.setLayoutParams(lp2);
			actionBarLayout.addView(titleLogo);
		}
		// Content
		WebView content = new WebView(this);
		content.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		content.setVerticalScrollBarEnabled(false);
		content.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = content.getSettings();
	    // JavaScript must be on for the redirect that onPageFinished injects.
	    webSettings.setJavaScriptEnabled(true);
	    content.setWebChromeClient(new WebChromeClient());
		container.addView(content);
		
		content.setWebViewClient(new WebViewClient() {	
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Both error callbacks hide the spinner so it does not keep spinning after a
				// failed load.
				progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				super.onReceivedSslError(view, handler, error);
				progressBar.setVisibility(View.GONE);
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
				// lastIndexOf serves only as a contains test. encodeURIComponent makes the page
				// text safe to put in a URL, and shouldOverrideUrlLoading reverses it with
				// URLDecoder.
				if (url.lastIndexOf("protocol=ftpayres") != -1)
			        view.loadUrl("javascript:window.location = 'openpay://'+encodeURIComponent(document.documentElement.innerText);");
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(PROTOCAL)) {
					// If decoding or parsing throws, status keeps this initial value, which cannot
					// match SUCCESS_STATUS; a missing key also gives an empty string from
					// optString, so each case ends as RESULT_CANCELED.
					String status = "";
					try {
						// Decode the payment result, a JSON object with its paymentStatus
						status = new JSONObject(URLDecoder.decode(url.substring(PROTOCAL.length()), "UTF-8")).optString(STATUS);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// The payment has ended: RESULT_OK tells a captured one, then the screen closes.
					setResult(SUCCESS_STATUS.equals(status) ? RESULT_OK : RESULT_CANCELED);
					finish();
					// Returning true stops the WebView from trying to load the custom-scheme URL
					// itself.
					return true;
				}
				else if (url.startsWith(OCTOPUS_PROTOCAL)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// resolveActivity returns null when no installed app handles the URL; the
					// toast then replaces a startActivity call that would throw
					// ActivityNotFoundException.
					if (intent.resolveActivity(view.getContext().getPackageManager()) != null)
						view.getContext().startActivity(intent);
					else {
						final Context context = view.getContext();
						// The toast is posted to the main looper so it is shown on the UI thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {	
							@Override
							public void run() {
								Toast.makeText(context, "請安裝八達通應用程式。", Toast.LENGTH_LONG).show();
							}
						});
					}
					// The URL is consumed in both branches, so the WebView never navigates to it.
					return true;
				}
				// Any other URL loads normally inside the WebView.
				return false;
			}
		});
		
		this.setContentView(container);
		// The first load starts only after the content view is set; its onPageStarted keeps the
		// spinner visible.
		content.loadUrl(CyroliaSDK.sharedInstance().getPaymentGatewayUrl());
	}
}
