/*
 * Builds a registration screen in code, with no layout resource: a red action bar holds a back
 * button, a hidden spinner, a title and a logo, and below it sits a centered form of account,
 * password, repeat-password and email fields with a register button. A click on register runs the
 * field text through a chain of checks and shows only the first failure through the shared SDK's
 * alert. Only input that passes every check reaches registerCyroliaAccount. While that request
 * runs, the back button is disabled and the spinner is shown, and the listener's result is posted
 * back to the UI through the handler field. The SDK's activityContext points at this activity
 * while it is in the foreground.
 */
package hk.com.cyrolia.funtownsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FTRegisterActivity extends Activity {

	/**
	 * Kept as a field, unlike the other views, because the register listener and onBackPressed
	 * both use its enabled state, which also tells whether a registration request is in progress.
	 */
	Button backButton;

	/**
	 * Created while onCreate runs on the main thread, so runnables posted to it run on the UI
	 * thread whatever thread calls the register listener.
	 */
	private Handler handler = new Handler();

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
		// Spinner shown while the registration request is running
		final ProgressBar progressBar;
		// Action bar
		RelativeLayout actionBarLayout = new RelativeLayout(this);
		actionBarLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * ratio)));
		// An opaque ARGB colour; the back button reuses the same value so it blends into the bar.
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
				backButton = new Button(this);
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
						android.R.attr.progressBarStyleSmall);
				progressBar.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				// Starts hidden and is shown only after every check passes; it is hidden again
				// when registration completes.
				progressBar.setVisibility(View.GONE);
				backButtonLayout.addView(progressBar);
			}
			// Title
			TextView titleText = new TextView(this);
			titleText.setText("香港戲谷會員註冊");
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Centred in the whole bar, so the title's position does not depend on the back
			// button's width.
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
			// Pinned to the right edge, opposite the back button and spinner.
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			titleLogo.setLayoutParams(lp2);
			actionBarLayout.addView(titleLogo);
		}
		// Content
		RelativeLayout content = new RelativeLayout(this);
		content.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		container.addView(content);
		{
			// Form Layout
			LinearLayout formLayout = new LinearLayout(this);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Centres the whole form in the space below the action bar.
			lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			formLayout.setLayoutParams(lp);
			formLayout.setOrientation(LinearLayout.VERTICAL);
			content.addView(formLayout);
			{
				// Each field is final and assigned once in the blocks below, so the register
				// button's anonymous listener can read it.
				final EditText accountEditText;
				final EditText passwordEditText;
				final EditText passwordEditText2;
				final EditText emailEditText;
				// Account
				RelativeLayout account = new RelativeLayout(this);
				LinearLayout.LayoutParams lp_account = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				// Every row gets a 3 dp margin on all sides; at density 1.5 that is (int)4.5 = 4
				// pixels, because the cast truncates.
				lp_account.setMargins((int) (3 * ratio), (int) (3 * ratio),
						(int) (3 * ratio), (int) (3 * ratio));
				account.setLayoutParams(lp_account);
				formLayout.addView(account);
				RelativeLayout acccountBack = new RelativeLayout(this);
				RelativeLayout.LayoutParams lp_accountBack = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The row's drawable is wrapped and centred, and the text field is laid over it.
				lp_accountBack.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				acccountBack.setLayoutParams(lp_accountBack);
				acccountBack.setBackgroundResource(R.drawable.ft_acc);
				account.addView(acccountBack);
				{
					accountEditText = new EditText(this);
					RelativeLayout.LayoutParams lp_accountText = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp_accountText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					// The 23 dp left margin moves the text inside the background image; all four
					// fields use the same offset.
					lp_accountText.setMargins((int) (23 * ratio), 0, 0, 0);
					accountEditText.setLayoutParams(lp_accountText);
					// A transparent background lets only the parent's drawable show behind the
					// text.
					accountEditText.setBackgroundColor(0x00000000);
					accountEditText.setTextSize(15);
					accountEditText.setHint("輸入帳號");
					// Typing stops at 15 characters, but the register check rejects anything over
					// 12, so 13 to 15 characters can be typed and never submitted.
					accountEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(15) });
					accountEditText.setSingleLine();
					acccountBack.addView(accountEditText);
				}
				// Password
				RelativeLayout password = new RelativeLayout(this);
				LinearLayout.LayoutParams lp_password = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp_password.setMargins((int) (3 * ratio), (int) (3 * ratio),
						(int) (3 * ratio), (int) (3 * ratio));
				password.setLayoutParams(lp_password);
				formLayout.addView(password);
				RelativeLayout passwordBack = new RelativeLayout(this);
				RelativeLayout.LayoutParams lp_passwordBack = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp_passwordBack.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				passwordBack.setLayoutParams(lp_passwordBack);
				passwordBack.setBackgroundResource(R.drawable.ft_pwd);
				password.addView(passwordBack);
				{
					passwordEditText = new EditText(this);
					passwordEditText.setHint("輸入密碼");
					RelativeLayout.LayoutParams lp_passwordText = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp_passwordText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					lp_passwordText.setMargins((int) (23 * ratio), 0, 0, 0);
					passwordEditText.setLayoutParams(lp_passwordText);
					passwordEditText.setBackgroundColor(0x00000000);
					passwordEditText.setTextSize(15);
					// Typing stops at 8 characters, the top of the 6 to 8 range that the register
					// check requires.
					passwordEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
					passwordEditText.setSingleLine();
					// The input type asks for a password keyboard, and the transformation method
					// below masks what is shown.
					passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordEditText
							.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordBack.addView(passwordEditText);
				}
				// Re type password
				RelativeLayout password2 = new RelativeLayout(this);
				LinearLayout.LayoutParams lp_password2 = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp_password2.setMargins((int) (3 * ratio), (int) (3 * ratio),
						(int) (3 * ratio), (int) (3 * ratio));
				password2.setLayoutParams(lp_password2);
				formLayout.addView(password2);
				RelativeLayout passwordBack2 = new RelativeLayout(this);
				RelativeLayout.LayoutParams lp_passwordBack2 = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp_passwordBack2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				passwordBack2.setLayoutParams(lp_passwordBack2);
				passwordBack2.setBackgroundResource(R.drawable.ft_pwd);
				password2.addView(passwordBack2);
				{
					// Same settings as the first password field; on register its text must equal
					// the first field's text.
					passwordEditText2 = new EditText(this);
					passwordEditText2.setHint("輸入密碼");
					RelativeLayout.LayoutParams lp_passwordText2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp_passwordText2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					lp_passwordText2.setMargins((int) (23 * ratio), 0, 0, 0);
					passwordEditText2.setLayoutParams(lp_passwordText2);
					passwordEditText2.setBackgroundColor(0x00000000);
					passwordEditText2.setTextSize(15);
					passwordEditText2.setFilters(new InputFilter[] { new InputFilter.LengthFilter(8) });
					passwordEditText2.setSingleLine();
					passwordEditText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					passwordEditText2
							.setTransformationMethod(PasswordTransformationMethod.getInstance());
					passwordBack2.addView(passwordEditText2);
				}
				// Email
				RelativeLayout email = new RelativeLayout(this);
				LinearLayout.LayoutParams lp_email = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp_email
						.setMargins((int) (3 * ratio), (int) (3 * ratio), (int) (3 * ratio), (int) (3 * ratio));
				email.setLayoutParams(lp_email);
				formLayout.addView(email);
				RelativeLayout emailBack = new RelativeLayout(this);
				RelativeLayout.LayoutParams lp_emailBack = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lp_emailBack.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				emailBack.setLayoutParams(lp_emailBack);
				emailBack.setBackgroundResource(R.drawable.ft_email);
				email.addView(emailBack);
				{
					emailEditText = new EditText(this);
					RelativeLayout.LayoutParams lp_emailText = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp_emailText.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
					lp_emailText.setMargins((int) (23 * ratio), 0, 0, 0);
					emailEditText.setLayoutParams(lp_emailText);
					emailEditText.setBackgroundColor(0x00000000);
					emailEditText.setTextSize(15);
					emailEditText.setHint("輸入電郵");
					// The filter caps input at 254 characters, the longest address mail allows.
					emailEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(254) });
					emailEditText.setSingleLine();
					emailBack.addView(emailEditText);
				}

				// Register button
				RelativeLayout loginBack = new RelativeLayout(this);
				loginBack.setLayoutParams(new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				formLayout.addView(loginBack);
				{
					Button loginButton = new Button(this);
					loginButton.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.ft_register, 0, 0, 0);
					RelativeLayout.LayoutParams lp_login = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					lp_login.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
					loginButton.setLayoutParams(lp_login);
					loginButton.setBackgroundColor(0x00000000);
					loginButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each click reads all four fields afresh; nothing is trimmed, so
							// spaces in the account or passwords hit the space check, and the
							// email pattern judges the email's own spaces.
							String emailStr = emailEditText.getEditableText().toString();
							String password1Str = passwordEditText.getEditableText().toString();
							String password2Str = passwordEditText2.getEditableText().toString();
							String accountStr = accountEditText.getEditableText().toString();
							// The checks run in a fixed order and stop at the first failure. The
							// empty check must come first because the account rule calls
							// charAt(0), which throws on an empty string. Example: account
							// "9lives" passes the empty and space checks, then fails because its
							// first character is a digit. With account "abc", password "abc12"
							// fails the 6 to 8 length rule, and "abc123" typed twice then moves on
							// to the email check.
							if (emailStr.isEmpty() || password1Str.isEmpty() || password2Str.isEmpty() || accountStr.isEmpty())
								CyroliaSDK
										.sharedInstance()
										.showAlertView(
												"未能成功註冊！\n請檢查並確定已填寫所有項目。",
												0);
							else if (accountStr.contains(" ") || password1Str.contains(" ") || password2Str.contains(" ")) {
								CyroliaSDK.sharedInstance().showAlertView("帳戶及密碼不可包含空格", 0);
							} else if (accountStr.length() > 12
									|| Character.isDigit(accountStr.charAt(0)))
								CyroliaSDK
										.sharedInstance()
										.showAlertView(
												"帳號限以英文字母為首, 請填寫12個字元以內英文或數字組合而成的帳號",
												0);
							else if (password1Str.length() < 6 || password1Str.length() > 8)
								CyroliaSDK
										.sharedInstance()
										.showAlertView(
												"請填寫 6～8 個字元以內英文或數字組合而成的密碼",
												0);
							else if (!password1Str.equals(password2Str))
								CyroliaSDK.sharedInstance().showAlertView("「確認密碼」不正確",
										0);
							else if (!Patterns.EMAIL_ADDRESS.matcher(emailStr).matches())
								CyroliaSDK.sharedInstance().showAlertView("請輸入正確的電郵地址",
										0);
							else {
								// Disabling the back button also blocks the system back key
								// through onBackPressed, so the screen cannot be left while the
								// request runs.
								backButton.setEnabled(false);
								progressBar.setVisibility(View.VISIBLE);
								CyroliaSDK.sharedInstance().registerCyroliaAccount(accountStr,
										password1Str, emailStr, new RegisterAccountListener() {
											@Override
											public void onComplete(final boolean success) {
												// The view changes are posted to the handler so they
												// run on the UI thread.
												handler.post(new Runnable() {
													@Override
													public void run() {
														// The spinner and back button are restored on both
														// outcomes; on failure the form stays filled in for
														// another try.
														progressBar
																.setVisibility(View.GONE);
														backButton.setEnabled(true);
														if (success) {
															// RESULT_OK with no data tells the caller that
															// registration succeeded; leaving by the back button
															// keeps the default RESULT_CANCELED.
															setResult(RESULT_OK, null);
															finish();
														}
													}
												});
											}
										});
							}
						}
					});
					loginBack.addView(loginButton);
				}
			}
		}

		this.setContentView(container);
		// Uses the orientation stored on the SDK instance, so this screen matches the one set
		// there.
		this.setRequestedOrientation(CyroliaSDK.sharedInstance().screenOrientation);
		
		// Set the context of CyroliaSDK
		CyroliaSDK.sharedInstance().activityContext = this;
	}

	/**
	 * The reference is cleared before the superclass call, so the SDK holds this activity only
	 * between onResume and onPause.
	 */
	@Override
	protected void onPause() {
		// Clear the context of CyroliaSDK
		CyroliaSDK.sharedInstance().activityContext = null;
		super.onPause();
	}

	/**
	 * Sets the reference again after onPause cleared it; onCreate also sets it before the first
	 * resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Set the context of CyroliaSDK
		CyroliaSDK.sharedInstance().activityContext = this;
	}
	
	/**
	 * Ignores the back key while the back button is disabled, that is, while a registration
	 * request is in progress.
	 */
	@Override
	public void onBackPressed() {
		if (backButton.isEnabled())
			super.onBackPressed();
	}
}
