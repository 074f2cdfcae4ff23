/*
 * Registers itself for the first accelerometer the SensorManager reports, at game rate, and
 * forwards each reading's raw x, y and z to native code together with the display rotation in
 * degrees. stopSensor unregisters it, and sleep offers a timed wait on this object's monitor.
 */
package dalnorix;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;

import java.util.List;

public class SensorAdapter implements  SensorEventListener{
 
	protected static final double	THRESHOLD		= 4.0;
	protected static final double	THRESHOLD_MIN	= 1.0;
	protected static final float	alpha			= 0.8f;
		
	private float[] currentOrientationValues	={0.0f,0.0f,0.0f};
	private float[] currentAccelerationValues	={0.0f,0.0f,0.0f};
	private float dx=0.0f;
	private float dy=0.0f;
	private float dz=0.0f;
	private float old_x=0.0f;
	private float old_y=0.0f;
	private float old_z=0.0f;
	
	private double vectorSize=0.0;	
	
	long counter = 0;	
	boolean counted = false;

	boolean vecx = true;
	boolean vecy = true;
	boolean vecz = true;
	boolean noiseflg = true;
	private double vectorSize_max = 0;
	private Display m_display;
	private int m_iCountFrame = 0;	
	
	public SensorAdapter(Display display,SensorManager sensorManager) {
		m_display = display;
		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		// With no accelerometer nothing is registered and onSensorChanged is never called.
		if (sensors.size() > 0) {
			sensorManager.registerListener(this, sensors.get(0),
					SensorManager.SENSOR_DELAY_GAME);
		}	
		// 加速度センサー値カウント数の初期化
		m_iCountFrame = 0;
	}	

	public float getx(){
		return dx;
	}
	public float gety(){
		return dy;
	}
	public float getz(){
		return dz;
	}
	public long getcounter(){
		return counter;
	}
	
	public double getVectorMax(){
		return  vectorSize_max;
	}
	/**
	 * A null manager is ignored.
	 */
	public void stopSensor(SensorManager sensorManager){
		if( sensorManager!=null){
			sensorManager.unregisterListener(this);
		}
	}
	public void onSensorChanged(SensorEvent event){
		// convert the display rotation constant to degrees
		int rot = m_display.getRotation();
		if( rot==Surface.ROTATION_90 ){
			rot = 90;
		}else if( rot==Surface.ROTATION_180 ){
			rot = 180;
		}else if( rot==Surface.ROTATION_270 ){
			rot = 270;
		}else{
			rot = 0;
		}

		switch( event.sensor.getType() ) {
		case Sensor.TYPE_ACCELEROMETER:
			WrapJNI.SetAccMotion(event.values[0], event.values[1], event.values[2], rot);
	        break;
		}
	}
	public synchronized void sleep(long millis) {
        try {
            // Waits on this object's monitor for up to millis; an interrupt ends the wait early
            // and is ignored.
            wait(millis);
        } catch(InterruptedException e) {}
	}

	
	public void onAccuracyChanged(Sensor sensor, int accuracy){}
}
