package com.dorvevik.mind.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * Plays one voice file (local path or URL) with MediaPlayer and reports its progress.
 */
public class AudioPlayer {

    /** Told while the file loads, as it plays (progress 0..100) and when it ends. */
    public static abstract class PlayerCallback {
        public void preparing() {
        }

        public void playAfterPreparing() {
        }

        public void postProgress(int progress) {
        }

        public void playCompleted() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private String preparedPath;
    private PlayerCallback callback;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player == null || callback == null) {
                return;
            }
            try {
                if (player.isPlaying()) {
                    int total = player.getDuration();
                    callback.postProgress(total > 0 ? player.getCurrentPosition() * 100 / total : 0);
                    handler.postDelayed(this, 200);
                }
            } catch (IllegalStateException e) {
            }
        }
    };

    /** Loads the file; with playNow it starts as soon as it is ready. */
    public void prepare(String path, final boolean playNow) {
        release();
        player = new MediaPlayer();
        preparedPath = path;
        try {
            player.setDataSource(path);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (playNow) {
                        startPlaying();
                    }
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    handler.removeCallbacks(progress);
                    if (callback != null) {
                        callback.postProgress(100);
                        callback.playCompleted();
                    }
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            release();
            if (playNow && callback != null) {
                callback.playCompleted();
            }
        }
    }

    /** Plays the file, loading it first when another one (or none) is loaded. */
    public void play(String path, PlayerCallback callback) {
        this.callback = callback;
        if (player != null && path != null && path.equals(preparedPath)) {
            startPlaying();
            return;
        }
        if (callback != null) {
            callback.preparing();
        }
        prepare(path, true);
    }

    private void startPlaying() {
        if (player == null) {
            return;
        }
        try {
            player.seekTo(0);
            player.start();
        } catch (IllegalStateException e) {
            return;
        }
        if (callback != null) {
            callback.playAfterPreparing();
        }
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    /** The played time as m:ss. */
    public String getCuttentTime() {
        try {
            return format(player == null ? 0 : player.getCurrentPosition());
        } catch (IllegalStateException e) {
            return format(0);
        }
    }

    /** The length of the loaded file as m:ss. */
    public String getTotalTime() {
        try {
            return format(player == null ? 0 : player.getDuration());
        } catch (IllegalStateException e) {
            return format(0);
        }
    }

    static String format(int ms) {
        int seconds = Math.max(ms, 0) / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    public void release() {
        handler.removeCallbacks(progress);
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
            }
            player = null;
        }
        preparedPath = null;
    }
}
