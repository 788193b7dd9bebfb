/*
 * Hosts the game and hands itself to the helper singletons and the Mi SDK before anything else
 * runs. It then registers the battery receiver and, when launched from a VIEW link, stores the
 * link's invite and house query values in the "invite" preferences. It also brokers runtime
 * permissions: CheckAndRequestPermission queues a callback keyed by request code, and
 * onRequestPermissionsResult hands the answer to the first matching callback. An image pick
 * returning with request code 3 is copied into the image cache and passed to Photo.uploadImg.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.helper.mi.sdk.MiSdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.AndroidHelper;
import org.cocos2dx.Constants;
import org.cocos2dx.Map;
import org.cocos2dx.MyReceiver;
import org.cocos2dx.PermissionCallBack;
import org.cocos2dx.PermissionCaller;
import org.cocos2dx.Photo;
import org.cocos2dx.SoundInfo;
import org.cocos2dx.UploadApk;
import org.cocos2dx.WeChat;
import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    /**
     * Static so helper code can reach the running activity; each onCreate overwrites it, so it
     * holds the latest instance created.
     */
    public static Activity curActivity;
    private MyReceiver batteryReceiver;
    /**
     * Callers still waiting for a permission answer, in request order; an entry is removed once
     * its result is delivered.
     */
    private final List<PermissionCaller> permissionCallers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        curActivity = this;
        ((AndroidHelper) AndroidHelper.getInstance()).setCurActivity(this);
        ((Map) Map.getInstance()).setCurActivity(this);
        ((Photo) Photo.getInstance()).setCurActivity(this);
        ((SoundInfo) SoundInfo.getInstance()).setCurActivity(this);
        ((UploadApk) UploadApk.getInstance()).setCurActivity(this);
        ((WeChat) WeChat.getInstance()).setContext(this);
        ((MiSdk) MiSdk.getInstance()).MiSDKActivity(this);
        MiSdk.MiSDKInit();

        //电量变化只发给运行时注册的接收者
        batteryReceiver = new MyReceiver();
        // Kept in a field because the unregister in onDestroy needs this same receiver instance.
        registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        //邀请链接打开时保存邀请信息
        Uri data = getIntent().getData();
        if (Intent.ACTION_VIEW.equals(getIntent().getAction()) && data != null) {
            SharedPreferences.Editor editor = getSharedPreferences("invite", Context.MODE_PRIVATE).edit();
            editor.putBoolean("jud", true);
            editor.putString("invite", data.getQueryParameter("invite"));
            editor.putString("house", data.getQueryParameter("house"));
            // commit writes synchronously, so the values are persisted before onCreate returns.
            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    /**
     * Returns true at once when the permission is already granted, and then no callback is queued
     * or called. Otherwise it queues the callback, asks the system and returns false; the answer
     * arrives later through onRequestPermissionsResult.
     */
    public boolean CheckAndRequestPermission(String permission, boolean reserved, int requestCode, PermissionCallBack callback) {
        if (checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        permissionCallers.add(new PermissionCaller(requestCode, callback));
        requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first caller with a matching code is answered, and a result with no match is
        // dropped. Returning right after remove keeps the loop from stepping over the changed
        // list.
        for (PermissionCaller caller : permissionCallers) {
            if (caller.reqCode == requestCode) {
                permissionCallers.remove(caller);
                caller.callback.PermissionResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //相册选图后复制到缓存目录再上传头像
        if (requestCode == 3 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The cache file takes the name held in Photo.name, for example head_1001.png after
            // getLocalImag("head_1001.png###up-token").
            File image = new File(Constants.BASE_IMAGE_CACHE, Photo.name);
            try {
                image.getParentFile().mkdirs();
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(image);
                byte[] buffer = new byte[1024];
                int count;
                // read returns -1 at end of stream, which ends the loop; a 2500-byte image is
                // written as 1024, 1024 and 452 bytes.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                out.close();
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
                //复制失败时不上传残缺或旧的图片
                image.delete();
            }
            // Runs whether or not the copy succeeded; after a failure the file is gone, and the
            // game then receives updateImag with false.
            Photo.uploadImg(image.getPath());
        }
    }
}
