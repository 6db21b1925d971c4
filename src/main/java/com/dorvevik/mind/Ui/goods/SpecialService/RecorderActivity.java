/*
 * Records a voice greeting while the button is held, plays it back and uploads it. A press runs
 * fade animations; when the last fade-in ends, handler message 5 starts AudioRecorder on a
 * timestamped .3gp file, and message 0 ticks each second to show the elapsed time until release or
 * the 60 s limit. A release under 1 s sets isStop to -1 and sends message 6, so a fade still
 * running does not start recording. The submit button finds the file under DIR, uploadRecord
 * measures its length, uploads it, and sendAddAudioRequest registers it, saves it locally and
 * returns its id as the result. Playback uses a voice loaded from the id extra or uploaded here,
 * else the latest recording.
 */
package com.dorvevik.mind.Ui.goods.SpecialService;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.UserInfo2;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AudioRecorder;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.widget.GifView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RecorderActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	/**
	 * External-storage folder where the play and submit buttons look for the recorded file by
	 * name.
	 */
	private static final String DIR = Environment
			.getExternalStorageDirectory() + "/Mind_android";
	// 录音开关
	private boolean isRecording = false;
	// 录音的开始时间
	private long startRecordTime = 0;
	// 录音文件名称
	private String recordFileName = "";
	private LinearLayout waveLayout;
	private LinearLayout endLayout;
	private Button recordBtn;
	private LinearLayout recordBottomLayout;
	private TextView recordRecordHint;
	private TextView recordRecordHint1;
	private TextView recordTime;
	private AudioRecorder recorder;
	private TextView secondsEnd;
	private TextView secondsEnd1;
	private Button uploadBtn;
	private LinearLayout bgLayou;
	/**
	 * Message codes: 0 ticks the recording clock, 1 stops it, 2 ticks playback position, 3 ends
	 * the playback display, 4 and 5 start recording, 6 cancels after a short tap.
	 */
	private Handler handler;
	private SoundPlayer player = new SoundPlayer();
	GifView gifview;
	private RelativeLayout playBtn;
	// 查询出来的数据
	private UserInfo2 voice;
	private final static int BUFFER_SIZE = 1024;// 1K
	/**
	 * Stays 0 until the first press finishes its fade-out, then becomes 1, so later presses fade
	 * the wave layout in directly without fading the background first.
	 */
	private int type = 0;
	/**
	 * Whole seconds that the recording clock last reached, shown as the playback total.
	 */
	private int voiceLength = 0;
	/**
	 * Time of the last press; on release it separates a tap under 1 s from a recording.
	 */
	long touchtime = 0;
	/**
	 * Set to -1 by a release under 1 s; the fade-in end then skips starting the recorder and sets
	 * it back to 0.
	 */
	int isStop = 0;
	/**
	 * Starts true and becomes false only when the audio permission is denied; a press while it is
	 * false only shows a toast.
	 */
	private boolean isAvailable;
	/**
	 * Request code matched in onRequestPermissionsResult for the RECORD_AUDIO request.
	 */
	private final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 20000;

	public RecorderActivity() {
		isAvailable = true;
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					// Clearing pending ticks first keeps a single one-second chain even if message
					// 0 is sent again.
					handler.removeMessages(0);
					// Whole seconds since start: after 61.2 s this is 61, which stops recording;
					// after 23.8 s it is 23 and shows 00:23.
					long duration = (System.currentTimeMillis() - startRecordTime) / 1000;
					Logger.debug("zb", "handler 0->" + duration);
					if (duration >= 60) {
						showToast("录音超过60s 停止录音");
						recorder.stopRecording();
						isRecording = false;
						recordTime.setText("00");
						waveLayout.setVisibility(View.GONE);
						uploadBtn.setVisibility(View.VISIBLE);
						endLayout.setVisibility(View.VISIBLE);
						recordRecordHint.setText("按住重新录音");
						recordBottomLayout.setVisibility(View.VISIBLE);
					} else {
						voiceLength = (int) duration;
						secondsEnd.setText("录音共" + duration + "秒，可点击试听");
						secondsEnd1.setText(" 00:00 / "
								+ String.format("00:%02d", voiceLength));
						recordTime.setText(String.format("00:%02d", duration));

						handler.sendEmptyMessageDelayed(0, 1000);
					}
					break;
				case 1:
					handler.removeMessages(0);
					recorder.stopRecording();
					break;
				case 2:
					handler.removeMessages(2);
					// Position in ms becomes whole seconds plus one: at 2500 ms the label reads
					// 00:03 out of the recorded length.
					int sd = (int) (player.getPosition() / 1000);
					secondsEnd1.setText(String.format("00:%02d", sd + 1)
							+ " / " + String.format("00:%02d", voiceLength));
					Logger.debug("zb", "handler 2->" + sd);
					handler.sendEmptyMessageDelayed(2, 1000);
					break;
				case 3:
					handler.removeMessages(2);
					gifview.setVisibility(View.GONE);
					break;
				case 4:
				case 5: // 开始录音
					// Clearing voice makes the play button use the new file under DIR rather than
					// a loaded or uploaded voice.
					voice = null;
					// Named by the start time in milliseconds with a .3gp ending, so each take
					// gets a new file.
					recordFileName = System.currentTimeMillis() + ".3gp";
					// Only a successful start sets isRecording, records the start time and
					// launches the clock ticks.
					if (recorder.startRecording(recordFileName)) {
						isRecording = true;
						startRecordTime = System.currentTimeMillis();
						showToast("录音开始");
						handler.sendEmptyMessage(0);
					} else {
						showToast("录音失败");
					}
					break;
				case 6:
					// Short-tap path: removes the wave view, shows the end controls again and
					// stops the recorder.
					waveLayout.clearAnimation();
					waveLayout.setVisibility(View.GONE);
					uploadBtn.setVisibility(View.VISIBLE);
					endLayout.setVisibility(View.VISIBLE);
					recordBottomLayout.setVisibility(View.VISIBLE);
					recordRecordHint.setText("按住重新录音");
					recorder.stopRecording();
					isRecording = false;
					break;
				}
			}

		};
	}

	@Override
	public void onBackPressed() {
		// Playback is released before finishing, so audio does not keep running after the screen
		// closes.
		if (player.isPlaying()) {
			player.release();
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recorder);
		initTitle();
		initViews();
		initData();
		initListener();
		dealIntent();
		// 检查权限
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[] { Manifest.permission.RECORD_AUDIO },
					WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
		}

	}

	private void dealIntent() {
		try {
			// The id extra is a decimal string naming a saved voice; a missing or non-numeric
			// value lands in the catch and leaves voice null, so playback uses a new recording.
			long idLong = Long.parseLong(getIntent().getStringExtra("id"));
			voice = databaseManager.getVoiceById(idLong);
		} catch (Exception e) {
			
		}
		if (voice == null) {
			
		}
	}

	private void initData() {
		recorder = new AudioRecorder();
	}

	private void initListener() {
		recordBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// A press first stops any playback, then runs the fades; recording itself
					// starts only when the last fade-in ends, through message 5.
					if (isAvailable) {
						touchtime = System.currentTimeMillis();
						isStop = 0;
						if (player.isPlaying()) {
							player.release();
							handler.removeMessages(2);
							gifview.setVisibility(View.GONE);
						}
						if (type == 1) {
							uploadBtn.setVisibility(View.GONE);
							endLayout.setVisibility(View.GONE);
							bgLayou.setVisibility(View.GONE);
							waveLayout.setVisibility(View.VISIBLE);
							Animation animation = AnimationUtils.loadAnimation(
									RecorderActivity.this,
									R.anim.abc_fade_in);
							animation.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(
										Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {
								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// 如果是手动停止 直接返回不录音
									recordRecordHint1
											.setVisibility(View.INVISIBLE);
									recordRecordHint.setVisibility(View.VISIBLE);
									recordRecordHint.setText("松开手指停止录音");
									// A release under 1 s during the fade has already set isStop
									// to -1, so no recorder starts and the flag is cleared for the
									// next press.
									if (isStop != -1) {
										handler.sendEmptyMessage(5);
									} else {
										isStop = 0;
									}
								}
							});
							waveLayout.startAnimation(animation);
						} else {
							Animation animation = AnimationUtils.loadAnimation(
									RecorderActivity.this,
									R.anim.abc_fade_out);
							animation
									.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(
												Animation animation) {
										}

										@Override
										public void onAnimationRepeat(
												Animation animation) {
										}

										@Override
										public void onAnimationEnd(
												Animation animation) {
											// After the first fade-out, type becomes 1, and later
											// presses take the shorter branch above.
											type += 1;
											bgLayou.setVisibility(View.GONE);
											waveLayout
													.setVisibility(View.VISIBLE);
											Animation a1 = AnimationUtils
													.loadAnimation(
															RecorderActivity.this,
															R.anim.abc_fade_in);
											a1.setAnimationListener(new Animation.AnimationListener() {

												@Override
												public void onAnimationStart(
														Animation animation) {

												}

												@Override
												public void onAnimationRepeat(
														Animation animation) {

												}

												@Override
												public void onAnimationEnd(
														Animation animation) {

													recordRecordHint1
															.setVisibility(View.INVISIBLE);
													recordRecordHint
															.setVisibility(View.VISIBLE);
													recordRecordHint.setText("松开手指停止录音");
													if (isStop != -1) {
														waveLayout
																.setVisibility(View.VISIBLE);
														handler.sendEmptyMessage(5);
													} else {
														isStop = 0;
														waveLayout
																.setVisibility(View.GONE);
													}

												}
											});
											waveLayout.startAnimation(a1);
										}
									});
							bgLayou.startAnimation(animation);
						}
					} else {
						showToast("没有录音权限请去设置");
					}
					break;
				}
				case MotionEvent.ACTION_UP: {
					Logger.debug("zb", "ACTION_UP");
					// 控制录音时间间隔
					if ((System.currentTimeMillis() - touchtime) < 1000) {
						Logger.info("zb", "cancel");
						isStop = -1;
						handler.sendEmptyMessage(6);
					} else {
						// isRecording is false when startRecording failed or recording already
						// stopped at 60 s, and then this release changes nothing.
						if (isRecording) {
							waveLayout.setVisibility(View.GONE);
							uploadBtn.setVisibility(View.VISIBLE);
							endLayout.setVisibility(View.VISIBLE);
							isRecording = false;
							recorder.stopRecording();
							// Message 1 removes the pending clock tick, so the shown time stays at
							// the recorded length.
							handler.sendEmptyMessage(1);
							recordRecordHint.setText("按住重新录音");
							recordBottomLayout.setVisibility(View.VISIBLE);
							showToast("录音完成");
						}
					}
					break;
				}
				}
				// Returning false also lets the button's own touch handling run.
				return false;
			}
		});
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				gifview.setVisibility(View.VISIBLE);
				try {

					// Completion sends message 3, which stops the position ticks and hides the
					// gif.
					player.setCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mediaPlayer) {
							handler.sendEmptyMessage(3);
						}
					});
					if (voice != null) {
						// A saved voice keeps its local path in token and its server domain and
						// name in avatar and account; the local file plays while it exists,
						// otherwise domain + "/" + name.
						File file = new File(voice.getToken());
						if (file != null && file.exists()) {
							player.play(voice.getToken());
						} else {
							player.play(voice.getAvatar() + "/"
									+ voice.getAccount());
						}
					} else {
						player.play(DIR + "/" + recordFileName);
					}
					// 把时间发送看是播放到哪里了
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		uploadBtn.setOnClickListener(this);
	}

	private void initTitle() {
		find(R.id.title_bar).setBackgroundColor(
				ContextCompat.getColor(this, R.color.white));
		setCustomTitle("语音祝福");
		setLeftButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initViews() {
		bgLayou = (LinearLayout) find(R.id.bg_layou);
		waveLayout = (LinearLayout) find(R.id.wave_layout);
		endLayout = (LinearLayout) find(R.id.end_layout);
		secondsEnd = (TextView) find(R.id.seconds_end);
		secondsEnd1 = (TextView) find(R.id.seconds_end1);
		recordBottomLayout = (LinearLayout) find(R.id.record_bottom_layout);
		recordRecordHint = (TextView) find(R.id.record_record_hint);
		recordRecordHint1 = (TextView) find(R.id.record_record_hint1);
		recordBtn = (Button) find(R.id.record_start_button);
		playBtn = (RelativeLayout) find(R.id.record_play_button);
		gifview = (GifView) find(R.id.gifview);
		gifview.setPaused(false);
		uploadBtn = (Button) find(R.id.record_bottom_submit);
		recordTime = (TextView) find(R.id.record_time);
	}

	/**
	 * Registers an uploaded file with the server: audio is the server name, duration is in ms,
	 * avatar is the domain and token is the local path. An empty name, no login or a zero duration
	 * ends with a failure toast and a hidden progress bar.
	 */
	private void sendAddAudioRequest(final String audio, final long duration,
			final String avatar, final String token) {
		if (TextUtils.isEmpty(audio) || !isLogin() || 0 == duration) {
			if (isProgressBarShown())
				hideProgressBar();
			showToast("上传失败");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", getDbUser().getToken());
		params.put("audio", audio);
		// Milliseconds are sent as whole seconds: 23450 becomes "23".
		params.put("second", "" + duration / 1000);

		ApiClient.request(getApplicationContext(), "v1/gift_service/add_audio", false,
				"v1/gift_service/add_audio", params, new RequestCallback() {

					@Override
					public void requestSuccess(JSONObject data) {
						if (isProgressBarShown())
							hideProgressBar();
						int status = data.optInt("status");
						if (status == 200) {
							try {
								JSONObject jsonObject = data
										.optJSONObject("data");
								// The stored record is what playback reads: account and avatar
								// give the remote path, token the local one, and updateTime the
								// length in ms.
								voice = new UserInfo2();
								voice.setId(jsonObject.optLong("id"));
								voice.setAvatar(avatar);
								voice.setAccount(audio);
								voice.setToken(token);
								voice.setUpdateTime(duration);
								voice.setCreateTime(System.currentTimeMillis());
								databaseManager.saveOrUpdateVoice(voice);

								int idInt = jsonObject.optInt("id");
								Intent intent = new Intent();
								intent.putExtra("audio_id", idInt);
								// The result carries the new id as an int and passes the caller's
								// ids extra back with it.
								intent.putExtra("ids",getIntent().getStringExtra("ids"));
								setResult(RESULT_OK,intent);
								onBackPressed();
							} catch (Exception e) {
								showToast("服务器错误");
							}
						}
						// The server's msg is shown after every successful response, including
						// after status 200.
						showToast(data.optString("msg"));
					}

					@Override
					public void requestError(RequestError error) {
						if (isProgressBarShown())
							hideProgressBar();
						showToast(error.toString());
					}
				});
	}

	/**
	 * 上传录音
	 * 
	 * @param file
	 */
	private void uploadRecord(final File file) {
		// Only a logged-in user can upload; otherwise the call ends without a message.
		if (isLogin()) {
			if (file != null && file.exists()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("token", getDbUser().getToken());
				long audioTime = 0;
				try {
					long s = Logger.currentTime();
					// The length comes from opening the file in a MediaPlayer; if that throws,
					// audioTime stays 0 and the clip counts as too short.
					MediaPlayer mediaPlayer = MediaPlayer.create(
							getApplicationContext(),
							Uri.parse(file.getAbsolutePath()));
					audioTime = mediaPlayer.getDuration();
					mediaPlayer.release();
					Logger.logElapsed(s, Logger.currentTime(), "解析录音时长");
				} catch (Exception e) {

				}
				// 1000 ms or less is rejected, so a take of exactly one second is too short.
				if (audioTime <= 1000) {
					showToast("录音时长太短");
					return;
				}
				// The bar is hidden again by the failure branches here or by sendAddAudioRequest
				// once it finishes.
				if (!isProgressBarShown())
					showProgressBar();

				final long recordDuration = audioTime;
				ApiClient.upload(file,params,new RequestCallback() {
					@Override
					public void requestSuccess(JSONObject res) {
						try {
							JSONObject obj = res.optJSONObject("data");
							if (200== res.optInt("status")) {
							
								// The domain and name from the upload response become the avatar
								// and account of the saved voice.
								String domain = obj.optString("domain");
								String name = obj.optString("name");
								sendAddAudioRequest(name, recordDuration, domain,
										file.getAbsolutePath());
							} else {
								if (isProgressBarShown())
									hideProgressBar();
							}
							showToast(obj.optString("msg"));
						} catch (Exception e) {
							if (isProgressBarShown())
								hideProgressBar();
							showToast("上传失败");
						}
					};

					@Override
					public void requestError(RequestError error) {
						if (isProgressBarShown())
							hideProgressBar();
						showToast("上传失败");
					};

				});

			} else {
				showToast("请先录制语音");
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.record_bottom_submit:
			// Same path as DIR plus the current file name, so it points at the latest take started
			// by message 5.
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/Mind_android/" + recordFileName);
			if (file != null && file.exists() && file.canRead()) {
				Logger.debug("zb", "上传文件目录地址->" + file.getAbsolutePath());
				uploadRecord(file);
			} else {
				showToast("文件不存在");
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing every pending message stops the clock and position ticks from touching views
		// after destroy.
		handler.removeCallbacksAndMessages(null);
		if (recorder != null) {
			recorder.stopRecording();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
			// Only the first grant result is read, since only one permission was requested.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				isAvailable = true;
			} else {
				isAvailable = false;
			}
		}
	}

}
