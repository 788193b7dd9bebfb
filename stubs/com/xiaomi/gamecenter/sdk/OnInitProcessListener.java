/*
 * Stand-in for the Xiaomi game centre SDK's listener of its start.
 */
package com.xiaomi.gamecenter.sdk;

import java.util.List;

public interface OnInitProcessListener {

    void finishInitProcess(List<String> loginMethods, int gameConfig);
}
