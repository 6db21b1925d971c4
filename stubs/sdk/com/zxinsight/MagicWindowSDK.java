// Stand-in for the MagicWindow deep-link SDK (MagicWindowSDK): keeps the configuration; there is no service
// to start.
package com.zxinsight;

public class MagicWindowSDK {

    private static MWConfiguration configuration;

    private MagicWindowSDK() {
    }

    public static void initSDK(MWConfiguration config) {
        configuration = config;
    }
}
