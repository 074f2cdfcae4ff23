/*
 * Reports the cyrolia platform's name, type ID and account fields to the SDK by reading
 * FTLoginAccessToken.currentAccessToken() on every call, so values follow the token as soon as its
 * fields change. isReady is true only once both userID and password are non-null, and prepare
 * opens FTUserLoginActivity, which fills those two fields before connecting.
 */
package hk.com.cyrolia.funtownsdk;

import android.content.Intent;

/**
 * Connection adapter for cyrolia accounts. Every value comes from the current access token, and a
 * null field is reported as "".
 */
public class CyroliaConnectionAdapter extends ConnectionAdapter {
	
	@Override
	public String getPlatformName() {
		return "戲谷";
	}

	@Override
	public String getPlatformTypeID() {
		return "cyrolia";
	}

	@Override
	public String getPlatformAccountID() {
		return FTLoginAccessToken.currentAccessToken().userID != null? FTLoginAccessToken.currentAccessToken().userID: "";
	}

	@Override
	public String getPlatformPassword() {
		return FTLoginAccessToken.currentAccessToken().password != null? FTLoginAccessToken.currentAccessToken().password: "";
	}

	@Override
	public String getPlatformNickname() {
		return FTLoginAccessToken.currentAccessToken().nickname != null? FTLoginAccessToken.currentAccessToken().nickname: "";
	}

	@Override
	public String getPlatformEmail() {
		return FTLoginAccessToken.currentAccessToken().email != null? FTLoginAccessToken.currentAccessToken().email: "";
	}

	@Override
	public boolean isReady() {
		// Only null counts as missing here, so empty strings written by the login screen make this
		// true.
		return FTLoginAccessToken.currentAccessToken().userID != null && FTLoginAccessToken.currentAccessToken().password != null;
	}

	@Override
	public void prepare() {
		Intent intent = CyroliaSDK.sharedInstance().getIntent(FTUserLoginActivity.class);
		CyroliaSDK.sharedInstance().startActivity(intent);
	}
}
