/*
 * Handles system broadcasts and logs each action it receives. Only the battery-changed broadcast
 * does any work: it turns the level and scale extras into a whole percentage, stores that in a
 * static field and passes it to AndroidHelper.getBattery. Every other action it recognises falls
 * into an empty branch.
 */
package org.cocos2dx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class MyReceiver extends BroadcastReceiver {
    private String tag = "MyService";
    NotificationCompat.Builder mBuilder;
    /**
     * Holds the most recently computed battery percentage, shared by every receiver instance.
     */
    public  static int batteryStr;
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i(tag, intent.getAction());
        int id = -1;
        try {
            id = (int) (Math.random() * 3);
            if ("com.selvivio.service.ACTION_GO_WAKENG_NOTIFICATION".equals(intent.getAction())) {
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                // 启动完成
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                // 解锁屏幕时发起
            } else if (Intent.ACTION_PACKAGE_RESTARTED.equals(intent.getAction())) {
                // 包重新启动时发起
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // 网络变化时发起
            } else if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
                // 插入外部存储卡时发起
            } else if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
                // 充电时发起
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
                // 非充电时发起
            } else if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 电量改变时发起
                int level = intent.getIntExtra("level", 0);
                // The defaults apply when an extra is missing: level becomes 0 and scale becomes
                // 100.
                int scale = intent.getIntExtra("scale", 100);
                int lCurrentVol = level; // 当前容量
                // Integer division truncates the result, so level 45 with scale 50 gives 90, and
                // level 1 with scale 3 gives 33. A scale of 0 throws an ArithmeticException, which
                // the catch below prints.
                batteryStr = lCurrentVol * 100 / scale;
                AndroidHelper.getBattery(batteryStr);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
