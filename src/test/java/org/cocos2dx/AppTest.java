package org.cocos2dx;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android does; the test then plays the game's scripts' part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected AppActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(AppActivity.class, launchIntent()).setup().get();
    }

    protected Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN);
    }

    /** The scripts that the bridge handed to the game, in order. */
    protected static List<String> scripts() {
        ShadowLooper.idleMainLooper();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    protected static void assertEvent(String name, String value) {
        String event = "cc.eventManager.dispatchCustomEvent('" + name + "',{a:'" + value + "'});";
        assertTrue(event + " not in " + scripts(), scripts().contains(event));
    }

    /** Waits up to ten seconds for an event that a background thread sends. */
    protected static void awaitEvent(String name, String value) throws InterruptedException {
        String event = "cc.eventManager.dispatchCustomEvent('" + name + "',{a:'" + value + "'});";
        for (int i = 0; i < 200 && !scripts().contains(event); i++) {
            Thread.sleep(50);
        }
        assertEvent(name, value);
    }
}
