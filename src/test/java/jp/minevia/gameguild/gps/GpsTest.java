/*
 * Drives Gps through Robolectric's location shadows and reads what reached onSuccess from
 * ShadowGps.successes. Each setup clears that list before starting MainActivity, so results from
 * earlier tests cannot leak in. One test feeds two network fixes and expects only the first, as
 * latitude_longitude_altitude, with the listener removed afterwards. The other disables the
 * network provider and expects an empty string straight away.
 */
package jp.minevia.gameguild.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.Collections;

import gamecore.ShadowGps;
import jp.minevia.gameguild.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GpsTest {

	private ShadowLocationManager locationManager;

	@Before
	public void start() {
		ShadowGps.reset();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		locationManager = shadowOf(activity.getSystemService(LocationManager.class));
	}

	@Test
	public void firstNetworkFixIsReportedOnceAsLatLonAlt() {
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Gps.GpsStart();

		locationManager.simulateLocation(fix(35.5, 139.25, 12.0));
		locationManager.simulateLocation(fix(1.0, 2.0, 3.0));
		// Idling the main looper delivers the queued fixes; the second one, 1.0, 2.0, 3.0, must
		// not add a second report.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("35.5_139.25_12.0"), ShadowGps.successes);
		assertEquals(Collections.emptyList(), locationManager.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER));
	}

	@Test
	public void networkProviderOffReportsEmptyAtOnce() {
		locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		Gps.GpsStart();

		assertEquals(Arrays.asList(""), ShadowGps.successes);
	}

	private static Location fix(double latitude, double longitude, double altitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAltitude(altitude);
		return location;
	}
}
