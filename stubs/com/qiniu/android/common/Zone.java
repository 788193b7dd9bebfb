/*
 * Stand-in for the Qiniu cloud storage client's zone. The real client uploads only to Qiniu's own
 * hosts, which these machines can't reach, so each zone's bucket is a local folder here.
 */
package com.qiniu.android.common;

import java.io.File;

public class Zone {

    public static final Zone zone0 = new Zone("zone0");
    public static final Zone zone1 = new Zone("zone1");

    private final String name;

    private Zone(String name) {
        this.name = name;
    }

    public File bucket() {
        return new File(System.getProperty("java.io.tmpdir"), "qiniu-" + name);
    }
}
