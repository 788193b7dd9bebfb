/*
 * Records microphone audio into a temporary file, uploads it to cloud storage, and plays sound
 * from a URL, reporting each outcome to the game's JavaScript layer as a custom event dispatched
 * on the GL thread. Everything runs through static state: curActivity must be set through
 * setCurActivity on the singleton first, and a single shared MediaPlayer and MediaRecorder are
 * reused between calls. A recording goes through playRecorderBegin, then playRecorderEnd or
 * playRecorderCancel, then uploadRecorder, which finds the file through the name kept in
 * mRecAudioFile.
 */
package org.cocos2dx;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.IOException;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class SoundInfo {

    /**
     * Read by every static method; while it is null, playNetSound, playRecorderBegin and
     * playRecorderCancel return without doing anything, and the callbacks cast it to AppActivity
     * to reach the GL thread.
     */
    public static  Activity curActivity;
    public static SoundInfo instance;
    private long timetemp = 0;
    /**
     * Only one network sound exists at a time: a new playNetSound releases the previous player,
     * and completion or error releases this one and sets it back to null.
     */
    private static MediaPlayer player; // 播放器

    /**
     * Created fresh for each recording in playRecorderBegin; playRecorderEnd and
     * playRecorderCancel stop it, release it and set it to null.
     */
    private static MediaRecorder mMediaRecorder;
    //录音相关字段
    private static File mRecAudioFile;

    /**
     * Appended to the external storage root; recording and upload both build their directory from
     * it, so the two paths always match.
     */
    private static String SOUND_TEMP = "/dywk";    // 录音存放的目录

    public SoundInfo(){

    }

    /**
     * The first call creates the instance and later calls return the same one; there is no
     * locking.
     */
    public static Object getInstance(){
        if(instance ==null){
            instance= new SoundInfo();
        }
        return instance;
    }

    public void setCurActivity(Activity app){
        curActivity = app;
    }

    /**
     * 播放网络资源的声音
     *
     * @param url
     */
    public static void playNetSound(final String url) throws Exception {
        if (url == null || url.equals("") || curActivity == null) return;
        // The player is created and configured on the UI thread, so the media callbacks touch the
        // shared player from there too.
        curActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                //上一段还在播放时先释放
                if (player != null) {
                    player.release();
                }
                player = new MediaPlayer();
                try {
                    player.setDataSource(url);
                    // prepareAsync returns before the source is ready, so playback starts from the
                    // prepared listener instead of right here.
                    player.prepareAsync();

                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            player.start();

                        }
                    });

                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            ((AppActivity) curActivity).runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Tells the script side that playback finished; the error path
                                    // sends the same event and payload.
                                    Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('playNetSoundOver',{a:'1'});");
                                }
                            });

                            if (player != null) {
                                player.release();
                            }
                            player = null;
                        }
                    });
                    // 播放出错监听事件
                    player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            ((AppActivity) curActivity).runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('playNetSoundOver',{a:'1'});");
                                }
                            });

                            if (player != null) {
                                player.release();
                            }
                            player = null;
                            // Returning true marks the error as handled, so MediaPlayer does not
                            // also call the completion listener.
                            return true;
                        }
                    });
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * 录音开始
     */
    public static void playRecorderBegin() {
        //创建录音文件,返回的是临时文件的File对象
        if (curActivity == null) return;
        curActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {    //创建MediaRecorder对象
                    mMediaRecorder = null;
                    mMediaRecorder = new MediaRecorder();
                    // MediaRecorder needs this order (source, format, encoder, output file,
                    // prepare, start); calling these steps out of order throws
                    // IllegalStateException.
                    mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
                    mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    // 创建录音文件
                    File file = new File(Environment.getExternalStorageDirectory() + SOUND_TEMP);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // createTempFile puts a unique part between prefix and suffix, giving a name
                    // such as temp_12345.mp3; the suffix only sets the name, since the content
                    // comes from the AAC encoder in the default container.
                    mRecAudioFile = File.createTempFile("temp_", ".mp3", file);
                    mMediaRecorder.setOutputFile(mRecAudioFile.getAbsolutePath());
                    mMediaRecorder.prepare();
                    //开始录音
                    mMediaRecorder.start();
                } catch (Exception e) {
                    try {
                        // Any failure while setting up tears the half-built recorder down through
                        // cancel, which posts its own work to the UI thread.
                        playRecorderCancel();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 录音结束
     */
    public static void playRecorderEnd() {
        // Runs on the caller's thread without posting; mRecAudioFile is kept so a later upload can
        // still find the recording.
        if (mRecAudioFile != null && mMediaRecorder != null) {
            try {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                // stop throws a RuntimeException when no valid audio was captured, for example
                // right after start; it is swallowed so that release still runs.
                mMediaRecorder.stop();
            } catch (IllegalStateException e) {
            } catch (RuntimeException e) {
            } catch (Exception e) {
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public native static void playSoundUrl(String url);

    /**
     * 上传录音
     *
     */
    public static void uploadRecorder(String url, String name, String token) {
        playUploadSound(url, name, token);
    }

    /**
     * 录音取消
     */
    public static void playRecorderCancel() throws Exception {
        if (curActivity == null) return;
        curActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMediaRecorder != null) {
                    try {
                        mMediaRecorder.setOnErrorListener(null);
                        mMediaRecorder.setOnInfoListener(null);
                        mMediaRecorder.setPreviewDisplay(null);
                        mMediaRecorder.stop();
                    } catch (Exception e) {
                    }
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
            }
        });

    }


    /**
     * 上传声音
     */
    public static void playUploadSound(final String url, final String name, String token) {
        //构造一个带指定Zone对象的配置类
        Configuration config = new Configuration.Builder()
                .zone(Zone.zone1)
                .build();
        UploadManager uploadManager = new UploadManager(config);

        // Rebuilds the path from the storage directory and the name of the last recording, so
        // playRecorderBegin must have created mRecAudioFile first.
        final File file = new File(Environment.getExternalStorageDirectory() + SOUND_TEMP +
                File.separator + mRecAudioFile.getName());

        // name becomes the key of the stored object and token authorizes the upload; the
        // completion handler runs once the request ends.
        uploadManager.put(file, name, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        if (info.isOK()) {
                            ((AppActivity) curActivity).runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the script gets url, the separator and name
                                    // joined, for example base and k.mp3 give base/k.mp3, and the
                                    // local file is deleted only on this path.
                                    Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('playSoundUrl',{a:'" + url + File.separator + name + "'});");
                                }
                            });
                            file.delete();

                        } else {
                            ((AppActivity) curActivity).runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On failure the same event carries the response description
                                    // instead of a URL, so the script has to tell the two cases
                                    // apart by their content.
                                    Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('playSoundUrl',{a:'" + info.toString() + "'});");
                                }
                            });
                        }
                    }
                }, null);
    }
}
