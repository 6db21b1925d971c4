/*
 * Shows a finished greeting card image and lets the user save it to the gallery, share it, play
 * its recorded voice, copy its blessing text or leave. onCreate reads the picture path, card name,
 * card item, text and voice URL from the launching intent. Only when the picture file exists does
 * it build the ShareContent, wire the buttons and register the finish receiver; otherwise it shows
 * an error toast and leaves the buttons unwired. The click listeners are static nested classes
 * that hold the activity and call its methods or read its package-visible fields. A broadcast on
 * the "com.card.finish" action closes the screen, and onDestroy releases the receiver and any
 * voice player.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.CardItem;
import com.dorvevik.mind.entity.ShareContent;
import com.dorvevik.mind.sns.ShareHelper;
import com.dorvevik.mind.utils.CardHelper;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PayHelper;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import java.io.File;

public class CardShareActivity extends BaseActivity {
	/**
	 * Local path of the rendered card image from the "pic" extra. It is decoded for display and
	 * for saving, and it is passed to every kind of share.
	 */
	String picPath;
	String cardName;
	/**
	 * Blessing text from the "text" extra. The text button copies it, and a voice-card share sends
	 * it along.
	 */
	String shareText;
	private ShareHelper shareHandler;
	CardItem cardItem;
	ShareContent shareContent;
	/**
	 * Voice URL from the "onlineVoice" extra. When it is empty, sharing offers a picture-or-e-card
	 * choice; when it is set, sharing goes through PayHelper as a voice card. It is also the
	 * playback source.
	 */
	private String onlineVoice;
	CardHelper helper;
	private final String finishAction = "com.card.finish";
	private CardFinishReceiver finishReceiver;
	String pageName = "CardShareActivity";
	/**
	 * The player most recently started by the listen button, or null. It is released in onDestroy
	 * and by the player's own completion listener.
	 */
	android.media.MediaPlayer voicePlayer;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		setTheme(ThemeUtils.getTheme(getApplicationContext()));
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_card);
		Intent intent = getIntent();
		helper = new CardHelper();
		picPath = intent.getStringExtra("pic");
		cardName = intent.getStringExtra("card");
		cardItem = (CardItem) intent.getSerializableExtra("item");
		shareText = intent.getStringExtra("text");
		onlineVoice = intent.getStringExtra("onlineVoice");
		// The "pic" extra must be present because File's constructor rejects a null path. cardItem
		// must also be non-null on this branch, since its name becomes the share title.
		if (new File(picPath).exists()) {
			String picUrl = intent.getStringExtra("picUrl");
			shareContent = new ShareContent();
			shareContent.setTitle(cardItem.getName());
			shareContent.setContent("给你制作了一张贺卡，还录了声音，快来看看吧 "
					+ cardName);
			shareContent.setCardName(cardName);
			shareContent.setPicUrl(picUrl);
			shareContent.setDescription("给你制作了一张贺卡，还录了声音，快来看看吧 "
					+ cardName);
			shareContent.setPicPath(picPath);
			// 加入对应的监听器
			ImageView imageView = (ImageView) findViewById(R.id.imageview);
			// decodeFile returns null for a file it cannot decode, and any exception is swallowed,
			// so a bad image leaves the view blank rather than closing the screen.
			try {
				Bitmap bitmap = BitmapFactory.decodeFile(picPath);
				imageView.setImageBitmap(bitmap);
			} catch (Exception ex) {
			}
			findViewById(R.id.save).setOnClickListener(
					new CardSaveClickListener(this));
			findViewById(R.id.share).setOnClickListener(
					new CardShareClickListener(this));
			findViewById(R.id.listen).setOnClickListener(
					new CardVoiceClickListener(this));
			findViewById(R.id.card_back).setOnClickListener(
					new CardBackClickListener(this));
			findViewById(R.id.text).setOnClickListener(
					new CardTextClickListener(this));
			finishReceiver = new CardFinishReceiver(this);
			// The receiver is registered only on this branch. When the picture was missing,
			// onDestroy's unregister call fails and its catch absorbs the exception.
			registerReceiver(finishReceiver, new  IntentFilter(finishAction));
		} else {
			showShortToast("未知错误，请重试");
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is released before unregistering so that playback stops even when the
		// unregister call throws.
		if (voicePlayer != null) {
			voicePlayer.release();
			voicePlayer = null;
		}
		try {
			unregisterReceiver(finishReceiver);
		} catch (Exception ex) {

		}
	}

	/**
	 * Save the card to system gallery.
	 */
	public void saveCardToGallery() {
		// insertImage returns the URI string of the new gallery entry, or null on failure; the
		// title is the current time in milliseconds.
		Bitmap bitmap = BitmapFactory.decodeFile(picPath);
		String url = MediaStore.Images.Media.insertImage(
				getContentResolver(), bitmap, System.currentTimeMillis()
						+ "", "心意点点生成的贺卡");
		if (url == null) {
			showShortToast("贺卡保存失败，请重试");
			return;
		}
		showShortToast("贺卡成功保存到了" + url);
		// Before KitKat a media-mounted broadcast triggers a rescan. From KitKat on, only the
		// public DCIM directory is handed to MediaScannerConnection.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.parse("file://" + Environment.getExternalStorageDirectory() + url)));
		} else {
			MediaScannerConnection.scanFile(this, new String[] { Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).getPath() }, null, null);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		super.onActivityResult(requestCode, responseCode, intent);
		// Results are passed on only when a share helper has been set.
		if (shareHandler != null) {
			shareHandler.onActivityResult(requestCode, responseCode, intent);
		}
	}

	public void onMessage(final String msg) {
	}

	/**
	 * Share e-card to friends.
	 */
	public void shareCard(boolean newCard) {
		// There are three outcomes. With no network a toast is shown; with no voice the user picks
		// picture or e-card in a dialog; with a voice the card is shared as a voice card, titled
		// with the item name plus a recording suffix.
		if (!ApiClient.isNetworkAvailable(getApplicationContext())) {
			Toast toast = Toast.makeText(getApplicationContext(), "没有网络，再好的东西也分享不出去啊。",
					Toast.LENGTH_SHORT);
			if (!(toast instanceof Toast)) {
				toast.show();
			} else {
				VdsAgent.showToast(toast);
			}
		} else if (StringUtils.isEmpty(onlineVoice)) {
			DialogUtils.showChoiceDialog(this, "", "请选择您分享的类型", "图片贺卡",
					new SharePictureListener(this, newCard), "电子贺卡",
					new ShareEcardListener(this, newCard), null);
		} else {
			PayHelper.create(this, newCard).shareVoiceCard(
					cardItem.getName() + "-录音贺卡", shareText, picPath, cardName);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The page timing is paired with onPageEnd in onPause and uses the same pageName.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	/**
	 * Base for the button listeners. It keeps the activity so that they can be static classes.
	 */
	abstract static class CardClick implements android.view.View.OnClickListener {
		final CardShareActivity a;

		CardClick(CardShareActivity a) {
			this.a = a;
		}
	}

	static class CardSaveClickListener extends CardClick {
		CardSaveClickListener(CardShareActivity a) {
			super(a);
		}

		@Override
		public void onClick(android.view.View v) {
			a.saveCardToGallery();
		}
	}

	static class CardShareClickListener extends CardClick {
		CardShareClickListener(CardShareActivity a) {
			super(a);
		}

		@Override
		public void onClick(android.view.View v) {
			// When the launching intent has no "newCard" extra, the card counts as new.
			a.shareCard(a.getIntent().getBooleanExtra("newCard", true));
		}
	}

	/** Plays the voice recorded for the card. */
	static class CardVoiceClickListener extends CardClick {
		CardVoiceClickListener(CardShareActivity a) {
			super(a);
		}

		@Override
		public void onClick(android.view.View v) {
			if (StringUtils.isEmpty(a.onlineVoice)) {
				a.showShortToast("这张贺卡没有录音");
				return;
			}
			// The field is set before setDataSource, so a player that fails or is still preparing
			// is still reachable by onDestroy and by the catch below.
			android.media.MediaPlayer player = null;
			try {
				player = new android.media.MediaPlayer();
				a.voicePlayer = player;
				player.setDataSource(a.onlineVoice);
				player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(android.media.MediaPlayer mp) {
						mp.release();
						// The field is cleared only if it still points at this player, so a player
						// from a later tap is not dropped.
						if (a.voicePlayer == mp) {
							a.voicePlayer = null;
						}
					}
				});
				// Preparation runs in the background, and playback starts from onPrepared.
				player.prepareAsync();
				player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(android.media.MediaPlayer mp) {
						mp.start();
					}
				});
			} catch (Exception e) {
				// On any failure the half-built player is released and forgotten before the
				// failure toast.
				if (player != null) {
					player.release();
					a.voicePlayer = null;
				}
				a.showShortToast("播放失败");
			}
		}
	}

	static class CardBackClickListener extends CardClick {
		CardBackClickListener(CardShareActivity a) {
			super(a);
		}

		@Override
		public void onClick(android.view.View v) {
			a.finish();
		}
	}

	/** Copies the blessing written on the card. */
	static class CardTextClickListener extends CardClick {
		CardTextClickListener(CardShareActivity a) {
			super(a);
		}

		@Override
		public void onClick(android.view.View v) {
			// Empty text makes the tap do nothing, with no toast.
			if (StringUtils.isEmpty(a.shareText)) {
				return;
			}
			a.clip(a.shareText);
			a.showShortToast("祝福语已复制");
		}
	}

	/** The card maker is done with: this screen closes with it. */
	static class CardFinishReceiver extends android.content.BroadcastReceiver {
		final CardShareActivity a;

		CardFinishReceiver(CardShareActivity a) {
			this.a = a;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			a.finish();
		}
	}

	/** Shares the card as a picture. */
	static class SharePictureListener implements android.content.DialogInterface.OnClickListener {
		final CardShareActivity a;
		final boolean newCard;

		SharePictureListener(CardShareActivity a, boolean newCard) {
			this.a = a;
			this.newCard = newCard;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// The picture share sets the image path and type "image" on the activity's single
			// ShareContent, so these values stay set for later shares.
			a.shareContent.setImagePath(a.picPath);
			a.shareContent.setType("image");
			new com.dorvevik.mind.utils.ShareHelper().showShareDialog(a, a.shareContent, new int[0], null);
		}
	}

	/** Shares the card's page, where it can be seen and heard. */
	static class ShareEcardListener implements android.content.DialogInterface.OnClickListener {
		final CardShareActivity a;
		final boolean newCard;

		ShareEcardListener(CardShareActivity a, boolean newCard) {
			this.a = a;
			this.newCard = newCard;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// The e-card share uses the card name as the shared URL and sets type "ecard" on the
			// same ShareContent the picture share writes to.
			a.shareContent.setUrl(a.cardName);
			a.shareContent.setType("ecard");
			new com.dorvevik.mind.utils.ShareHelper().showShareDialog(a, a.shareContent, new int[0], null);
		}
	}
}
