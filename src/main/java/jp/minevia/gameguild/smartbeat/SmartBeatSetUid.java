/*
 * Logs the given user id and sets it as the SmartBeat user id.
 */
package jp.minevia.gameguild.smartbeat;

import android.util.Log;

import com.smrtbeat.SmartBeat;

public class SmartBeatSetUid {
	private static final String TAG = "SmartBeatSetUid";
	
	/**
	 * USER_IDをセット
	 */
    public static void setUid(String uid) {
        Log.v(TAG, "setUid. uid=" + uid);
        SmartBeat.setUserId(uid);
    }

}
