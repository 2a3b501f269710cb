/*
 * Gets one network-based position fix and passes it to native code through onSuccess as a string.
 * The caller gets the shared instance with getInstance, calls initGps with an activity, and then
 * calls GpsStart. initGps must come first because requestLocation reaches the LocationManager
 * through the stored activity. Updates are delivered on the main looper, and the first fix to
 * reach onLocationChanged unregisters the listener, so each start yields at most one reading.
 */
package jp.minevia.gameguild.gps;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Gps implements LocationListener {
	
	private final static String TAG = "Gps";
	
	// singleton instance
	private static Gps instance = null;
	// caller activity
	private Activity callerActivity;
	// location manager
	private LocationManager locationManager;
	private Handler uiThreadHandler;
	

	private boolean debugAlertEnable = false;
	
	/**
	 * get singleton instance
	 * @return instance
	 */
	public static Gps getInstance() {
		if (instance == null) {
			instance = new Gps();
		}
		return instance;
	}
	
	/**
	 * Start GPS
	 */
	public static void GpsStart() {
		Log.v(TAG, "GpsStart");
		instance.requestLocation();
	}
	
	private void requestLocation() {
		
		// Location Manager
		locationManager = (LocationManager) callerActivity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		
		// if GPS disable
		boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// If the network provider is off, native code gets an empty string at once, but the
		// listener below is still registered in both cases.
		if(!gpsEnabled) {
			Log.v(TAG, "Gps NETWORK_PROVIDER is not enabled");
			
			onSuccess("");
		}else{
			Log.v(TAG, "Gps NETWORK_PROVIDER is enabled");
		}
		
		// Register Listener
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this, Looper.getMainLooper());
		
	}
	
	/**
	 * on Location Changed by GPS
	 */
	public void onLocationChanged(Location location) {
		Log.v(TAG, "onLocationChanged");
		
		// debug output
		Log.v(TAG, "Latitude:" 	+ String.valueOf(location.getLatitude()));
		Log.v(TAG, "Longitude:" + String.valueOf(location.getLongitude()));
		Log.v(TAG, "Accuracy:" 	+ String.valueOf(location.getAccuracy()));
		Log.v(TAG, "Altitude:" 	+ String.valueOf(location.getAltitude()));
		Log.v(TAG, "Time:" 		+ String.valueOf(location.getTime()));
		Log.v(TAG, "Speed:" 	+ String.valueOf(location.getSpeed()));
		Log.v(TAG, "Bearing:" 	+ String.valueOf(location.getBearing()));

		// Removing updates before reporting means each GpsStart gives one fix. The string sent
		// next joins latitude, longitude and altitude with underscores: 35.68, 139.76 and 40.0
		// become "35.68_139.76_40.0".
		locationManager.removeUpdates(this);
		
		// format is Latitude_Longitude_Altitude
		String gps_data = String.valueOf(location.getLatitude()) + "_" + String.valueOf(location.getLongitude()) + "_" + String.valueOf(location.getAltitude());
		
		// C++ interface onSuccess
		onSuccess(gps_data);
	}

	public void onProviderEnabled(String provider) {
		Log.v(TAG, "onProviderEnabled");

	}

	public void onProviderDisabled(String provider) {
		Log.v(TAG, "onProviderDisabled");

	}
	
	/**
	 * status is changed
	 */
	public void onStatusChanged(String provider, int status, Bundle extras) {
		Log.v(TAG, "onStatusChanged");
	}
	
	/**
	 * initialize. call me
	 * @param activity
	 */
	public void initGps(Activity activity) {
		Log.v(TAG, "initGps");
		// caller activity
		callerActivity = activity;
		
		// make ui thread handler
		uiThreadHandler = new Handler();
	}

	/**
	 * JNI interface. You must implement this native function.
	 * @param gps_data
	 */
	public static native void onSuccess(String gps_data);
	public static native void onCancel();
	
}
