// Stand-in for the MagicWindow deep-link SDK (MWConfiguration): the SDK settings, kept as given.
package com.zxinsight;

import android.content.Context;

public class MWConfiguration {
    private final Context context;
    private boolean debugModel;
    private boolean pageTrackWithFragment;
    private int sharePlatform;

    public MWConfiguration(Context context) {
        this.context = context;
    }

    public MWConfiguration setDebugModel(boolean debug) {
        this.debugModel = debug;
        return this;
    }

    public MWConfiguration setPageTrackWithFragment(boolean track) {
        this.pageTrackWithFragment = track;
        return this;
    }

    public MWConfiguration setSharePlatform(int platform) {
        this.sharePlatform = platform;
        return this;
    }

    public Context getContext() {
        return context;
    }
}
