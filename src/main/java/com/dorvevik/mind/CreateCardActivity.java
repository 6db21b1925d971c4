/*
 * Builds a greeting card from the CardItem passed in the intent. The card has a front picture, an
 * optional photo inside, a text box placed by the item's text style, and an optional recorded
 * voice. The card size, the text box and the inside photo are set up once each in
 * onWindowFocusChanged, when view sizes are known. Submitting checks the text, then starts two
 * uploads: the chosen photo and a capture of the inside view. Each part sets one of two flags,
 * saving or tempPending, and posts message 1, and CardHandler opens the share screen only when
 * both flags are set. The small static listener and callback classes hold this activity and change
 * its fields directly.
 */
package com.dorvevik.mind;
import android.view.MotionEvent;


import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.card.CardPhotoView;
import com.dorvevik.mind.entity.CardItem;
import com.dorvevik.mind.entity.CardTextStyle;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.AudioPlayer;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.utils.UploadUtils;
import com.dorvevik.mind.utils.VoiceRecorder;
import com.dorvevik.mind.view.RecorderView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CreateCardActivity extends BaseActivity {

	TextView playText;
	ImageView voiceIcon;
	ImageView recordButton;
	ImageView deleteButton;
	RecorderView recorderView;
	EditText textInput;
	/**
	 * URL of the uploaded voice. It is null until the voice upload succeeds or after the voice is
	 * deleted, and shareCard passes it on as it is.
	 */
	String onlineVoicePath;
	private LinearLayout textContainer;
	VoiceRecorder voiceRecorder;
	AudioPlayer audioPlayer;
	private FrameLayout cardFrame;
	CardPhotoView cardPhotoView;
	private ImageView frontImage;
	/**
	 * Starts as the intent's picUrl extra; FrontUploadCallback replaces it with the URL of the
	 * uploaded photo.
	 */
	private String picUrl;
	CardItem cardItem;
	private CardFinishReceiver finishReceiver;
	Handler handler;
	/**
	 * The processed photo that submitCard uploads as the front; only CardProcessImageTask sets it.
	 */
	String photoPath;
	/**
	 * Holds the camera's target file while a photo is taken, then the processed copy. submitCard
	 * captures and uploads the inside view only when this file exists.
	 */
	String imagePath;
	/**
	 * Set when the front part is ready, either uploaded or with no photo to upload; CardHandler
	 * needs it together with tempPending.
	 */
	public boolean saving;
	/**
	 * Set when the inside part is ready, either its capture uploaded or no photo; submitCard
	 * resets it together with saving.
	 */
	boolean tempPending;
	String pageName = "CreateCardActivity";
	String backPicPath = "";
	/**
	 * True means the next submit must build the card again. shareCard clears it and a newly
	 * processed photo sets it, so an unchanged card is shared again without new uploads.
	 */
	boolean shareable = true;
	/**
	 * Each one-time step in onWindowFocusChanged sets its own flag, so later focus changes do not
	 * repeat it.
	 */
	private boolean photoLoaded = false;
	private boolean layoutAdjusted = false;
	private RelativeLayout cardRoot;
	private boolean textAdded;
	/**
	 * The local recording; null or empty means there is no voice to play or share.
	 */
	String voiceFilePath;
	/**
	 * URL of the uploaded inside capture, sent to the share screen as "card".
	 */
	String cardPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the inflated views use
		// it.
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_card);
		setTitle("贺卡");
		picUrl = getIntent().getStringExtra("picUrl");
		handler = new CardHandler(this);
		initViews();
		Intent intent = getIntent();
		cardItem = (CardItem) intent.getSerializableExtra("item");

		// Without an item, the front image, the back path and the finish receiver are all skipped,
		// and the focus-time steps that check cardItem do nothing.
		if (cardItem != null) {
			String picPath = intent.getStringExtra("front_pic");
			// decodeFile returns null for an unreadable file, which leaves the front image empty;
			// any exception is ignored.
			try {
				Bitmap bmp = BitmapFactory.decodeFile(picPath);
				frontImage.setImageBitmap(bmp);
			} catch (Exception e) {
			}

			// the card has a back page
			if (!TextUtils.isEmpty(cardItem.getBackImage())) {
				// backPicPath stays empty when the item has no back image, and
				// onWindowFocusChanged then hides the voice icon.
				backPicPath = intent.getStringExtra("back_pic");
			}

			// The receiver is registered only here, which is why onDestroy checks it for null.
			finishReceiver = new CardFinishReceiver(this);
			registerReceiver(finishReceiver, new IntentFilter(
					"com.card.finish"));

		} else {
			showShortToast("未知错误，请重试");
		}

	}

	public void shareCard() {
		// The cursor is hidden during the capture so the caret does not appear in the shared
		// image, then shown again.
		if (textInput != null) {
			textInput.setCursorVisible(false);
		}
		// The whole card frame, with its text and photo, is rendered to card.jpg, and the result
		// goes out as the "pic" extra.
		String fullPic = AppUtils.captureView(cardFrame, "card.jpg");
		if (textInput != null) {
			textInput.setCursorVisible(true);
		}
		Intent intent = new Intent();
		intent.setClass(this, CardShareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("pic", fullPic);
		intent.putExtra("picUrl", picUrl);
		intent.putExtra("card", cardPath);
		intent.putExtra("text", textInput != null ? textInput.getText().toString().trim() : "");
		intent.putExtra("item", cardItem);
		// online file path
		intent.putExtra("onlineVoice", onlineVoicePath);
		startActivity(intent);
		// Cleared so that a second submit with an unchanged card and a cardPath reopens sharing
		// without uploading.
		shareable = false;
	}

	@SuppressLint("UseValueOf")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		int width;
		int height;

		/**
		 * Adjust the card size
		 */
		if (!layoutAdjusted && hasFocus) {
			// The card keeps a 500:740 ratio, using the smaller of the height ratio (less 5dp) and
			// the width ratio (less 10dp). For example, at 2 px per dp on a 520x760 px frame, the
			// ratios are (760-10)/740 ≈ 1.01 and (520-20)/500 = 1.0, so the card becomes 500x740
			// px.
			float cardSize = Math.min(
					(cardFrame.getHeight() - AppUtils.dpToPx(getApplicationContext(), 5f)) / 740f,
					(cardFrame.getWidth() - AppUtils.dpToPx(getApplicationContext(), 10f)) / 500f);
			width = new Long((long) (500 * cardSize)).intValue();
			height = new Long((long) (740 * cardSize)).intValue();
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
			params.gravity = Gravity.CENTER;
			cardFrame.setLayoutParams(params);

			// adjust hide view
			FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
					cardFrame.getWidth(), cardFrame.getHeight() + 10);
			params2.gravity = Gravity.CENTER_HORIZONTAL;
			cardRoot.setLayoutParams(params2);
			layoutAdjusted = true;
		} else {
			// When sizing has already run or focus is lost, width and height are 0; the text and
			// photo steps below use these values.
			height = 0;
			width = 0;
		}

		/**
		 * LOAD TEXT
		 */
		if (!textAdded && hasFocus && cardItem != null) {
			// The text box is sized and placed in percent of this call's card width and height.
			// For example, left 10 on a 500 px card gives a 50 px left margin.
			CardTextStyle style = cardItem.getTextStyle();
			if (style != null) {

				textInput = new EditText(this);
				textInput.setHeight(AppUtils.dpToPx(getApplicationContext(),
						40f));
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						style.getWidth() * width / 100, style.getHeight() * height / 100);
				params3.setMargins(style.getLeft() * width / 100, style.getTop() * height
						/ 100, 0, 0);
				// Align 0 centres the text, 1 aligns it left, and any other value aligns it right.
				if (style.getAlign() == 0) {
					textInput.setGravity(Gravity.CENTER);
				} else if (style.getAlign() == 1) {
					textInput.setGravity(Gravity.LEFT);
				} else {
					textInput.setGravity(Gravity.RIGHT);
				}
				textInput.setLayoutParams(params3);
				textInput.setBackgroundResource(R.color.transparent_bg);
				textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
				// The style colour is ORed with an opaque alpha, so 0x336699 becomes 0xFF336699;
				// the long mask is then cast back to int.
				textInput.setTextColor((int) (style.getColor() | 0xffffffffff000000L));

				// setMaxEms limits the box width in ems to the style's max length; the character
				// limit itself is checked in submitCard.
				textInput.setMaxEms(style.getMaxLength());

				textInput.setText(style.getText());
				textInput.setOnClickListener(new TextInputClickListener(this));
				textContainer.addView(textInput);
			}
			// Set even when the item has no text style, so a text box is never added later and
			// textInput stays null.
			textAdded = true;
		}

		/**
		 * LOAD BACK PHOTO
		 */
		if (!photoLoaded && hasFocus && cardItem != null) {

			// The inside photo needs both a back image on the item and the back_pic file on disk;
			// the voice icon shows only in that case.
			if (!TextUtils.isEmpty(cardItem.getBackImage())
					&& new File(backPicPath).exists()) {
				cardPhotoView.addPhoto(backPicPath, width, height);
				voiceIcon.setVisibility(View.VISIBLE);
			} else {
				voiceIcon.setVisibility(View.GONE);
			}
			photoLoaded = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (voiceRecorder != null) {
			voiceRecorder.release();
		}
		if (audioPlayer != null) {
			audioPlayer.release();
		}
		if (finishReceiver != null) {
			unregisterReceiver(finishReceiver);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the one that onOptionsItemSelected maps to submitCard.
		menu.add(Menu.NONE, 0, Menu.NONE, "完成").setIcon(R.drawable.confirm)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		// The instrumentation agent is told about the selection here and about its handled result
		// below.
		VdsAgent.onOptionsItemSelected(this, item);
		if (item.getItemId() == 0) {
			submitCard();
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	public void submitCard() {
		// Text is checked only when a text box was added; a card without a text style goes
		// straight to building.
		if (textInput != null) {
			String text = textInput.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				showShortToast("你难道没有什么想说的吗？还是说点什么吧，文字空空的很难看");
				return;
			} else {
				// Spaces are not counted, so "hi there" counts 7 against the style's max length.
				int charCount = countChars(text);
				if (charCount > cardItem.getTextStyle().getMaxLength()) {
					showShortToast("我知道你有很多话要跟Ta说，但是，字数超了哦，你可以用语音呀。");
					return;
				}
			}
		}

		// When a card was already shared and no photo has changed since, the share screen opens
		// again with the existing cardPath.
		if (!TextUtils.isEmpty(cardPath) && !shareable) {
			shareCard();
		} else {
			showLoadingDialog("正在制作贺卡，请稍候...");
			// Both flags are reset here. Each branch below sets one of them, directly or from its
			// upload callback, and posts message 1.
			saving = false;
			tempPending = false;

			if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
				UploadUtils.uploadFile(getApplicationContext(), 2,
						photoPath, new FrontUploadCallback(this));
			} else {
				// With no photo, the front part counts as ready at once. If the inside has none
				// either, the first message sees only saving and does nothing; the second message,
				// with tempPending also set, shares the card.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				saving = true;
				handler.sendMessage(msg);
			}
			if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
				// What is uploaded is the inside view captured to temp.jpg, not the original file.
				String fullPic = AppUtils.captureView(cardPhotoView, "temp.jpg");
				UploadUtils
						.uploadFile(getApplicationContext(), 2, fullPic,
								new BackUploadCallback(this));
			} else {
				tempPending = true;
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}
	}

	public void initViews() {
		// The player is created here and replaced by PlayClickListener each time playback is
		// stopped.
		audioPlayer = new AudioPlayer();
		textContainer = (LinearLayout) findViewById(R.id.text_layout);
		cardPhotoView = (CardPhotoView) findViewById(R.id.photo);
		frontImage = (ImageView) findViewById(R.id.card_first_page);
		voiceIcon = (ImageView) findViewById(R.id.voice_icon);
		recordButton = (ImageView) findViewById(R.id.record_button);
		deleteButton = (ImageView) findViewById(R.id.delete_button);
		recorderView = (RecorderView) findViewById(R.id.indicator);
		playText = (TextView) findViewById(R.id.play_text);
		cardFrame = (FrameLayout) findViewById(R.id.card_frame);
		// At the start there is no recording, so only the record button shows.
		recorderView.setVisibility(View.GONE);
		recorderView.setBgRadius(50);
		playText.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		recordButton.setVisibility(View.VISIBLE);
		cardRoot = (RelativeLayout) findViewById(R.id.card_frame_root);

		frontImage.setOnTouchListener(new FrontTouchListener(this));
		// The voice icon forwards touches to the photo view and, through the click listener set
		// below, also plays the voice.
		voiceIcon.setOnTouchListener(new BackTouchListener(this));
		recordButton.setOnTouchListener(new RecordTouchListener(this));

		// The tag holds the button's state, "play" or "stop", which PlayClickListener reads.
		playText.setTag("play");
		playText.setOnClickListener(new PlayClickListener(this));
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		voiceIcon.setOnClickListener(new VoiceClickListener(this));

	}

	public void startRecording() {
		// A new recorder is made for each press, with limits of 60 and 10 seconds. The file is
		// named by the current time in milliseconds with a .3gp extension, and VoiceRecordCallback
		// rejects recordings shorter than the minimum.
		voiceRecorder = new VoiceRecorder(this);
		voiceRecorder.setMaxSeconds(60);
		voiceRecorder.setMinSeconds(10);
		voiceRecorder.start("" + System.currentTimeMillis(),
				MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_8BIT,
				".3gp", new VoiceRecordCallback(this));
	}

	public void processImage(String origin, String output) {
		CardProcessImageTask task = new CardProcessImageTask(this, origin,
				output);
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			// The processed copy goes under the external images folder, named yyyyMMddHHmmss.jpg
			// after the current time.
			String packageName = Environment.getExternalStorageDirectory()
					.toString() + "/" + "365Xinyidiandian/images";
			String name = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";

			switch (requestCode) {
			// Request 1 comes from the camera: imagePath already names the file the camera wrote,
			// and the task creates the output folder itself.
			case 1:
				String newPath = packageName + "/" + name;
				processImage(imagePath, newPath);
				break;
			// Request 2 comes from the gallery, and the picked URI is turned into a file path
			// first.
			case 2:
				File dir = new File(packageName);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				newPath = packageName + "/" + name;

				Uri selectedImage = data.getData();

				Log.e("WallActivity", "startHandlerPicture");

				processImage(getPathFromUri(selectedImage), newPath);
				break;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing starts here and ends in onPause.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/**
	 * Counts every char except the ASCII space, so tabs, newlines and full-width spaces still
	 * count. A null string gives 0.
	 */
	public int countChars(String s) {
	    int count = 0;

	    if (s != null) {
	        char[] ar = s.toCharArray();
	        for (int i = 0; i < ar.length; ++i) {
	            if (ar[i] != ' ') {
	                count++;
	            }
	        }
	    }

	    return count;

	}
	
	public String getPathFromUri(Uri uri) {
		String path = "";
		if (uri.toString().startsWith("file://")) {
			path = Uri.decode(uri.toString().substring(7));
		} else {
			String[] proj = { MediaStore.Images.Media.DATA };
			// managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
			Cursor cursor = managedQuery(uri, proj, null, null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			}
		}
		return path;
	}

	/** Kinds of upload: the card's pictures and its voice. */
	static final int UPLOAD_CARD = 2, UPLOAD_VOICE = 3;

	/** Message 1: a part of the card is ready; once both are, the card is shared. */
	static class CardHandler extends Handler {
		final CreateCardActivity a;

		CardHandler(CreateCardActivity a) {
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			// The card is shared only when both parts are ready and the screen is still open. A
			// message that arrives with one flag missing is dropped, and the later one triggers
			// the share.
			if (msg.what == 1 && a.saving && a.tempPending && !a.isFinishing()) {
				a.dismissLoadingDialog();
				a.shareCard();
			}
		}
	}

	/** The front picture is uploaded: its link goes with the share. */
	static class FrontUploadCallback implements UploadUtils.UploadCallback {
		final CreateCardActivity a;

		FrontUploadCallback(CreateCardActivity a) {
			this.a = a;
		}

		@Override
		public void onUploaded(String url, String name) {
			// The upload URL replaces the intent's picUrl before shareCard reads it.
			a.picUrl = url;
			a.saving = true;
			a.handler.sendEmptyMessage(1);
		}

		@Override
		public void onFailed(String msg) {
			// On failure saving stays false, so CardHandler will not share for this submit.
			a.dismissLoadingDialog();
			a.showShortToast(msg);
		}
	}

	/** The inside of the card (photo and text) is uploaded: it is the card that is shared. */
	static class BackUploadCallback implements UploadUtils.UploadCallback {
		final CreateCardActivity a;

		BackUploadCallback(CreateCardActivity a) {
			this.a = a;
		}

		@Override
		public void onUploaded(String url, String name) {
			// cardPath is what lets a later unchanged submit share again without uploading.
			a.cardPath = url;
			a.tempPending = true;
			a.handler.sendEmptyMessage(1);
		}

		@Override
		public void onFailed(String msg) {
			// On failure tempPending stays false, so no share follows from this submit.
			a.dismissLoadingDialog();
			a.showShortToast(msg);
		}
	}

	/** The card flow is over ("com.card.finish"): this screen closes too. */
	static class CardFinishReceiver extends android.content.BroadcastReceiver {
		final CreateCardActivity a;

		CardFinishReceiver(CreateCardActivity a) {
			this.a = a;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			a.finish();
		}
	}

	static class TextInputClickListener implements View.OnClickListener {
		final CreateCardActivity a;

		TextInputClickListener(CreateCardActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.textInput.setCursorVisible(true);
			a.textInput.requestFocus();
		}
	}

	/** Tapping the front picks the card's photo: taken now (request 1) or from the gallery (request 2). */
	static class FrontTouchListener implements View.OnTouchListener {
		final CreateCardActivity a;

		FrontTouchListener(CreateCardActivity a) {
			this.a = a;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the finger lifting opens the chooser. Every event is consumed, so the front
			// image gets no other touch handling.
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			new android.app.AlertDialog.Builder(a).setItems(new String[]{"拍照", "从相册选择"},
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(android.content.DialogInterface dialog, int which) {
							if (which == 0) {
								// The camera writes to the fixed file card_camera.jpg, so each
								// photo overwrites the last. imagePath must be set before the
								// camera starts, because onActivityResult reads it for request 1.
								File dir = new File(Environment.getExternalStorageDirectory(), "365Xinyidiandian/images");
								dir.mkdirs();
								a.imagePath = new File(dir, "card_camera.jpg").getPath();
								Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(a.imagePath)));
								a.startActivityForResult(camera, 1);
							} else {
								a.startActivityForResult(new Intent(Intent.ACTION_PICK,
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
							}
						}
					}).show();
			return true;
		}
	}

	/** Touches on the inside go on to the photo there, which can be moved. */
	static class BackTouchListener implements View.OnTouchListener {
		final CreateCardActivity a;

		BackTouchListener(CreateCardActivity a) {
			this.a = a;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false leaves the event unconsumed, so the icon's click listener can still
			// fire after the photo view has seen it.
			a.cardPhotoView.onTouchEvent(event);
			return false;
		}
	}

	/** Hold to record the voice; let go to stop. */
	static class RecordTouchListener implements View.OnTouchListener {
		final CreateCardActivity a;

		RecordTouchListener(CreateCardActivity a) {
			this.a = a;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			// Pressing shows the level indicator and starts a recording; lifting or cancelling
			// hides it and stops the recording.
			case MotionEvent.ACTION_DOWN:
				a.recorderView.setVisibility(View.VISIBLE);
				a.startRecording();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				a.recorderView.setVisibility(View.GONE);
				if (a.voiceRecorder != null) {
					a.voiceRecorder.stop();
				}
				break;
			}
			// Consuming ACTION_DOWN is what lets this view receive the later UP or CANCEL.
			return true;
		}
	}

	/** The voice is recorded: it can be played or deleted, and it is uploaded for the share. */
	static class VoiceRecordCallback extends VoiceRecorder.RecordListener {
		final CreateCardActivity a;

		VoiceRecordCallback(CreateCardActivity a) {
			this.a = a;
		}

		@Override
		public void voiceFinish() {
			// If the recording is too short, its path is not kept and the buttons stay as they
			// were, so the user can record again.
			if (a.voiceRecorder.getDuration() < a.voiceRecorder.getMinSeconds()) {
				a.showShortToast("录音时间太短了");
				return;
			}
			a.voiceFilePath = a.voiceRecorder.getAudioRecordPath();
			a.playText.setVisibility(View.VISIBLE);
			a.deleteButton.setVisibility(View.VISIBLE);
			a.recordButton.setVisibility(View.GONE);
			// Upload type 3 marks a voice. onlineVoicePath is set only when this upload succeeds,
			// so sharing before then sends null.
			UploadUtils.uploadFile(a.getApplicationContext(), UPLOAD_VOICE, a.voiceFilePath, new UploadUtils.UploadCallback() {
				@Override
				public void onUploaded(String url, String name) {
					a.onlineVoicePath = url;
				}

				@Override
				public void onFailed(String msg) {
					a.showShortToast(msg);
				}
			});
		}
	}

	/** Plays the recorded voice, or stops it. */
	static class PlayClickListener implements View.OnClickListener {
		final CreateCardActivity a;

		PlayClickListener(CreateCardActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// With nothing recorded yet, the tap is ignored.
			if (TextUtils.isEmpty(a.voiceFilePath)) {
				return;
			}
			if ("play".equals(a.playText.getTag())) {
				a.playText.setTag("stop");
				a.playText.setText("停止");
				a.audioPlayer.play(a.voiceFilePath, new AudioPlayer.PlayerCallback() {
					@Override
					public void playCompleted() {
						a.playText.setTag("play");
						a.playText.setText("播放");
					}
				});
			} else {
				// Stopping works by releasing the player and creating a fresh one for later plays;
				// playCompleted resets the label after a full play.
				a.audioPlayer.release();
				a.audioPlayer = new AudioPlayer();
				a.playText.setTag("play");
				a.playText.setText("播放");
			}
		}
	}

	/** Deletes the recorded voice; recording can start again. */
	static class DeleteClickListener implements View.OnClickListener {
		final CreateCardActivity a;

		DeleteClickListener(CreateCardActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			if (a.voiceFilePath != null) {
				// The local file is removed and both paths cleared, so shareCard sends no voice
				// and the record button shows again.
				new File(a.voiceFilePath).delete();
			}
			a.voiceFilePath = null;
			a.onlineVoicePath = null;
			a.playText.setVisibility(View.GONE);
			a.deleteButton.setVisibility(View.GONE);
			a.recordButton.setVisibility(View.VISIBLE);
		}
	}

	/** The voice mark on the card plays the voice, if there is one. */
	static class VoiceClickListener implements View.OnClickListener {
		final CreateCardActivity a;

		VoiceClickListener(CreateCardActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			if (TextUtils.isEmpty(a.voiceFilePath)) {
				a.showShortToast("按住下方按钮录一段语音吧");
				return;
			}
			// No callback is passed here, so the play button's label is not updated.
			a.audioPlayer.play(a.voiceFilePath, null);
		}
	}

	/** Shrinks the chosen photo into output off the main thread, then puts it inside the card. */
	static class CardProcessImageTask extends android.os.AsyncTask<Void, Void, String> {
		final CreateCardActivity a;
		final String origin, output;

		CardProcessImageTask(CreateCardActivity a, String origin, String output) {
			this.a = a;
			this.origin = origin;
			this.output = output;
		}

		@Override
		protected String doInBackground(Void... params) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds are read first without decoding pixels, and the sample size doubles until the
			// image fits 1000x1480. For 3000x4000 px, scale 2 gives 1500x2000, which is too big;
			// scale 4 gives 750x1000, which fits.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(origin, options);
			int scale = 1;
			// An unreadable file reports -1 as its size, so the loop stops at 1 and the full
			// decode below returns null.
			while (options.outWidth / scale > 1000 || options.outHeight / scale > 1480) {
				scale *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			Bitmap bitmap = BitmapFactory.decodeFile(origin, options);
			if (bitmap == null) {
				return null;
			}
			try {
				// The output folder is created here because onActivityResult does not create it
				// for the camera path.
				new File(output).getParentFile().mkdirs();
				return com.dorvevik.mind.utils.ImageUtils2.saveBitmap(bitmap, output);
			} catch (java.io.IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String path) {
			if (path == null) {
				a.showShortToast("图片读取失败");
				return;
			}
			// Both paths now point at the processed copy: photoPath is uploaded as the front, and
			// imagePath gates the inside capture. shareable makes the next submit build the card
			// again.
			a.imagePath = path;
			a.photoPath = path;
			// The photo is placed at the card frame's current size.
			a.cardPhotoView.addPhoto(path, a.cardFrame.getWidth(), a.cardFrame.getHeight());
			a.shareable = true;
		}
	}
}
