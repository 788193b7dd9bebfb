/*
 * Mutable holder for APK version data: version string, download URL, message text and two int
 * values, each a public field with a plain getter and setter.
 */
package com.selvivio.helper.update;

public class APKVersionVo {

    public String apkVersion;
    public String downUrl;
    public String showMsg;
    /**
     * No range is checked here or in its setter; any int is accepted and an unset value is 0.
     */
    public int updateStatus;
    public int childVersion;

    /**
     * Leaves the string fields null and the int fields 0 until they are set.
     */
    public APKVersionVo() {
        super();
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public String getShowMsg() {
        return showMsg;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getApkVersion() {
        return apkVersion;
    }

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public int getChildVersion() {
        return childVersion;
    }

    public void setChildVersion(int childVersion) {
        this.childVersion = childVersion;
    }


}
