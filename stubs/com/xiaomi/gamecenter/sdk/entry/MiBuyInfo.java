/*
 * Stand-in for the Xiaomi game centre SDK's order.
 */
package com.xiaomi.gamecenter.sdk.entry;

/**
 * Nothing in these stubs reads these fields back, so the order only matters to the caller that
 * fills it.
 */
public class MiBuyInfo {

    private String cpOrderId;
    private String cpUserInfo;
    private int amount;
    private String purchaseName;

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public void setCpUserInfo(String cpUserInfo) {
        this.cpUserInfo = cpUserInfo;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setPurchaseName(String purchaseName) {
        this.purchaseName = purchaseName;
    }
}
