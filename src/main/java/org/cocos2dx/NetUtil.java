/*
 * Reads the active network from ConnectivityManager. One method reports whether any network is
 * available, and the other maps the network's type to a status string.
 */
package org.cocos2dx;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {

    /**
     * 检测网络环境
     */
    public static boolean checkNetworkInfo(Context context) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = conMan.getActiveNetworkInfo();
        if(info!=null&&info.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前的网络状态
     */
    public static String getNetworkStatus(Context context) {
        String netType = "";
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = conMan.getActiveNetworkInfo();
        // Both "false" and the empty string come only from a missing or unavailable network. An
        // available network always gets one of the three values below.
        if (info != null && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                netType="nowifi";
            }
            else
            {
                // Covers available networks that are neither Wi-Fi nor mobile, such as ethernet.
                netType="true";
            }
        }
        else
        {
            return "false";
        }
        return netType;
    }
}
