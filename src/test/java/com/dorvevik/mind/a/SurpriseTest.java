package com.dorvevik.mind.a;

import android.app.Activity;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.SurpriseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A10: the birthday surprise opens with its music playing; the play button pauses it. */
public class SurpriseTest extends AppTest {

    @Test
    public void theSurpriseOpensWithItsMusicAndThePlayButtonPausesIt() {
        // Robolectric plays no sound files: the two tracks (real WAVs in res/raw) are told to its player
        for (int track : new int[]{R.raw.music1, R.raw.music2}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                    "android.resource://" + app().getPackageName() + "/" + track), new ShadowMediaPlayer.MediaInfo(200, 0));
        }
        Activity surprise = AppHost.launch(intent(SurpriseActivity.class));
        assertTrue(server().calls().contains("POST a/v1/tool/wish"));
        android.view.View play = surprise.findViewById(R.id.play);
        assertEquals("play", play.getTag());
        play.performClick();
        assertEquals("pause", play.getTag());
    }
}
