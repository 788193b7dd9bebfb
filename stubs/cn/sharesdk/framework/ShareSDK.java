/*
 * Stand-in for ShareSDK (WeChat sign-in and share), which no registry serves here.
 * It gives one platform per name, kept for the life of the process.
 */
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;

public class ShareSDK {

    private static final HashMap<String, Platform> platforms = new HashMap<>();

    /**
     * Empty here, unlike ShareSDK, which sets itself up.
     */
    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = WechatMoments.NAME.equals(name) ? new WechatMoments() : new Wechat();
            platforms.put(name, platform);
        }
        return platform;
    }
}
