/*
 * Declares a single permission name as a compile-time string constant.
 */
package com.selvivio.wakeng.mi;

public final class Manifest {

    public static final class permission {
        public static final String sxmj = "baidu.push.permission.WRITE_PUSHINFOPROVIDER.com.selvivio.sxmj";
    }
}
