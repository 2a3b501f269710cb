// Stand-in for the game's C++ side, which implements Gps's native callbacks.
// A Robolectric shadow that keeps what onSuccess receives (nothing in Java calls onCancel).
package gamecore;

import java.util.ArrayList;
import java.util.List;

import jp.minevia.gameguild.gps.Gps;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Gps.class)
public class ShadowGps {
	public static final List<String> successes = new ArrayList<String>();

	@Implementation
	protected static void onSuccess(String gps_data) {
		successes.add(gps_data);
	}

	/** Called by each test before it starts the program. */
	public static void reset() {
		successes.clear();
	}
}
