/*
 * Checks that CheckPermission answers the game with permissionCheckResult: at once when granted,
 * and after the request result when not.
 */
package org.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;

public class PermissionCheckerTest extends AppTest {

    @Test
    public void grantedPermissionAnswersTrue() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionChecker.CheckPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEvent("permissionCheckResult", "true");
    }

    @Test
    public void refusedPermissionAnswersFalse() {
        // Without a grant, the call asks the system for exactly that permission.
        PermissionChecker.CheckPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The denial must come back under MapPermissionCode, the code the request was queued with,
        // to reach the checker's callback.
        activity.onRequestPermissionsResult(PermissionChecker.MapPermissionCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEvent("permissionCheckResult", "false");
    }
}
