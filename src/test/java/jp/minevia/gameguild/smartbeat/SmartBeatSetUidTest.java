/*
 * Checks that SmartBeatSetUid.setUid passes its id to SmartBeat, whose userId keeps the last id
 * given, once MainActivity has been started.
 */
package jp.minevia.gameguild.smartbeat;

import static org.junit.Assert.assertEquals;

import com.smrtbeat.SmartBeat;

import jp.minevia.gameguild.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartBeatSetUidTest {

	@Test
	public void uidReachesTheCrashReporter() {
		Robolectric.buildActivity(MainActivity.class).setup();
		SmartBeatSetUid.setUid("player-42");

		assertEquals("player-42", SmartBeat.userId);
	}
}
