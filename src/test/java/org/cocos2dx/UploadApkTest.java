/*
 * Checks UploadApk's download, failure and installed-check paths against the local server AppTest
 * provides. Downloads finish on a background thread, so their results are awaited rather than read
 * at once.
 */
package org.cocos2dx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.selvivio.helper.update.UpdateConst;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class UploadApkTest extends AppTest {

    /**
     * Every install goes through the file provider URI for game.apk with the package-archive type.
     */
    private static void assertInstallIntent(Intent install) {
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.selvivio.wakeng.mi.fileProvider/apk/game.apk", install.getData().toString());
    }

    @Test
    public void downloadReportsProgressThenInstalls() throws Exception {
        byte[] apk = new byte[64 * 1024];
        // A non-zero byte makes the byte-for-byte comparison check content, not only length.
        apk[7] = 42;
        UploadApk.uploadApkFromCreator(serveApk(apk), "game");
        awaitEvent("uploadApkProgress", "100");
        // Earlier progress reports end in a percent sign, unlike the final 100.
        assertTrue(scripts().toString(), scripts().get(0).contains("%'});"));
        assertInstallIntent(awaitStartedActivity());
        assertArrayEquals(apk, Files.readAllBytes(new File(UpdateConst.APK_DOWNLOAD_ROOTPATH, "game.apk").toPath()));
    }

    @Test
    public void failedDownloadAnswersMinusOne() throws Exception {
        // Asking for gone.apk gets a 404, which is answered with -1 and a retry toast.
        UploadApk.uploadApkFromCreator(serveApk(new byte[0]).replace("game.apk", "gone.apk"), "game");
        awaitEvent("uploadApkProgress", "-1");
        assertEquals("下载出错，请重试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void installedCheckHasThreeAnswers() throws Exception {
        // Starts with no downloaded files, so the answers depend only on what the test sets up.
        UploadApk.deleAllFiles();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.selvivio.other";
        shadowOf(activity.getPackageManager()).installPackage(other);
        // 1 means the package is installed; -1 means it is neither installed nor downloaded.
        assertEquals("1", UploadApk.judgeIfInstallApk("com.selvivio.other", "game"));
        assertEquals("-1", UploadApk.judgeIfInstallApk("com.selvivio.nothere", "game"));

        new File(UpdateConst.APK_DOWNLOAD_ROOTPATH).mkdirs();
        Files.write(new File(UpdateConst.APK_DOWNLOAD_ROOTPATH, "game.apk").toPath(), new byte[]{1});
        // With the apk on disk the answer is 0, and the install starts at once.
        assertEquals("0", UploadApk.judgeIfInstallApk("com.selvivio.nothere", "game"));
        assertInstallIntent(shadowOf(activity).getNextStartedActivity());

        UploadApk.deleAllFiles();
        // deleAllFiles removes the download folder itself, not only its contents.
        assertFalse(new File(UpdateConst.APK_DOWNLOAD_ROOTPATH).exists());
    }
}
