/*
 * Static bridge methods that the game's script side calls into Android: they read device and app
 * details, launch intents for installs, URLs, settings, WeChat and QQ, and push results back to
 * the script engine by evaluating JavaScript that dispatches custom events. Every static method
 * works through the static curActivity, which is set by calling setCurActivity on the single
 * instance from getInstance, and casts it to AppActivity wherever code must run on the GL thread.
 * WeChat login runs on the UI thread: wechatLogin registers the instance as the ShareSDK listener,
 * onComplete packs the result into a Message for the handler, and handleMessage forwards the
 * platform's stored user data to script as a 'wechatLoginResult' event.
 */
package org.cocos2dx;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.BrowserActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * java桥接类
 *
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class AndroidHelper implements Handler.Callback, PlatformActionListener {

    /**
     * The single instance serves as both the ShareSDK action listener and the Handler callback, so
     * login results route back into this class.
     */
    private static AndroidHelper instance;
    /**
     * Shared by every static method and null until setCurActivity runs; only getInviteInformation
     * and getHouseInformation check it for null.
     */
    private static Activity curActivity;
    /**
     * Created again by each wechatLogin call on the UI thread; onComplete posts its message here.
     */
    private static Handler handler;
    private static String openidString;
    private static String nickname;
    private static String photo;
    private static String pkname;
    private static String access_token;

    public static Object getInstance() {
        // Creates the instance on the first call and returns that same object on later calls.
        if (instance == null) {
            instance = new AndroidHelper();
        }

        return instance;
    }

    public void setCurActivity(Activity activity) {
        curActivity = activity;
    }

    //获取游戏名称
    public static String getGameName(){
        return "wk";
    }
    //获取开发平台
    public static String getPhonePlatFrom(){return "xiaomi";}
    //获取手机类型的值
    public static String getPhoneType(){return "13";}
    //获取游戏渠道
    public static String getChannelId(){return "13";}


    //更新
    public static void installApk(String path) {
        // FLAG_ACTIVITY_NEW_TASK lets the installer start in its own task.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getUriForFile requires this authority to match a provider declared in the manifest
            // and the path to lie under its configured roots; otherwise it throws
            // IllegalArgumentException.
            intent.setDataAndType(FileProvider.getUriForFile(curActivity, "com.selvivio.wakeng.mi.fileProvider", new File(path)), "application/vnd.android.package-archive");
        } else {
            // Below API 24, the package installer accepts a plain file URI.
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        }
        curActivity.startActivity(intent);
    }

    //打开url
    public static void openUrl(String url) {
        Uri uri = Uri.parse(url);
        // Whatever app handles ACTION_VIEW for the parsed URI opens it; startActivity throws
        // ActivityNotFoundException if no app does.
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        curActivity.startActivity(it);
    }

    //打开内置浏览器
    public static void openInUrl(String url, String type, String name, String whetherDownload, String playerId, String adId) {
        Intent intent = new Intent(curActivity, BrowserActivity.class);
        // All six arguments travel as string extras, and the URL is stored under the key "result",
        // so BrowserActivity must read it by that name.
        intent.putExtra("result", url);
        intent.putExtra("type", type);
        intent.putExtra("name", name);
        intent.putExtra("whetherDownload", whetherDownload);
        intent.putExtra("playerId", playerId);
        intent.putExtra("adId", adId);
        curActivity.startActivity(intent);
    }

    public static void setScreenChange(String screen) {
        // "1" requests landscape and "2" portrait; any other value leaves the orientation
        // unchanged, and a null argument throws NullPointerException.
        if (screen.equals("1")) {
            curActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (screen.equals("2")) {
            curActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    //型号
    public static String getPhoneModel() {
        return Build.MODEL;
    }
    //设备码
    public static String deviceID() {
        // Starts as an empty string, which is also what callers get when the lookup throws,
        // because the catch block swallows every exception.
        String deviceId = "";
        try {
            // Phones report the telephony device ID, while large screens use the Wi-Fi MAC address
            // with its colons stripped, e.g. aa:bb:cc:dd:ee:ff becomes aabbccddeeff.
            if (!isTablet(curActivity)) {
                TelephonyManager tm = (TelephonyManager) curActivity.getSystemService(Context.TELEPHONY_SERVICE);
                // A null device ID becomes an empty string.
                deviceId = tm.getDeviceId() == null ? "" : tm.getDeviceId();
            } else {
                WifiManager wifi = (WifiManager) curActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                deviceId = info.getMacAddress() == null ? "" :
                        info.getMacAddress().replace(":", "");
            }
        } catch (Exception e) {

        }
        return deviceId;
    }

    //打开微信
    public static void openWechat() {
        Intent i = curActivity.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
        if (i != null) {
            curActivity.startActivity(i);
        }
    }

    //获取版本号
    public static String getLocationVersion() {
        PackageManager manager = curActivity.getPackageManager();
        String versionName = null;
        try {
            // Returns the manifest versionName, or null when the package lookup fails.
            PackageInfo info = manager.getPackageInfo(curActivity.getPackageName(), 0);

            versionName = info.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    //获取子版本
    public static String getChildVersion() {
        SharedPreferences versionMessage = curActivity.getSharedPreferences("hotVersion", Context.MODE_PRIVATE);
        // The value is 0 when the key is absent, and it is returned as a decimal string, e.g. 12
        // becomes "12".
        int childversion = versionMessage.getInt("childVersion", 0);
        String version = String.valueOf(childversion);
        return version;
    }

    //获取deviceId
    public static String deviceLogin(String str) {
        // The ID is delivered asynchronously: the UI-thread task stores it under "str" in the
        // "getdevlogin" preferences and passes it to devResult, which sends it as a
        // 'deviceLoginResult' event, so the returned literal carries no device data.
        curActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isTablet(curActivity)) {
                    TelephonyManager tm = (TelephonyManager) curActivity.getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceId = "";
                    try {
                        deviceId = tm.getDeviceId();
                    } catch (SecurityException e) {
                        //Android 10起无特权读不到设备码
                    }
                    SharedPreferences sharedPreferences = curActivity.getSharedPreferences("getdevlogin", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("str", deviceId);
                    // commit writes synchronously before devResult is called, so the stored value
                    // is already in place when script reacts to the event.
                    editor.commit();
                    devResult(deviceId);
                } else {
                    WifiManager wifi = (WifiManager) curActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo info = wifi.getConnectionInfo();
                    SharedPreferences sharedPreferences = curActivity.getSharedPreferences("getdevlogin", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("str", info.getMacAddress().replace(":", ""));
                    editor.commit();
                    devResult(info.getMacAddress().replace(":", ""));
                }
            }
        });
        return "str";
    }

    //devLogin回调
    public static void devResult(final String str) {  //回调函数
        ((AppActivity) curActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("console.log('Hello World')"); //测试代码
                // The string is evaluated on the GL thread, where the script engine runs, and the
                // ID arrives as the deviceinfo field of the event.
                Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('deviceLoginResult',{deviceinfo:'" + str + "'});");
            }
        });
    }

    public static boolean isTablet(Context context) {
        // Masks screenLayout down to its size bits and compares the result with
        // SCREENLAYOUT_SIZE_LARGE, so large and xlarge screens count as tablets and small or
        // normal ones do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void getSize() {

        DisplayMetrics dm = curActivity.getResources().getDisplayMetrics();

        int width = dm.widthPixels;

        int height = dm.heightPixels;

    }

    public static void getBattery(int i) {
        // The final copy lets the inner Runnable capture the value, which script receives in a
        // 'getElectric' event, e.g. 85 becomes {a:'85'}.
        final int getBattrey = i;
        ((AppActivity) curActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('getElectric',{a:'" + getBattrey + "'});");
            }
        });
    }

    //wechat登录
    public static void wechatLogin() {
        curActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // initSDK and the new Handler both run on the UI thread, so the handler is bound
                // to the main looper and handleMessage runs there.
                ShareSDK.initSDK(curActivity);
                handler = new Handler(instance);
                // When the WeChat client is absent, no authorization starts and only a toast
                // appears, so script receives no login event.
                if (InstallWeiXin(curActivity)) {
                    Platform wechat = ShareSDK.getPlatform(curActivity, Wechat.NAME);
                    wechat.setPlatformActionListener(instance);
                    wechat.authorize();

                } else {
                    curActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(curActivity, "手机没有安装微信客户端", Toast.LENGTH_SHORT).show();
                        }

                    });
                }
            }
        });
    }

    //微信回调
    @Override
    public void onComplete(final Platform platform, int action, final HashMap<String, Object> res) {
        // ShareSDK calls this when authorization finishes; arg1 is set to 1 and arg2 carries the
        // action code, but handleMessage reads only msg.obj.
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        Bundle b = new Bundle();
        msg.obj = platform;
        // The photo URL source depends on the platform name: QQ reads "figureurl_qq_2" from res,
        // Wechat reads the stored user icon, and any other platform reads "avatar_hd" from res.
        if (platform.getName().equals("QQ")) {
            b.putString("photo", res.get("figureurl_qq_2").toString());
        } else if (platform.getName().equals("Wechat")) {
            b.putString("photo", platform.getDb().getUserIcon());
        } else {
            b.putString("photo", res.get("avatar_hd").toString());
        }
        msg.setData(b);
        // Posting the message hands processing to the handler's looper.
        handler.sendMessage(msg);
    }

    /**
     * Errors and cancellations are not forwarded, so script gets no event in either case.
     */
    @Override
    public void onError(Platform platform, int action, Throwable throwable) {

    }
    @Override
    public void onCancel(Platform platform, int action) {

    }

    @Override
    public boolean handleMessage(Message msg) {
        final Platform platform = (Platform) msg.obj;
        ((AppActivity) curActivity).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("console.log('Hello World')"); //测试代码
                String js = platform.getDb().get("nickname") + "**" + platform.getDb().getUserId() + "**" + platform.getDb().getToken() + "**" + platform.getDb().getUserIcon();
                //转义后再拼入脚本字符串
                js = js.replace("\\", "\\\\").replace("'", "\\'");
                Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('wechatLoginResult',{a:'" + js + "'});");
            }
        });
        // Returning false lets Handler go on to its own handleMessage, which does nothing for a
        // plain Handler.
        return false;
    }

    //判断微信客户端是否存在
    public static boolean InstallWeiXin(Activity c) {
        boolean IsInstallWeiXin = false;
        // Detects WeChat by asking which activities accept ACTION_SEND for any MIME type and
        // looking for the WeChat package among them; a client with no such activity counts as not
        // installed.
        Intent it = new Intent(Intent.ACTION_SEND);

        it.setType("*/*");

        PackageManager pManager = c.getPackageManager();

        List<ResolveInfo> appList = pManager.queryIntentActivities(it, 0);

        if (!appList.isEmpty()) {
            for (ResolveInfo info : appList) {
                ActivityInfo activityInfo = info.activityInfo;
                if (activityInfo.packageName.equals("com.tencent.mm")) {
                    IsInstallWeiXin = true;
                    break;
                }
            }
        }
        return IsInstallWeiXin;
    }

    //qq客服
    public static void qqHelp(String str) {
        if (InstallQQ(curActivity)) {
            // str is appended without encoding as the uin parameter of the mqqwpa chat URI.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + str;
            curActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else {
            curActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(curActivity, "请安装QQ或TIM客户端", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    //判断QQ或者TIM是否存在
    public static boolean InstallQQ(Activity c) {
        boolean IsInstallQQ = false;
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("*/*");
        PackageManager pManager = c.getPackageManager();
        List<ResolveInfo> appList = pManager.queryIntentActivities(it, 0);
        if (!appList.isEmpty()) {
            for (ResolveInfo info : appList) {
                ActivityInfo activityInfo = info.activityInfo;
                // Finding either the QQ package or the TIM package counts as installed.
                if (activityInfo.packageName.equals("com.tencent.mobileqq") || activityInfo.packageName.equals("com.tencent.tim")) {
                    IsInstallQQ = true;
                    break;
                }
            }
        }
        return IsInstallQQ;
    }

    //退出登录
    public static void loginOut() {
        curActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Re-initializes the SDK and then sends 'logOutOk' with a:'1' to script on the GL
                // thread.
                ShareSDK.initSDK(curActivity);
                ((AppActivity) curActivity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('logOutOk',{a:'1'});");
                    }
                });

            }
        });
    }

    //去设置申请权限
    public static void openSetting() {
        Intent localIntent = new Intent();
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package: URI opens this app's page in the system settings, where the user can grant
        // permissions.
        localIntent.setData(Uri.fromParts("package", curActivity.getPackageName(), null));
        curActivity.startActivity(localIntent);

    }

    //邀请信息
    public static String getInviteInformation() {
        if (curActivity == null) {
            return "";
        }
        String inviteInformation = "";
        SharedPreferences sharepf = curActivity.getSharedPreferences("invite", Context.MODE_PRIVATE);
        // Both information getters return data only while the "jud" flag in the "invite"
        // preferences is true, and an empty string otherwise; the invite text is stored under
        // "invite" and the room data under "house".
        if (sharepf.getBoolean("jud", false)) {
            inviteInformation = sharepf.getString("invite", "");
        }
        return inviteInformation;

    }

    //房间信息
    public static String getHouseInformation() {
        if (curActivity == null) {
            return "";
        }
        String houseInformation = "";
        SharedPreferences sharepf = curActivity.getSharedPreferences("invite", Context.MODE_PRIVATE);
        if (sharepf.getBoolean("jud", false)) {
            houseInformation = sharepf.getString("house", "");
        }
        return houseInformation;

    }

    //复制到粘帖板
    public static void qpCopy(final String content) {
        curActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The clipboard is written from the UI thread with the content trimmed; null
                // content throws inside the runnable.
                ClipboardManager cmb = (ClipboardManager) curActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content.trim());
            }
        });
    }

}
