/*
 * Shows the user's feedback conversation as a paged, pull-to-refresh list and sends new text or
 * photo messages to the server. Pages come in through FeedbackListCallback, which updates the
 * shared feedbacks list and the page cursors that onScroll and loadPage read. Typed text goes
 * through sendFeedback, where handleCommand first catches "#" commands and runs them on the device
 * instead of sending them. Photos go through showPhotoPicker, onActivityResult and
 * FeedbackImageUploadTask, and their uploaded link is then sent by the same sendFeedback call. The
 * push receiver is registered in onStart and unregistered in onStop, and each push reloads the
 * list.
 */
package com.dorvevik.mind;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.MyListView;
import com.dorvevik.mind.view.OnRefreshListener;
import com.dorvevik.mind.view.PullRefreshListView;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements
		View.OnClickListener,AbsListView.OnScrollListener,OnRefreshListener {
	
	/**
	 * Where the camera writes its photo; it is set before the camera starts and kept in the saved
	 * state, so onActivityResult can still find it if the activity is rebuilt meanwhile.
	 */
	String imagePath;
	
	private View headerView;
	
	/**
	 * Page cursors taken from each list response; a reload sends currentPage and a further page
	 * sends lastPage.
	 */
	int currentPage = 0;
	int lastPage = 0;
	
	EditText feedbackInput;
	
	PullRefreshListView listView;
	
	MyListView headerList;
	TextView titleView;
	
	FeedbackAdapter adapter;
	
	/**
	 * hasMore comes from the last response, and loading stops onScroll from asking for the same
	 * page twice until a callback clears it.
	 */
	boolean hasMore = true;
	boolean loading = false;
	
	TextView headerText;
	
	LinearLayout headerLayout;
	private int displayHeight;
	/**
	 * A third of the screen height; a layout shrinking by more than this is taken as the keyboard
	 * opening.
	 */
	int scrollThreshold;
	
	String inputText;
	
	String pageName = "FeedbackActivity";
	
	private Person userProfile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views built afterwards.
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_feedback);
		setTitle("意见反馈");
		userProfile = PrefUtils.getUserProfile(getApplicationContext());
		
		titleView = (TextView)findViewById(R.id.feedback_subtitle);
		
		listView = (PullRefreshListView)findViewById(R.id.lv_me);
		listView.setonRefreshListener(this);
		listView.setScrollListener(this);
		
		// listView must be found first, because initHeaderView only attaches the header when
		// listView is non-null.
		initHeaderView();
		
		headerLayout = (LinearLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_header3, null);
		
		adapter = new FeedbackAdapter(this);
		listView.setAdapter(adapter);
		
    	findViewById(R.id.photo_btn).setOnClickListener(new PhotoButtonClickListener(this));
    	
    	feedbackInput = (EditText)findViewById(R.id.input_et);
    	feedbackInput.setOnClickListener(this);
    	feedbackInput.addTextChangedListener(new FeedbackTextWatcher(this));
    	findViewById(R.id.conform_btn).setOnClickListener(this);
    	
    	// The refresh starts only after the adapter is attached, so the first page has a list to
    	// fill.
    	listView.startRefresh();
    	
    	displayHeight = getWindowManager().getDefaultDisplay().getHeight();
    	// For example, a 1920-pixel display gives a threshold of 640.
    	scrollThreshold = displayHeight / 3;
    	
    	findViewById(R.id.main_view).addOnLayoutChangeListener(new FeedbackLayoutChangeListener(this));
	}
	
	final void showPhotoPicker(){
    	String title = "";
    	// The index picked here reaches PhotoPickerItemListener: 0 opens the camera and 1 the
    	// gallery.
    	String[] options = new String[] {"拍照","相册照片"};
        int[] colors = new int[] {-1, -2};
        DialogUtils.showColoredListDialog(this, title, options, colors, new PhotoPickerItemListener(this));
    }
	
	/**
	 * Builds the header view once and keeps it for later calls, adds it to the list only while the
	 * list has fewer than two header views, and ignores any failure from addHeaderView. Every call
	 * requests the header contents again, and FeedbackHeaderCallback fills them in.
	 */
	public void initHeaderView(){
		if(headerView == null) {//初始化headerview
			headerView = View.inflate(this, R.layout.view_feedback_header, null);// 头部list
			headerList = (MyListView)headerView.findViewById(R.id.header_list);
			headerText = (TextView)headerView.findViewById(R.id.title);
		}
		if(listView != null && listView.getHeaderViewsCount() < 2) {
			try{
				listView.addHeaderView(headerView);
			}catch(Exception ex){
			}
		}
		ApiClient.getFeedbackHeader(new FeedbackHeaderCallback(this));
	}
	
	public void openUri(String uri){
		Intent it = new Intent();
		it.setData(Uri.parse(uri));
		it.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(it);
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		
		// Cancelled or failed results are ignored; the request code matches the one
		// PhotoPickerItemListener used.
		if(resultCode == RESULT_OK){
			
			String path;
			String savedPath;
			switch (requestCode) {
				// Camera: the photo is already in the file at imagePath, and it is shrunk into a
				// new file named by the current second, for example images/20240101120000.jpg.
				case 0:
					path = android.os.Environment.getExternalStorageDirectory().toString() 
							+ "/365Xinyidiandian/images";
					savedPath = path + "/" + 
							new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date()) + ".jpg";
					uploadImage(imagePath, savedPath);
					break;
				// Gallery: the directory is made here, then the picked image's path is taken from
				// the returned URI.
				case 1:
					path = android.os.Environment.getExternalStorageDirectory().toString() 
							+ "/365Xinyidiandian/images";
					savedPath = path + "/" + 
							new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date()) + ".jpg";
					File f = new File(path);
					if(!f.exists())
						f.mkdirs();
					// This local variable hides the field, so the camera path saved in the field
					// is left unchanged.
					String imagePath = getPathFromUri(imageReturnedIntent.getData());
					uploadImage(imagePath, savedPath);
					break;
			}
		}
	}
	
	public String getPathFromUri(Uri uri){
		String path ;
		if(uri.toString().startsWith("file://"))
			path = Uri.decode(uri.toString().substring(7));
		else{// content uri, resolved through the media store
			Cursor cursor = managedQuery(uri, new String[] {
					MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
			}else{
				path = "";
			}
		}
		return path;
	}
	
	public void uploadImage(String inPath, String outPath){
		// The task shrinks, saves and uploads the image off the main thread and then sends its
		// link as feedback.
		new FeedbackImageUploadTask(this, inPath, outPath).execute();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Page start and end are reported in pairs, in onResume and onPause.
		MobclickAgent.onPageStart(pageName);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	public void onRefresh() {
		// A pull-down reload asks again for the current page and replaces the list.
		loadPage(false);
	}
	
	/**
	 * turnNext true asks for the page after lastPage, which FeedbackListCallback appends; false
	 * sends lastPage 0, so the callback clears the list first.
	 */
	public void loadPage(boolean turnNext){
		if(turnNext){
			loadFeedback(lastPage,0);
		}else{
			loadFeedback(0,currentPage);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.octinn.birthdayplus.action.PUSH");
		// The receiver is registered in onStart and unregistered in onStop, so these calls stay
		// paired; unregistering a receiver that was never registered throws.
		registerReceiver(pushReceiver, filter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(pushReceiver);
	}
	
	/**
	 * Created when the activity is constructed, so it already exists by the time onStart registers
	 * it.
	 */
	private BroadcastReceiver pushReceiver = new FeedbackPushReceiver(this);
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.input_et:
				break;
			case R.id.conform_btn:
				// The empty argument tells sendFeedback to read the input box.
				sendFeedback("");
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when one row is left below the visible ones; for example, first 10 plus visible 8
		// plus 1 equals a total of 19.
		if(firstVisibleItem+visibleItemCount+1 == totalItemCount){
			if(!loading && hasMore){
				// The flag is set before the request goes out, and the list callback clears it on
				// both success and failure.
				loading = true;
				loadPage(true);
			}
		}
	}
	
	/**
	 * Runs a known "#" command on the device and returns true, so sendFeedback does not send it.
	 * Unknown text, or an empty or null command, returns false and is sent as feedback.
	 */
	public boolean handleCommand(String command){
		boolean result = true;
		// Each branch checks isNotEmpty first, so a null command reaches the final else and never
		// calls equals on null.
		if(StringUtils.isNotEmpty(command) && command.equals("#changepush")){
			String title = "Terminal";
	    	String[] options = new String[] {"启用百度推送","启用小米推送"};
	    	DialogUtils.showListDialog(this, title, options, new PushSwitchItemListener(this));
		}
		else if(StringUtils.isNotEmpty(command) && command.equals("#clear")) {
			PrefUtils.clear(getApplicationContext());
			DialogUtils.showMessage(this, "清除成功");
		}else if(StringUtils.isNotEmpty(command) && command.equals("#showpush")){
			String content = "";
			String push = PrefUtils.getPushType(getApplicationContext());
			// With no push type stored, the shown type is guessed from the manufacturer name,
			// compared in lower case.
			if(StringUtils.isEmpty(push)){
				String deviceName = Build.MANUFACTURER;
				if(StringUtils.isNotEmpty(deviceName) && deviceName.toLowerCase().equals("xiaomi"))
				{
					content = "系统判断推送状态，目前是：小米推送"; 	
				}else{
					content = "系统判断推送状态，目前是：百度推送";
				}
				DialogUtils.showMessage(this, content);
			}else if(push.equals("baidu")){
				DialogUtils.showMessage(this, "手动干预推送状态，目前是：百度推送");
			}else{
				DialogUtils.showMessage(this, "手动干预推送状态，目前是：小米推送");
			}
		}else if(StringUtils.isNotEmpty(command) && command.equals("#help")){
			DialogUtils.showMessage(this, "目前支持的命令有：\n 1:#changepush \n 2:#clear \n 3:#showpush \n 4:#help\n 5:pushToken\n6:toString");
		}else if(StringUtils.isNotEmpty(command) && command.equals("#pushToken")){
			String pushInfo = PrefUtils.getPushInfo(getApplicationContext());
			// With no stored push info the method returns false, so sendFeedback goes on and sends
			// the command text as ordinary feedback.
			if(StringUtils.isEmpty(pushInfo)){
				showShortToast("没有取到push信息");
				result = false;
			}
			else{
				try{
					JSONObject dataJson = new JSONObject(pushInfo);
					// optString gives "" for a missing key, so a partial record still shows all
					// three lines.
					String timeStr = dataJson.optString("time");
					String type = dataJson.optString("type");
					String token = dataJson.optString("token");
					timeStr = "更新时间：" + timeStr;
					type = "推送类型：" + type;
					String tokenLine = "token:" + token;
					DialogUtils.showActionDialog(this, timeStr+ "\n"
							+ type + "\n" + tokenLine,"复制token", new CopyTokenClickListener(this, token));
					
				}
				catch(Exception ex){
					
				}
			}
		}else if(StringUtils.isNotEmpty(command) && command.equals("#toString")){
			// Both tasks read or rebuild the record store off the main thread and show their
			// result afterwards.
			new ToStringTask(this).execute();
		}else if(StringUtils.isNotEmpty(command) && command.equals("#repair")){
			new RepairTask(this).execute();
			
		}else if(StringUtils.isNotEmpty(command) && command.equals("#registerDevice")){
			String deviceID = AppUtils.getDeviceId(getApplicationContext());
			// The device id is URL-encoded, put into the box and sent like typed text; it does not
			// start with "#", so it passes through handleCommand as plain feedback.
			feedbackInput.setText(URLEncoder.encode(deviceID));
			sendFeedback("");
		}else if(StringUtils.isNotEmpty(command) && command.equals("#importcsv")){
			importCsv();
		}else if(StringUtils.isNotEmpty(command) && command.equals("#abtest")){
			showAbTest();
		}
		else{
			result = false;
		}
		return result;
	}
	
	/**
	 * Lists the experiment names from preferences and returns without a dialog when there are
	 * none. The same titles array goes to the listener, so the picked index maps back to its name.
	 */
	private void showAbTest(){
		final HashMap<String,Boolean> maps = PrefUtils.getAbTests();
		if(maps == null || maps.size() == 0){
			return;
		}
		final String[] titles = new String[maps.size()];
		Iterator<String> it = maps.keySet().iterator();
		int count = 0;
		while(it.hasNext()){
			String key = it.next();
			titles[count] = key;
			count++;
		}
		String title = "";
    	DialogUtils.showListDialog(this, title, titles,
    			new AbTestItemListener(this, titles, maps));
	}
	
	/**
	 * The option index chosen here reaches SwitchOptionListener: 0 turns the experiment off and 1
	 * turns it on.
	 */
	final void showSwitchDialog(final String appName, String value){
    	String title = "目前为：" + value;
    	String[] options = new String[] {"关","开"};
    	DialogUtils.showListDialog(this, title, options, new SwitchOptionListener(this, appName));
    }
	
	/**
	 * Opens the import screen only if data.csv exists under the app folder; otherwise it shows a
	 * help dialog that can open the tutorial.
	 */
	private void importCsv(){
		String path = android.os.Environment.getExternalStorageDirectory().toString() 
				+ "/365Xinyidiandian/data.csv";
		File f = new File(path);
		if(f.exists()){
			Intent intent = new Intent();
			intent.setClass(this, ImportFromCSVActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(AppUtils.getEnterAnimation(getApplicationContext()),
					AppUtils.getExitAnimation(getApplicationContext()));
		}else{
			DialogUtils.showTwoButtonDialog(this, "使用帮助", 
					"请按照教程将存有生日的excel文件放到存储卡/365shengri/文件夹下。", 
					"查看教程", new CsvTutorialClickListener(this),"取消",null);
		}
	}
	
	/**
	 * A non-empty content is an uploaded image link; otherwise the trimmed box text is used. Empty
	 * text gives a toast, commands stop at handleCommand, and only the remaining text needs a
	 * network connection.
	 */
	public void sendFeedback(String content){
		inputText = StringUtils.isNotEmpty(content) ? content :  
			feedbackInput.getText().toString().trim();
		if(inputText.length() == 0){
			showShortToast("您还没有输入内容哦");
			return;
		}else if(handleCommand(inputText)){
			// commands are handled locally and not sent
		}else if(!hasNetwork()){
			showShortToast("网络连接有问题，请检查网络设置后重试");
		}else{
			// The second argument is true when the text came from the box and false for an image
			// link.
			ApiClient.addFeedback(inputText, StringUtils.isEmpty(content), new FeedbackSendCallback(this));
		}
	}
	
	/**
	 * Shown after each reload until the user confirms once, which sets the preference flag.
	 */
	public void showNotice(){
		if(!PrefUtils.isFeedbackNoticeShown(getApplicationContext())){
			String content = "尊敬的用户您好，感谢您为我们提宝贵的建议和反馈，"
					+ "如果您反馈的内容没有及时回复那可能程序最近很忙没有时间看反馈，请谅解，"
					+ "如果您问的是商品的问题请联系客服400-000-0000";
			DialogUtils.showConfirmDialog(this, content, "确定", new FeedbackNoticeClickListener(this));
		}
	}
	
	/**
	 * The callback keeps both values, so it can tell a reload (lastPage 0) from a further page.
	 */
	public void loadFeedback(final int lastPage, final int currentPage){
		ApiClient.getFeedbacks(lastPage, currentPage, new FeedbackListCallback(this, lastPage, currentPage));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 0 is the help item added in onCreateOptionsMenu and opens the help page in the
		// in-app browser.
		if (item.getItemId() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, WebBrowserActivity.class);
			intent.putExtra("url",
					"http://help.example/static/android_faq/index.html");
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			startActivity(intent);
		} else if (item.getItemId() == android.R.id.home) {
			exitPage();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity first, and exitPage then either finishes again or opens the
		// main screen.
		super.onBackPressed();
		exitPage();
	}
	/**
	 * With a pending sync the screen closes, or it goes to the main screen if it was opened with
	 * "fromComment". With no pending sync it always goes to the main screen.
	 */
	public void exitPage(){
		if(MyApplication.getInstance().isPendingSync()){
			if(getIntent() != null && getIntent().getBooleanExtra("fromComment", false)){
				AppUtils.onEvent(this, "feedback", "back");
				goToMainFrame();
			}
			else
				finish();
		}
		else{
			goToMainFrame();
		}
	}
	
	/**
	 * NEW_TASK is added and this activity is then finished, so the main screen takes its place.
	 */
	public void goToMainFrame(){
		Intent intent = new Intent();
		intent.setClass(this, MainFrameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Id 0 here is the id onOptionsItemSelected checks to open the help page.
		menu.add(Menu.NONE, 0, Menu.NONE, "aa")
				.setIcon(R.drawable.ic_action_help)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	/** The conversation so far: each {"content", "reply", "time"}. */
	final java.util.ArrayList<JSONObject> feedbacks = new java.util.ArrayList<JSONObject>();

	/** The user's messages and the replies to them. */
	static class FeedbackAdapter extends android.widget.BaseAdapter {
		final FeedbackActivity a;

		FeedbackAdapter(FeedbackActivity a) {
			this.a = a;
		}

		@Override
		public int getCount() {
			return a.feedbacks.size();
		}

		@Override
		public Object getItem(int position) {
			return a.feedbacks.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent) {
			// A row view handed back for reuse is kept, and only its two texts are reset.
			if (convertView == null) {
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
			}
			JSONObject item = a.feedbacks.get(position);
			((TextView) convertView.findViewById(android.R.id.text1)).setText(item.optString("content"));
			// The reply line and its line break appear only when a reply exists; the time is
			// always shown.
			String reply = item.optString("reply");
			((TextView) convertView.findViewById(android.R.id.text2)).setText(
					(StringUtils.isEmpty(reply) ? "" : "回复：" + reply + "\n") + item.optString("time"));
			return convertView;
		}
	}

	/** The header: a title and help links ({"title", "items": [{"title", "link"}]}). */
	static class FeedbackHeaderCallback extends com.dorvevik.mind.api.ApiCallback {
		final FeedbackActivity a;

		FeedbackHeaderCallback(FeedbackActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			// The click handler keeps the items array itself, and titles are added in its order,
			// so a row's position is also its index in items.
			a.headerText.setText(data.optString("title"));
			final org.json.JSONArray items = data.optJSONArray("items");
			java.util.ArrayList<String> titles = new java.util.ArrayList<String>();
			// A missing "items" array leaves the header list empty.
			for (int i = 0; items != null && i < items.length(); i++) {
				titles.add(items.optJSONObject(i).optString("title"));
			}
			a.headerList.setAdapter(new android.widget.ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, titles));
			a.headerList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
					String link = items.optJSONObject(position).optString("link");
					if (StringUtils.isNotEmpty(link)) {
						a.openUri(link);
					}
				}
			});
		}
	}

	/**
	 * A page of the conversation ({"items", "last_page", "page", "has_more"}): a reload (lastPage
	 * 0) replaces the list, a further page is added.
	 */
	static class FeedbackListCallback extends com.dorvevik.mind.api.ApiCallback {
		final FeedbackActivity a;
		final int lastPage, page;

		FeedbackListCallback(FeedbackActivity a, int lastPage, int page) {
			this.a = a;
			this.lastPage = lastPage;
			this.page = page;
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			// Each response ends the pull animation and clears loading, so scrolling can ask for
			// the next page again.
			a.listView.onRefreshComplete();
			a.loading = false;
			org.json.JSONArray items = data.optJSONArray("items");
			if (lastPage == 0) {
				a.feedbacks.clear();
			}
			for (int i = 0; items != null && i < items.length(); i++) {
				a.feedbacks.add(items.optJSONObject(i));
			}
			// Missing keys keep the cursor values already held; a missing "has_more" counts as
			// more pages exactly when this page had items.
			a.lastPage = data.optInt("last_page", a.lastPage);
			a.currentPage = data.optInt("page", a.currentPage);
			a.hasMore = data.optBoolean("has_more", items != null && items.length() > 0);
			a.adapter.notifyDataSetChanged();
			// The notice can only appear after a reload, never after a further page.
			if (lastPage == 0) {
				a.showNotice();
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.listView.onRefreshComplete();
			a.loading = false;
			a.showShortToast(msg);
		}
	}

	/** Sent: the box is cleared and the conversation read again. */
	static class FeedbackSendCallback extends com.dorvevik.mind.api.ApiCallback {
		final FeedbackActivity a;

		FeedbackSendCallback(FeedbackActivity a) {
			this.a = a;
		}

		@Override
		public void onStart() {
			// The loading dialog shown here is dismissed in both success and failure.
			a.showLoading();
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			a.dismissLoadingDialog();
			// After a send the box is emptied, which also disables the send button through the
			// text watcher, and the list is reloaded to show the new message.
			a.feedbackInput.setText("");
			a.showShortToast("反馈已发送，谢谢您的建议");
			a.loadPage(false);
		}

		@Override
		public void failure(int errorCode, String msg) {
			a.dismissLoadingDialog();
			a.showShortToast(msg);
		}
	}

	/** The send button works only with something written. */
	static class FeedbackTextWatcher implements android.text.TextWatcher {
		final FeedbackActivity a;

		FeedbackTextWatcher(FeedbackActivity a) {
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
			// Only whitespace counts as empty, matching the trim in sendFeedback.
			a.findViewById(R.id.conform_btn).setEnabled(s.toString().trim().length() > 0);
		}
	}

	/** When the keyboard comes up (the screen shrinks by a third), the newest message is shown. */
	static class FeedbackLayoutChangeListener implements View.OnLayoutChangeListener {
		final FeedbackActivity a;

		FeedbackLayoutChangeListener(FeedbackActivity a) {
			this.a = a;
		}

		@Override
		public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
				int oldRight, int oldBottom) {
			// oldBottom 0 means the first layout and is skipped; for example, with a threshold of
			// 640, bottom dropping from 1800 to 1000 (800 pixels) moves the list to its last row.
			if (oldBottom != 0 && oldBottom - bottom > a.scrollThreshold) {
				a.listView.setSelection(a.listView.getCount() - 1);
			}
		}
	}

	static class PhotoButtonClickListener implements View.OnClickListener {
		final FeedbackActivity a;

		PhotoButtonClickListener(FeedbackActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.showPhotoPicker();
		}
	}

	/** A photo taken now (request 0) or from the gallery (request 1). */
	static class PhotoPickerItemListener implements android.content.DialogInterface.OnClickListener {
		final FeedbackActivity a;

		PhotoPickerItemListener(FeedbackActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// The camera writes to a fixed camera.jpg, and each new photo overwrites the last.
			if (which == 0) {
				File dir = new File(android.os.Environment.getExternalStorageDirectory(), "365Xinyidiandian/images");
				dir.mkdirs();
				a.imagePath = new File(dir, "camera.jpg").getPath();
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(a.imagePath)));
				a.startActivityForResult(camera, 0);
			} else {
				// The gallery returns a content URI, which getPathFromUri resolves.
				Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				a.startActivityForResult(pick, 1);
			}
		}
	}

	/** Shrinks the photo into outPath off the main thread, uploads it, and sends its link as feedback. */
	static class FeedbackImageUploadTask extends android.os.AsyncTask<Void, Void, String> {
		static final int TYPE_FEEDBACK = 5;
		final FeedbackActivity a;
		final String inPath, outPath;

		FeedbackImageUploadTask(FeedbackActivity a, String inPath, String outPath) {
			this.a = a;
			this.inPath = inPath;
			this.outPath = outPath;
		}

		@Override
		protected void onPreExecute() {
			a.showLoading();
		}

		@Override
		protected String doInBackground(Void... params) {
			android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
			// The first decode reads only the image size, without loading its pixels.
			options.inJustDecodeBounds = true;
			android.graphics.BitmapFactory.decodeFile(inPath, options);
			int scale = 1;
			// The scale doubles until the image fits 1080 by 1920; for example, 4000 by 3000 goes
			// through 2 (2000 wide) to 4 (1000 by 750).
			while (options.outWidth / scale > 1080 || options.outHeight / scale > 1920) {
				scale *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = scale;
			android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(inPath, options);
			// A file that cannot be decoded, or a failed save below, makes the result null, which
			// onPostExecute turns into an error toast.
			if (bitmap == null) {
				return null;
			}
			try {
				new File(outPath).getParentFile().mkdirs();
				return com.dorvevik.mind.utils.ImageUtils2.saveBitmap(bitmap, outPath);
			} catch (java.io.IOException e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String path) {
			if (path == null) {
				a.dismissLoadingDialog();
				a.showShortToast("图片读取失败");
				return;
			}
			// The loading dialog stays up until the upload ends, and the uploaded URL is then sent
			// as the feedback content.
			com.dorvevik.mind.utils.UploadUtils.uploadImage(a, TYPE_FEEDBACK, path,
					new com.dorvevik.mind.utils.UploadUtils.UploadCallback() {
						@Override
						public void onUploaded(String url, String name) {
							a.dismissLoadingDialog();
							a.sendFeedback(url);
						}

						@Override
						public void onFailed(String msg) {
							a.dismissLoadingDialog();
							a.showShortToast(msg);
						}
					});
		}
	}

	/** A push (a reply came) reloads the conversation. */
	static class FeedbackPushReceiver extends BroadcastReceiver {
		final FeedbackActivity a;

		FeedbackPushReceiver(FeedbackActivity a) {
			this.a = a;
		}

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// Each push triggers a full reload of the current page, which replaces the list.
			a.loadPage(false);
		}
	}

	/** "#changepush": 0 Baidu push, 1 Xiaomi push, kept as the push type. */
	static class PushSwitchItemListener implements android.content.DialogInterface.OnClickListener {
		final FeedbackActivity a;

		PushSwitchItemListener(FeedbackActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			JSONObject info;
			try {
				// Other stored push fields are kept and only "type" is replaced; if the stored
				// text does not parse, nothing is written.
				info = new JSONObject(StringUtils.isEmpty(PrefUtils.getPushInfo(a)) ? "{}" : PrefUtils.getPushInfo(a));
				info.put("type", which == 0 ? "baidu" : "xiaomi");
			} catch (org.json.JSONException e) {
				return;
			}
			PrefUtils.setPushTokenInfo(a.getApplicationContext(), info.toString());
			DialogUtils.showMessage(a, "已切换为" + (which == 0 ? "百度推送" : "小米推送"));
		}
	}

	static class CopyTokenClickListener implements android.content.DialogInterface.OnClickListener {
		final FeedbackActivity a;
		final String token;

		CopyTokenClickListener(FeedbackActivity a, String token) {
			this.a = a;
			this.token = token;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// The token is copied through the activity's clip method.
			a.clip(token);
			a.showShortToast("token已复制");
		}
	}

	/** "#toString": every record as a line of text, shown. */
	static class ToStringTask extends android.os.AsyncTask<Void, Void, String> {
		final FeedbackActivity a;

		ToStringTask(FeedbackActivity a) {
			this.a = a;
		}

		@Override
		protected String doInBackground(Void... params) {
			StringBuilder sb = new StringBuilder();
			// One line per person: local id, name and birthday text, separated by spaces.
			for (Person p : com.dorvevik.mind.dao.DaoManager.getInstance().getAllPersons()) {
				sb.append(p.getLocalId()).append(' ').append(p.getName()).append(' ').append(p.getBirthdayText()).append('\n');
			}
			return sb.toString();
		}

		@Override
		protected void onPostExecute(String text) {
			// An empty result shows the "no birthday records" message instead.
			DialogUtils.showMessage(a, text.length() == 0 ? "没有生日记录" : text);
		}
	}

	/** "#repair": the record cache is rebuilt and the lists told. */
	static class RepairTask extends android.os.AsyncTask<Void, Void, Void> {
		final FeedbackActivity a;

		RepairTask(FeedbackActivity a) {
			this.a = a;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The cache is rebuilt in the background and listeners are notified afterwards, back
			// on the main thread.
			com.dorvevik.mind.dao.DaoManager.getInstance().reloadCache();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			com.dorvevik.mind.dao.DaoManager.getInstance().notifyDataChanged();
			DialogUtils.showMessage(a, "修复完成");
		}
	}

	/** "#abtest": an experiment picked shows whether it is on. */
	static class AbTestItemListener implements android.content.DialogInterface.OnClickListener {
		final FeedbackActivity a;
		final String[] titles;
		final HashMap<String, Boolean> tests;

		AbTestItemListener(FeedbackActivity a, String[] titles, HashMap<String, Boolean> tests) {
			this.a = a;
			this.titles = titles;
			this.tests = tests;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// A name with no stored value is shown as off.
			Boolean on = tests.get(titles[which]);
			a.showSwitchDialog(titles[which], on != null && on ? "开" : "关");
		}
	}

	/** Switches the experiment off (0) or on (1). */
	static class SwitchOptionListener implements android.content.DialogInterface.OnClickListener {
		final FeedbackActivity a;
		final String name;

		SwitchOptionListener(FeedbackActivity a, String name) {
			this.a = a;
			this.name = name;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// The experiment flags are stored as one JSON object under "ab_tests"; a value that
			// does not parse leaves the preferences untouched.
			android.content.SharedPreferences prefs = a.getSharedPreferences(PrefUtils.PREFS_NAME, MODE_PRIVATE);
			try {
				JSONObject tests = new JSONObject(prefs.getString("ab_tests", "{}"));
				tests.put(name, which == 1);
				prefs.edit().putString("ab_tests", tests.toString()).apply();
			} catch (org.json.JSONException e) {
				return;
			}
			DialogUtils.showMessage(a, name + "：" + (which == 1 ? "开" : "关"));
		}
	}

	/** How to put a CSV of birthdays on the phone. */
	static class CsvTutorialClickListener implements android.content.DialogInterface.OnClickListener {
		final FeedbackActivity a;

		CsvTutorialClickListener(FeedbackActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// Opens the same help page as the menu item, in the in-app browser.
			a.startActivity(new Intent(a, WebBrowserActivity.class)
					.putExtra("url", "http://help.example/static/android_faq/index.html")
					.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION));
		}
	}

	/** The notice about replies was read: it is not shown again. */
	static class FeedbackNoticeClickListener implements android.content.DialogInterface.OnClickListener {
		final FeedbackActivity a;

		FeedbackNoticeClickListener(FeedbackActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			// Sets the flag that showNotice checks, so the notice is not shown again.
			PrefUtils.setFeedbackNoticeShown(a.getApplicationContext(), true);
		}
	}
}
