/*
 * Stand-in for the Xiaomi game centre SDK (sign-in and billing), which no registry serves here.
 * Sign-in answers code 0 with the account set on it, and a failure code when none is set.
 * Billing answers unpaid; only a test's own call to setPaid makes it answer paid.
 * Exit answers the code set on it, by default one that keeps the player in the game.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;

public class MiCommplatform {

    public static final int CODE_SUCCESS = 0;
    public static final int CODE_LOGIN_FAILED = -1;
    public static final int CODE_PAY_FAILED = -2;
    public static final int CODE_EXIT_CANCELED = 10002;

    private static MiCommplatform instance;
    private MiAccountInfo account;
    private boolean paid = false;
    private int exitCode = CODE_EXIT_CANCELED;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public static void Init(Context context, MiAppInfo appInfo, OnInitProcessListener listener) {
        listener.finishInitProcess(new ArrayList<String>(), 0);
    }

    public void setAccount(MiAccountInfo account) {
        this.account = account;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void setExitCode(int exitCode) {
        this.exitCode = exitCode;
    }

    /**
     * Answers at once, with no sign-in screen such as the Xiaomi SDK shows.
     */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        listener.finishLoginProcess(account == null ? CODE_LOGIN_FAILED : CODE_SUCCESS, account);
    }

    public void miChangeAccountLogin(Activity activity, OnLoginProcessListener listener) {
        miLogin(activity, listener);
    }

    /**
     * No payment screen here, unlike the Xiaomi SDK.
     */
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, OnPayProcessListener listener) {
        listener.finishPayProcess(paid ? CODE_SUCCESS : CODE_PAY_FAILED);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }
}
