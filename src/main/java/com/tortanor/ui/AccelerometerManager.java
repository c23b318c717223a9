/*
 * Watches the accelerometer and reports two events to subclasses: the device turning between
 * portrait and landscape, and the phone being turned face down after it was face up. The
 * constructor picks the first accelerometer sensor unless a feature flag turns the feature off.
 * addAccelerometerListener2 registers the shared listener and removeAccelerometerListener2
 * unregisters it, and the listener also unregisters itself after a flip. Between readings the
 * listener keeps the last orientation and an armed flag. Subclasses override onPhoneFlipped and
 * onDeviceRotate, which do nothing here.
 */
package com.tortanor.ui;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.teltelin.config.FeatureFlags;
import com.teltelin.logging.Logger;

import java.util.List;

public abstract class AccelerometerManager {

	private SensorManager sensorManager;
	Sensor accelerometer;
	boolean  hasAccelerometer;

	/**
	 * Set once a reading shows positive z (face up); a flip is only reported after this.
	 */
	boolean armed;	

	/**
	 * Null until the first reading, so the first event always counts as a change and calls
	 * onDeviceRotate.
	 */
	private OrientationState orientationState;


	private SensorEventListener sensorListener = new SensorEventListener() {

		@Override
		public final void onAccuracyChanged(Sensor sensor, int accuracy) {
			return;
		}

		@Override
		public final void onSensorChanged(SensorEvent event) {	
			float axisZ = event.values[2];		
			// The larger magnitude of x or y picks the orientation: x=8, y=3 gives LANDSCAPE and
			// x=2, y=9 gives PORTRAIT; equal magnitudes give PORTRAIT.
			OrientationState state = Math.abs(event.values[0]) > Math.abs(event.values[1]) ? OrientationState.LANDSCAPE : OrientationState.PORTRAIT;
			if (state != orientationState) {
				orientationState = state;
				onDeviceRotate(state);
			}
			float FLIPPED_DISTANCE = -7;
			if(axisZ > 0) {
				armed = true;	
			} 
			
			else if(armed) {
				// When armed, z must fall below -7: face down flat (about -9.8) fires, while a
				// tilt to -4 waits without firing.
				if(axisZ < FLIPPED_DISTANCE) {
					onPhoneFlipped();	
					// Stops readings after the flip; addAccelerometerListener2 must be called
					// again to resume.
					removeAccelerometerListener2();
				}
			}

		}
	};

	private static boolean isAccelerometerDisabled() {
		return !FeatureFlags.getBoolean("featureEnable_mute_ringtone_on_phone_flip");
	}

	public AccelerometerManager(Context context) {

		// With the flag off, sensorManager and accelerometer stay null and hasAccelerometer stays
		// false.
		if (isAccelerometerDisabled()) {
			Logger.log("AccelerometerManager:AccelerometerManager is disabled so not doing init");
		} else {

			sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

			List<Sensor> list = sensorManager.getSensorList( Sensor.TYPE_ACCELEROMETER );	  			
			if ( (list != null) && (list.size() > 0) )
			{
				hasAccelerometer = true;
				accelerometer = list.get( 0 );							
			}
			else
			{	
				Logger.log("AccelerometerManager: accelerometer not present  ");
				hasAccelerometer = false;
			}
		}
	}

	public final void removeAccelerometerListener2() {
		// The flag is read again on each call rather than taken from the constructor.
		if (isAccelerometerDisabled()) {
			Logger.log("AccelerometerManager:removeAccelerometerListener is disabled returning");
			return;
		}

		Logger.log("AccelerometerListener:removeAccelerometerListener() removing accelerometer listener  ");

		sensorManager.unregisterListener( sensorListener );

	}

	public final void addAccelerometerListener2() {

		if (isAccelerometerDisabled()) {
			Logger.log("AccelerometerManager:addAccelerometerListener is disabled returning");
			return;
		}

		// If no accelerometer was found in the constructor, nothing is registered.
		if ( hasAccelerometer ) {
			Logger.log("AccelerometerListener:addAccelerometerListener() registering accelerometer listener  ");
			sensorManager.registerListener( sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL );
		}

	}

	/** Called once when the phone is turned face down after being face up. */
	public void onPhoneFlipped() {
	}

	/** Called when the device turns between portrait and landscape (and with the first reading). */
	public void onDeviceRotate(OrientationState aOrientationState) {
	}




}
