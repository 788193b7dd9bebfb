package org.cocos2dx;

/**
 * Pairs a permission request code with the callback that receives its result.
 */
public class PermissionCaller{
    public int reqCode;
    public PermissionCallBack callback;

    public PermissionCaller(int aCode, PermissionCallBack aCallback)
    {
        reqCode = aCode;
        callback = aCallback;
    }
}
