/*
 * Robolectric tests for WeChat.useWeiXin: with the WeChat package installed, a share of kind 0 and
 * then of kind 2 leave two scripts in all, the first reporting shareWechatResult "1". With WeChat
 * missing or no network, a share only shows a toast.
 */
package org.cocos2dx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WeChatTest extends AppTest {

    @Test
    public void shareToAFriendAndToMoments() {
        installSharingApp("com.tencent.mm");
        WeChat.useWeiXin("来挖坑###房间号123456###https://wk.example/r/123456", 0);
        assertEvent("shareWechatResult", "1");
        WeChat.useWeiXin("来挖坑###房间号123456###https://wk.example/r/123456", 2);
        assertEquals(2, scripts().size());
    }

    @Test
    public void shareNeedsNetworkAndWeChat() {
        WeChat.useWeiXin("来挖坑###房间号###https://wk.example", 0);
        assertEquals("手机没有安装微信客户端", ShadowToast.getTextOfLatestToast());

        installSharingApp("com.tencent.mm");
        // WeChat is installed before the network is removed, so the second toast comes from the
        // network check alone.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WeChat.useWeiXin("来挖坑###房间号###https://wk.example", 0);
        assertEquals("无法连接网络，请检查网络状态！", ShadowToast.getTextOfLatestToast());
        assertTrue(scripts().isEmpty());
    }
}
