package hk.com.cyrolia.funtownsdk;

public interface VerifyInAppPaymentListenter {

	void onComplete(boolean verifyOK, VerifyInAppPaymentResult verifyInAppPaymentResult);
}
