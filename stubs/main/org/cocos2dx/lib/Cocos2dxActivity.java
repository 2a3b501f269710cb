// Stand-in for the cocos2d-x engine's activity, which is not served by any registry.
// A plain Activity, so that Unzip and MainActivity can run without the engine.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
}
