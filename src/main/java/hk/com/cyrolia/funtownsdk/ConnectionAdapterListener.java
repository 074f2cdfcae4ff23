package hk.com.cyrolia.funtownsdk;

interface ConnectionAdapterListener {

	void onComplete(boolean success);
}
