// Stand-in for the MagicWindow SDK's page tracking (TrackAgent): the current page events are accepted and
// dropped.
package com.zxinsight;

import android.app.Activity;

public class TrackAgent {

    private static final TrackAgent INSTANCE = new TrackAgent();

    private TrackAgent() {
    }

    public static TrackAgent currentEvent() {
        return INSTANCE;
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }
}
