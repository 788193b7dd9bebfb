/*
 * Sends WeChat shares requested by the game's script layer through ShareSDK and reports each
 * outcome back to the script layer. The entry point is useWeiXin. On the UI thread it starts the
 * SDK and checks the network and the client install. It then passes info to one of four senders:
 * link to a chat, link to Moments, saved image to a chat, or saved image to Moments. Every sender
 * registers the singleton api as the listener, so getInstance and setContext must run first. Its
 * callbacks dispatch a shareWechatResult event on the GL thread with a set to 1 for success, 0 for
 * cancel and -1 for error.
 */
package org.cocos2dx;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.selvivio.wakeng.mi.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class WeChat implements Handler.Callback, PlatformActionListener {
	/**
	 * Lazily created singleton, registered with every platform as the result listener.
	 */
	private static WeChat api;
	/**
	 * Activity shared by all the static methods. The callbacks cast it to AppActivity, so it must
	 * be one.
	 */
	private static Activity context;
	/**
	 * Records the type of the last share that got past the network and install checks.
	 */
	private static int localType;

	public Activity getContext() {
		return context;
	}

	public void setContext(Activity context) {
		// Although written through this, the field is static, so the change holds for every
		// caller.
		this.context = context;
	}

	/**
	 * Returns Object, so callers must cast it to WeChat.
	 */
	public static Object getInstance() {
		if (api == null) {
			api = new WeChat();
		}
		return api;
	}

	/**
	 * For types 0 and 2, info is split on "###" into at least three parts, such as "T###X###U".
	 * Types 3 and others read a saved image and ignore info.
	 */
	public static void useWeiXin(final String info, final int type) {
		System.out.println("==================share:"+info+";;;"+type);
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The SDK is started again on every call, before any platform is fetched.
				ShareSDK.initSDK(context);
				if (NetUtil.checkNetworkInfo(context)) {
					if (InstallWeiXin(context)) {
						localType = type;
						// Type 0 shares a link to a chat, 2 a link to Moments, 3 an image to a
						// chat, and any other value an image to Moments.
						if(type == 0){
							WeChat.getWeiXinFriend(info);
						}else if(type == 2){
							WeChat.getWeiXinUrlShare(info);
						}else if(type == 3){
							try {
								WeChat.shareContentfriend(info);
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							}
						}else{
							try {
								WeChat.shareContent(info);
							} catch (NameNotFoundException e) {
								e.printStackTrace();
							}
						}
					} else {
						context.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(context, "手机没有安装微信客户端", Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "无法连接网络，请检查网络状态！", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			}
		});
	}

	// 微信图文分享朋友
	private static void getWeiXinFriend(String info) {
		// An empty string returns without sharing, so no result event reaches the script layer.
		if (info.length() == 0) {
			return;
		}
		System.out.println("=====================str:"+info);
		Platform wechat = ShareSDK.getPlatform(context,
				Wechat.NAME);
		// With "T###X###U", the title is T, text and extInfo are X, and url is U.
		String[] tt = info.split("###");
		Wechat.ShareParams shareParamsWechat = new Wechat.ShareParams();
		Resources res = context.getResources();
		shareParamsWechat.title = tt[0];
		shareParamsWechat.text = tt[1];
		shareParamsWechat.extInfo = tt[1];
		shareParamsWechat.url = tt[2];
		// 4 is ShareSDK's webpage type, which sends the url with the title, text and thumbnail.
		shareParamsWechat.shareType = 4;
		// The app icon is used as the link thumbnail.
		Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.icon);
		shareParamsWechat.imageData = bmp;
		wechat.setPlatformActionListener(api);
		wechat.share(shareParamsWechat);
	}

	// 微信图文分享朋友圈
	private static void getWeiXinUrlShare(String info) {
		if (info.length() == 0) {
			return;
		}
		Platform wechatMoments = ShareSDK.getPlatform(
				context, WechatMoments.NAME);
		Resources res = context.getResources();
		String[] tt = info.split("###");
		WechatMoments.ShareParams shareParamsWechatMoment = new WechatMoments.ShareParams();
		// Moments takes its title from the second part, so the first part is not used here.
		shareParamsWechatMoment.title = tt[1];
		shareParamsWechatMoment.text = tt[1];
		shareParamsWechatMoment.extInfo = tt[1];
		shareParamsWechatMoment.url = tt[2];
		shareParamsWechatMoment.shareType = 4;
		Bitmap bmp = BitmapFactory.decodeResource(res, R.drawable.icon);
		shareParamsWechatMoment.imageData = bmp;
		wechatMoments.setPlatformActionListener(api);
		wechatMoments.share(shareParamsWechatMoment);
	}

	// 微信分享图片功能
	private static void shareContent(String info)
			throws NameNotFoundException {
		Platform wechatMoments = ShareSDK.getPlatform(
				context, WechatMoments.NAME);
		WechatMoments.ShareParams shareParamsWechatMoment = new WechatMoments.ShareParams();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		// The package name from getPackageInfo is the app's own, so this reads the app's files
		// directory. The competition image is tried first, and WK_share.png is the fallback.
		String cshare = "data/data/"
				+ context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).packageName
				+ "/files/Commpetition_share.png";
		Bitmap bm = BitmapFactory.decodeFile(cshare, options);
		if (bm == null) {
			String wshare = "data/data/"
					+ context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).packageName
					+ "/files/WK_share.png";
			bm = BitmapFactory.decodeFile(wshare, options);
			if (bm == null) {
				// If neither file decodes, nothing is shared and no callback fires.
				return;
			}
		}
		// For a 2160x1080 screen, 2.0 is at least 1.8, so the image becomes 960x480. For
		// 1920x1080, 1.78 gives 800x480. In portrait the ratio is below 1, so the size is always
		// 800x480.
		float ratio = getRatio();
		if (ratio >= 1.8) {
			bm = Bitmap.createScaledBitmap(bm, 960, 480, true);
		} else {
			bm = Bitmap.createScaledBitmap(bm, 800, 480, true);
		}
		shareParamsWechatMoment.imageData = bm;
		// 2 is the image-only type, so only imageData is sent.
		shareParamsWechatMoment.shareType = 2;
		wechatMoments.setPlatformActionListener(api);
		wechatMoments.share(shareParamsWechatMoment);
	}

	// 微信分享图片到朋友
	private static void shareContentfriend(String info)
			throws NameNotFoundException {
		// Same steps as shareContent, but the image goes to a chat instead of Moments.
		Platform wechat = ShareSDK.getPlatform(context,
				Wechat.NAME);
		Wechat.ShareParams shareParamsWechat = new Wechat.ShareParams();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		String cshare = "data/data/"
				+ context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).packageName
				+ "/files/Commpetition_share.png";
		Bitmap bm = BitmapFactory.decodeFile(cshare, options);
		if (bm == null) {
			String wshare = "data/data/"
					+ context.getPackageManager().getPackageInfo(
							context.getPackageName(), 0).packageName
					+ "/files/WK_share.png";
			bm = BitmapFactory.decodeFile(wshare, options);
			if (bm == null) {
				return;
			}
		}
		float ratio = getRatio();
		if (ratio >= 1.8) {
			bm = Bitmap.createScaledBitmap(bm, 960, 480, true);
		} else {
			bm = Bitmap.createScaledBitmap(bm, 800, 480, true);
		}
		shareParamsWechat.imageData = bm;
		shareParamsWechat.shareType = 2;
		wechat.setPlatformActionListener(api);
		wechat.share(shareParamsWechat);
	}

	// 微信图片分享获取图片比例
	public static float getRatio() {
		// Width over height depends on the current orientation.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		float screenWidth = dm.widthPixels;
		float screenHeight = dm.heightPixels;
		return screenWidth / screenHeight;
	}

	// 微信分享完后删除存的图片
	public static void deleteImag() throws NameNotFoundException {
		// Removes both candidate images, so later image shares return early until a file is saved
		// again. getPackageInfo can throw NameNotFoundException, which goes to the caller.
		File ff = new File("data/data/"
				+ context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).packageName
				+ "/files/WK_share.png");
		if (ff.exists()) {
			ff.delete();
		}
		File ffs = new File("data/data/"
				+ context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0).packageName
				+ "/files/Commpetition_share.png");
		if (ffs.exists()) {
			ffs.delete();
		}
	}

	// 微信是否已安装功能
	public static boolean InstallWeiXin(Activity activity) {
		boolean IsInstallWeiXin = false;
		// Detects the client by listing the activities that accept a send intent of any MIME type
		// and looking for its package.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("*/*");

		List<ResolveInfo> resInfo = activity.getPackageManager()
				.queryIntentActivities(intent, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				if (info.activityInfo.packageName
						.equals("com.tencent.mm")) {
					IsInstallWeiXin = true;
					break;
				}
			}
		}
		return IsInstallWeiXin;
	}

	@Override
	public void onCancel(Platform platform, int action) {
		((AppActivity) context).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				// Script evaluation runs on the GL thread, which is why each callback posts there
				// instead of running on the thread that called it.
				Cocos2dxJavascriptJavaBridge
						.evalString("cc.eventManager.dispatchCustomEvent('shareWechatResult',{a:'0'});");
			}
		});
	}

	@Override
	public void onComplete(Platform platform, int action,
						   HashMap<String, Object> res) {
		((AppActivity) context).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge
						.evalString("cc.eventManager.dispatchCustomEvent('shareWechatResult',{a:'1'});");
			}
		});
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		((AppActivity) context).runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge
						.evalString("cc.eventManager.dispatchCustomEvent('shareWechatResult',{a:'-1'});");
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returning false leaves every message unhandled by this class.
		return false;
	}

	// native方法
	public static native void inviteWeiXinFriends(int value);

	public static native void shareWeiXinResult(int value);

	public static native void shareUrl(int value);

}
