package org.cocos2dx;

/**
 * Receives a permission request's code, permissions and grant results.
 */
public interface PermissionCallBack {
    void PermissionResult(int requestCode, String[] permissions,int[] grantResults);
}
