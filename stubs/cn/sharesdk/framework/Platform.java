/*
 * Stand-in for ShareSDK's platform (WeChat sign-in and share). authorize() answers onComplete when
 * its PlatformDb holds an account, else onCancel; share() answers onComplete.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void authorize() {
        if (db.getUserId().length() > 0 && db.getToken().length() > 0) {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
        } else {
            listener.onCancel(this, ACTION_AUTHORIZING);
        }
    }

    /**
     * This stub never reads params and answers at once, while ShareSDK's share passes them on to
     * the platform.
     */
    public void share(ShareParams params) {
        listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
    }

    public static class ShareParams {
        public String title;
        public String text;
        public String extInfo;
        public String url;
        public int shareType;
        public Bitmap imageData;
    }
}
