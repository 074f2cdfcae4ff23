package hk.com.cyrolia.funtownsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Connection adapter for Facebook accounts. The account ID and password are the user ID and token
 * string of the current Facebook access token; nickname and email are always "".
 */
public class FacebookConnectionAdapter extends ConnectionAdapter {

	// Shared by every adapter instance: the login result reaches it through the static
	// callbackOnActivityResult, which FTUserInfoActivity calls for every activity result.
	private static final CallbackManager callbackManager = CallbackManager.Factory.create();

	@Override
	public String getPlatformName() {
		return "Facebook";
	}

	@Override
	public String getPlatformTypeID() {
		return "facebook";
	}

	@Override
	public String getPlatformAccountID() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getUserId() != null? accessToken.getUserId(): "";
	}

	@Override
	public String getPlatformPassword() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null && accessToken.getToken() != null? accessToken.getToken(): "";
	}

	@Override
	public String getPlatformNickname() {
		return "";
	}

	@Override
	public String getPlatformEmail() {
		return "";
	}

	@Override
	public boolean isReady() {
		// Ready once a Facebook login has left a token.
		return AccessToken.getCurrentAccessToken() != null;
	}

	@Override
	public void prepare() {
		// The login is started from the SDK screen in the foreground, whose onActivityResult
		// passes the result on to callbackOnActivityResult.
		Context context = CyroliaSDK.sharedInstance().activityContext;
		if (!(context instanceof Activity)) {
			CyroliaSDK.ftlog("Facebook login needs an SDK screen in the foreground");
			return;
		}

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The token is now set, so this connect goes on to bind the account.
				CyroliaSDK.sharedInstance().connectPlatform("facebook", null);
			}

			@Override
			public void onCancel() {
				CyroliaSDK.ftlog("Facebook login cancelled");
			}

			@Override
			public void onError(FacebookException error) {
				CyroliaSDK.ftlog(error.toString());
			}
		});
		LoginManager.getInstance().logInWithReadPermissions((Activity) context, Arrays.asList("public_profile"));
	}

	/**
	 * Hands an activity result to the Facebook SDK. Results that are not the Facebook login's are
	 * ignored there.
	 */
	public static void callbackOnActivityResult(int requestCode, int resultCode, Intent data) {
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
}
