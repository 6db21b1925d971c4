package com.dorvevik.mind;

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
import com.dorvevik.mind.utils.AppUtils2;
import com.dorvevik.mind.utils.AudioPlayer;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.utils.UploadUtils;
import com.dorvevik.mind.utils.VoiceRecorder;
import com.dorvevik.mind.view.RecorderView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds a card from the CardItem passed as "item". The front picture path comes from "front_pic"
 * and the back from "back_pic". Sizing and text placement wait for the first window focus, once
 * views have a measured size.
 */
public class CreateCardActivity extends BaseActivity {

	TextView playText;
	ImageView voiceIcon;
	ImageView recordButton;
	ImageView deleteButton;
	RecorderView recorderView;
	EditText textInput;
	String onlineVoicePath;
	private LinearLayout textContainer;
	VoiceRecorder voiceRecorder;
	AudioPlayer audioPlayer;
	private FrameLayout cardFrame;
	CardPhotoView cardPhotoView;
	private ImageView frontImage;
	private String picUrl;
	CardItem cardItem;
	private CardFinishReceiver finishReceiver;
	Handler handler;
	String photoPath;
	String imagePath;
	public boolean saving;
	boolean tempPending;
	String pageName = "CreateCardActivity";
	String backPicPath = "";
	boolean shareable = true;
	private boolean photoLoaded = false;
	private boolean layoutAdjusted = false;
	private RelativeLayout cardRoot;
	private boolean textAdded;
	String voiceFilePath;
	String cardPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views inflated
		// afterwards.
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_card);
		setTitle("贺卡");
		picUrl = getIntent().getStringExtra("picUrl");
		handler = new CardHandler(this);
		initViews();
		Intent intent = getIntent();
		cardItem = (CardItem) intent.getSerializableExtra("item");

		if (cardItem != null) {
			String picPath = intent.getStringExtra("front_pic");
			try {
				Bitmap bmp = BitmapFactory.decodeFile(picPath);
				frontImage.setImageBitmap(bmp);
			} catch (Exception e) {
			}

			// the card has a back page
			if (!TextUtils.isEmpty(cardItem.getBackImage())) {
				backPicPath = intent.getStringExtra("back_pic");
			}

			// The receiver is registered only when cardItem is present, which matches the null
			// check in onDestroy.
			finishReceiver = new CardFinishReceiver(this);
			registerReceiver(finishReceiver, new IntentFilter(
					"com.card.finish"));

		} else {
			showShortToast("未知错误，请重试");
		}

	}

	public void shareCard() {
		// The cursor is hidden while the frame is captured so it does not appear in the saved
		// image, then shown again.
		textInput.setCursorVisible(false);
		String fullPic = AppUtils2.captureView(cardFrame, "card.jpg");
		textInput.setCursorVisible(true);
		Intent intent = new Intent();
		intent.setClass(this, CardShareActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("pic", fullPic);
		intent.putExtra("picUrl", picUrl);
		intent.putExtra("card", cardPath);
		intent.putExtra("text", textInput.getText().toString().trim());
		intent.putExtra("item", cardItem);
		// online file path
		intent.putExtra("onlineVoice", onlineVoicePath);
		startActivity(intent);
		// With shareable false and cardPath set, a later submitCard goes straight back to sharing
		// instead of building the card again.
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
			// Fits a 500x740 card inside the frame, less 10dp across and 5dp down. Example: a
			// 1080x1600 px frame at density 3 gives min((1600-15)/740, (1080-30)/500) = min(2.14,
			// 2.1) = 2.1, so the card is 1050x1554.
			float cardSize = Math.min(
					(cardFrame.getHeight() - AppUtils2.dpToPx(getApplicationContext(), 5f)) / 740f,
					(cardFrame.getWidth() - AppUtils2.dpToPx(getApplicationContext(), 10f)) / 500f);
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
			// The text and photo blocks below size themselves from width and height. These are
			// zero on any call where this block did not run.
			height = 0;
			width = 0;
		}

		/**
		 * LOAD TEXT
		 */
		if (!textAdded && hasFocus && cardItem != null) {
			// With no text style, textInput stays null and submitCard skips the text check.
			// textAdded is still set, so this is not retried.
			CardTextStyle style = cardItem.getTextStyle();
			if (style != null) {

				textInput = new EditText(this);
				textInput.setHeight(AppUtils2.dpToPx(getApplicationContext(),
						40f));
				LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
						style.getWidth() * width / 100, style.getHeight() * height / 100);
				params3.setMargins(style.getLeft() * width / 100, style.getTop() * height
						/ 100, 0, 0);
				// Align 0 is centre, 1 is left, and any other value is right.
				if (style.getAlign() == 0) {
					textInput.setGravity(Gravity.CENTER);
				} else if (style.getAlign() == 1) {
					textInput.setGravity(Gravity.LEFT);
				} else {
					textInput.setGravity(Gravity.RIGHT);
				}
				textInput.setLayoutParams(params3);
				textInput.setBackgroundResource(2131493100);
				textInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f);
				// OR-ing in the top byte forces full alpha, and the int cast keeps the low 32
				// bits. For example, 0x333333 becomes 0xFF333333.
				textInput.setTextColor((int) (style.getColor() | 0xffffffffff000000L));

				// This limits the width in ems only. The character limit is enforced in
				// submitCard.
				textInput.setMaxEms(style.getMaxLength());

				textInput.setText(style.getText());
				textInput.setOnClickListener(new TextInputClickListener(this));
				textContainer.addView(textInput);
			}
			textAdded = true;
		}

		/**
		 * LOAD BACK PHOTO
		 */
		if (!photoLoaded && hasFocus && cardItem != null) {

			// The back photo and voice icon appear only when the item has a back image and the
			// file exists on disk.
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
		menu.add(Menu.NONE, 0, Menu.NONE, "完成").setIcon(R.drawable.confirm)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		// Id 0 is the confirm item added in onCreateOptionsMenu.
		if (item.getItemId() == 0) {
			submitCard();
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	/**
	 * Text is checked first. The front and back are then handled independently: each one either
	 * starts an upload or posts message 1 at once. saving marks a front with no photo, and
	 * tempPending marks a back with no image.
	 */
	public void submitCard() {
		if (textInput != null) {
			String text = textInput.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				showShortToast("你难道没有什么想说的吗？还是说点什么吧，文字空空的很难看");
				return;
			} else {
				int charCount = countChars(text);
				// Spaces are not counted. A non-null textInput implies the text style exists,
				// because the field is only created from it.
				if (charCount > cardItem.getTextStyle().getMaxLength()) {
					showShortToast("我知道你有很多话要跟Ta说，但是，字数超了哦，你可以用语音呀。");
					return;
				}
			}
		}

		if (!TextUtils.isEmpty(cardPath) && !shareable) {
			shareCard();
		} else {
			showLoadingDialog("正在制作贺卡，请稍候...");

			if (!TextUtils.isEmpty(photoPath) && new File(photoPath).exists()) {
				UploadUtils.uploadFile(getApplicationContext(), 2,
						photoPath, new FrontUploadCallback(this));
			} else {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				saving = true;
				handler.sendMessage(msg);
			}
			if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
				// The back is uploaded as the rendered view, not as the file at imagePath.
				String fullPic = AppUtils2.captureView(cardPhotoView, "temp.jpg");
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
		recorderView.setVisibility(View.GONE);
		recorderView.setBgRadius(50);
		playText.setVisibility(View.GONE);
		deleteButton.setVisibility(View.GONE);
		recordButton.setVisibility(View.VISIBLE);
		cardRoot = (RelativeLayout) findViewById(R.id.card_frame_root);

		frontImage.setOnTouchListener(new FrontTouchListener(this));
		voiceIcon.setOnTouchListener(new BackTouchListener(this));
		recordButton.setOnTouchListener(new RecordTouchListener(this));

		playText.setTag("play");
		playText.setOnClickListener(new PlayClickListener(this));
		deleteButton.setOnClickListener(new DeleteClickListener(this));
		voiceIcon.setOnClickListener(new VoiceClickListener(this));

	}

	/**
	 * A recording runs from 10 to 60 seconds and is named after the current millisecond time with
	 * a .3gp suffix.
	 */
	public void startRecording() {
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
			String packageName = Environment.getExternalStorageDirectory()
					.toString() + "/" + "365Xinyidiandian/images";
			// Names have one-second resolution, so two results within the same second get the same
			// file name.
			String name = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date()) + ".jpg";

			// Request 1 processes the image already at imagePath. Request 2 processes the image
			// picked through the returned URI.
			switch (requestCode) {
			case 1:
				String newPath = packageName + "/" + name;
				processImage(imagePath, newPath);
				break;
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
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/**
	 * Counts every char except the ASCII space, so tabs and newlines do count. For example, "a b
	 * c" gives 3, and null gives 0.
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


}
