/*
 * Stand-in for the Xiaomi game centre SDK's listener of a payment.
 */
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {

    void finishPayProcess(int code);
}
