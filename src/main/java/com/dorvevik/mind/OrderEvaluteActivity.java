/*
 * Lets the user rate and comment on an order item, with up to 5 photos, and sends the comment to
 * the server either as a new comment or as an update. onCreate takes its parameters from intent
 * extras or a deep link, then asks ApiClient for the rating categories and, when updating, for the
 * existing comment; the callbacks fill the rows. Photos that are picked or taken are first shrunk
 * to local JPEG files by ImageUploadTask and kept in imagePaths, which the grid adapter shows. On
 * submit, validateAndSubmit checks the text and ratings, ImageUploadCallback uploads local photos
 * one by one, and submitComment posts the comment with the resulting URLs. These steps share
 * hasChanges, score, updateId, imagePaths and selectedImages.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.ApiResult;
import com.dorvevik.mind.entity.CommentInfo;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.UploadUtils;
import com.dorvevik.mind.view.ColoredRatingBar;
import com.dorvevik.mind.view.MyGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import com.google.gson.Gson;
import com.dorvevik.mind.api.ApiCallback;

public class OrderEvaluteActivity extends BaseActivity implements
		OnItemClickListener {

	String pageName = "OrderEvaluteActivity";
	private int cityId;
	private String orderId;
	private int itemId;
	/**
	 * Id of the comment being changed, set by OrderDetailCallback; it stays 0 until that reply
	 * arrives.
	 */
	int updateId;
	private String orderName;
	private String orderImage;
	String desc;
	/**
	 * True when editing an existing comment: the old comment is loaded, row visibility is left to
	 * the layout, and leaving needs no confirmation.
	 */
	private boolean isUpdate = false;
	/**
	 * Set by any text edit, anonymous toggle or added photo; confirmExit turns it into RESULT_OK.
	 */
	boolean hasChanges = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_evalute);
		setTitle("订单评价");

		Intent intent = getIntent();
		if (intent != null) {
			cityId = intent.getIntExtra("cityId", 0);
			orderId = intent.getStringExtra("orderId");
			itemId = intent.getIntExtra("itemId", 0);
			orderName = intent.getStringExtra("name");
			orderImage = intent.getStringExtra("image");
			desc = intent.getStringExtra("desc");
			isUpdate = intent.getBooleanExtra("update", false);
		}

		// The deep link's "intent" query parameter is JSON (already decoded by getQueryParameter),
		// and its fields overwrite the extras. Absent keys become 0 or "". A missing parameter
		// makes parsing throw; that is caught here, which leaves the extra values in place.
		Uri data = getIntent().getData();
		if (data != null) {
			String scheme = data.getQueryParameter("intent");
			try {
				JSONObject intentObject = new JSONObject(scheme);
				cityId = intentObject.optInt("cityId");
				orderId = intentObject.optString("orderId");
				itemId = intentObject.optInt("itemId");
				orderName = intentObject.optString("name");
				desc = intentObject.optString("desc");
				orderImage = intentObject.optString("image");
				isUpdate = intentObject.optInt("update") == 1 ? true : false;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Without an item id or an order id the screen shows a parameter error and finishes.
		if (itemId == 0 || TextUtils.isEmpty(orderId)) {
			showShortToast("请求参数错误");
			finish();
		}
		initViews();
		// The two requests run independently, and their replies may arrive in either order; both
		// only fill views that initViews has already created.
		if (isUpdate) {
			loadOrderDetail();
		}
		loadItemInfo();
	}

	private void loadOrderDetail() {
		ApiClient.getCommentDetail(orderId, new OrderDetailCallback(this));
	}

	public void loadItemInfo() {
		ApiClient.getEvaluationItems(itemId+"", orderId,
				new ItemInfoCallback(this));
	}

	@SuppressWarnings("unchecked")
	public void showEvaluation(CommentInfo evaluation) {
		// A missing or empty map leaves every row as the layout set it.
		if (evaluation == null || evaluation.getEvaluation() == null
				|| evaluation.getEvaluation().size() == 0) {
			return;
		}
		// The map's keys are rating names and its values are the labels shown beside each rating
		// bar; a missing label leaves that row's text unchanged.
		HashMap<String, String> hashMap = evaluation.getEvaluation();
		String productRate = hashMap.get("special");
		String serviceRate = hashMap.get("desc");
		String shippingRate = hashMap.get("shipping");
		String serviceRate2 = hashMap.get("service");
		if (StringUtils.isNotEmpty(productRate))
			specialText.setText(productRate);
		if (StringUtils.isNotEmpty(serviceRate))
			descText.setText(serviceRate);
		if (StringUtils.isNotEmpty(shippingRate))
			shippingText.setText(shippingRate);
		if (StringUtils.isNotEmpty(serviceRate2))
			serviceText.setText(serviceRate2);

		// Only a new comment hides rows that have no label; when updating, rows keep their layout
		// visibility, and buildRatingJson and allRated follow whatever is visible.
		if (!isUpdate) {
			specialRow.setVisibility(StringUtils.isEmpty(productRate) ? View.GONE
					: View.VISIBLE);
			descRow.setVisibility(StringUtils.isEmpty(serviceRate) ? View.GONE
					: View.VISIBLE);
			shippingRow
					.setVisibility(StringUtils.isEmpty(shippingRate) ? View.GONE
							: View.VISIBLE);
			serviceRow.setVisibility(StringUtils.isEmpty(serviceRate2) ? View.GONE
					: View.VISIBLE);
		}

	}

	private ImageView photoView;

	private void initViews() {
		descRow = (LinearLayout) findViewById(R.id.desc_row);
		TextView descView = (TextView) findViewById(R.id.desc_text);
		descView.setText(desc);
		descView.setVisibility(StringUtils.isEmpty(desc) ? View.GONE
				: View.VISIBLE);
		descRating = (ColoredRatingBar) findViewById(R.id.desc_rating);
		// A rating of 0 means not rated yet, which allRated rejects for visible rows.
		descRating.setRating(0f);
		descText = (TextView) findViewById(R.id.desc_rate);
		shippingRow = (LinearLayout) findViewById(R.id.shipping_row);
		shippingText = (TextView) findViewById(R.id.shipping_rate);
		shippingRating = (ColoredRatingBar) findViewById(R.id.shipping_rating);
		shippingRating.setRating(0f);
		serviceRow = (LinearLayout) findViewById(R.id.service_row);
		serviceText = (TextView) findViewById(R.id.service_rate);
		serviceRating = (ColoredRatingBar) findViewById(R.id.service_rating);
		serviceRating.setRating(0f);

		specialRow = (LinearLayout) findViewById(R.id.special_row);
		specialText = (TextView) findViewById(R.id.special_rate);
		specialRating = (ColoredRatingBar) findViewById(R.id.special_rating);
		specialRating.setRating(0f);

		TextView remainView = (TextView) findViewById(R.id.remain);
		// Starts at the full 15 characters; CommentWatcher updates it on each edit.
		remainView.setText("还需输入15字");
		commentEdit = (EditText) findViewById(R.id.comment_str);
		commentEdit.addTextChangedListener(new CommentWatcher(this, remainView));

		submitButton = (Button) findViewById(R.id.submit_btn);
		anonymousCheck = (CheckBox) findViewById(R.id.anonymous);
		photoView = (ImageView) findViewById(R.id.order_photo);

		submitButton.setOnClickListener(new ValidateClickListener(this));
		TextView nameText = (TextView) findViewById(R.id.title);
		nameText.setText(orderName);

		// The adapter creates imagePaths if needed, so it must exist before any photo is added.
		imageAdapter = new ImageAdapter(this);
		MyGridView gridview = (MyGridView) findViewById(R.id.photoGrid);
		gridview.setAdapter(imageAdapter);
		gridview.setOnItemClickListener(this);
		anonymousCheck.setOnCheckedChangeListener(new AnonymousCheckListener(
				this));

		Glide.with(this).load(orderImage).placeholder(R.drawable.lazy_image)
				.into(photoView);
	}

	LinearLayout descRow;
	private TextView descText;
	ColoredRatingBar descRating;
	LinearLayout shippingRow;
	private TextView shippingText;
	ColoredRatingBar shippingRating;
	LinearLayout serviceRow;
	private TextView serviceText;
	ColoredRatingBar serviceRating;
	LinearLayout specialRow;
	private TextView specialText;
	ColoredRatingBar specialRating;
	EditText commentEdit;
	private Button submitButton;
	CheckBox anonymousCheck;
	ImageAdapter imageAdapter;
	int score;

	public JSONObject buildRatingJson() {
		// Only visible rows are sent, each as a float under its name, e.g.
		// {"desc":4.0,"service":5.0} when just those two rows show.
		JSONObject cmtsList = new JSONObject();
		try {
			if (descRow.getVisibility() == View.VISIBLE)
				cmtsList.put("desc", descRating.getRating());
			if (specialRow.getVisibility() == View.VISIBLE)
				cmtsList.put("special", specialRating.getRating());
			if (serviceRow.getVisibility() == View.VISIBLE)
				cmtsList.put("service", serviceRating.getRating());
			if (shippingRow.getVisibility() == View.VISIBLE)
				cmtsList.put("shipping", shippingRating.getRating());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return cmtsList;
	}

	private boolean allRated() {
		// Returns false at the first visible row still at 0; hidden rows never block submission.
		if (descRow.getVisibility() == View.VISIBLE
				&& descRating.getRating() == 0f)
			return false;
		else if (specialRow.getVisibility() == View.VISIBLE
				&& specialRating.getRating() == 0f)
			return false;
		else if (serviceRow.getVisibility() == View.VISIBLE
				&& serviceRating.getRating() == 0f)
			return false;
		else if (shippingRow.getVisibility() == View.VISIBLE
				&& shippingRating.getRating() == 0f)
			return false;
		return true;
	}

	/**
	 * Paths of the shrunk photos in grid order, shared with ImageAdapter; ImageUploadTask adds to
	 * it and DeletePhotoListener removes from it.
	 */
	ArrayList imagePaths;
	/**
	 * Copy of imagePaths taken at submit; ImageUploadCallback replaces each local path in it with
	 * its uploaded URL and leaves imagePaths untouched.
	 */
	ArrayList selectedImages = new ArrayList();

	private void submitComment(ArrayList imageUrls) {

		String content = commentEdit.getText().toString().trim();

		// A new comment is sent with the item, order and city ids, and an update with updateId
		// instead; both send the same rating JSON, the anonymous score and the image URLs.
		if (!isUpdate) {
			JSONObject evaluation = buildRatingJson();
			ApiClient.submitComment(
					itemId, orderId, cityId, content, evaluation, score, imageUrls,
					new CommentCallback(this, content));

		} else {
			JSONObject evaluation = buildRatingJson();
			ApiClient.updateComment(updateId,content,evaluation,score, imageUrls,new UpdateCallback(this, content));
		}
	}

	private void onCommentSubmitted(String content, ApiResult result) {
		// Without a success page the screen thanks the user and returns RESULT_OK; otherwise a web
		// page for this order and city opens. Either way the activity finishes.
		if (!result.shouldShowSuccessPage()) {
			showShortToast("感谢您的评价");
			setResult(RESULT_OK);
		} else {
			Intent browser = new Intent(this, WebBrowserActivity.class);
			browser.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			browser.putExtra("url", "https://m.giftshop.example/goods/comment_success"
					+ "?orderId=" + orderId + "&cityId=" + cityId);
			startActivity(browser);
		}
		finish();
	}

	@Override
	@Instrumented
	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		VdsAgent.onItemClick(this, parent, v, position, id);
		// Cells before imagePaths.size() are photos and offer deletion; the trailing add cell
		// opens the picker.
		if (imagePaths != null && imagePaths.size() > position) {
			confirmDeletePhoto(position);
		} else {
			showPhotoPicker();
		}
	}

	private void confirmDeletePhoto(int position) {
		DialogUtils.showConfirmDialog(this, "删除这张图片?", "确定",
				new DeletePhotoListener(this, position));

	}

	String cameraPath;

	private void showPhotoPicker() {
		// The list order fixes the indexes PhotoPickListener reads: 0 is the camera and 1 is the
		// gallery.
		DialogUtils.showListDialog(
				this,
				"",
				new String[] { "拍照", "相册照片" },
				new int[] { -1, -2 },
				new PhotoPickListener(this));
	}

	final void validateAndSubmit() {
		// The checks run in order and the first failure wins: empty text, then fewer than 15
		// characters after trimming, then an unrated visible row.
		String content = commentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showShortToast("还是说点什么吧");
			commentEdit.requestFocus();
		} else if (content.length() < 15) {
			showShortToast("为了让其他用户可以参考您的建议，评论必须大于15个字哦");
			commentEdit.requestFocus();
		} else if (!allRated()) {
			showShortToast("您还有未评分的项目");
		} else {
			// Working on a copy lets the uploads swap paths for URLs without changing what the
			// grid shows.
			selectedImages = imageAdapter.getImages();
			showProgressDialog("请稍后....");
			if (selectedImages.size() != 0) {
				// The callback starts at the first local path and continues from there: if entry 0
				// is already a URL and entries 1 and 2 are local files, entry 1 is uploaded, then
				// entry 2, and then the comment is sent.
				ImageUploadCallback callback = new ImageUploadCallback(this);
				// Upload the first image that is not yet a remote URL
				for (int i = 0; i < selectedImages.size(); i++) {
					if (!((String) selectedImages.get(i)).startsWith("http")) {
						callback.setIndex(i);
						UploadUtils.uploadImage(this, 3,
								(String) selectedImages.get(i), callback);
						return;
					}
				}
				// Reached when every photo is already a URL, so nothing needs uploading.
				submitComment(selectedImages);
				return;
			}
			// With no photos the comment is sent with an empty list.
			submitComment(selectedImages);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause so the analytics library counts time on this page under
		// pageName.
		MobclickAgent.onPageStart(pageName);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks return something other than RESULT_OK and are ignored.
		if (resultCode == RESULT_OK) {
			String fileStore;
			switch (requestCode) {
			// Gallery pick: the chosen image's file path is resolved from the returned URI and
			// shrunk into a new file named after the current time, to the second, as
			// yyyyMMddHHmmss.jpg.
			case 0: {
				fileStore = Environment.getExternalStorageDirectory()
						.toString() + "/GiftShop/images";
				String path = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date()) + ".jpg";
				String filename = fileStore + "/" + path;
				File image_file = new File(fileStore);

				if (!image_file.exists()) {
					image_file.mkdirs();
				}
				Uri uri = data.getData();
				String imagePath = getImagePath(uri);
				uploadImage(imagePath, filename);
				break;
			}
			// Camera shot: the photo was written to cameraPath when the camera was launched, so
			// nothing is read from the result intent.
			case 1: {
				fileStore = Environment.getExternalStorageDirectory()
						.toString() + "/GiftShop/images";
				String path = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date()) + ".jpg";
				String filename = fileStore + "/" + path;
				uploadImage(cameraPath, filename);
				break;
			}
			}
		}
	}

	public String getImagePath(Uri uri) {
		String imagePath;
		if (uri.toString().startsWith("file://")) {
			imagePath = Uri.decode(uri.toString().substring(7));
		} else {
			Cursor cursor = managedQuery(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				imagePath = cursor.getString(column_index);
			} else {
				imagePath = "";
			}
		}
		return imagePath;
	}

	public void uploadImage(String imagePath, final String filename) {
		// Only starts the local shrink-and-save task; the server upload happens at submit.
		ImageUploadTask task = new ImageUploadTask(this, imagePath, filename);
		task.execute();
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each menu click is reported to the analytics agent, and handleClickResult is told
		// whether the click was handled.
		VdsAgent.onOptionsItemSelected(this, item);
		// The toolbar's up button behaves like Back.
		if (item.getItemId() == android.R.id.home) {
			confirmExit();
			VdsAgent.handleClickResult(new Boolean(true));
			return true;
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	@Override
	public void onBackPressed() {
		confirmExit();
	}

	public void confirmExit() {
		// An update leaves at once, while a new comment asks first. RESULT_OK is set before the
		// dialog whenever something changed, so it already stands whichever button the user picks.
		if (isUpdate) {
			finish();
		} else {
			if (hasChanges) {
				setResult(RESULT_OK);
			}

			DialogUtils.showChoiceDialog(this, "评价尚未完成，您确定要离开？",
					"确认离开", new ExitConfirmListener(this), "继续评价",
					null);
		}
	}

	/** The comment being changed: its id and text, and the ratings it gave. */
	static class OrderDetailCallback extends ApiCallback {
		final OrderEvaluteActivity a;

		OrderDetailCallback(OrderEvaluteActivity a) {
			this.a = a;
		}

		/**
		 * Both overloads check isFinishing because replies can arrive after the screen has closed.
		 * The raw reply carries the comment's id, which updateComment needs, and its text.
		 */
		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (a.isFinishing()) {
				return;
			}
			a.updateId = data.optInt("id");
			String content = data.optString("content");
			if (StringUtils.isNotEmpty(content)) {
				// Setting the text fires CommentWatcher, which sets hasChanges and updates the
				// remaining count.
				a.commentEdit.setText(content);
			}
		}

		@Override
		public void success(Object obj) {
			if (!a.isFinishing() && obj instanceof CommentInfo) {
				a.showEvaluation((CommentInfo) obj);
			}
		}
	}

	/** Which ratings this goods asks for ("evaluation": name to label). */
	static class ItemInfoCallback extends ApiCallback {
		final OrderEvaluteActivity a;

		ItemInfoCallback(OrderEvaluteActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (!a.isFinishing()) {
				// The data object is parsed with Gson into CommentInfo, whose evaluation map
				// decides which rows show.
				a.showEvaluation(new Gson().fromJson(data.toString(), CommentInfo.class));
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** Counts down the 15 characters a comment needs. */
	static class CommentWatcher implements TextWatcher {
		final OrderEvaluteActivity a;
		final TextView remainView;

		CommentWatcher(OrderEvaluteActivity a, TextView remainView) {
			this.a = a;
			this.remainView = remainView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any change counts as an edit, including text set by code.
			a.hasChanges = true;
			// Counts trimmed characters: "  hello " leaves 15 − 5 = 10 to go; at 15 or more the
			// done message shows.
			int remain = 15 - s.toString().trim().length();
			remainView.setText(remain > 0 ? "还需输入" + remain + "字" : "已达到字数要求");
		}
	}

	static class ValidateClickListener implements View.OnClickListener {
		final OrderEvaluteActivity a;

		ValidateClickListener(OrderEvaluteActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.validateAndSubmit();
		}
	}

	/** An anonymous comment is sent with score 1. */
	static class AnonymousCheckListener implements CompoundButton.OnCheckedChangeListener {
		final OrderEvaluteActivity a;

		AnonymousCheckListener(OrderEvaluteActivity a) {
			this.a = a;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			a.score = isChecked ? 1 : 0;
			// Turning the box off again still counts as a change.
			a.hasChanges = true;
		}
	}

	/** The comment's pictures (up to 5) and, while there is room, the add cell. */
	static class ImageAdapter extends BaseAdapter {
		final OrderEvaluteActivity a;

		ImageAdapter(OrderEvaluteActivity a) {
			this.a = a;
			// The adapter and the activity share one list, so changes made through the activity
			// show after notifyDataSetChanged.
			if (a.imagePaths == null) {
				a.imagePaths = new ArrayList();
			}
		}

		ArrayList getImages() {
			// Returns a copy so the upload chain can replace entries without touching the grid.
			return new ArrayList(a.imagePaths);
		}

		@Override
		public int getCount() {
			// Three photos give 4 cells (the last one is the add cell), and 5 photos give 5 cells
			// with no add cell.
			return a.imagePaths.size() < 5 ? a.imagePaths.size() + 1 : a.imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return position < a.imagePaths.size() ? a.imagePaths.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(a);
			// Square cells a fifth of the screen width: a 1080 px wide screen gives 216 px.
			int size = a.getResources().getDisplayMetrics().widthPixels / 5;
			image.setLayoutParams(new AbsListView.LayoutParams(size, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (position < a.imagePaths.size()) {
				String path = (String) a.imagePaths.get(position);
				// Remote URLs and local files are handed to Glide as different source types.
				if (path.startsWith("http")) {
					Glide.with(a).load(path).into(image);
				} else {
					Glide.with(a).load(new File(path)).into(image);
				}
			} else {
				image.setImageResource(android.R.drawable.ic_input_add);
			}
			return image;
		}
	}

	static class DeletePhotoListener implements DialogInterface.OnClickListener {
		final OrderEvaluteActivity a;
		final int position;

		DeletePhotoListener(OrderEvaluteActivity a, int position) {
			this.a = a;
			this.position = position;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The position was captured when the dialog opened; the check avoids removing past the
			// end if the list has shrunk since.
			if (position < a.imagePaths.size()) {
				a.imagePaths.remove(position);
				a.imageAdapter.notifyDataSetChanged();
			}
		}
	}

	/** 拍照 (request 1, into cameraPath) or 相册照片 (request 0). */
	static class PhotoPickListener implements DialogInterface.OnClickListener {
		final OrderEvaluteActivity a;

		PhotoPickListener(OrderEvaluteActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				// The camera writes the full-size photo to the file passed as EXTRA_OUTPUT, so
				// that file's path must be kept before launching.
				if (which == 0) {
					File dir = new File(Environment.getExternalStorageDirectory() + "/GiftShop/images");
					dir.mkdirs();
					File file = new File(dir, System.currentTimeMillis() + ".jpg");
					a.cameraPath = file.getAbsolutePath();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					a.startActivityForResult(intent, 1);
				} else {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					a.startActivityForResult(intent, 0);
				}
			} catch (Exception e) {
				// Failures such as no app being able to handle the intent end here as a toast.
				a.showShortToast("无法打开相机或相册");
			}
		}
	}

	/** Shrinks the picture (at most 1080 px wide) into filename, then adds it to the comment. */
	static class ImageUploadTask extends AsyncTask<Void, Void, Boolean> {
		final OrderEvaluteActivity a;
		final String imagePath;
		final String filename;

		ImageUploadTask(OrderEvaluteActivity a, String imagePath, String filename) {
			this.a = a;
			this.imagePath = imagePath;
			this.filename = filename;
		}

		void execute() {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				// The first decode reads only the image size, without allocating pixels.
				bounds.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(imagePath, bounds);
				BitmapFactory.Options options = new BitmapFactory.Options();
				int sample = 1;
				// Doubles the sample size until the width fits: a 4000 px wide photo goes 1 → 2 →
				// 4 and decodes about 1000 px wide, while a photo 1080 px wide or narrower stays
				// at 1.
				while (bounds.outWidth > 1080 * sample) {
					sample *= 2;
				}
				options.inSampleSize = sample;
				Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
				// A null bitmap, e.g. for a missing or non-image file, is reported as failure.
				if (bitmap == null) {
					return false;
				}
				new File(filename).getParentFile().mkdirs();
				java.io.FileOutputStream out = new java.io.FileOutputStream(filename);
				// Written as JPEG at quality 85 to filename, which is the path added to the grid.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
				out.close();
				return true;
			} catch (Exception e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// The task can finish after the screen has closed, so its result is then dropped.
			if (a.isFinishing()) {
				return;
			}
			if (ok) {
				a.imagePaths.add(filename);
				a.hasChanges = true;
				a.imageAdapter.notifyDataSetChanged();
			} else {
				a.showShortToast("图片读取失败");
			}
		}
	}

	/**
	 * Uploads the comment's local pictures one by one (each replaced by its URL), then sends the
	 * comment.
	 */
	static class ImageUploadCallback implements UploadUtils.UploadCallback {
		final OrderEvaluteActivity a;
		/**
		 * Position in selectedImages of the upload in flight; onUploaded writes the returned URL
		 * there.
		 */
		int index;

		ImageUploadCallback(OrderEvaluteActivity a) {
			this.a = a;
		}

		void setIndex(int index) {
			this.index = index;
		}

		@Override
		public void onUploaded(String url, String name) {
			if (a.isFinishing()) {
				return;
			}
			a.selectedImages.set(index, url);
			// The search continues from the next entry, so each local path is uploaded once and in
			// order; when none remain, the comment is sent.
			for (int i = index + 1; i < a.selectedImages.size(); i++) {
				if (!((String) a.selectedImages.get(i)).startsWith("http")) {
					setIndex(i);
					UploadUtils.uploadImage(a, 3, (String) a.selectedImages.get(i), this);
					return;
				}
			}
			a.submitComment(a.selectedImages);
		}

		@Override
		public void onFailed(String msg) {
			// The chain stops and nothing is sent. The next submit copies imagePaths again, whose
			// entries are still local paths, so every photo is uploaded anew.
			if (!a.isFinishing()) {
				a.hideProgressDialog();
				a.showShortToast("图片上传失败");
			}
		}
	}

	static class CommentCallback extends ApiCallback {
		final OrderEvaluteActivity a;
		final String content;

		CommentCallback(OrderEvaluteActivity a, String content) {
			this.a = a;
			this.content = content;
		}

		@Override
		public void success(Object obj) {
			// The progress dialog is hidden before the finishing check so it never stays up; a
			// reply that is not an ApiResult is handled as a default one.
			a.hideProgressDialog();
			if (!a.isFinishing()) {
				a.onCommentSubmitted(content, obj instanceof ApiResult ? (ApiResult) obj : new ApiResult());
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.hideProgressDialog();
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	static class UpdateCallback extends ApiCallback {
		final OrderEvaluteActivity a;
		final String content;

		UpdateCallback(OrderEvaluteActivity a, String content) {
			this.a = a;
			this.content = content;
		}

		@Override
		public void success(Object obj) {
			// Handles an edited comment the same way CommentCallback handles a new one.
			a.hideProgressDialog();
			if (!a.isFinishing()) {
				a.onCommentSubmitted(content, obj instanceof ApiResult ? (ApiResult) obj : new ApiResult());
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.hideProgressDialog();
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** "确认离开" */
	static class ExitConfirmListener implements DialogInterface.OnClickListener {
		final OrderEvaluteActivity a;

		ExitConfirmListener(OrderEvaluteActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			a.finish();
		}
	}
}
