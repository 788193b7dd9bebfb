/*
 * Holds an app name, storage paths built under the external storage root, and a shared preferences
 * file name.
 */
package org.cocos2dx;

import android.os.Environment;

public class Constants {
    public static String APP_NAME = "";
    public static final String SD_PATH = Environment.getExternalStorageDirectory().toString();

    public static final String BASE_PATH = SD_PATH + "/elennsd/";
    public static final String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";
    public static final String SHARED_PREFERENCE_NAME = "ele_prefs";
}
