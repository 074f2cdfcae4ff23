/*
 * Shows the customer-enquiry web page in a full-screen activity whose layout is built entirely in
 * code. The layout has a coloured bar holding a back button, a loading spinner, a centred title
 * and a logo, with a WebView below it. The WebViewClient shows the spinner when a page starts and
 * hides it on finish or error. It also closes the activity when navigation reaches a URL carrying
 * the failure marker. The page address comes from CyroliaSDK's getCSEnquiryUrl.
 */
package hk.com.cyrolia.funtownsdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FTCSEnquiryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts dp to pixels for the bar height: 50 dp at a density of 2.0 gives a 100-pixel
        // bar.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);

        {
            // Declared final so the anonymous WebViewClient can capture it. It is assigned exactly
            // once in the nested block that builds the back area.
            final ProgressBar progressBar;
            // Action Bar
            RelativeLayout actionBarLayout = new RelativeLayout(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(density * 50));
            actionBarLayout.setLayoutParams(layoutParams);
            // Opaque ARGB colour. The back button uses the same value so that it blends into the
            // bar.
            actionBarLayout.setBackgroundColor(0xFFE64B3D);
            rootLayout.addView(actionBarLayout);
            {
                // Action Bar back button and loading indicator
                LinearLayout backLayout = new LinearLayout(this);
                backLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                actionBarLayout.addView(backLayout);
                {
                    Button backButton = new Button(this);
                    backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ft_back,0,0,0);
                    backButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    backButton.setTextSize(20);
                    backButton.setBackgroundColor(0xFFE64B3D);
                    backButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing the activity returns to whichever screen launched it. No
                            // result is set.
                            finish();
                        }
                    });
                    backLayout.addView(backButton);
                    {
                        // Visible from creation, so the spinner shows during the first load until
                        // one of the WebViewClient callbacks hides it.
                        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyle);
                        progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        progressBar.setVisibility(View.VISIBLE);
                        backLayout.addView(progressBar);
                    }
                }
                {
                    // Action Bar Center Text
                    TextView centerText = new TextView(this);
                    centerText.setText("線上客服");
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Centred in the whole bar, independent of the back area on the left and the
                    // logo on the right.
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    centerText.setLayoutParams(lp);
                    centerText.setTextColor(0xFFFFFFFF);
                    centerText.setTextSize(20);
                    actionBarLayout.addView(centerText);
                }
                {
                    ImageView cyroliaLogo = new ImageView(this);
                    cyroliaLogo.setImageResource(R.drawable.ft_logo);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // Pinned to the right edge of the bar at the bar's full height.
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                    cyroliaLogo.setLayoutParams(lp);
                    actionBarLayout.addView(cyroliaLogo);
                }
            }

            {
                WebView webView = new WebView(this);
                webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);
                // JavaScript is enabled so the enquiry page's scripts can run. The default
                // WebChromeClient is installed next, so script dialogs and progress use standard
                // handling.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebChromeClient(new WebChromeClient());
                webView.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        // A load error hides the spinner but leaves the activity open with
                        // whatever the WebView shows.
                        super.onReceivedError(view, errorCode, description, failingUrl);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        // The default handler cancels the load on a certificate error. The spinner
                        // is hidden because onPageFinished may not follow.
                        super.onReceivedSslError(view, handler, error);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // Runs for every page start, including redirects, so the spinner reappears
                        // each time the WebView navigates.
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        // A URL containing ftCdAccept=fail closes the screen. Returning true stops
                        // the WebView from loading that URL.
                        if (url.contains("ftCdAccept=fail")){
                            finish();
                            return true;
                        }
                        // Every other URL falls through to the default behaviour, which lets the
                        // WebView load it itself.
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                });
                rootLayout.addView(webView);

                // The content view is set before loadUrl, so the page loads into a WebView that is
                // already attached.
                setContentView(rootLayout);
                webView.loadUrl(CyroliaSDK.sharedInstance().getCSEnquiryUrl());
            }
        }
    }
}
