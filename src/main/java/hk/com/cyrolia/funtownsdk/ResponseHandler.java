package hk.com.cyrolia.funtownsdk;

/**
 * Gets either the body of a 200 answer with a null error, or a null body with the error.
 */
interface ResponseHandler {

	void onResponsed(String jsonString, String errorMessage);
}
