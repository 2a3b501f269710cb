/*
 * Starts MainActivity under Robolectric and checks in one test that the start wires up each piece.
 * The Unzip base class must hold the activity in its static field me. A gallery upload request
 * must launch a GET_CONTENT picker from that activity. GpsStart must register the Gps singleton as
 * a network-provider listener on the activity's LocationManager.
 */
package jp.minevia.gameguild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;

import java.lang.reflect.Field;

import jp.minevia.gameguild.gps.Gps;
import jp.minevia.gameguild.util.Unzip;
import jp.minevia.gameguild.util.imageUploader.ImageUploader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startJoinsUnzipUploaderAndGpsToTheActivity() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("jp.minevia.gameguild", activity.getPackageName());

		// setAccessible lets reflection read the field whatever its access, and get(null) succeeds
		// only for a static field.
		Field me = Unzip.class.getDeclaredField("me");
		me.setAccessible(true);
		assertSame(activity, me.get(null));

		ImageUploader.startImageUploadByLibrary("http://127.0.0.1/", "icon", 10, 10);
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());

		Gps.GpsStart();
		LocationManager locationManager = activity.getSystemService(LocationManager.class);
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).contains(Gps.getInstance()));
	}
}
