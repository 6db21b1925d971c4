package com.dorvevik.mind;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.StyleTemplate;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.UploadUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Collects the custom text fields and images for a style template. Any local images are uploaded
 * before the order is created.
 */
public class CustomizeActivity extends BaseActivity {

	public int goodsId;
	ScrollView scrollView;
	StyleTemplate style;
	LinearLayout containerLayout;
	private final int pickImageRequest = 1;
	private final int styleRequest = 2;
	String unitId;
	int cityId;
	double unitPrice;
	String unitName;
	int amount;
	String goodsName;
	String birthTip;
	ArrayList pendingList = new ArrayList();
	ArrayList textInputs = new ArrayList();
	ArrayList imagePaths = new ArrayList();
	ImageAdapter imageAdapter;
	String extraInfo;
	String pageName = "CustomizeActivity";
	TextView previewText;
	int defaultCouponId;
	private String bgUrl;
	String requestKey = "";

	/**
	 * The adapter is created in the constructor and reused across every style re-render.
	 */
	public CustomizeActivity() {
		imageAdapter = new ImageAdapter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_customize);
		containerLayout = (LinearLayout) findViewById(R.id.container);
		previewText = (TextView) findViewById(R.id.preview_text);
		scrollView = (ScrollView) findViewById(R.id.scroll_view);

		bindClickListeners();
		bgUrl = getIntent().getStringExtra("bgUrl");
		ImageView coverImage = (ImageView) findViewById(R.id.cover);
		unitId = getIntent().getStringExtra("unitId");
		goodsId = getIntent().getIntExtra("goodsId", 0);
		cityId = getIntent().getIntExtra("cityId", 0);
		unitPrice = getIntent().getDoubleExtra("unitPrice", 0);
		unitName = getIntent().getStringExtra("unitName");
		amount = getIntent().getIntExtra("amount", 0);
		goodsName = getIntent().getStringExtra("goodsName");
		birthTip = getIntent().getStringExtra("birthTip");
		defaultCouponId = getIntent().getIntExtra("defaultCouponId", 0);
		requestKey = getIntent().getStringExtra("r");

		if (StringUtils.isNotEmpty(bgUrl)) {
			Glide.with(this).load(bgUrl).a(R.drawable.background)
					.into(coverImage);
		}
		fetchStyles();
	}

	public void fetchStyles() {
		ApiClient.loadStyles(unitId, requestKey, new StyleLoadCallback(this));
	}

	public void bindClickListeners() {
		findViewById(R.id.back).setOnClickListener(new BackClickListener(this));
		findViewById(R.id.submit_button).setOnClickListener(
				new SubmitClickListener(this));
	}

	public void renderStyle() {
		if (style == null) {
			showShortToast("未知错误");
			return;
		}
		containerLayout.removeAllViews();
		textInputs.clear();
		imagePaths.clear();
		previewText.setText("");
		TextView styleHint = (TextView) findViewById(2131559302);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(style.getTitle());
		TextView styleDesc = (TextView) findViewById(R.id.style_desc);
		styleDesc.setText(style.getStyleName());

		styleDesc.setOnClickListener(new StyleClickListener(this));

		containerLayout.removeAllViews();

		// add multi input section
		if (style.getTextLengths() != null && style.getTextLengths().size() > 0
				&& ((Integer) style.getTextLengths().get(0)).intValue() != 0) {
			TextView headerView = new TextView(this);
			headerView.setTextColor(0xFFFF0000);
			headerView.setText("定制文字：");
			headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			containerLayout.addView(headerView);
			ArrayList array = style.getTextLengths();
			for (int i = 0; i < array.size(); i++) {
				View gridContainer = getLayoutInflater().inflate(
						R.layout.layout_customize_text, null);
				EditText customText = (EditText) gridContainer
						.findViewById(R.id.custom_text);
				TextView tip = (TextView) gridContainer.findViewById(R.id.tip);
				customText
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								(Integer) array.get(i)) });
				customText.addTextChangedListener(new InputTextWatcher(this));
				// The tag holds the field's index within textInputs.
				customText.setTag(i);
				textInputs.add(customText);
				tip.setText(String.format("提示：定制区%d,最多不可超过%d个字符", i + 1,
						array.get(i)));
				containerLayout.addView(gridContainer);
			}
		}
		// add imageSection
		if (style.getImageCount() != 0) {
			View gridContainer = getLayoutInflater().inflate(R.layout.layout_customize_images, null);
			TextView tip = (TextView) gridContainer.findViewById(R.id.tip);
			tip.setText(String.format("图片要求：张数（%d张）", style.getImageCount()));
			GridView picGrid = (GridView) gridContainer.findViewById(R.id.grid);
			picGrid.setAdapter(imageAdapter);
			picGrid.setOnItemClickListener(new ImageItemClickListener(this));
			containerLayout.addView(gridContainer);
		}

	}

	/**
	 * The separator depends on the field index, not on whether text was already appended. For
	 * example, fields "", "a", "b" give "\na\nb".
	 */
	public void updatePreviewText() {
		StringBuilder sBuilder = new StringBuilder();
		for (int i = 0; i < textInputs.size(); i++) {
			EditText textInput = (EditText) textInputs.get(i);
			if (textInput != null) {
				String text = textInput.getText().toString().trim();
				if (!StringUtils.isEmpty(text)) {
					if (i != 0) {
						sBuilder.append("\n");
					}
					sBuilder.append(text);
				}
			}

		}
		previewText.setText(sBuilder.toString());
	}

	public void pickImage() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, pickImageRequest);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == pickImageRequest && data != null) {
				String imagePath = getImagePath(data.getData());
				if (StringUtils.isEmpty(imagePath)) {
					showShortToast("没有取得图片");
					return;
				}

				// The picked path is stored before processing, so imagePaths holds the gallery
				// path.
				imagePaths.add(imagePath);
				String packageName = Environment.getExternalStorageDirectory()
						.toString() + "/" + "365Xinyidiandian/images";
				String name = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date()) + ".jpg";
				String newPath = packageName + "/" + name;
				File dir = new File(packageName);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				processImage(imagePath, newPath);
				imageAdapter.notifyDataSetChanged();
			}

			if (requestCode == styleRequest && data != null) {
				StyleTemplate newStyle = (StyleTemplate) data
						.getSerializableExtra("data");
				if (newStyle == null) {
					showShortToast("出了点问题，请重新选择风格");
				} else {
					// Re-rendering clears the entered text and images, so it happens only when the
					// style id actually changes.
					if (newStyle.getId() != style.getId()) {
						style = newStyle;
						renderStyle();
					}
				}
			}
		}
	}

	/**
	 * Returns "" when the query yields no cursor.
	 */
	public String getImagePath(Uri uri) {
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(uri, filePathColumn, null,
				null, null);
		String picturePath = "";
		if (cursor != null) {
			cursor.moveToFirst();
			picturePath = cursor.getString(cursor
					.getColumnIndex(filePathColumn[0]));
			cursor.close();
		}
		return picturePath;

	}

	/**
	 * The number of text fields must match the template, and every field must be non-empty. At
	 * least imageCount images are required. If there are any images they are uploaded first;
	 * otherwise the order is submitted directly.
	 */
	public void validateInput() {
		if (style.getTextLengths() != null && style.getTextLengths().size() != 0) {
			if (textInputs.size() != style.getTextLengths().size()) {
				showShortToast("程序出现错误，请退出重试");
				return;
			}
			for (EditText editText : (ArrayList<EditText>) textInputs) {
				String text = editText.getText().toString().trim();
				if (StringUtils.isEmpty(text)) {
					showShortToast("定制语没有填写完整哦");
					return;
				}
			}
		}
		if (imagePaths.size() < style.getImageCount()) {
			showShortToast("图片数量没有达到要求哦。");
			return;
		} else if (imagePaths.size() != 0) {
			uploadImages();
		} else {
			submitCustomization();
		}

	}

	/**
	 * Texts are sent in field order, and image paths are sent as they stand.
	 */
	public void submitCustomization() {
		ArrayList customs = new ArrayList();
		for (int i = 0; i < textInputs.size(); i++) {
			EditText editText = (EditText) textInputs.get(i);
			customs.add(editText.getText().toString().trim());
		}
		ApiClient.createOrder(style.getId(), customs, imagePaths,
				new SubmitCallback(this));
	}

	public void processImage(String origin, String output) {
		CustomizeProcessImageTask task = new CustomizeProcessImageTask(this,
				origin, output);
		task.execute();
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
	 * Starts one upload for the first path not beginning with "http", then returns. The order is
	 * submitted from here only when every path begins with "http".
	 */
	public void uploadImages() {
		ImageUploadCallback callback = new ImageUploadCallback(this);
		for (int i = 0; i < imagePaths.size(); i++) {
			String image = (String) imagePaths.get(i);
			if (!image.startsWith("http")) {// upload file
				callback.setIndex(i);
				UploadUtils.uploadFile(CustomizeActivity.this, 3, (String) imagePaths.get(i), callback);
				return;
			}
		}
		submitCustomization();
	}
}
