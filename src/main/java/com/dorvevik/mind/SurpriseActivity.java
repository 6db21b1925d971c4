/*
 * Surprise screen in which a loading animation, a countdown, two music tracks and falling snow
 * lead into a wish that the user can type, save and send. onCreate starts the frame animation and
 * calls setupViews, which sizes the backgrounds to the screen and starts the countdown and the
 * first track. onCreate also sends the current wish text once without showing a result. When
 * CountdownTimer finishes, or a tap on the animation stops it early, CountdownListener starts the
 * snow and calls showWishes and saveWish, which wires the save and exit buttons. currentMusic,
 * isPlaying and the play button's tag together decide which track onPause and onResume pause or
 * restart, and exitToMain and onDestroy release the players and the timer.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.PushExtras;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.ArrowAnimator;
import com.dorvevik.mind.utils.CountdownTimer;
import com.dorvevik.mind.utils.CustomInterpolator;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.utils.WindowUtil;
import com.dorvevik.mind.view.FlakeView;
import com.dorvevik.mind.view.HappyBirthdayBg;
import com.dorvevik.mind.view.VerticalScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import com.dorvevik.mind.entity.ShareContent;
import com.dorvevik.mind.api.ApiCallback;

public class SurpriseActivity extends BaseActivity {
	VerticalScrollView scrollView;
	FlakeView flakeView;
	ImageView giftImage;
	ImageView candleImage;
	ImageView loadingImage;
	private CountdownListener countdownListener;
	CountdownTimer countdownTimer;
	private EditText wishInput;
	private final int idleState = 0;
	private final int firstState = 1;
	private final int secondState = 1;
	String pageName = "SurpriseActivity";
	/**
	 * 0 while the first track is current, 1 once the second has been started.
	 */
	int currentMusic = 0;
	/**
	 * 1 unless the user paused with the play button; 0 makes onPause and onResume leave the music
	 * alone.
	 */
	int isPlaying = 1;
	MediaPlayer firstMusic;
	MediaPlayer secondMusic;
	ImageView playButton;
	/**
	 * Display size in pixels, written by setupViews and used to size the full-screen layers.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		int theme = ThemeUtils.getThemeResId(getApplicationContext());
		setTheme(theme);
		// Requested before super.onCreate and setContentView, while window features can still be
		// changed.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.surprise_activity);
		WindowUtil.hideSystemBars(this.getWindow().getDecorView());
		Map<String, String> user = new HashMap<String, String>();
		user.put("type", "surprise");
		MobclickAgent.onEvent(getApplicationContext(), "LocalNotification",
				user);
		scrollView = (VerticalScrollView) findViewById(R.id.scroll_view);
		loadingImage = (ImageView) findViewById(R.id.loading_image);
		giftImage = (ImageView) findViewById(R.id.gift_image);
		wishInput = (EditText) findViewById(R.id.wish_input);

		loadingImage.setImageResource(R.drawable.guide2_anim);
		// The cast needs guide2_anim to be an animation-list drawable; start begins playing its
		// frames.
		AnimationDrawable animationDrawable = (AnimationDrawable) loadingImage
				.getDrawable();
		animationDrawable.start();
		setupViews();
		// Runs at creation with whatever the input holds and with false, so WishCallback shows
		// neither a result nor an error.
		submitWish(false);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
	}

	public void setupViews() {
		giftImage.setVisibility(View.VISIBLE);
		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.rotate);
		giftImage.setAnimation(rotate);

		countdownListener = new CountdownListener(this);
		countdownTimer = new CountdownTimer(countdownListener);
		// When the countdown ends, CountdownListener.onFinished switches the screen to the wish
		// part.
		countdownTimer.start();

		startFirstMusic();

		flakeView = (FlakeView) findViewById(R.id.flake_view);
		// Flakes are added in two calls of 20, then the view is hidden and stopped until the
		// countdown ends.
		flakeView.addFlakes(20);
		flakeView.addFlakes(20);
		flakeView.setVisibility(View.INVISIBLE);
		flakeView.stopFalling();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		LinearLayout bottomBg = (LinearLayout) findViewById(R.id.bottom_bg);
		// Each full-screen layer is sized to the display in pixels here, before the first layout
		// pass.
		bottomBg.getLayoutParams().width = screenWidth;
		bottomBg.getLayoutParams().height = screenHeight;

		HappyBirthdayBg topBg = (HappyBirthdayBg) findViewById(R.id.gift_bg);
		topBg.getLayoutParams().height = screenHeight;
		topBg.getLayoutParams().width = screenWidth;
		topBg.setTopPaintColor(Color.parseColor("#FFD34E"));
		topBg.setBottomPaintColor(Color.parseColor("#69D2E7"));

		HappyBirthdayBg bottomBlueBg = (HappyBirthdayBg) findViewById(R.id.bottom_blue_bg);
		bottomBlueBg.getLayoutParams().height = screenHeight;
		bottomBlueBg.getLayoutParams().width = screenWidth;
		bottomBlueBg.setTopPaintColor(Color.parseColor("#69D2E7"));
		bottomBlueBg.setBottomPaintColor(Color.parseColor("#FF8E9B"));
		
		RelativeLayout bgLayout = (RelativeLayout) findViewById(R.id.bottom_bg_layout);
		bgLayout.getLayoutParams().width = screenWidth;
		bgLayout.getLayoutParams().height = screenHeight;

		candleImage = (ImageView) findViewById(R.id.candle_image);
		Animation bigSmallAnim = AnimationUtils.loadAnimation(this,
				R.anim.big_small_anim);
		candleImage.setAnimation(bigSmallAnim);

		RelativeLayout giftLayout = (RelativeLayout) findViewById(R.id.gift_layout);
		giftLayout.getLayoutParams().width = screenWidth;
		giftLayout.getLayoutParams().height = screenHeight;

		loadingImage.setOnClickListener(new LoadingClickListener(this));

		playButton = (ImageView) findViewById(R.id.play);
		// The tag "play" marks the music as wanted; PlayClickListener flips it and onResume checks
		// it.
		playButton.setTag("play");
		playButton.setOnClickListener(new PlayClickListener(this));

		findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
	}

	public void exitToMain() {
		// Players are stopped, released and nulled, so onDestroy, which checks for null, does not
		// release them a second time.
		if (firstMusic != null) {
			firstMusic.stop();
			firstMusic.release();
			firstMusic = null;
		}
		if (secondMusic != null) {
			secondMusic.stop();
			secondMusic.release();
			secondMusic = null;
		}
		if (countdownTimer != null) {
			// Passes false, where the skip tap in LoadingClickListener passes true.
			countdownTimer.stop(false);
			countdownTimer = null;
		}
		if (flakeView != null) {
			flakeView.stopFalling();
			// Nulled so that CountdownListener and onDestroy skip the snow after leaving.
			flakeView = null;
		}
		Intent intent = new Intent();
		intent.setClass(this, MainFrameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
		finish();
	}

	public void showWishes() {
		// Both tracks end once the wish part shows, and with firstMusic null the completion
		// listener cannot start the second track later.
		if (firstMusic != null) {
			firstMusic.stop();
			firstMusic.release();
			firstMusic = null;
		}
		if (secondMusic != null) {
			secondMusic.stop();
			secondMusic.release();
			secondMusic = null;
		}
		wishInput.setVisibility(View.GONE);
		TextView arrow1 = (TextView) findViewById(R.id.arrow1);
		TextView arrow2 = (TextView) findViewById(R.id.arrow2);
		TextView arrow3 = (TextView) findViewById(R.id.arrow3);
		TextView arrow4 = (TextView) findViewById(R.id.arrow4);
		TextView arrow5 = (TextView) findViewById(R.id.arrow5);
		TextView lastYearWishes = (TextView) findViewById(R.id.last_year_wishes);

		Map map = PrefUtils.getWishes(getApplicationContext());
		// Wishes are keyed by year as a string. The previous calendar year's key picks last year's
		// wish, and nothing is shown when that key is missing.
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) - 1;
		if (map != null && map.containsKey(lastYear + "")) {
			lastYearWishes.setText("您去年的愿望是：" + (String) map.get(lastYear + ""));
		}
		ArrayList arrows = new ArrayList();
		arrows.add(arrow1);
		arrows.add(arrow3);
		arrows.add(arrow4);
		arrows.add(arrow5);
		// arrow2 is added last, so ArrowAnimator receives them in the order arrow1, arrow3,
		// arrow4, arrow5, arrow2.
		arrows.add(arrow2);
		ArrowAnimator.pointArrowsAt(arrows, wishInput);
	}

	public void saveWish() {
		// A blank or whitespace-only wish is not stored; the buttons below are wired either way.
		if (!StringUtils.isBlank(wishInput.getText().toString().trim())) {
			Person me = PrefUtils.getUserInfo(getApplicationContext());
			// The trimmed wish also becomes the remark of the stored user before it is saved.
			me.setRemark(wishInput.getText().toString().trim());
			PrefUtils.saveUser(getApplicationContext(), me, true);
			PrefUtils.saveWish(getApplicationContext(), wishInput.getText()
					.toString().trim());
		}
		Button save = (Button) findViewById(R.id.save);
		Button exit = (Button) findViewById(R.id.exit);
		save.setOnClickListener(new SaveClickListener(this));
		exit.setOnClickListener(new ExitClickListener(this));
	}

	public void showResult(PushExtras resultObj) {
		// A null result changes nothing on screen.
		if (resultObj != null) {
			String uri = resultObj.getString("uri");
			String totalValue = resultObj.getString("totalValue");
			String shareTitle = resultObj.getString("shareTitle");
			String shareText = resultObj.getString("shareText");
			String showText = resultObj.getString("showText");
			((TextView) findViewById(R.id.success_text)).setText(showText);
			// The save and exit buttons are hidden so the wish cannot be sent again from the
			// result view.
			findViewById(R.id.save).setVisibility(View.GONE);
			findViewById(R.id.exit).setVisibility(View.GONE);
			Animation scaleAnim = AnimationUtils.loadAnimation(
					getApplicationContext(), R.anim.big_small2);
			scaleAnim
					.setInterpolator(new CustomInterpolator(1));
			scaleAnim.setDuration(3000L);
			ImageView give = (ImageView) findViewById(R.id.seccess_gift);
			give.startAnimation(scaleAnim);
			give.setVisibility(View.VISIBLE);

			ImageView cactus = (ImageView) findViewById(R.id.cactus_image);
			cactus.setBackgroundResource(R.drawable.cactus2);

			TextView tv = (TextView) findViewById(R.id.total_value);
			tv.setVisibility(View.VISIBLE);
			tv.setText(totalValue);

			ImageView share = (ImageView) findViewById(R.id.share);
			TextView shareTv = (TextView) findViewById(R.id.share_text);
			share.setVisibility(View.VISIBLE);
			shareTv.setVisibility(View.VISIBLE);

			// The share title, text and uri of this result are captured in the listener now.
			share.setOnClickListener(new ShareClickListener(this, shareTitle,
					shareText, uri));
		}
	}

	public void submitWish(boolean shouldShowDialog) {
		// The trimmed input is sent; shouldShowDialog decides whether WishCallback shows the
		// outcome.
		ApiClient.sendWish(wishInput.getText().toString().trim(),
				new WishCallback(this, shouldShowDialog));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (flakeView != null) {
			flakeView.stopFalling();
		}
		// Only music that is playing is paused; when isPlaying is 0, the user has already paused
		// it with the button.
		if (secondMusic != null && isPlaying == 1) {
			secondMusic.pause();
		}
		if (firstMusic != null && isPlaying == 1) {
			firstMusic.pause();
		}
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(pageName);
		if (flakeView != null) {
			flakeView.startFalling();
		}
		if (isPlaying == 1) {
			// Both the flag and the tag must say play. Only the current track restarts, and errors
			// from start, such as a player in an illegal state, are swallowed.
			if (playButton.getTag().equals("play")) {
				if (currentMusic == 0 && firstMusic != null) {
					try {
						firstMusic.start();
					} catch (Exception e) {
					}
				}
				if (currentMusic == 1 && secondMusic != null) {
					try {
						secondMusic.start();
					} catch (Exception e) {
					}
				}

			}
		}
	}

	private void startFirstMusic() {
		currentMusic = 0;
		// The track plays once, and its completion listener starts the second track.
		firstMusic = MediaPlayer.create(this, R.raw.music1);
		firstMusic.setAudioStreamType(AudioManager.STREAM_MUSIC);
		firstMusic.setLooping(false);
		firstMusic.start();
		firstMusic.setOnCompletionListener(new MusicCompletionListener(this));
	}

	final void startSecondMusic() {
		currentMusic = 1;
		secondMusic = MediaPlayer.create(this, R.raw.music2);
		secondMusic.start();
		secondMusic.setLooping(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (flakeView != null) {
			flakeView.stopFalling();
			flakeView.destroyDrawingCache();
		}
		// Players already released by exitToMain or showWishes are null here and are skipped.
		if (firstMusic != null) {
			firstMusic.release();
			firstMusic = null;
		}
		if (secondMusic != null) {
			secondMusic.release();
			secondMusic = null;
		}
		if (countdownTimer != null) {
			countdownTimer.stop(false);
			countdownTimer = null;
		}
	}

	/** When the countdown ends the snow starts and the wish part shows, its buttons wired. */
	static class CountdownListener implements CountdownTimer.CountdownListener {
		final SurpriseActivity a;

		CountdownListener(SurpriseActivity a) {
			this.a = a;
		}

		@Override
		public void onTick(int remaining) {
		}

		@Override
		public void onFinished() {
			// A countdown that ends after the screen has started closing does nothing.
			if (a.isFinishing()) {
				return;
			}
			// flakeView is null after exitToMain, so the snow starts only while the view is still
			// held.
			if (a.flakeView != null) {
				a.flakeView.setVisibility(View.VISIBLE);
				a.flakeView.startFalling();
			}
			a.loadingImage.setVisibility(View.GONE);
			a.showWishes();
			a.saveWish();
		}
	}

	/** A tap on the opening animation skips the wait. */
	static class LoadingClickListener implements View.OnClickListener {
		final SurpriseActivity a;

		LoadingClickListener(SurpriseActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			if (a.countdownTimer != null) {
				a.countdownTimer.stop(true);
			}
		}
	}

	/** Pauses or plays the music. */
	static class PlayClickListener implements View.OnClickListener {
		final SurpriseActivity a;

		PlayClickListener(SurpriseActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// The player is chosen by currentMusic; either one may be null after showWishes has
			// released them.
			MediaPlayer player = a.currentMusic == 0 ? a.firstMusic : a.secondMusic;
			if ("play".equals(v.getTag())) {
				v.setTag("pause");
				// 0 also tells onPause and onResume to leave the music alone until the next tap.
				a.isPlaying = 0;
				if (player != null && player.isPlaying()) {
					player.pause();
				}
			} else {
				v.setTag("play");
				a.isPlaying = 1;
				if (player != null) {
					// Errors from start are swallowed so that a player in a bad state does not
					// crash the tap.
					try {
						player.start();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	static class BackClickListener implements View.OnClickListener {
		final SurpriseActivity a;

		BackClickListener(SurpriseActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.exitToMain();
		}
	}

	/** Keeps the wish and sends it; the answer shows the result. */
	static class SaveClickListener implements View.OnClickListener {
		final SurpriseActivity a;

		SaveClickListener(SurpriseActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.saveWish();
			// true makes WishCallback show either the result or the error toast.
			a.submitWish(true);
		}
	}

	static class ExitClickListener implements View.OnClickListener {
		final SurpriseActivity a;

		ExitClickListener(SurpriseActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.exitToMain();
		}
	}

	/** Shares the result page. */
	static class ShareClickListener implements View.OnClickListener {
		final SurpriseActivity a;
		final String title;
		final String text;
		final String uri;

		ShareClickListener(SurpriseActivity a, String title, String text, String uri) {
			this.a = a;
			this.title = title;
			this.text = text;
			this.uri = uri;
		}

		@Override
		public void onClick(View v) {
			ShareContent content = new ShareContent();
			content.setTitle(title);
			content.setText(text);
			content.setUrl(uri);
			new com.dorvevik.mind.utils.ShareHelper().showShareDialog(a, content, new int[0], null);
		}
	}

	/** The wish was taken; when asked for, its result shows. */
	static class WishCallback extends ApiCallback {
		final SurpriseActivity a;
		final boolean showResult;

		WishCallback(SurpriseActivity a, boolean showResult) {
			this.a = a;
			this.showResult = showResult;
		}

		@Override
		public void success(Object obj) {
			// The result is drawn only when it was asked for, the screen is still open and the
			// response is PushExtras; anything else is dropped.
			if (showResult && !a.isFinishing() && obj instanceof PushExtras) {
				a.showResult((PushExtras) obj);
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (showResult && !a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** The first track ended: the second plays. */
	static class MusicCompletionListener implements MediaPlayer.OnCompletionListener {
		final SurpriseActivity a;

		MusicCompletionListener(SurpriseActivity a) {
			this.a = a;
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// No second track starts once the screen is closing or the first track has been
			// released and nulled.
			if (!a.isFinishing() && a.firstMusic != null) {
				a.startSecondMusic();
			}
		}
	}
}
