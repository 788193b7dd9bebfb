/*
 * Shows an in-app update dialog for a new APK version, downloads the package over HTTP on
 * background threads and hands it to the system installer. updateVersion stores the version
 * details and posts dialog construction to the UI thread. The confirm button checks the storage
 * permission and starts DownloadThread once it is granted, either right away or later through
 * PermissionResult. DownloadThread issues the GET and, on a 200 response, starts a nested
 * CopyFileThread that streams the body to a temporary file, renames it, clears a hot-update asset
 * directory and calls installApk. Worker threads touch views only through runOnUiThread, and the
 * cancel button sets a volatile stop flag that the copy loop polls.
 */
package com.selvivio.helper.update;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selvivio.helper.VersionManager;
import com.selvivio.wakeng.mi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.cocos2dx.PermissionCallBack;
import org.cocos2dx.PermissionChecker;
import org.cocos2dx.javascript.AppActivity;

/**
 * Acts as the permission callback, so a storage grant requested from the confirm button can resume
 * the download in PermissionResult.
 */
public class VersionUpdate implements PermissionCallBack {

    /**
     * Cast from the constructor argument, so the Context passed in must be an Activity; it runs UI
     * work, inflates the layout and launches the installer.
     */
    private final Activity context;
    private String appname;
    private String versionMsg;
    private Dialog updateDialog;
    private TextView sureBt;
    private TextView cannelBt;
    private TextView msgText;
    /**
     * Server version details: display text, APK version, child version and download URL.
     */
    private APKVersionAllVo version;
    private MyProgress downloadProgressBar;
    /**
     * Temporary download target set by CopyFileThread; cancelDownload deletes it if it still
     * exists.
     */
    private File apkFile;
    private DownloadThread downloadThread;
    /**
     * Only the string "true" is treated as a forced update; null leaves the cancel button as the
     * layout defines it.
     */
    private String VersionForceUpdate;
    /**
     * When true, a forced update still shows the cancel button.
     */
    private boolean selftesting = false;

    public VersionUpdate(Context conttmp) {
        this.context = (Activity) conttmp;
    }

    /**
     * Must run before any dialog interaction, because showUpdateUI and the download threads read
     * version and appname from these fields.
     */
    public void updateVersion(String appnametmp, String uurl, APKVersionAllVo versiontmp, String forceU) {
        version = versiontmp;
        appname = appnametmp;
        versionMsg = uurl;
        VersionForceUpdate = forceU;

        // The dialog is built on the UI thread, so this method can be called from any thread.
        context.runOnUiThread(new UpdateDialogRunnable());
    }

    private void GetUpdateInfo(String isno3g) {

    }

    /**
     * 显示提示UI
     */
    private void showUpdateUI() {
        // Inflated with a null parent, so the layout params are supplied to setContentView below.
        LayoutInflater inflater = context.getLayoutInflater();
        View v = inflater.inflate(R.layout.qipai_update_progress_dialog, null);
        // 更新进度条
        downloadProgressBar = (MyProgress) v.findViewById(R.id.upprogress);
        // 确定按钮
        sureBt = (TextView) v.findViewById(R.id.sureBt);
        // 取消按钮
        cannelBt = (TextView) v.findViewById(R.id.cannelBt);

        msgText = (TextView) v.findViewById(R.id.updateMsg);
        // Example: forceU "true" with selftesting false hides cancel, so the update can't be
        // dismissed; "false" or any other non-null value shows it.
        if (VersionForceUpdate != null) {
            if (VersionForceUpdate.equals("true")) {
                if (selftesting) {
                    cannelBt.setVisibility(TextView.VISIBLE);
                } else {
                    cannelBt.setVisibility(TextView.GONE);
                }
            } else {
                cannelBt.setVisibility(TextView.VISIBLE);
            }
        }
        TextView newVersion = (TextView) v.findViewById(R.id.newVersionInfo);
        newVersion.setText((context.getString(R.string.str_new_version)) + version.getApkVersion());
        TextView msgtv = (TextView) v.findViewById(R.id.newVersion);

        msgtv.setText(version.getShowMsg());

        cannelBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelDownload();
            }
        });
        sureBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                sureBtClicked();
            }

        });

        // Not cancelable, so the back key cannot close it; it is closed by cancelDownload or by
        // installApk.
        updateDialog = new Dialog(context, R.style.updateDialog);
        updateDialog.setCancelable(false);
        LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        rparams.gravity = Gravity.CENTER_HORIZONTAL;
        rparams.weight = 1;
        updateDialog.setContentView(v, rparams);
        updateDialog.setCancelable(false);
        updateDialog.show();
    }

    /**
     * Shared start path for the download; PermissionResult repeats the same steps after a later
     * grant.
     */
    private void sureBtClicked() {
        try {
            // Passing this as the callback means a false result is not final: the grant, if given,
            // arrives in PermissionResult.
            boolean res = ((AppActivity) AppActivity.curActivity).CheckAndRequestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, false,
                    PermissionChecker.IoPermissionCode, this);
            // Confirm and cancel are hidden once downloading starts, so the user cannot start a
            // second DownloadThread or cancel midway from this dialog.
            if (res) {
                // 显示进度条
                downloadProgressBar.setVisibility(MyProgress.VISIBLE);
                downloadProgressBar.mPaint.setTextSize(48);
                sureBt.setEnabled(false);
                sureBt.setVisibility(Button.GONE);
                //在更新时候 隐藏取消按钮
                cannelBt.setVisibility(TextView.GONE);
                // Paired with the "false" call in cancelDownload.
                VersionManager.gotoCocosCreator("true");
                msgText.setVisibility(TextView.GONE);
                downloadThread = new DownloadThread();
                // 启动下载
                downloadThread.start();
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    /**
     * Formats the current time in the device's default time zone; a new formatter per call avoids
     * sharing a SimpleDateFormat across threads.
     */
    public static String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
        String dateText = formatter.format(date);
		return dateText;
	}
    
    /**
     * 取消更新
     */
    private void cancelDownload() {
        // Only sets the stop flag, which the copy loop checks after its next read; the thread is
        // not interrupted.
        if (downloadThread != null) {
            downloadThread.stopThread(true);
        }

        //恢复配置文件
		VersionManager.gotoCocosCreator("false");
        
        // The temp file is deleted only when the dialog exists, which is the case after
        // showUpdateUI has run.
        if (updateDialog != null) {
            updateDialog.dismiss();
            if (apkFile != null && apkFile.exists()) {
                apkFile.delete();
            }
        }


    }


    /**
     * 安装下载的apk
     */
    @SuppressLint("CommitPrefEdits")
    private void installApk()
    {
        // Both branches point at appname + ".apk", the name CopyFileThread renames the download
        // to.
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri contentUri;
        // From Android N a file Uri can't be passed to another app, so the file is exposed through
        // the FileProvider authority with a read grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            contentUri = FileProvider.getUriForFile(context, "com.selvivio.wakeng.mi.fileProvider", new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + appname + ".apk"));
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {

            // Older releases take a plain file Uri; this branch also closes the dialog, stores the
            // installed version and finishes the activity, which the N branch does not do.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.setDataAndType(Uri.fromFile(new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/"+appname +".apk")), "application/vnd.android.package-archive");

            updateDialog.cancel();

            // Records version and childVersion in the hotVersion preferences with a synchronous
            // commit, so the write completes before the activity finishes.
            SharedPreferences pref = context.getSharedPreferences("hotVersion", Context.MODE_PRIVATE);
            SharedPreferences.Editor version = pref.edit();
            version.putString("version", this.version.getApkVersion());
            version.putInt("childVersion", this.version.getChildVersion());
            version.commit();
            context.startActivity(intent);
            context.finish();
        }
    }

    /**
     * 当没有更新时提示
     */
    public void showUpdateTip() {
        Toast.makeText(context, R.string.noupdate_tip, Toast.LENGTH_SHORT).show();
    }


    private class UpdateDialogRunnable implements Runnable {
        @Override
        public void run() {
            showUpdateUI();
        }
    }

    /**
     * Runs on a background thread: requests the APK, reports failure through updateMsg, and hands
     * a 200 response to CopyFileThread, which reads the shared httpResponse field.
     */
    private class DownloadThread extends Thread {
        /**
         * Volatile because cancelDownload writes it on the UI thread while the copy thread reads
         * it.
         */
        private volatile boolean isStop = false;
        private HttpResponse httpResponse = null;

        /**
         * Restores the confirm button and shows the error text so the user can retry; both worker
         * threads post it to the UI thread.
         */
        Runnable updateMsg = new Runnable() {
            public void run() {
                downloadProgressBar.setVisibility(MyProgress.GONE);
                msgText.setVisibility(TextView.VISIBLE);
                msgText.setText(context.getString(R.string.update_error));
                sureBt.setVisibility(Button.VISIBLE);
                sureBt.setEnabled(true);

            }
        };

        @Override
        public void run() {
            // 请求服务器更新
            HttpClient client = new DefaultHttpClient();
            // 毫秒
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 2000);
            // Example: a server silent for more than 2 s during connect or between reads fails the
            // request and shows updateMsg.
            HttpConnectionParams.setSoTimeout(client.getParams(), 2000);
            final HttpGet get = new HttpGet(version.getDownUrl());

            try {
                httpResponse = client.execute(get);
            } catch (Exception e) {
                httpResponse = null;
                e.printStackTrace();
                context.runOnUiThread(updateMsg);
                return;
            }
            // Any status other than 200, including a redirect or partial content, counts as
            // failure.
            if (httpResponse == null || httpResponse.getStatusLine().getStatusCode() != 200) {
                System.out.println("download url:" + version.getDownUrl());
                System.out.println("httpResponse:" + httpResponse);
                System.out.println("http status:" + (httpResponse != null ? httpResponse.getStatusLine().getStatusCode() : "none"));
                context.runOnUiThread(updateMsg);
            } else {
                // Copying runs on a further thread; this thread ends right after starting it.
                new CopyFileThread().start();
            }
        }

        /**
         * Deletes a file, or a directory after recursively deleting its contents, since
         * File.delete cannot remove a non-empty directory.
         */
        public void delete(File file) {
            if (file.exists()) {
                if (file.isFile()) {
                    file.delete();
                } else if (file.isDirectory()) {
                    File files[] = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        delete(files[i]);
                    }
                }
                file.delete();
            } else {
                System.out.println("所删除的文件不存在！\n");
            }
        }

        public void stopThread(boolean isStop) {
            this.isStop = isStop;
        }

        /**
         * When stopped, deletes the given file instead of installing.
         */
        private void checkInstall(File apkFile) {
            if (isStop) {
                apkFile.delete();
                return;
            }
            installApk();
        }

        private void updateProgress(final int alreadyReadCount) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Progress is kept in thousands of bytes to match setMaxProgress; for example,
                    // 2048 bytes read gives 2.
                    downloadProgressBar.setProgress(alreadyReadCount/1000);
                }
            });

        }

        private void setMaxProgress(final long contentLength) {
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Example: a 5,000,000-byte length gives a max of 5000; an unknown length of
                    // -1 gives 0 through integer division.
                    downloadProgressBar.setMax(Integer.parseInt(contentLength /1000 + ""));
                }
            });

        }

        private class CopyFileThread extends Thread {

            @Override
            public void run() {
                try {
                    // Reads the response stored by the enclosing DownloadThread, which sets it
                    // before starting this thread.
                    HttpEntity httpEntity = httpResponse.getEntity();
                    long contentLength = httpEntity.getContentLength();

                    setMaxProgress(contentLength);
                    File ffFile = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH);
                    if (!ffFile.exists()) {
                        ffFile.mkdirs();
                    }

                    // Downloaded under a temporary name and renamed to the install name once the
                    // loop ends.
                    apkFile = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + appname + "tem.apk");
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                    FileOutputStream outputStream = new FileOutputStream(apkFile);
                    InputStream inputStream = httpEntity.getContent();
                    byte[] buffer = new byte[1024];
                    int alreadyReadCount = 0;
                    int readCount;
                    // Loops until read returns -1 at end of stream, checking the stop flag before
                    // each write.
                    while ((readCount = inputStream.read(buffer)) > 0) {
                        if (isStop == true) {
                            break;
                        }
                        outputStream.write(buffer, 0, readCount);
                        alreadyReadCount += readCount;
                        // Posts at most one UI update per 1024-byte chunk.
                        updateProgress(alreadyReadCount);
                    }
                    outputStream.flush();
                    outputStream.close();
                    inputStream.close();

                    // An older package at the install name is removed first, so the rename does
                    // not meet an existing target.
                    File file1 = new File(UpdateConst.APK_DOWNLOAD_ROOTPATH + "/" + appname + ".apk");
                    if (file1.exists()) {
                        file1.delete();
                    }

                    // Gives this worker thread a Looper; each CopyFileThread is a new thread, so
                    // it is prepared once per thread.
                    Looper.prepare();
                    context.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(context, "apk现在完成，请等待安装.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // 程序休眠1000毫秒
                    Thread.sleep(1000);

                    apkFile.renameTo(file1);

                    Thread.sleep(500);

                    final File assetsFile = new File(VersionManager.getActivity().getFilesDir() + "/current/assets");
                    // 删除热更新资源目录
                    VersionManager.getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            delete(assetsFile);
                        }
                    });

                    checkInstall(apkFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any I/O, rename or sleep failure restores the retry UI through updateMsg.
                    context.runOnUiThread(updateMsg);
                }
                super.run();
            }
        }

    }

    /**
     * Receives the outcome of the storage request from sureBtClicked; only the IO request code
     * with exactly one result is handled, and other results are ignored without feedback.
     */
    @Override
    public void PermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PermissionChecker.IoPermissionCode) {
            if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 显示进度条
                    downloadProgressBar.setVisibility(MyProgress.VISIBLE);
                    downloadProgressBar.mPaint.setTextSize(48);
                    sureBt.setEnabled(false);
                    sureBt.setVisibility(Button.GONE);
                    //在更新时候 隐藏取消按钮
                    cannelBt.setVisibility(TextView.GONE);
                    VersionManager.gotoCocosCreator("true");
                    msgText.setVisibility(TextView.GONE);
                    downloadThread = new DownloadThread();
                    // 启动下载
                    downloadThread.start();
                } else {
                    // A denial leaves the dialog unchanged with confirm still enabled, so the user
                    // can tap it again.
                    Toast.makeText(context, "获取存储权限失败，无法更新！", Toast.LENGTH_SHORT).show();
                }
            }

        }

    }
}
