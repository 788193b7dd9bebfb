/*
 * Requests the device location through the Baidu LocationClient, saves each successful fix in the
 * "map" preferences and, when asked, passes it to script. getLocationInfo runs on the UI thread:
 * it stops any earlier client, builds a new one with a listener, configures it and starts it. The
 * static curActivity must be set through setCurActivity first, and the static coordinate fields
 * are shared with the listener.
 */
package org.cocos2dx;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Map {
    private static Activity curActivity;
    private static Map instance;
    /**
     * These hold the last valid fix and stay at 0.0 until the first successful callback.
     */
    private static double m_Latitude = 0.0;
    private static double m_Longitude = 0.0;
    private int LOCATION_COUTNS = 0;
    private final int UPDATE_TIME = 30000;

    /**
     * Only one client is kept, and each getLocationInfo call stops and replaces it.
     */
    private static LocationClient locationClient = null;

    public void setCurActivity(Activity activity) {
        curActivity = activity;
    }

    public static Object getInstance() {
        if (instance == null) {
            instance = new Map();
        }

        return instance;
    }


    public static void getLocationInfo(final String s){
        curActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("——————————————————> map: getLocationInfo1");
                if (locationClient != null) {
                    // Stopping the previous client keeps its listener from writing preferences
                    // alongside the new one.
                    locationClient.stop();
                }
                locationClient = new LocationClient(curActivity);
                locationClient.registerLocationListener(new BDAbstractLocationListener() {
                    @Override
                    public void onReceiveLocation(BDLocation location) {
                        //只有定位成功的结果才有有效坐标
                        if (location != null && (location.getLocType() == BDLocation.TypeGpsLocation
                                || location.getLocType() == BDLocation.TypeNetWorkLocation
                                || location.getLocType() == BDLocation.TypeOffLineLocation)) {
                            // Only GPS, network and offline fixes get past the check; null results
                            // and other location types are ignored while the client keeps
                            // scanning.
                            m_Latitude = location.getLatitude();
                            m_Longitude = location.getLongitude();
                            SharedPreferences sharedPreferences = curActivity.getSharedPreferences("map", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            // Stored as strings, with "x" holding the latitude and "y" the
                            // longitude, e.g. "39.9" and "116.4".
                            editor.putString("x", String.valueOf(m_Latitude));
                            editor.putString("y", String.valueOf(m_Longitude));
                            editor.commit();
                            // With "cocos", the fix goes to script as "lat###lng" in a
                            // 'baiDuLocationResult' event and the client stops after that first
                            // fix; any other value keeps saving each periodic fix until the next
                            // call stops the client.
                            if (s.equals("cocos")) {
                                ((AppActivity) curActivity).runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        System.out.println("======================location:" + m_Latitude + "###" + m_Longitude);
                                        Cocos2dxJavascriptJavaBridge.evalString("cc.eventManager.dispatchCustomEvent('baiDuLocationResult',{a:'" + m_Latitude + "###" + m_Longitude + "'});");
                                    }
                                });
                                locationClient.stop();
                            }
                        }
                    }
                });
                //定位参数设置
                LocationClientOption option = new LocationClientOption();
                option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//高精度
                option.setCoorType("bd09ll");
                // A scan span of 20000 ms requests a fix every 20 seconds rather than a single
                // fix.
                option.setScanSpan(20000);
                option.setOpenGps(true);
                option.setLocationNotify(true);
                option.setIgnoreKillProcess(false);
                option.SetIgnoreCacheException(false);
                // 5 * 60 * 1000 = 300000 ms, which is a five-minute Wi-Fi cache timeout.
                option.setWifiCacheTimeOut(5 * 60 * 1000);
                option.setEnableSimulateGps(false);//可选，设置是否需要过滤GPS仿真结果
                locationClient.setLocOption(option);
                // start begins scanning, and results arrive later through the registered listener.
                locationClient.start();
            }

        });

    }
}
