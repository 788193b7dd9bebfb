/*
 * Lets the JavaScript side pick a gallery image and upload it to Qiniu cloud storage. getLocalImag
 * splits a "name###token" string into static fields and opens the image picker with request code
 * 3. uploadImg then uploads the file at a given path under that key and token, and dispatches an
 * 'updateImag' event carrying the name on success or 'false' on failure. setCurActivity must be
 * called first, because both methods use the static curActivity.
 */
package org.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class Photo {
    public static Activity curActivity;

    public static Photo instance;
    public static String name;
    public static String token;

    /**
     * Creates the single instance lazily on the first call and returns it as Object.
     */
    public static Object getInstance() {
        if (instance == null) {
            instance = new Photo();
        }

        return instance;
    }

    public void setCurActivity(Activity activity) {
        curActivity = activity;
    }

    public static String getLocalImag(String s) {
        // An empty string returns "false" without opening the picker. Any other input opens the
        // picker and returns "sss".
        if (s.length()==0){
            return "false";
        }else {
            // For example, "avatar.jpg###abc" sets name to avatar.jpg and token to abc. Input
            // without "###" fails when str[1] is read.
            String[] str=s.split("###");
            name=str[0];
            token=str[1];
            Intent intent = new Intent(Intent.ACTION_PICK,null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            curActivity.startActivityForResult(intent, 3);
        }

        return "sss";
    }

    public static void uploadImg(String path) {
        // The upload always targets the fixed zone0 region.
        Zone z = Zone.zone0;
        Configuration config = new Configuration.Builder().zone(z).build();
        final UploadManager uploadManager = new UploadManager(config);
        final File file = new File(path);
        // The name stored by getLocalImag is used as the storage key, together with its token.
        uploadManager.put(file, name, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    ((AppActivity) curActivity).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('updateImag',{a:'" + name + "'});");
                        }
                    });
                    //删除照片文件
                    file.delete();
                } else {
                    ((AppActivity) curActivity).runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('updateImag',{a:" + "'false'});");
                        }
                    });
                }

            }
        }, null);

    }
}
