/*
 * Fetches the Firebase Instance ID token each time an intent is handled and passes it to the
 * native layer once the asynchronous request succeeds. The success listener is bound to
 * ShinoMas.ms_spActivity, and nothing is returned on failure.
 */
package dalnorix;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.microsoft.windowsazure.messaging.NotificationHub;

import hk.com.cyrolia.sk.ShinoMas;

public class RegistrationIntentService extends IntentService {
    private static final String TAG = "RegIntentService";

    private NotificationHub hub;

    public RegistrationIntentService() {
        super(TAG);
    }
    
	@Override
	protected void onHandleIntent(Intent intent) {
		String resultString = null;
        PreferenceManager.getDefaultSharedPreferences(this);
        
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        // With an Activity argument the Tasks API drops the listener when that activity stops, so
        // a token arriving later is not delivered.
        instanceId.getInstanceId().addOnSuccessListener(ShinoMas.ms_spActivity, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                String newToken = instanceIdResult.getToken();
                Log.e("DeviceToken", "token received");
                // The same token is passed as both the token and the sender_id argument.
                WrapJNI.setPushNotificationInfo(newToken,newToken);
            }
        });

        if( ShinoMas.isVisible ) {
        	Log.e(TAG,"resultString<"+resultString+">");
        }
	}
}
