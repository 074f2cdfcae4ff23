package hk.com.cyrolia.funtownsdk;

interface RegisterAccountListener {

	void onComplete(boolean success);
}
