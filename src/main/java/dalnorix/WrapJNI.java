/*
 * Declares the Java side of the native "dalnorix" library: lifecycle, drawing, sound, touch and
 * gesture, accelerometer, HTTP response, path, purchase and identity calls that other classes
 * invoke as static methods. The static initializer loads the library when the class is first
 * initialized, so the first use of any member triggers loading, and a missing library fails there
 * with an UnsatisfiedLinkError.
 */
package dalnorix;

import android.app.Activity;
import android.content.res.AssetManager;

public class WrapJNI
{
    /* this is used to load the 'dalnorix' library on application
     * startup.
     */
    static {
        System.loadLibrary("dalnorix");
    }

    /* A native method that is implemented by the
     * 'dalnorix' native library,
     * which is packaged with this application.
     */
    public static native int initApp(int x,int y);
    public static native int initAppAct(Activity act,int x,int y);
    public static native void  initMainTH();
    public static native void  initFileAASM(AssetManager am);
    public static native void loopMainTH();
    public static native void TouchInit();
    /**
     * SensorAdapter supplies rot already converted to 0, 90, 180 or 270 degrees.
     */
    public static native void SetAccMotion(float x,float y,float z,int rot);
    public static native int drawApp();
    public static native void sleepApp();
    public static native void sleepAppLock();
    public static native void sleepAppUnLock();
    public static native void resumeAppSound();
    /**
     * RegistrationIntentService passes the Firebase token as both arguments.
     */
    public static native void setPushNotificationInfo(String token, String sender_id);
    public static native void setUUID(String token);
    public static native void onLowMemory();
    public static native void updateAppSound();
    public static native void sleepAppSound();
    public static native int getQualityLevel();
    public static native void setFirstResume();
    public static native int getParamValueInt(int paramID);
    public static native void calcParamAdd(int paramID,int amount);
    public static native void setSizePysicalMemoryMB(int s);
    public static native String getDBG();
    public static native void initDBG();
    public static native String getPath(int id);
    public static native void setPath(String str,int id);
    /**
     * The body arrives as a byte array, either whole or with a separator value; cpHttpError and
     * setHttpStatusCode pass the error code and the HTTP status separately.
     */
    public static native void cpHttpResponse(byte[] byteArray);
    public static native void cpHttpResponseSep(byte[] byteArray,int sep);
    public static native void cpHttpError(int errorCode);
    public static native void setHttpStatusCode(int statusCode);
    /**
     * Each touch and gesture call carries a count followed by x and y; onFlick also passes the two
     * velocities as floats.
     */
    public static native void onTouchDown(int count,int x,int y);
    public static native void onTouchMove(int count,int x,int y);
    public static native void onTouchUp(int count,int x,int y);
    public static native void onDown(int count,int x,int y);
    public static native void onTapSingle(int count,int x,int y);
    public static native void onTapDouble(int count,int x,int y);
    public static native void onFlick(int count,int x,int y,float velX,float velY);
    public static native String getUserId();
    public static native void setAdvertisingInfo(String advertisingId,boolean limitAdTracking);
    public static native void changeApp(int flagNetwork,int flagVivid);
    public static native int  IsTermApp();
    public static native void resumeApp();
    public static native void onBack();
    public static native void setPurchaseCancel();
    public static native void setVersionName(String str);
    
    
    /**
     * Value returns the fixed integer given to each constant; EPath_Num holds 4, one past the last
     * path constant and equal to the number of the four before it.
     */
    enum EPath{
        EPath_Data(0),
        EPath_Cache(1),
        EPath_External(2),
        EPath_Root(3),
        EPath_Num(4);
        private int m_iValue;
        EPath(int val){
            m_iValue = val;
        }
        public int Value(){
            return m_iValue;
        }
    };
}
