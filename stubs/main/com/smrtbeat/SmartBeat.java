// Stand-in for the crash-reporting SDK, which is not served by any registry.
// It only keeps the user id that it was given.
package com.smrtbeat;

public class SmartBeat {
	/** The id given to the last setUserId call. */
	public static String userId;

	public static void setUserId(String uid) {
		userId = uid;
	}
}
