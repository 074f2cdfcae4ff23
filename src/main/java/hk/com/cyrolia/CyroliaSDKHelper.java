/*
 * Exposes the CyroliaSDK shared instance through static methods, so callers can reach it without
 * holding an instance. Most methods pass their arguments straight through. Adapter selection turns
 * an integer code into a concrete adapter object. Payment verification is asynchronous: its
 * listener hands only the success flag back through the native callback declared at the end.
 */
package hk.com.cyrolia;

import android.util.Log;

import hk.com.cyrolia.funtownsdk.FacebookConnectionAdapter;
import hk.com.cyrolia.funtownsdk.CyroliaConnectionAdapter;
import hk.com.cyrolia.funtownsdk.CyroliaSDK;
import hk.com.cyrolia.funtownsdk.VerifyInAppPaymentListenter;
import hk.com.cyrolia.funtownsdk.VerifyInAppPaymentResult;

public class CyroliaSDKHelper {

    /**
     * Code 0 adds a CyroliaConnectionAdapter and code 1 adds a FacebookConnectionAdapter. Any
     * other value falls through the switch and adds nothing, without reporting an error. Each call
     * builds a new adapter, so calling twice with the same code passes two adapters to the SDK.
     */
    public static void addConnectionAdapter(int type){
        switch (type){
            case 0:
                CyroliaSDK.sharedInstance().addConnectionAdapter(new CyroliaConnectionAdapter());
                break;
            case 1:
                CyroliaSDK.sharedInstance().addConnectionAdapter(new FacebookConnectionAdapter());
                break;
        }
    }

    public static void startSession(String appID, String gameID, String accessToken, boolean isLive, boolean firstLaunched){
        Log.w("CyroliaSDK", "startSession");
        CyroliaSDK.sharedInstance().startSession(appID, gameID, accessToken, isLive, firstLaunched);
    }

    public static boolean isSessionStarted() {
        return CyroliaSDK.sharedInstance().isSessionStarted();
    }

    public static void openCyroliaUserInfo(){
        Log.w("CyroliaSDK", "OpenCyroliaUserINfo");
        CyroliaSDK.sharedInstance().openCyroliaUserInfo();
    }


    public static void openCyroliaCustomerEnquiry(){
        CyroliaSDK.sharedInstance().openCyroliaCustomerEnquiry();
    }

    public static void openCyroliaSaleChannel(){
        CyroliaSDK.sharedInstance().openCyroliaSaleChannel();
    }



    public static void verifyInAppPayment(String paymentResult, String sign, String productId, String developerPayload) {
        // The listener's onComplete forwards only the boolean to native code. The
        // VerifyInAppPaymentResult is dropped, so native code learns whether verification passed
        // but gets none of the result details.
        CyroliaSDK.sharedInstance().verifyInAppPayment(paymentResult, sign, productId, developerPayload, new VerifyInAppPaymentListenter() {
            @Override
            public void onComplete(boolean b, VerifyInAppPaymentResult verifyInAppPaymentResult) {
                nativeVerifyInAppPaymentCallback(b);
            }
        });
    }

    public static void reportInAppPayment(String productId, String developerPayload, String orderId, String paymentType) {
        CyroliaSDK.sharedInstance().reportInAppPayment(productId, developerPayload, orderId, paymentType);
    }

    public static void reportInPendingAppPayment() {
        // The wrapper's name differs from the SDK method it calls, reportOldInAppPayment, but
        // nothing is added or changed on the way through.
        CyroliaSDK.sharedInstance().reportOldInAppPayment();
    }

    public static void printSDKInfo(){
        CyroliaSDK.sharedInstance().printSDKInfo();
    }

    /**
     * Implemented in native code. Its only caller here is the verification listener above, which
     * passes it the success flag from onComplete.
     */
    static public native void nativeVerifyInAppPaymentCallback(boolean paymentResult);

}
