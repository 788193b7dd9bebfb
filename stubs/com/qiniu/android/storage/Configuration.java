/*
 * Stand-in for the Qiniu cloud storage client's settings: the zone to upload to.
 */
package com.qiniu.android.storage;

import com.qiniu.android.common.Zone;

public class Configuration {

    public final Zone zone;

    private Configuration(Builder builder) {
        zone = builder.zone;
    }

    public static class Builder {
        private Zone zone = Zone.zone0;

        public Builder zone(Zone zone) {
            this.zone = zone;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
