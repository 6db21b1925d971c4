package com.dorvevik.mind.utils;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Records a voice message into the app's files folder ("voice/&lt;name&gt;&lt;ext&gt;") with
 * MediaRecorder. Recording stops by itself after the longest allowed time.
 */
public class VoiceRecorder {

    /** Told when recording has started and when it stopped by itself. */
    public static abstract class RecordListener {
        public void voicePrepareSuccess() {
        }

        public void voiceFinish() {
        }

        public void voicePrepareFailed() {
        }
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private String path;
    private long startTime;
    private long stopTime;
    private int maxSeconds = 60;
    private int minSeconds;
    private int remindSeconds;
    private RecordListener listener;

    private final Runnable timeUp = new Runnable() {
        @Override
        public void run() {
            stop();
            if (listener != null) {
                listener.voiceFinish();
            }
        }
    };

    public VoiceRecorder(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Longest recording in seconds. */
    public void setMaxDuration(int seconds) {
        this.maxSeconds = seconds;
    }

    public void setMaxSeconds(int seconds) {
        this.maxSeconds = seconds;
    }

    /** Shortest recording in seconds that is kept. */
    public void setMinSeconds(int seconds) {
        this.minSeconds = seconds;
    }

    public int getMinSeconds() {
        return minSeconds;
    }

    /** Seconds before the end at which the screen warns. */
    public void setRemindTime(int seconds) {
        this.remindSeconds = seconds;
    }

    public int getRemindTime() {
        return remindSeconds;
    }

    /**
     * @param name         file name without extension
     * @param audioSource  a MediaRecorder.AudioSource value
     * @param outputFormat a MediaRecorder.OutputFormat value
     * @param extension    file extension, for example ".3gp"
     */
    public void start(String name, int audioSource, int outputFormat, String extension, RecordListener listener) {
        release();
        this.listener = listener;
        File dir = new File(context.getFilesDir(), "voice");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        path = new File(dir, name + extension).getAbsolutePath();
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(audioSource);
            recorder.setOutputFormat(outputFormat);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(path);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            release();
            new File(path).delete();
            path = null;
            startTime = 0;
            if (listener != null) {
                listener.voicePrepareFailed();
            }
            return;
        }
        startTime = System.currentTimeMillis();
        stopTime = 0;
        if (maxSeconds > 0) {
            handler.postDelayed(timeUp, maxSeconds * 1000L);
        }
        if (listener != null) {
            listener.voicePrepareSuccess();
        }
    }

    public void stop() {
        handler.removeCallbacks(timeUp);
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (Exception e) {
            }
            try {
                recorder.release();
            } catch (Exception e) {
            }
            recorder = null;
            stopTime = System.currentTimeMillis();
        }
    }

    /** Length of the recording in ms (so far, while it runs). */
    public int getDuration() {
        if (startTime == 0) {
            return 0;
        }
        long end = stopTime != 0 ? stopTime : System.currentTimeMillis();
        return (int) (end - startTime);
    }

    public String getAudioRecordPath() {
        return path;
    }

    public void release() {
        stop();
    }
}
