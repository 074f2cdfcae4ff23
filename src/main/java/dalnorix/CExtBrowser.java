/*
 * Opens a stored URI in another app through an ACTION_VIEW intent started from the shared
 * activity. The intent can be aimed at one fixed browser activity, and it falls back to the
 * system's choice when that activity is absent.
 */
package dalnorix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

public class CExtBrowser {
	private Uri m_URI=null;

	public void SetURI(String s){
		m_URI = Uri.parse(s);
	}

	public void Open(boolean bSystemBrowser){
		// Nothing is opened until SetURI or OpenURI has stored a URI.
		if(m_URI!=null){
			Intent i=new Intent(Intent.ACTION_VIEW, m_URI);
			if(bSystemBrowser==true){
				i.setClassName(
					"com.android.browser",
					"com.android.browser.BrowserActivity");
			}

			try {
				ActivityCompat.startActivity(spActivity.ms_spActivity, i, null);
			} catch (ActivityNotFoundException e) {
				// No stock browser on this device: the system chooses one.
				i.setComponent(null);
				ActivityCompat.startActivity(spActivity.ms_spActivity, i, null);
			}
		}
	}
	public void OpenURI(String s,boolean bSystemBrowser){
		SetURI(s);
		Open(bSystemBrowser);
	}
}
