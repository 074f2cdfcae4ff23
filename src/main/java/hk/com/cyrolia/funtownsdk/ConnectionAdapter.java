package hk.com.cyrolia.funtownsdk;

/**
 * A platform account that the SDK can bind to the user's cyrolia UID. CyroliaSDK keys its adapters
 * by getPlatformTypeID(), and connectPlatform calls prepare() while isReady() is false.
 */
public abstract class ConnectionAdapter {

	public abstract String getPlatformName();

	public abstract String getPlatformTypeID();

	public abstract String getPlatformAccountID();

	public abstract String getPlatformPassword();

	public abstract String getPlatformNickname();

	public abstract String getPlatformEmail();

	public abstract boolean isReady();

	public abstract void prepare();
}
