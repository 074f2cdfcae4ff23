package hk.com.cyrolia.sk;

import android.app.Activity;
import android.os.Bundle;

import dalnorix.spActivity;
import hk.com.cyrolia.funtownsdk.CyroliaSDK;

/**
 * The app's launcher activity: the engine bridge of spActivity, plus the SDK's initialisation.
 */
public class ShinoMas extends spActivity
{
	/** The running game activity; EventTracker hands it to analytics. */
	public static Activity mainActivity = null;

	/** True from onResume to onPause. */
	public static boolean isVisible = false;

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mainActivity = this;
		CyroliaSDK.sharedInstance().sdkInitialize(this, getRequestedOrientation());
	}

	@Override protected synchronized void onResume()
	{
		super.onResume();
		isVisible = true;
	}

	@Override protected synchronized void onPause()
	{
		isVisible = false;
		super.onPause();
	}
}
