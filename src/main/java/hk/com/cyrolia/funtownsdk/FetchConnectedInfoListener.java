package hk.com.cyrolia.funtownsdk;

interface FetchConnectedInfoListener {

	void onComplete(boolean success);
}
