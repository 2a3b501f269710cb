/*
 * Checks SharedPreferencesUtil against the preferences of a started MainActivity. A saved value
 * must load back, an unknown key must load as an empty string, and saveOnce must write only while
 * the stored value is empty.
 */
package jp.minevia.gameguild.util;

import static org.junit.Assert.assertEquals;

import jp.minevia.gameguild.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

	private MainActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void savedValueLoadsAndUnknownKeyLoadsEmpty() {
		SharedPreferencesUtil.saveSharedPreference(activity, "token", "abc");

		assertEquals("abc", SharedPreferencesUtil.loadSharedPreference(activity, "token"));
		assertEquals("", SharedPreferencesUtil.loadSharedPreference(activity, "missing"));
	}

	@Test
	public void saveOnceWritesOnlyWhileStoredValueIsEmpty() {
		SharedPreferencesUtil.saveOnce(activity, "first", "one");
		SharedPreferencesUtil.saveOnce(activity, "first", "two");
		assertEquals("one", SharedPreferencesUtil.loadSharedPreference(activity, "first"));

		// Storing an empty string first shows that saveOnce treats an empty value like a missing
		// key, so the later write of set goes through.
		SharedPreferencesUtil.saveSharedPreference(activity, "blank", "");
		SharedPreferencesUtil.saveOnce(activity, "blank", "set");
		assertEquals("set", SharedPreferencesUtil.loadSharedPreference(activity, "blank"));
	}
}
