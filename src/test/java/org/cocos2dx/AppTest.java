package org.cocos2dx;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android does; the test then plays the game's scripts' part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Each test gets a fresh activity, taken from onCreate through to resumed.
     */
    protected AppActivity activity;
    private HttpServer server;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(AppActivity.class, launchIntent()).setup().get();
    }

    @After
    public void stopServer() {
        if (server != null) {
            // A delay of 0 stops the server without waiting for open exchanges, so a test does not
            // hang on them.
            server.stop(0);
        }
    }

    /** Serves the APK at the returned address on this machine; any other path answers 404. */
    protected String serveApk(final byte[] apk) throws Exception {
        // Port 0 lets the system pick a free port. The server is bound to loopback only.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/game.apk");
            // A length of -1 means no body. A length of 0 would switch to chunked encoding
            // instead.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? apk : new byte[0]);
            }
        });
        server.start();
        // Tests replace "game.apk" in this address to get a 404.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
    }

    /** Installs an app that can receive shared content, as WeChat and QQ do. */
    protected void installSharingApp(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        // Code that queries a send intent of any type will now find this package.
        Shadows.shadowOf(activity.getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("*/*"), info);
    }

    /** Waits up to ten seconds for an activity that a background thread starts. */
    protected Intent awaitStartedActivity() throws InterruptedException {
        // 200 tries of 50 ms each make ten seconds. Peeking leaves the intent for the return.
        for (int i = 0; i < 200 && Shadows.shadowOf(activity).peekNextStartedActivity() == null; i++) {
            // Lets work that the background thread posted to the main thread run.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Subclasses override this to start with another intent, as StartTest does.
     */
    protected Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN);
    }

    /** The scripts that the bridge handed to the game, in order. */
    protected static List<String> scripts() {
        // Idles first so that scripts posted to the main thread have been logged.
        ShadowLooper.idleMainLooper();
        List<String> scripts = new ArrayList<>();
        // The bridge logs every script under its TAG, so the log holds what the game was given.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    protected static void assertEvent(String name, String value) {
        // Events carry their value under key a, inside single quotes.
        assertScript("cc.eventManager.dispatchCustomEvent('" + name + "',{a:'" + value + "'});");
    }

    protected static void assertScript(String script) {
        assertTrue(script + " not in " + scripts(), scripts().contains(script));
    }

    /** Waits up to ten seconds for an event that a background thread sends. */
    protected static void awaitEvent(String name, String value) throws InterruptedException {
        String event = "cc.eventManager.dispatchCustomEvent('" + name + "',{a:'" + value + "'});";
        // scripts() idles the looper on every pass, so events posted from the thread get to run.
        for (int i = 0; i < 200 && !scripts().contains(event); i++) {
            Thread.sleep(50);
        }
        assertEvent(name, value);
    }
}
