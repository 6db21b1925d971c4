package com.dorvevik.mind.a;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.SurpriseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The birthday surprise opens with its music playing; the play button pauses it; it takes a wish. */
public class SurpriseTest extends AppTest {

    /** Robolectric plays no sound files: the two tracks (real WAVs in res/raw) are told to its player. */
    private static void tracks() {
        for (int track : new int[]{R.raw.music1, R.raw.music2}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(
                    "android.resource://" + app().getPackageName() + "/" + track), new ShadowMediaPlayer.MediaInfo(200, 0));
        }
    }

    @Test
    public void theSurpriseOpensWithItsMusicAndThePlayButtonPausesIt() {
        tracks();
        Activity surprise = AppHost.launch(intent(SurpriseActivity.class));
        assertTrue(server().calls().contains("POST a/v1/tool/wish"));
        android.view.View play = surprise.findViewById(R.id.play);
        assertEquals("play", play.getTag());
        play.performClick();
        assertEquals("pause", play.getTag());
    }

    @Test
    public void theSurpriseTakesAWishTypedAfterItsCountdownEnds() {
        tracks();
        long uid = OrderTest.loginByPhone("13900000613");
        Activity surprise = AppHost.launch(intent(SurpriseActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        EditText input = (EditText) surprise.findViewById(R.id.wish_input);
        assertTrue(input.isShown() && input.requestFocus());
        input.setText("明年去看海");
        surprise.findViewById(R.id.save).performClick();
        AppHost.settle(surprise);
        assertTrue(server().store().json("a_wishes", uid).toString().contains("明年去看海"));
    }
}
