/*
 * Exercises the static AndroidHelper calls and NetUtil on top of the activity that AppTest starts.
 * Each test first sets device state through Robolectric shadows, such as the phone id, Wi-Fi MAC,
 * installed packages, preferences or active network. It then calls the helper and checks the
 * return value, the started intent, the toast or the script handed to the game through the bridge.
 * Scripts are compared as exact strings, so any change to their wording breaks these tests.
 */
package org.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.selvivio.helper.update.UpdateConst;

import org.cocos2dx.javascript.BrowserActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class AndroidHelperTest extends AppTest {

    /**
     * Grants READ_PHONE_STATE and puts the id on the telephony shadow, so deviceID can read it.
     */
    private void givePhoneId(String id) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
    }

    @Test
    public void gameAndDeviceIdentity() {
        givePhoneId("860000000000017");
        assertEquals("wk", AndroidHelper.getGameName());
        assertEquals("xiaomi", AndroidHelper.getPhonePlatFrom());
        assertEquals("13", AndroidHelper.getPhoneType());
        assertEquals("13", AndroidHelper.getChannelId());
        assertEquals(Build.MODEL, AndroidHelper.getPhoneModel());
        assertEquals("860000000000017", AndroidHelper.deviceID());
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletIsKnownByItsWifiMac() {
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        shadowOf(info).setMacAddress("02:1a:11:fe:33:5c");
        shadowOf(wifi).setConnectionInfo(info);
        assertEquals("021a11fe335c", AndroidHelper.deviceID());
    }

    @Test
    public void deviceLoginSavesTheIdAndAnswers() {
        givePhoneId("860000000000017");
        // The id is stored under "str" in getdevlogin and answered in a deviceinfo field rather
        // than the usual a field, hence assertScript.
        AndroidHelper.deviceLogin("");
        SharedPreferences prefs = activity.getSharedPreferences("getdevlogin", Context.MODE_PRIVATE);
        assertEquals("860000000000017", prefs.getString("str", null));
        assertScript("cc.eventManager.dispatchCustomEvent('deviceLoginResult',{deviceinfo:'860000000000017'});");

        // Without the read permission on the telephony shadow, the id is empty and the answer
        // carries ''.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        AndroidHelper.deviceLogin("");
        assertScript("cc.eventManager.dispatchCustomEvent('deviceLoginResult',{deviceinfo:''});");
    }

    @Test
    public void versionNumbers() {
        activity.getSharedPreferences("hotVersion", Context.MODE_PRIVATE).edit().putInt("childVersion", 7).commit();
        // The child version is read from the hotVersion preference written above and returned as
        // text.
        assertEquals("1.0", AndroidHelper.getLocationVersion());
        assertEquals("7", AndroidHelper.getChildVersion());
    }

    @Test
    public void opensOtherAppsAndPages() {
        AndroidHelper.installApk(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/game.apk");
        Intent install = shadowOf(activity).getNextStartedActivity();
        // The install intent carries the package-archive MIME type and a file provider content
        // URI, not a file URI.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.parse("content://com.selvivio.wakeng.mi.fileProvider/apk/game.apk"), install.getData());
        // Without the read-grant flag the installer could not open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        AndroidHelper.openUrl("https://wk.example/notice");
        assertEquals(Uri.parse("https://wk.example/notice"), shadowOf(activity).getNextStartedActivity().getData());

        // Registers a launcher entry for the WeChat package so a launch intent for it resolves.
        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(wechat, launcher);
        AndroidHelper.openWechat();
        assertEquals("com.tencent.mm", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());

        AndroidHelper.openSetting();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.selvivio.wakeng.mi", settings.getData().toString());

        AndroidHelper.qqHelp("800012345");
        // With neither QQ nor TIM installed no intent starts and a toast appears; installing TIM
        // alone is enough for the chat URI with the given uin.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("请安装QQ或TIM客户端", ShadowToast.getTextOfLatestToast());
        installSharingApp("com.tencent.tim");
        AndroidHelper.qqHelp("800012345");
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=800012345",
                shadowOf(activity).getNextStartedActivity().getData().toString());
    }

    @Test
    public void inAppBrowserShowsThePageAndDownloadsThroughUploadApk() throws Exception {
        // The served address is pointed at missing.apk so the local server answers 404.
        String apk = serveApk(new byte[0]).replace("game.apk", "missing.apk");
        AndroidHelper.openInUrl("https://wk.example/act", "1", "活动", "true", "p1", "a1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());

        // The browser is built from the very intent openInUrl started, so its extras drive the
        // title and the loaded URL.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        assertEquals("活动", browser.getTitle().toString());
        WebView page = (WebView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://wk.example/act", shadowOf(page).getLastLoadedUrl());
        // A download started in the page goes through UploadApk, and the 404 makes it report -1
        // from a background thread, hence awaitEvent.
        shadowOf(page).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        awaitEvent("uploadApkProgress", "-1");
    }

    @Test
    public void screenOrientation() {
        AndroidHelper.setScreenChange("1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        AndroidHelper.setScreenChange("2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void batteryBroadcastGivesThePercentage() {
        // The receiver AppActivity registered turns level over scale into a percentage: 84 of 200
        // is 42.
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 84).putExtra("scale", 200));
        assertEvent("getElectric", "42");
    }

    @Test
    public void wechatLoginAnswersTheAccount() {
        AndroidHelper.wechatLogin();
        assertEquals("手机没有安装微信客户端", ShadowToast.getTextOfLatestToast());

        installSharingApp("com.tencent.mm");
        // Filling the ShareSDK store gives the login an account to answer with, joined by ** in
        // nickname, userID, token, icon order.
        PlatformDb db = ShareSDK.getPlatform(activity, Wechat.NAME).getDb();
        db.put("nickname", "阿坑");
        db.put("userID", "oWx01");
        db.put("token", "tk9");
        db.put("icon", "https://wx.example/h.png");
        AndroidHelper.wechatLogin();
        assertEvent("wechatLoginResult", "阿坑**oWx01**tk9**https://wx.example/h.png");
    }

    @Test
    public void logOut() {
        AndroidHelper.loginOut();
        assertEvent("logOutOk", "1");
    }

    @Test
    public void noInviteLinkGivesNoInvite() {
        // AppTest launches with a plain MAIN intent, so no invite was saved and both calls give
        // empty strings.
        assertEquals("", AndroidHelper.getInviteInformation());
        assertEquals("", AndroidHelper.getHouseInformation());
    }

    @Test
    public void copyPutsTheTrimmedText() {
        // Leading and trailing spaces and the newline are trimmed; inner spaces stay.
        AndroidHelper.qpCopy("  房间号 123456 \n");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("房间号 123456", clipboard.getText().toString());
    }

    @Test
    public void networkStatus() {
        assertTrue(NetUtil.checkNetworkInfo(activity));
        // Robolectric's default network counts as connected but not Wi-Fi.
        assertEquals("nowifi", NetUtil.getNetworkStatus(activity));
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", NetUtil.getNetworkStatus(activity));
        // With no active network both calls report failure, the status as the text false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(NetUtil.checkNetworkInfo(activity));
        assertEquals("false", NetUtil.getNetworkStatus(activity));
    }
}
