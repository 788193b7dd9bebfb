/*
 * Checks that MiSdk's login, account switch, pay and exit calls answer the game through bridge
 * events, with outcomes set by the platform instance's account and paid flag.
 */
package com.helper.mi.sdk;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.cocos2dx.AppTest;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MiSdkTest extends AppTest {

    @After
    public void signOut() {
        // Clearing the shared platform state keeps one test's account or payment from leaking into
        // the next.
        MiCommplatform.getInstance().setAccount(null);
        MiCommplatform.getInstance().setPaid(false);
    }

    @Test
    public void loginAnswersTheAccountOrToastsTheCode() {
        MiSdk.MiSDKLogin();
        // With no account, login sends no event and instead shows a toast of the failure code.
        assertEquals(MiCommplatform.CODE_LOGIN_FAILED + "", ShadowToast.getTextOfLatestToast());
        MiCommplatform.getInstance().setAccount(new MiAccountInfo(2001, "s-77", "小米玩家"));
        MiSdk.MiSDKLogin();
        assertEvent("MiSDKLoginCallBack", "2001**s-77**小米玩家");
        MiCommplatform.getInstance().setAccount(new MiAccountInfo(2002, "s-78", "it's me"));
        MiSdk.ChangeAccount();
        // The apostrophe reaches the script escaped, so it cannot end the quoted value.
        assertEvent("MiSDKLoginCallBack", "2002**s-78**it\\'s me");
    }

    @Test
    public void payAnswersUnpaidUnlessPaid() {
        MiSdk.MiSDKPay("钻石x60", "6", "WK20261211001", "https://pay.example/notify");
        assertEvent("MiSDKPayResult", "2");
        MiCommplatform.getInstance().setPaid(true);
        MiSdk.MiSDKPay("钻石x60", "6", "WK20261211002", "https://pay.example/notify");
        assertEvent("MiSDKPayResult", "1");
    }

    @Test
    public void exitOtherThan10001KeepsTheApp() {
        MiSdk.MiSDKExit();
        assertFalse(activity.isFinishing());
    }
}
