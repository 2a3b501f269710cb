// Stand-in for the game's C++ side, which implements ImageUploader's native callbacks.
// A Robolectric shadow that keeps what each callback receives.
package gamecore;

import java.util.ArrayList;
import java.util.List;

import jp.minevia.gameguild.util.imageUploader.ImageUploader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImageUploader.class)
public class ShadowImageUploader {
	public static final List<String> successes = new ArrayList<String>();
	public static final List<String> failures = new ArrayList<String>();

	@Implementation
	protected static void onSuccessImageUpload(String response) {
		successes.add(response);
	}

	@Implementation
	protected static void onFailedImageUpload(String response) {
		failures.add(response);
	}

	/** Called by each test before it starts the program. */
	public static void reset() {
		successes.clear();
		failures.clear();
	}
}
