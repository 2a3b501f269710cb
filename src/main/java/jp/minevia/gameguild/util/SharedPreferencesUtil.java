/*
 * Stores and reads strings in the calling activity's private preferences. A missing key reads back
 * as an empty string.
 */
package jp.minevia.gameguild.util;

import android.app.Activity;
import android.content.SharedPreferences;

public class SharedPreferencesUtil {
	
	/**
	 * Save Shared Preference.
	 */
	public static void saveOnce(Activity activity, String key, String value) {
		
		// Writes only when the key is absent or holds "". A non-empty stored value is therefore
		// never replaced through saveOnce.
		if (loadSharedPreference(activity, key).equals("")) {
			saveSharedPreference(activity, key, value);
		}
	}
	
	/**
	 * Save Shared Preference.
	 */
	public static void saveSharedPreference(Activity activity, String key, String value) {
		
		SharedPreferences sp = activity.getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		edit.commit();
	}
	
	/**
	 * Load Shared Preference.
	 */
	public static String loadSharedPreference(Activity activity, String key) {
		
		SharedPreferences sp = activity.getPreferences(Activity.MODE_PRIVATE);
		return sp.getString(key, "");
	}
	
}
