/*
 * Drives a hold-to-record screen for a voice greeting. initData reads any earlier MindVoiceInfo
 * from the intent, wires the buttons and, if a path already exists, opens straight in the review
 * state. It also starts a separate recorder with a max duration of 1 and keeps the record button
 * disabled until that recorder reports it is prepared. Each press on btnVoice2 creates a fresh
 * VoiceRecorder in startRecording, and the take ends on release, on the recorder's own finish
 * callback or on a cancelled touch. The voiceRecorder field, voicePath and canPlay are shared by
 * these handlers, and the recorder and player are both released in onDestroy.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvevik.mind.entity.MindVoiceInfo;
import com.dorvevik.mind.utils.AudioPlayer;
import com.dorvevik.mind.utils.VoiceRecorder;

/**
 * Records a voice greeting while btnVoice2 is held, plays it back, and returns its path under
 * "MindVoiceInfo", the name the caller reads. btnVoice1 discards the take and btnVoice3 accepts it.
 */
public class RecordedMindvoiceActivity extends BaseActivity {

    @BindView(R.id.btn_voice_1)
    Button btnVoice1;
    @BindView(R.id.btn_voice_2)
    Button btnVoice2;
    @BindView(R.id.btn_voice_3)
    Button btnVoice3;
    @BindView(R.id.recorded_voice_layout)
    LinearLayout recordedVoiceLayout;
    @BindView(R.id.tv_voice_time)
    TextView tvVoiceTime;
    @BindView(R.id.voice_play_layout)
    LinearLayout voicePlayLayout;
    @BindView(R.id.pb_play)
    ProgressBar pbPlay;
    @BindView(R.id.iv_play)
    ImageView ivPlay;
    @BindView(R.id.tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.tv_end_time)
    TextView tvEndTime;

    /**
     * Set by startRecording on each press. It becomes null after a too-short take, a cancelled
     * touch or a discard, and is released in onDestroy if still set.
     */
    VoiceRecorder voiceRecorder;
    AudioPlayer voicePlayer;

    /**
     * Path of the current take, or null after a discard; btnVoice3 returns it and the play icon
     * plays it.
     */
    String voicePath;
    MindVoiceInfo mindVoiceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recorded_mindvoice);
        ButterKnife.bind(this);
        setTitle("语音祝福");
        initData();
    }

    /**
     * The play icon starts playback only while this is true; each finished take sets it to false.
     */
    boolean canPlay = true;

    public void initData() {
        mindVoiceInfo = (MindVoiceInfo) getIntent().getSerializableExtra(
                "MindVoiceInfo");
        // A caller that passes nothing gets an empty MindVoiceInfo, so the review state is
        // skipped.
        if (mindVoiceInfo == null) {
            mindVoiceInfo = new MindVoiceInfo();
        }
        voicePlayer = new AudioPlayer();

        btnVoice2.setOnTouchListener(new OnTouchListener() {
            long startTime = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // The press time is kept so ACTION_UP can measure how long the button was
                        // held.
                        startTime = System.currentTimeMillis();
                        startRecording();
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A hold under 1000 ms, for example 700 ms, discards the take: the
                        // recorder is released without being stopped and no path is stored.
                        if (System.currentTimeMillis() - startTime < 1000) {
                            showShortToast("录音时长过短, 请重新录制");
                            btnVoice2.setText("按住录音");
                            voiceRecorder.release();
                            voiceRecorder = null;
                            return true;
                        }
                        btnVoice2.setText("按住录音");
                        // Stops the recorder, switches to the discard and accept buttons, and
                        // shows the length in whole seconds (5400 ms shows 5). It then prepares
                        // the player with the new path and stores it in mindVoiceInfo.
                        voiceRecorder.stop();
                        btnVoice1.setVisibility(View.VISIBLE);
                        btnVoice3.setVisibility(View.VISIBLE);
                        btnVoice2.setVisibility(View.GONE);
                        recordedVoiceLayout.setVisibility(View.VISIBLE);
                        voicePlayLayout.setVisibility(View.GONE);
                        tvVoiceTime.setText("已录制:" + voiceRecorder.getDuration() / 1000 + "″");
                        voicePath = voiceRecorder.getAudioRecordPath();
                        voicePlayer.prepare(voicePath, false);
                        mindVoiceInfo.setVoicePath(voicePath);
                        canPlay = false;
                        break;
                    }
                    // A cancelled gesture only stops and releases the recorder. No path is stored
                    // and the buttons stay as they were.
                    case MotionEvent.ACTION_CANCEL:
                        btnVoice2.setText("按住录音");
                        voiceRecorder.stop();
                        voiceRecorder.release();
                        voiceRecorder = null;

                }
                return true;
            }
        });
        btnVoice3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // With no take, RESULT_OK is still returned but without the "MindVoiceInfo" extra.
                // Otherwise a new MindVoiceInfo carrying only the path is returned.
                if (voicePath != null) {

                    MindVoiceInfo mindVoiceInfo = new MindVoiceInfo();
                    mindVoiceInfo.setVoicePath(voicePath);
                    intent.putExtra("MindVoiceInfo", mindVoiceInfo);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        btnVoice1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Releases any recorder still held, clears the path and progress, and shows the
                // record button again; the two review layouts keep their visibility.
                if (voiceRecorder != null) {
                    voiceRecorder.release();
                    voiceRecorder = null;
                }
                voicePath = null;
                pbPlay.setProgress(0);
                btnVoice1.setVisibility(View.GONE);
                btnVoice3.setVisibility(View.GONE);
                btnVoice2.setVisibility(View.VISIBLE);
            }
        });
        // The tag tracks the icon state, "play" or "stop", and is flipped before each call to
        // voicePlayer.play.
        ivPlay.setTag("play");
        ivPlay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!canPlay) {
                    return;
                }
                Object tag = v.getTag();
                if (tag != null && tag instanceof String) {
                    String tagStr = (String) tag;
                    if ("play".equals(tagStr)) {

                        v.setTag("stop");
                        ivPlay.setImageResource(R.drawable.btn_audioplay_stop);
                    } else {
                        v.setTag("play");
                        ivPlay.setImageResource(R.drawable.btn_audioplay_play);
                    }
                }
                // The same play call serves both icon states. Its callbacks update the start text,
                // the end time and the progress bar, and playCompleted puts the icon back to
                // "play".
                voicePlayer.play(voicePath, new AudioPlayer.PlayerCallback() {

                    @Override
                    public void preparing() {
                        tvStartTime.setText("预加载...");
                    }

                    @Override
                    public void postProgress(int progress) {
                        pbPlay.setProgress(progress);
                        tvEndTime.setText(voicePlayer.getCuttentTime());
                    }

                    @Override
                    public void playCompleted() {
                        ivPlay.setTag("play");
                        ivPlay.setImageResource(R.drawable.btn_audioplay_play);
                        tvStartTime.setText("0″");
                        pbPlay.setProgress(0);
                    }

                    @Override
                    public void playAfterPreparing() {
                        tvStartTime.setText("0″");
                        tvEndTime.setText(voicePlayer.getTotalTime());
                    }
                });
            }
        });

        // A recording passed in opens the screen in review mode, showing the playback layout
        // instead of the recorded-length text.
        if (!TextUtils.isEmpty(mindVoiceInfo.getVoicePath())) {
            voicePath = mindVoiceInfo.getVoicePath();
            btnVoice1.setVisibility(View.VISIBLE);
            btnVoice3.setVisibility(View.VISIBLE);
            btnVoice2.setVisibility(View.GONE);
            pbPlay.setProgress(0);
            voicePlayLayout.setVisibility(View.VISIBLE);
            recordedVoiceLayout.setVisibility(View.GONE);
        }
        // The record button stays unclickable and shows "准备中..." until the recorder below calls
        // voicePrepareSuccess.
        btnVoice2.setText("准备中...");
        btnVoice2.setClickable(false);
        // This local recorder shadows the field, so its finish callback releases only this
        // recorder and never a take in progress.
        VoiceRecorder voiceRecorder = new VoiceRecorder(this);
        voiceRecorder.setMaxDuration(1);
        voiceRecorder.start(System.currentTimeMillis() + "", 1, 3, ".3gp",
                new VoiceRecorder.RecordListener() {
                    @Override
                    public void voicePrepareSuccess() {
                        btnVoice2.setText("按住录音");
                        btnVoice2.setClickable(true);
                    }

                    @Override
                    public void voiceFinish() {
                        voiceRecorder.release();
                    }
                });
    }

    /**
     * Creates and starts the recorder for one take with a max duration of 60 and a remind time of
     * 10; the button text changes once it is prepared.
     */
    public void startRecording() {
        voiceRecorder = new VoiceRecorder(this);
        voiceRecorder.setMaxDuration(60 * 1);
        voiceRecorder.setRemindTime(10);
        voiceRecorder.start(System.currentTimeMillis() + "", 1, 3, ".3gp",
                new VoiceRecorder.RecordListener() {
                    @Override
                    public void voicePrepareSuccess() {
                        btnVoice2.setText("松开结束");
                    }

                    @Override
                    public void voiceFinish() {
                        btnVoice2.setText("按住录音");
                        voiceRecorder.stop();
                        btnVoice1.setVisibility(View.VISIBLE);
                        btnVoice3.setVisibility(View.VISIBLE);
                        btnVoice2.setVisibility(View.GONE);
                        recordedVoiceLayout.setVisibility(View.VISIBLE);
                        voicePlayLayout.setVisibility(View.GONE);
                        tvVoiceTime.setText("已录制:"
                                + voiceRecorder.getDuration()
                                / 1000 + "″");
                        voicePath = voiceRecorder.getAudioRecordPath();
                        voicePlayer.prepare(voicePath, false);
                        mindVoiceInfo.setVoicePath(voicePath);
                        canPlay = false;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The recorder is released only if one is still held; the player is released whenever it
        // exists.
        if (voiceRecorder != null) {
            voiceRecorder.release();
        }
        if (voicePlayer != null) {
            voicePlayer.release();
        }
    }

}
