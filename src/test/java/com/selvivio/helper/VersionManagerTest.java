/*
 * Drives VersionManager.checkVersion with a version JSON and checks the update dialog it shows,
 * the storage permission step, the download and install, the cancel and forced paths, and the
 * no-update toast.
 */
package com.selvivio.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.selvivio.helper.update.MyProgress;
import com.selvivio.helper.update.VersionUpdate;
import com.selvivio.wakeng.mi.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.AppTest;
import org.cocos2dx.PermissionChecker;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class VersionManagerTest extends AppTest {

    /**
     * Builds the JSON around the given status and URL; idling the main looper lets the posted
     * dialog appear before it is fetched.
     */
    private static Dialog checkVersion(int updateStatus, String downUrl, String force) {
        VersionManager.checkVersion("game", "{\"apkVersion\":\"2.1.0\",\"downUrl\":\"" + downUrl
                + "\",\"showMsg\":\"新玩法上线\",\"updateStatus\":" + updateStatus + ",\"childVersion\":3}", force);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateAsksForStorageThenDownloadsAndInstalls() throws Exception {
        Dialog dialog = checkVersion(1, serveApk(new byte[5000]), "false");
        assertTrue(dialog.isShowing());
        assertEquals("最新版本：2.1.0", ((TextView) dialog.findViewById(R.id.newVersionInfo)).getText().toString());
        assertEquals("新玩法上线", ((TextView) dialog.findViewById(R.id.newVersion)).getText().toString());
        // Cancel is visible because force is "false".
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.cannelBt).getVisibility());

        dialog.findViewById(R.id.sureBt).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request is recorded as a started activity; popping it here leaves the
        // install intent as the next one for awaitStartedActivity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        // Delivers the grant under IoPermissionCode, which AppActivity routes to the callback
        // queued when the sure button asked.
        activity.onRequestPermissionsResult(PermissionChecker.IoPermissionCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEvent("gotoCocosCreator", "true");
        MyProgress progress = dialog.findViewById(R.id.upprogress);
        assertEquals(View.VISIBLE, progress.getVisibility());

        // The download runs off the main thread, so the test waits for the install intent, whose
        // content URI maps the apk folder through the app's file provider.
        assertEquals("content://com.selvivio.wakeng.mi.fileProvider/apk/game.apk", awaitStartedActivity().getData().toString());
        assertEquals(5, progress.getMax());
        // For the 5000-byte file the bar ends with its progress equal to its maximum of 5.
        assertEquals(5, progress.getProgress());
    }

    @Test
    public void cancelClosesTheDialogAndAForcedUpdateHasNoCancel() {
        Dialog dialog = checkVersion(1, "https://wk.example/game.apk", "false");
        dialog.findViewById(R.id.cannelBt).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and sends gotoCocosCreator with false, the opposite of the
        // granted path.
        assertEvent("gotoCocosCreator", "false");

        dialog = checkVersion(1, "https://wk.example/game.apk", "true");
        // With force "true" the cancel button is GONE, removed from layout rather than only
        // hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.cannelBt).getVisibility());
    }

    @Test
    public void noUpdateShowsTheTip() {
        checkVersion(0, "", "false");
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void currentTimeIsCalendarDateAndTime() {
        String now = VersionUpdate.getCurrentTime();
        assertTrue(now, now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), now.substring(0, 10));
    }
}
