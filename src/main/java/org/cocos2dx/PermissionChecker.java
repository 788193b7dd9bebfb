/*
 * Connects Android runtime permission checks to the JavaScript side. CheckPermission asks the
 * current AppActivity to check or request a permission and passes a new checker as the callback.
 * If the permission is already granted, it dispatches a 'permissionCheckResult' custom event with
 * 'true' on the GL thread. Otherwise PermissionResult later receives the outcome and dispatches
 * the same event with 'true' or 'false'.
 */
package org.cocos2dx;

import android.content.pm.PackageManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class PermissionChecker implements PermissionCallBack {

    private int reqCode;

    public static int MapPermissionCode = 0x12340002;//定位权限
    public static int WechatPermissionCode = 0x12340001;//设备ID
    public static int IoPermissionCode = 0x12340003;//读写

    public PermissionChecker(int aReqCode)
    {
        reqCode = aReqCode;
    }

    public static void CheckPermission(String perMissionName)
    {
        System.out.println( "-----------------------> PermissionChecker:"+perMissionName);

        // Every check, whatever the permission name, is tagged with MapPermissionCode. That is the
        // only code PermissionResult responds to.
        PermissionChecker checker = new PermissionChecker(MapPermissionCode);
        try {
            if (!((AppActivity) AppActivity.curActivity).CheckAndRequestPermission(
                    perMissionName, false,MapPermissionCode, checker)) {
                System.out.println("Wait for ACCESS_COARSE_LOCATION permission!");
            } else {
                ((AppActivity) AppActivity.curActivity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('permissionCheckResult',{a:'"+"true"+"'});");
                    }
                });
            }
        }catch (Exception ee)
        {
            // A failure is reported through the same event, with the exception message in place of
            // true or false. This call runs on the calling thread and is not posted to the GL
            // thread.
            Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('permissionCheckResult',{a:'"+"excption:"+ ee.getMessage()+"'});");
            System.out.println("Reqest permission failed:"+perMissionName+"; err:"+ ee.getMessage());
        }
    }

    @Override
    public void PermissionResult(int requestCode, String[] permissions,int[] grantResults) {
        if(requestCode == MapPermissionCode)
        {
            // Only a single-permission result sends an event. Any other length sends nothing,
            // including the empty array Android delivers for a cancelled request.
            if(grantResults.length == 1)
            {
                String ret = "false";
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ret = "true";
                }

                // The result is copied into a final local so the anonymous Runnable can capture
                // it.
                final String result = ret;
                ((AppActivity) AppActivity.curActivity).runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('permissionCheckResult',{a:'"+result+"'});");
                    }
                });
            }
        }
    }
}
