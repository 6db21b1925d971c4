package com.dorvevik.mind.util;

import android.media.MediaRecorder;

/**
 * Records a sound message from the microphone into an AAC file. The recorder in use is kept in
 * recorder, so the sound wave view can read its level while it runs.
 */
public class AudioRecorder {

    /** The running recorder, or null when nothing is being recorded. */
    public static MediaRecorder recorder;

    public AudioRecorder() {
    }

    /** Starts recording into the file; false when the microphone cannot be used. */
    public boolean startRecording(String path) {
        stopRecording();
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(path);
            mediaRecorder.prepare();
            mediaRecorder.start();
            recorder = mediaRecorder;
            return true;
        } catch (Exception e) {
            Logger.log("AudioRecorder", "cannot record: " + e);
            mediaRecorder.release();
            return false;
        }
    }

    /** Stops and releases the recorder; nothing happens when none runs. */
    public void stopRecording() {
        MediaRecorder mediaRecorder = recorder;
        recorder = null;
        if (mediaRecorder != null) {
            try {
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // stopped right after start: the file holds no sound
            }
            mediaRecorder.release();
        }
    }
}
