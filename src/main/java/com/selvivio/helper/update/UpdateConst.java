/*
 * Holds the APK download directory, Constants.BASE_PATH directly followed by "apk".
 */
package com.selvivio.helper.update;

import org.cocos2dx.Constants;

public class UpdateConst {
    //APK下载目录
    public static final String APK_DOWNLOAD_ROOTPATH = Constants.BASE_PATH + "apk";
}
