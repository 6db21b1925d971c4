package com.dorvevik.mind.sns;

import android.content.Intent;

/**
 * A sign-in with a social network that finishes in an activity result.
 */
public abstract class SnsHelper {

    /** Passes the result of the network's sign-in screen on. */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
