/*
 * Bridges APK update checks between the Cocos game and Android. checkVersion parses the version
 * server's JSON into an APKVersionAllVo and hands it to VersionUpdate on the UI thread.
 * gotoCocosCreator sends a flag back to the game script on the GL thread. Both reach the activity
 * through AppActivity.curActivity.
 */
package com.selvivio.helper;

import android.app.Activity;

import com.selvivio.helper.update.APKVersionAllVo;
import com.selvivio.helper.update.VersionUpdate;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APK更新入口
 */
public class VersionManager {

    public static Activity getActivity() {
        return AppActivity.curActivity;
    }

    //通知游戏是否正在更新APK
    public static void gotoCocosCreator(final String flag) {
        ((AppActivity) getActivity()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The flag is pasted between single quotes as field a of the 'gotoCocosCreator'
                // event, and this runs on the GL thread where the Cocos2d-x script engine is
                // driven.
                Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('gotoCocosCreator',{a:'" + flag + "'});");
            }
        });
    }

    //检查版本: versionInfo为版本服务器返回的json
    public static void checkVersion(final String appname, String versionInfo, final String forceUpdate) {
        final APKVersionAllVo version = new APKVersionAllVo();
        try {
            // optString and optInt return an empty string or zero for absent keys, so only
            // malformed JSON reaches the catch, and a reply without updateStatus counts as 0.
            JSONObject json = new JSONObject(versionInfo);
            version.setApkVersion(json.optString("apkVersion"));
            version.setDownUrl(json.optString("downUrl"));
            version.setShowMsg(json.optString("showMsg"));
            version.setUpdateStatus(json.optInt("updateStatus"));
            version.setChildVersion(json.optInt("childVersion"));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VersionUpdate update = new VersionUpdate(getActivity());
                // Status 0 only shows a tip; any other value, such as 1, calls updateVersion with
                // the app name, download URL, parsed fields and forceUpdate unchanged.
                if (version.getUpdateStatus() == 0) {
                    update.showUpdateTip();
                } else {
                    update.updateVersion(appname, version.getDownUrl(), version, forceUpdate);
                }
            }
        });
    }
}
