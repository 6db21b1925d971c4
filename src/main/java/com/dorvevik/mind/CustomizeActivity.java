/*
 * Lets the user fill in a style template for goods before ordering. The styles for the unit in the
 * intent are loaded, and the first one is drawn as text fields, one per entry in its text lengths,
 * plus an image grid for its image count; a preview joins the typed texts. Picked pictures are
 * shrunk by a background task, which swaps the stored path for the copy's path. Submitting checks
 * the fields and the picture count, then uploads local pictures one at a time, each callback
 * replacing its path with the URL and starting the next. It then creates the order and returns its
 * id and preview text as the result.
 */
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

public class CustomizeActivity extends BaseActivity {

	/**
	 * Sent to the style list as "id".
	 */
	public int goodsId;
	ScrollView scrollView;
	StyleTemplate style;
	LinearLayout containerLayout;
	/**
	 * Request codes that onActivityResult tells apart: a picked image, and a chosen style.
	 */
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
	/**
	 * The current style's EditTexts in order; index i matches text length i and the order of the
	 * submitted texts.
	 */
	ArrayList textInputs = new ArrayList();
	/**
	 * Picked pictures in order: first the original path, then the processed copy's path, then the
	 * upload URL. The grid adapter shows these entries.
	 */
	ArrayList imagePaths = new ArrayList();
	ImageAdapter imageAdapter;
	String extraInfo;
	String pageName = "CustomizeActivity";
	TextView previewText;
	int defaultCouponId;
	private String bgUrl;
	/**
	 * Taken from the "r" extra and sent with the style request.
	 */
	String requestKey = "";

	public CustomizeActivity() {
		// The adapter only stores this activity, so it can be created before onCreate.
		imageAdapter = new ImageAdapter(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title-less window must be requested before any content is set.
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

		// The cover image loads only when a background URL was passed; otherwise it keeps its
		// layout image.
		if (StringUtils.isNotEmpty(bgUrl)) {
			Glide.with(this).load(bgUrl).placeholder(R.drawable.background)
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
		// With no style, a toast shows and the form stays as it was.
		if (style == null) {
			showShortToast("未知错误");
			return;
		}
		// Old inputs, pictures and preview are dropped so the lists match only the new style's
		// fields.
		containerLayout.removeAllViews();
		textInputs.clear();
		imagePaths.clear();
		previewText.setText("");
		TextView styleHint = (TextView) findViewById(R.id.customize_style_hint);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(style.getTitle());
		TextView styleDesc = (TextView) findViewById(R.id.style_desc);
		styleDesc.setText(style.getStyleName());

		styleDesc.setOnClickListener(new StyleClickListener(this));

		containerLayout.removeAllViews();

		// add multi input section
		if (style.getTextLengths() != null && style.getTextLengths().size() > 0
				&& ((Integer) style.getTextLengths().get(0)).intValue() != 0) {
			// Text fields appear only when the length list is non-empty and its first entry is not
			// 0. Each field is capped by its entry, so [10, 20] gives two fields of at most 10 and
			// 20 chars.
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
				// The tag is the field's index in textInputs.
				customText.setTag(i);
				textInputs.add(customText);
				tip.setText(String.format("提示：定制区%d,最多不可超过%d个字符", i + 1,
						array.get(i)));
				containerLayout.addView(gridContainer);
			}
		}
		// add imageSection
		if (style.getImageCount() != 0) {
			// One grid holds all pictures; the shared adapter decides how many cells there are and
			// whether an add cell shows.
			View gridContainer = getLayoutInflater().inflate(R.layout.layout_customize_images, null);
			TextView tip = (TextView) gridContainer.findViewById(R.id.tip);
			tip.setText(String.format("图片要求：张数（%d张）", style.getImageCount()));
			GridView picGrid = (GridView) gridContainer.findViewById(R.id.grid);
			picGrid.setAdapter(imageAdapter);
			picGrid.setOnItemClickListener(new ImageItemClickListener(this));
			containerLayout.addView(gridContainer);
		}

	}

	public void updatePreviewText() {
		// Trimmed, non-empty texts are joined by line breaks in field order, so "Happy" and
		// "Birthday" show on two lines.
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

				// The original path is added at once so the grid shows it; the processing task
				// later swaps in the copy at the same index.
				imagePaths.add(imagePath);
				String packageName = Environment.getExternalStorageDirectory()
						.toString() + "/" + "365Xinyidiandian/images";
				String name = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date()) + ".jpg";
				String newPath = packageName + "/" + name;
				// The folder is made here because CustomizeProcessImageTask does not create it.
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
					// The form is rebuilt only for a different style id; choosing the same style
					// keeps the typed texts and pictures.
					if (!newStyle.getId().equals(style.getId())) {
						style = newStyle;
						renderStyle();
					}
				}
			}
		}
	}

	/**
	 * Reads the DATA column of the first row. A null cursor gives the empty string, which
	 * onActivityResult reports with a toast.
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

	public void validateInput() {
		if (style.getTextLengths() != null && style.getTextLengths().size() > 0
				&& ((Integer) style.getTextLengths().get(0)).intValue() != 0) {
			// If the field count differs from the length list, the form and the style are out of
			// step, and submitting stops.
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
		// Fewer pictures than the style asks for stops the submit. Any pictures at all go through
		// upload, which submits when it is done; with none, the order is submitted directly.
		if (imagePaths.size() < style.getImageCount()) {
			showShortToast("图片数量没有达到要求哦。");
			return;
		} else if (imagePaths.size() != 0) {
			uploadImages();
		} else {
			submitCustomization();
		}

	}

	public void submitCustomization() {
		// Texts are sent in field order along with imagePaths, which by now hold upload URLs when
		// the style has pictures.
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
	
	public void uploadImages() {
		// One callback is shared by all uploads, and setIndex tells it which entry to replace.
		ImageUploadCallback callback = new ImageUploadCallback(this);
		for (int i = 0; i < imagePaths.size(); i++) {
			String image = (String) imagePaths.get(i);
			// Entries starting with "http" are already uploaded. Each call uploads only the first
			// local entry, and its callback calls back here. For [local, http, local], index 0
			// goes first, then index 2, then the order is created. A failed upload ends the chain,
			// and the URLs already set stay for the next submit.
			if (!image.startsWith("http")) {// upload file
				callback.setIndex(i);
				UploadUtils.uploadFile(CustomizeActivity.this, 3, (String) imagePaths.get(i), callback);
				return;
			}
		}
		submitCustomization();
	}

	/** The styles of the goods, for choosing another. */
	ArrayList styles = new ArrayList();

	static class BackClickListener implements View.OnClickListener {
		final CustomizeActivity a;

		BackClickListener(CustomizeActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.finish();
		}
	}

	static class SubmitClickListener implements View.OnClickListener {
		final CustomizeActivity a;

		SubmitClickListener(CustomizeActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// style stays null until loading succeeds with a non-empty list.
			if (a.style == null) {
				a.showShortToast("请先选择风格");
				return;
			}
			a.validateInput();
		}
	}

	/** Another style: the style list, for a result (request styleRequest). */
	static class StyleClickListener implements View.OnClickListener {
		final CustomizeActivity a;

		StyleClickListener(CustomizeActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// The whole style list goes along as "data" and the goods id as "id"; the chosen style
			// comes back as "data".
			a.startActivityForResult(new Intent(a, CustomizeStylesActivity.class).putExtra("data", a.styles)
					.putExtra("id", a.goodsId), a.styleRequest);
		}
	}

	/** The goods' styles: the first one is shown. */
	static class StyleLoadCallback extends com.dorvevik.mind.api.ApiCallback {
		final CustomizeActivity a;

		StyleLoadCallback(CustomizeActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.showLoading();
		}

		@Override
		public void success(Object obj) {
			a.dismissLoadingDialog();
			// A result that is not a list counts as no styles; on the first load style then stays
			// null and renderStyle shows its error toast.
			a.styles = obj instanceof ArrayList ? (ArrayList) obj : new ArrayList();
			if (!a.styles.isEmpty()) {
				a.style = (StyleTemplate) a.styles.get(0);
			}
			a.renderStyle();
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			a.showShortToast(msg);
		}
	}

	/** The words typed show in the preview. */
	static class InputTextWatcher implements android.text.TextWatcher {
		final CustomizeActivity a;

		InputTextWatcher(CustomizeActivity a) {
			this.a = a;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(android.text.Editable s) {
			// Each edit in any field rebuilds the whole preview.
			a.updatePreviewText();
		}
	}

	/** The pictures chosen, then a cell to add one while more are wanted. */
	static class ImageAdapter extends android.widget.BaseAdapter {
		final CustomizeActivity a;

		ImageAdapter(CustomizeActivity a) {
			this.a = a;
		}

		final boolean canAdd() {
			// An add cell is offered while fewer pictures are chosen than the style asks for. With
			// 3 required and 2 chosen there are 3 cells, the last being the add cell.
			return a.style != null && a.imagePaths.size() < a.style.getImageCount();
		}

		@Override
		public int getCount() {
			return a.imagePaths.size() + (canAdd() ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			// The add cell has no item.
			return position < a.imagePaths.size() ? a.imagePaths.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			// Recycled cells keep their size and scale type; only the picture is set again below.
			ImageView image = (ImageView) convertView;
			if (image == null) {
				image = new ImageView(a);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Cells are 80dp square, converted to pixels with the screen density.
				int size = (int) (80 * a.getResources().getDisplayMetrics().density);
				image.setLayoutParams(new android.widget.AbsListView.LayoutParams(size, size));
			}
			if (position < a.imagePaths.size()) {
				Glide.with(a).load((String) a.imagePaths.get(position)).into(image);
			} else {
				image.setImageResource(android.R.drawable.ic_input_add);
			}
			return image;
		}
	}

	/** The add cell picks a picture; a picture is taken out again. */
	static class ImageItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		final CustomizeActivity a;

		ImageItemClickListener(CustomizeActivity a) {
			this.a = a;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// Positions past the chosen pictures are the add cell. Tapping a picture removes it
			// without asking.
			if (position >= a.imagePaths.size()) {
				a.pickImage();
			} else {
				a.imagePaths.remove(position);
				a.imageAdapter.notifyDataSetChanged();
			}
		}
	}

	/** Shrinks a picked picture into output off the main thread; the list then uses the copy. */
	static class CustomizeProcessImageTask extends android.os.AsyncTask<Void, Void, String> {
		final CustomizeActivity a;
		final String origin, output;

		CustomizeProcessImageTask(CustomizeActivity a, String origin, String output) {
			this.a = a;
			this.origin = origin;
			this.output = output;
		}

		@Override
		protected String doInBackground(Void... params) {
			android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			android.graphics.BitmapFactory.decodeFile(origin, options);
			int scale = 1;
			// The picture is made to fit within 1200 px on both sides by doubling the sample size,
			// so 4000x3000 px needs 4 and becomes 1000x750.
			while (options.outWidth / scale > 1200 || options.outHeight / scale > 1200) {
				scale *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(origin, options);
			if (bitmap == null) {
				return null;
			}
			try {
				return com.dorvevik.mind.utils.ImageUtils2.saveBitmap(bitmap, output);
			} catch (java.io.IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String path) {
			// The original path is found by its value. If it was removed in the meantime, nothing
			// is replaced, but the grid is still refreshed.
			int i = a.imagePaths.indexOf(origin);
			if (path != null && i >= 0) {
				a.imagePaths.set(i, path);
			}
			a.imageAdapter.notifyDataSetChanged();
		}
	}

	/** One picture is uploaded: its link replaces the file, and the next one goes. */
	static class ImageUploadCallback implements UploadUtils.UploadCallback {
		final CustomizeActivity a;
		int index;

		ImageUploadCallback(CustomizeActivity a) {
			this.a = a;
		}

		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public void onUploaded(String url, String name) {
			// The entry becomes its URL, so the next uploadImages call skips it.
			a.imagePaths.set(index, url);
			a.uploadImages();
		}

		@Override
		public void onFailed(String msg) {
			// A failure stops the chain, and submit can be tapped again.
			a.showShortToast(msg);
		}
	}

	/** The customization is made ({"id"}): it goes back to the goods with its id. */
	static class SubmitCallback extends com.dorvevik.mind.api.ApiCallback {
		final CustomizeActivity a;

		SubmitCallback(CustomizeActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			a.showLoading();
		}

		@Override
		public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
			a.dismissLoadingDialog();
			a.showShortToast("定制信息已提交");
			// The caller gets the new customization's id and the preview text, then this screen
			// closes.
			a.setResult(RESULT_OK, new Intent().putExtra("customId", data.optString("id"))
					.putExtra("preview", a.previewText.getText().toString()));
			a.finish();
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			a.showShortToast(msg);
		}
	}
}
