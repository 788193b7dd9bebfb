/*
 * Stand-in for the Cocos2d-x engine's Java-to-JavaScript bridge. It stands for the game's script
 * engine: each script that the Java side evaluates is written to the Android log under the tag
 * "Cocos2dxJavascriptJavaBridge", where the events that the game would receive can be read.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    public static int evalString(String script) {
        Log.i(TAG, script);
        return 0;
    }
}
