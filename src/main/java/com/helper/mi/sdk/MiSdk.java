/*
 * Bridges a Cocos2d-x JavaScript game to the Xiaomi game center SDK. An activity is stored first,
 * and the init, login, account switch, payment and exit calls all use it. Login and payment
 * results are moved onto the GL thread with runOnGLThread and sent to the script side as custom
 * events through evalString. The stored activity is shared static state, so MiSDKActivity must run
 * before any other call, and it must be an AppActivity for the casts in the callbacks.
 */
package com.helper.mi.sdk;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class MiSdk {

	private static MiSdk instance = null;
	private static final String MiTag = "";
	private static Activity curActivity = null;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static Object getInstance() {
		if (instance == null) {
			instance = new MiSdk();
		}
		return instance;
	}

	/**
	 * Although this is an instance method, it sets the static field that every static SDK call and
	 * callback reads.
	 */
	public void MiSDKActivity(Activity activity) {
		this.curActivity = activity;
	}

	/**
	 * The init listener only logs, so the script side gets no event when initialization finishes.
	 */
	public static void MiSDKInit() {
		MiAppInfo appInfo = new MiAppInfo();
		// 设计您的app_id，小米平台上的appId,在app信息界面可查看
		appInfo.setAppId("");
		// 设计您的app_key，在app信息界面可查看
		appInfo.setAppKey("");

		MiCommplatform.Init(curActivity, appInfo, new OnInitProcessListener() {
			@Override
			public void finishInitProcess(List<String> loginMethods, int gameConfig) {
				Log.i(MiTag, "Init success");
			}
		});

	}

	public static void MiSDKLogin() {
		MiCommplatform.getInstance().miLogin(curActivity,
				new OnLoginProcessListener() {

					@Override
					public void finishLoginProcess(int code, final MiAccountInfo accountInfo) {
						switch (code) {

						// Code 0 is treated as success: uid, session id and nickname are joined
						// with "**", e.g. u1**s1**n1, and sent as field a.
						case 0:
							((AppActivity) curActivity)
									.runOnGLThread(new Runnable() {
										public void run() {
											String res = accountInfo.getUid()
													+ "**"
													+ accountInfo
															.getSessionId()
													+ "**" +  accountInfo.getNikename();
											// escape so the value stays inside the JS string literal
											Cocos2dxJavascriptJavaBridge
													.evalString("cc.eventManager.dispatchCustomEvent('MiSDKLoginCallBack',{a:'"
															+ res.replace("\\", "\\\\").replace("'", "\\'")
															+ "'});");
										}
									});

							break;
						// Any other code shows its number in a toast and sends no event, so the
						// script side gets no login-failure callback.
						default:
							Toast.makeText(curActivity, code + "",
									Toast.LENGTH_SHORT).show();
							break;
						}

					}
				});

	}

	/**
	 * Same flow as MiSDKLogin but switches the account, and it reports under the same
	 * MiSDKLoginCallBack event, so the script side cannot tell the two apart.
	 */
	public static void ChangeAccount() {
		MiCommplatform.getInstance().miChangeAccountLogin(curActivity,
				new OnLoginProcessListener() {

					@Override
					public void finishLoginProcess(int code, final MiAccountInfo accountInfo) {
						switch (code) {

						case 0:
							((AppActivity) curActivity)
									.runOnGLThread(new Runnable() {
										public void run() {
											String res = accountInfo.getUid()
													+ "**"
													+ accountInfo
															.getSessionId()
													+ "**" +  accountInfo.getNikename();
											// escape so the value stays inside the JS string literal
											Cocos2dxJavascriptJavaBridge
													.evalString("cc.eventManager.dispatchCustomEvent('MiSDKLoginCallBack',{a:'"
															+ res.replace("\\", "\\\\").replace("'", "\\'")
															+ "'});");
										}
									});

							break;
						default:
							Toast.makeText(curActivity, code + "",
									Toast.LENGTH_SHORT).show();
							break;
						}

					}
				});

	}

	public static void MiSDKPay(String name, String price, String oderno,
			String url) {
		int money = 0;
		String orderId = oderno;
		// This runs before the try block, so a non-integer price such as "9.99" throws
		// NumberFormatException to the caller.
		money = Integer.parseInt(price);
		MiBuyInfo miBuyInfo = new MiBuyInfo();
		miBuyInfo.setCpOrderId(orderId);
		// The order number is sent both as the order id and as the user info.
		miBuyInfo.setCpUserInfo(orderId);
		miBuyInfo.setAmount(money);
		miBuyInfo.setPurchaseName(name);
		try {
			MiCommplatform.getInstance().miUniPay(curActivity, miBuyInfo,
					new OnPayProcessListener() {
						@Override
						public void finishPayProcess(int code) {
							switch (code) {
							// Code 0 sends a:'1' and every other code sends a:'2', so the script
							// side sees only success or failure.
							case 0:
								((AppActivity) curActivity)
										.runOnGLThread(new Runnable() {
											public void run() {
												Log.i(MiTag, "Pay success");
												Cocos2dxJavascriptJavaBridge
														.evalString("cc.eventManager.dispatchCustomEvent('MiSDKPayResult',{a:'1'});");
											}
										});
								break;
							default:
								((AppActivity) curActivity)
										.runOnGLThread(new Runnable() {
											public void run() {
												Log.i(MiTag, "Pay failed");
												Cocos2dxJavascriptJavaBridge
														.evalString("cc.eventManager.dispatchCustomEvent('MiSDKPayResult',{a:'2'});");
											}
										});
								break;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void MiSDKExit() {
		// The exit call is posted to the UI thread, and the listener ends the process only when it
		// reports code 10001; other codes are only logged.
		curActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MiCommplatform.getInstance().miAppExit(curActivity,
						new OnExitListner() {
							@Override
							public void onExit(int code) {
								Log.e(MiTag, "excit errorCode===" + code);
								if (10001 == code) {
									Log.e(MiTag, "Logged out!");
									System.exit(0);
									curActivity.finish();
									android.os.Process
											.killProcess(android.os.Process
													.myPid());
								}
							}
						});
			}
		});

	}

}
