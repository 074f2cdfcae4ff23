/*
 * Builds the cyrolia login form in code: a top bar with back button, small spinner, title and
 * logo, then centred account and password fields, a login button and a register button. Login
 * writes the fields into FTLoginAccessToken, calls connectPlatform("cyrolia") and, through the
 * handler, either finishes or clears the token and unlocks back navigation. The back button's
 * enabled state doubles as a busy flag that onBackPressed checks. Register starts
 * FTRegisterActivity for a result under REQUEST_EXIT, and the activity registers itself as the
 * SDK's activityContext while resumed.
 */
package hk.com.cyrolia.funtownsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Login screen for the "cyrolia" platform. It puts the entered credentials into the current access
 * token and connects. It finishes on success, or when registration returns RESULT_OK.
 */
public class FTUserLoginActivity extends Activity {
	/**
	 * Bound to the UI thread's looper because the activity is created there; the connect callback
	 * posts through it before touching views.
	 */
	private android.os.Handler handler = new android.os.Handler();
	/**
	 * Kept as a field because the login callback and onBackPressed read and change its enabled
	 * state.
	 */
	Button backButton;
	/**
	 * Request code for the registration screen; onActivityResult acts only on this code.
	 */
	final int REQUEST_EXIT = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The dp-to-pixel factor; e.g. at density 3.0 the 23 dp field offset becomes (int)(23*3.0)
		// = 69 px.
		float densityScale = this.getResources().getDisplayMetrics().density;
        
		LinearLayout topLayout = new LinearLayout(this);
		topLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		topLayout.setOrientation(LinearLayout.VERTICAL);

		RelativeLayout topBarLayout = new RelativeLayout(this);
		topBarLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(50*densityScale)));
		topBarLayout.setBackgroundColor(Color.parseColor("#e64b3d"));
		topLayout.addView(topBarLayout);
		
		LinearLayout backLayout = new LinearLayout(this);
		backLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		topBarLayout.addView(backLayout);

		backButton = new Button(this);
		backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ft_back, 0, 0, 0);
		backButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		backButton.setBackgroundColor(Color.parseColor("#e64b3d"));
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Leaving here does not touch the token; only a failed login resets its fields.
				FTUserLoginActivity.this.finish();
			}
		});
		backLayout.addView(backButton);

        // Shown while a connect is pending and hidden again in the posted callback whichever way
        // it ends.
        final ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);
		progressBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT));
		progressBar.setVisibility(View.GONE);
		backLayout.addView(progressBar);
		
		TextView titleTextView = new TextView(this);
		titleTextView.setText("香港戲谷會員登入");
		RelativeLayout.LayoutParams titleTextViewParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		titleTextViewParam1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleTextView.setLayoutParams(titleTextViewParam1);
		titleTextView.setTextColor(Color.WHITE);
		titleTextView.setTextSize(20);
		topBarLayout.addView(titleTextView);
		
		ImageView imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.ft_logo);
		RelativeLayout.LayoutParams imageViewParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
		imageViewParam1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		imageView.setLayoutParams(imageViewParam1);
		topBarLayout.addView(imageView);

		RelativeLayout topFormLayout = new RelativeLayout(this);
		topFormLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		topLayout.addView(topFormLayout);

		LinearLayout userInfoLayout = new LinearLayout(this);
		RelativeLayout.LayoutParams userInfoLayoutParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centres the whole form in the space under the top bar, which topFormLayout fills.
		userInfoLayoutParam1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		userInfoLayout.setLayoutParams(userInfoLayoutParam1);
		userInfoLayout.setOrientation(LinearLayout.VERTICAL);
		topFormLayout.addView(userInfoLayout);
		
		RelativeLayout userAccountLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams userAccountLayoutParam1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 3 dp margins on every side space the account and password rows apart; e.g. at density
		// 2.0 each margin is 6 px, so the rows sit 12 px apart since LinearLayout adds the two
		// margins.
		userAccountLayoutParam1.setMargins((int)(3*densityScale), (int)(3*densityScale), (int)(3*densityScale), (int)(3*densityScale));
		userAccountLayout.setLayoutParams(userAccountLayoutParam1);
		userInfoLayout.addView(userAccountLayout);

		RelativeLayout userAccountTextViewWrapLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams userAccountTextViewWrapLayoutParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		userAccountTextViewWrapLayoutParam1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		userAccountTextViewWrapLayout.setLayoutParams(userAccountTextViewWrapLayoutParam1);
		// The wrapper carries the field's background drawable and shrinks to fit the text field,
		// which is inset by leftPadding.
		userAccountTextViewWrapLayout.setBackgroundResource(R.drawable.ft_acc);
		userAccountLayout.addView(userAccountTextViewWrapLayout);
		
		final EditText accountEditText = new EditText(this);
		RelativeLayout.LayoutParams accountEditTextParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		accountEditTextParam1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		// The text starts 23 dp in from the wrapper's left edge; the password field repeats this
		// offset as a literal, so change both together.
		int leftPadding = (int)(23*densityScale);
		accountEditTextParam1.setMargins(leftPadding, 0, 0, 0);
		accountEditText.setLayoutParams(accountEditTextParam1);
		accountEditText.setBackgroundColor(Color.TRANSPARENT);
		accountEditText.setTextSize(15);
		accountEditText.setHint("輸入帳號");
		// Caps the account at 15 characters; the filter also cuts longer pasted text to 15.
		accountEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
		accountEditText.setSingleLine();
		userAccountTextViewWrapLayout.addView(accountEditText);
		
		RelativeLayout userPasswordLayout = new RelativeLayout(this);
		LinearLayout.LayoutParams userPasswordLayoutParam1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		userPasswordLayoutParam1.setMargins((int)(3*densityScale), (int)(3*densityScale), (int)(3*densityScale), (int)(3*densityScale));
		userPasswordLayout.setLayoutParams(userPasswordLayoutParam1);
		userInfoLayout.addView(userPasswordLayout);
		
		RelativeLayout userPasswordTextViewWrapLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams userPasswordTextViewWrapLayoutParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		userPasswordTextViewWrapLayoutParam1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		userPasswordTextViewWrapLayout.setLayoutParams(userPasswordTextViewWrapLayoutParam1);
		userPasswordTextViewWrapLayout.setBackgroundResource(R.drawable.ft_pwd);
		userPasswordLayout.addView(userPasswordTextViewWrapLayout);
		
		final EditText passwordEditText = new EditText(this);
		passwordEditText.setHint("輸入密碼");
		RelativeLayout.LayoutParams userPasswordTextViewParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		userPasswordTextViewParam1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		userPasswordTextViewParam1.setMargins((int)(23*densityScale), 0, 0, 0);
		passwordEditText.setLayoutParams(userPasswordTextViewParam1);
		passwordEditText.setBackgroundColor(Color.TRANSPARENT);
		passwordEditText.setTextSize(15);
		// Caps the password at 8 characters; the input type and transformation mask what is typed.
		passwordEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
		passwordEditText.setSingleLine();
		passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		userPasswordTextViewWrapLayout.addView(passwordEditText);

		RelativeLayout loginLayout = new RelativeLayout(this);
		loginLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		userInfoLayout.addView(loginLayout);

		Button loginButton = new Button(this);
		RelativeLayout.LayoutParams loginButtonParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		loginButtonParam1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		loginButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ft_login, 0, 0, 0);
		loginButton.setLayoutParams(loginButtonParam1);
		// Transparent, so only the ft_login drawable shows as the button.
		loginButton.setBackgroundColor(Color.TRANSPARENT);
		loginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabling back also blocks the system back key through onBackPressed until the
				// callback re-enables it or the activity finishes.
				FTUserLoginActivity.this.backButton.setEnabled(false);
				progressBar.setVisibility(View.VISIBLE);
				// The credentials are stored in the shared token before connecting, because
				// CyroliaConnectionAdapter reads the account and password from it. Empty fields
				// are stored as empty strings, not null, so isReady becomes true.
				FTLoginAccessToken.currentAccessToken().userID = accountEditText.getText().toString();
				FTLoginAccessToken.currentAccessToken().password = passwordEditText.getText().toString();
				// The type ID matches CyroliaConnectionAdapter.getPlatformTypeID, the adapter
				// whose isReady and account getters read the token fields just written.
				CyroliaSDK.sharedInstance().connectPlatform("cyrolia", new ConnectionAdapterListener() {
					@Override
					public void onComplete(final boolean success) {
						// Posted so the spinner, finish and button changes run on the UI thread
						// whichever thread calls onComplete.
						handler.post(new Runnable() {
							public void run() {
								progressBar.setVisibility(View.GONE);
								if (success) {
									// On success the token keeps the entered account and password,
									// which the cyrolia adapter then reports.
									FTUserLoginActivity.this.finish();
								}
								else {
									// Resetting both to null makes
									// CyroliaConnectionAdapter.isReady false again, so a failed
									// attempt does not leave credentials that look ready.
									FTLoginAccessToken.currentAccessToken().userID = null;
									FTLoginAccessToken.currentAccessToken().password = null;
									FTUserLoginActivity.this.backButton.setEnabled(true);
								}
							}
						});
					}
				});
			}
		});
		loginLayout.addView(loginButton);
		
		RelativeLayout registerLayout = new RelativeLayout(this);
		registerLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		userInfoLayout.addView(registerLayout);
		
		Button registerButton = new Button(this);
		RelativeLayout.LayoutParams registerButtonParam1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		registerButtonParam1.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		registerButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ft_register, 0, 0, 0);
		registerButton.setLayoutParams(registerButtonParam1);
		registerButton.setBackgroundColor(Color.TRANSPARENT);
		registerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Started for a result so that onActivityResult can close this screen too when
				// registration ends with RESULT_OK.
				Intent intent = new Intent(FTUserLoginActivity.this, FTRegisterActivity.class);
				FTUserLoginActivity.this.startActivityForResult(intent, REQUEST_EXIT);
			}
		});
		registerLayout.addView(registerButton);
		
        this.setContentView(topLayout);
        
		// Registered after the layout is set; onPause clears it and onResume sets it again, so the
		// SDK's activityContext refers to this activity only while it is in the foreground.
		CyroliaSDK.sharedInstance().activityContext = this;
    }
    
	@Override
	protected void onPause() {
		CyroliaSDK.sharedInstance().activityContext = null;
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		CyroliaSDK.sharedInstance().activityContext = this;
	}
	
	@Override
	public void onBackPressed() {
		// Ignores the system back key while a login is pending, matching the disabled on-screen
		// back button.
		if (this.backButton.isEnabled()) {
			super.onBackPressed();
		}   
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result, such as the user backing out of registration, leaves
		// this screen open.
		if (requestCode == REQUEST_EXIT && resultCode == RESULT_OK) {
			this.finish();
		}
	}
}
