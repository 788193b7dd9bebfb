/*
 * Downloads an APK from a URL on background threads, reports its progress to the JavaScript layer
 * as uploadApkProgress events, and opens the system installer when the download is done.
 * uploadApkFrom saves the url and name in static fields and starts a DownloadThread; this sends a
 * GET request and, on status 200, starts a CopyFileThread. That thread streams the body into a
 * temporary file while a Timer posts the percentage every 50 ms, then renames the file to name.apk
 * and installs it. stopUpLoad sets the stop flag, deletes the partial file and cancels the timer.
 * activity must be set through setCurActivity before any other call.
 */
package org.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.selvivio.helper.update.UpdateConst;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class UploadApk {
    private static UploadApk instance;
    private static Activity activity;
    private static DownloadThread downloadThread;
    private static String downloadUrl,appname;
    /**
     * Created by CopyFileThread and cancelled and set to null when the download finishes, fails or
     * is stopped.
     */
    private static Timer timer = null;
    public static Object getInstance(){
        if(instance ==null){
            instance= new UploadApk();
        }
        return instance;
    }

    public void setCurActivity(Activity app){
        activity = app;
    }

    public static void uploadApkFromCreator(String url,String name) {
        uploadApkFrom(url, name);
    }

    /**
     * The url and name are stored before the thread starts, and the thread reads them from these
     * static fields.
     */
    public static void uploadApkFrom(final String url, final String name) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadUrl = url;
                appname = name;
                downloadThread = new DownloadThread();
                downloadThread.start();
            }
        });
    }


    private static void installApk(String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N on, the installer must get a content URI from FileProvider plus a read
        // grant, because passing a file URI to another app throws there; older versions take the
        // file URI directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri = FileProvider.getUriForFile(activity, "com.selvivio.wakeng.mi.fileProvider", new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + name + ".apk"));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            File file = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + name + ".apk");
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    /**
     * 判断是否安装 并且安装
     *
     * @param packageName
     * @param name
     * @return 1为已安装，0为安装包已存在并开始安装，-1为未安装且无安装包
     */
    public static String judgeIfInstallApk(String packageName, String name) {
        String tem;
        List<PackageInfo> pinfo = activity.getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        // Needs an exact package name match; only when the package is missing does the method look
        // for a downloaded name.apk.
        if (pName.contains(packageName)) {
            tem = "1";
        } else {
            File file = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + name + ".apk");
            if (file.exists()) {
                // The installer is started before "0" is returned, so the script learns that
                // installation has begun, not that it finished.
                installApk(name);
                tem = "0";
            } else {
                tem = "-1";
            }
        }
        return tem;
    }


    /**
     * Removes the whole download root, the directory itself included.
     */
    public static void deleAllFiles() {
        File assetsFile = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH);
        delete(assetsFile);
    }

    /**
     * Deletes depth first: children go before their directory, because File.delete fails on a
     * directory that isn't empty.
     */
    public static void delete(File file) {
        if (file.exists()) {
            //判断文件是否存在,若不存在则执行最后的else语句
            if (file.isFile()) {
                //判断是否为文件,若为文件则执行删除,然后跳出条件语句
                file.delete();
            } else if (file.isDirectory()) {
                //判断是否为文件夹,若为文件夹则往下执行
                File delFile[] = file.listFiles();
                //声明目录下所有的文件 files[];
                for (int i = 0; i < delFile.length; i++) {
                    //遍历目录下所有的文件
                    delete(delFile[i]);
                    //把每个文件用这个方法进行迭代
                }
            }
            // Deletes the now empty directory; for a plain file this second delete finds nothing
            // and just returns false.
            file.delete();
            //删除文件夹
        } else {
            System.out.println("所删除的文件不存在！\n");
        }
    }
    public static void stopUpLoad(){
        if(downloadThread!=null) downloadThread.stopThread(true);
        // apkFile holds the temporary tem.apk path, so this removes a partial download.
        if(apkFile!=null && apkFile.exists()) apkFile.delete();
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }

    private  static File apkFile;
    /**
     * Taken from Content-Length; when the length is unknown it is -1, and updateProgress then
     * reports 0%.
     */
    private static long contentLength;
    private  static class DownloadThread extends Thread {
        /**
         * volatile, so a stop requested from another thread is seen by the copy loop.
         */
        private volatile boolean isStop = false;
        private HttpResponse httpResponse = null;

        @Override
        public void run() {
            // Connecting and socket reads each time out after 5000 ms, which ends up in the error
            // toast and the -1 event.
            HttpClient httpClient = new DefaultHttpClient();
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                    5000);

            HttpConnectionParams
                    .setSoTimeout(httpClient.getParams(), 5000);
            HttpGet httpGet = null;
            //下载地址
            httpGet = new HttpGet(downloadUrl);

            try {
                httpResponse = httpClient.execute(httpGet);
            } catch (Exception e) {
                httpResponse = null;
                activity.runOnUiThread(updateMsg);
                return;
            }
            if (httpResponse != null
                    && httpResponse.getStatusLine().getStatusCode() == 200) {
                // The body is read on a separate thread that reaches httpResponse through this
                // outer instance.
                new CopyFileThread().start();
            } else {
                activity.runOnUiThread(updateMsg);
            }
        }

        /**
         * Shows the error toast on the UI thread, then sends the value -1 to the script and stops
         * the progress timer on the GL thread.
         */
        Runnable updateMsg = new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, "下载出错，请重试！", Toast.LENGTH_LONG).show();
                ((AppActivity) activity).runOnGLThread(new Runnable() {
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('uploadApkProgress'," +
                                "{a:'-1'});");
                        if(timer!=null){
                            timer.cancel();
                            timer=null;
                        }
                    }
                });
            }
        };

        /**
         * 停止线程
         *
         * @param isStop
         */
        public void stopThread(boolean isStop) {
            this.isStop = isStop;
        }

        private class CopyFileThread extends Thread {
            private ATask task = new ATask();
            /**
             * The copy loop stores the running byte total through add, and each timer tick reports
             * whatever total was stored last.
             */
            class ATask extends TimerTask{//与Timer联合使用，定时上报下载进度
                private int count = 0;//累加量
                public void run() {
                    updateProgress(count);
                }
                public void add(int pos){
                    count = pos;
                }
            }
            @Override
            public void run() {

                InputStream inputStream;
                FileOutputStream fileOutputStream;
                try {
                    HttpEntity httpEntity = httpResponse.getEntity();
                    contentLength = httpEntity.getContentLength();
                    setMaxProgress(contentLength);
                    File ffFile = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH);
                    if (!ffFile.exists()) {
                        ffFile.mkdirs();
                    }
                    // Writes under a temporary name, so judgeIfInstallApk never finds an
                    // incomplete download under the final name.
                    apkFile = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + appname + "tem.apk");
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }

                    fileOutputStream = new FileOutputStream(apkFile);

                    inputStream = httpEntity.getContent();

                    int contentRead = 0;

                    byte[] buffer = new byte[1024];
                    int alReadCount = 0;

                    // The first report comes after 50 ms and then every 50 ms until the timer is
                    // cancelled.
                    timer = new Timer();
                    timer.schedule(task, 50, 50);
                    // read returns -1 at end of stream, which ends the loop; the stop flag is
                    // checked after each read, so the last chunk read may not be written.
                    while ((contentRead = inputStream.read(buffer)) > 0) {
                        if (isStop) {
                            break;
                        }
                        fileOutputStream.write(buffer, 0, contentRead);
                        alReadCount = alReadCount + contentRead;
                        task.add(alReadCount);
                    }
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    inputStream.close();
                    File file =new File(UpdateConst.APK_DOWNLOAD_ROOTPATH+"/"+appname+".apk");
                    if(file.exists()){
                        file.delete();
                    }
                    // When stopped, the partial temporary file stays in place until stopUpLoad
                    // deletes it.
                    if(!isStop) {
                        Looper.prepare();
                        //为了下面这条renameto 改名能成功
                        Thread.sleep(1000);
                        apkFile.renameTo(file);
                        Thread.sleep(500);
                        // checkInstall checks the stop flag again, since a stop may arrive during
                        // the sleeps.
                        checkInstall(apkFile);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.runOnUiThread(updateMsg);
                }
                super.run();
            }
        }

        private void checkInstall(File apkFile) {
            // A stop requested after the copy means the file is deleted and neither the 100 event
            // nor the install happens.
            if (isStop) {
                apkFile.delete();
                return;
            }
            ((AppActivity) activity).runOnGLThread(new Runnable() {
                public void run() {
                    // The final value is sent as 100 without the percent sign, while the timer
                    // reports values such as 50%.
                    Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('uploadApkProgress'," +
                            "{a:'100'});");
                    if(timer!=null){
                        timer.cancel();
                        timer=null;
                    }
                }
            });
            // Installs from the final name.apk path that the rename produced.
            installApk(appname);
        }

        private void updateProgress(final int alreadyReadCount) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((AppActivity) activity).runOnGLThread(new Runnable() {
                        public void run() {
                            Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('uploadApkProgress'," +
                                    "{a:'"+String.valueOf(contentLength > 0 ? alreadyReadCount*100l/contentLength : 0)+"%'});");
                        }
                    });
                }
            });


        }

        private void setMaxProgress(final long contentLength) {

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
}
