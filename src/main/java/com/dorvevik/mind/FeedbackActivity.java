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
import com.dorvevik.mind.utils.AppUtils2;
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
	
	String imagePath;
	
	private View headerView;
	
	int currentPage = 0;
	int lastPage = 0;
	
	EditText feedbackInput;
	
	PullRefreshListView listView;
	
	MyListView headerList;
	TextView titleView;
	
	FeedbackAdapter adapter;
	
	boolean hasMore = true;
	boolean loading = false;
	
	TextView headerText;
	
	LinearLayout headerLayout;
	private int displayHeight;
	int scrollThreshold;
	
	String inputText;
	
	String pageName = "FeedbackActivity";
	
	private Person userProfile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme has to be set before super.onCreate, which is where the window takes its
		// theme, so it must stay first.
		setTheme(ThemeUtils.getThemeResId(getApplicationContext()));
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_feedback);
		setTitle("意见反馈");
		userProfile = PrefUtils.getUserProfile(getApplicationContext());
		
		titleView = (TextView)findViewById(R.id.feedback_subtitle);
		
		listView = (PullRefreshListView)findViewById(R.id.lv_me);
		listView.setonRefreshListener(this);
		listView.setScrollListener(this);
		
		initHeaderView();
		
		// Stored in a field only; it is not added to the list here.
		headerLayout = (LinearLayout)LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_header3, null);
		
		adapter = new FeedbackAdapter(this);
		listView.setAdapter(adapter);
		
    	findViewById(R.id.photo_btn).setOnClickListener(new PhotoButtonClickListener(this));
    	
    	feedbackInput = (EditText)findViewById(R.id.input_et);
    	feedbackInput.setOnClickListener(this);
    	feedbackInput.addTextChangedListener(new FeedbackTextWatcher(this));
    	findViewById(R.id.conform_btn).setOnClickListener(this);
    	
    	// The refresh is started before displayHeight and scrollThreshold are set, so anything the
    	// refresh triggers at once sees them as 0.
    	listView.startRefresh();
    	
    	displayHeight = getWindowManager().getDefaultDisplay().getHeight();
    	// One third of the display height; a 1920-pixel-high display gives 640.
    	scrollThreshold = displayHeight / 3;
    	
    	findViewById(R.id.main_view).addOnLayoutChangeListener(new FeedbackLayoutChangeListener(this));
	}
	
	final void showPhotoPicker(){
    	String title = "";
    	String[] options = new String[] {"拍照","相册照片"};
        int[] colors = new int[] {-1, -2};
        DialogUtils.showColoredListDialog(this, title, options, colors, new PhotoPickerItemListener(this));
    }
	
	public void initHeaderView(){
		if(headerView == null) {//初始化headerview
			headerView = View.inflate(this, R.layout.view_feedback_header, null);// 头部list
			headerList = (MyListView)headerView.findViewById(R.id.header_list);
			headerText = (TextView)headerView.findViewById(R.id.title);
		}
		// The header is added only while the list has fewer than two headers, so a repeated call
		// does not stack copies of it.
		if(listView != null && listView.getHeaderViewsCount() < 2) {
			try{
				listView.addHeaderView(headerView);
			}catch(Exception ex){
			}
		}
		// The header content is requested on every call, even when the view already existed.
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
		
		if(resultCode == RESULT_OK){
			
			String path;
			String savedPath;
			switch (requestCode) {
				case 0:
					path = android.os.Environment.getExternalStorageDirectory().toString() 
							+ "/365Xinyidiandian/images";
					// The name has one-second resolution, so two results within the same second
					// get the same output path.
					savedPath = path + "/" + 
							new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date()) + ".jpg";
					uploadImage(imagePath, savedPath);
					break;
				case 1:
					path = android.os.Environment.getExternalStorageDirectory().toString() 
							+ "/365Xinyidiandian/images";
					savedPath = path + "/" + 
							new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date()) + ".jpg";
					File f = new File(path);
					if(!f.exists())
						f.mkdirs();
					// This local variable hides the imagePath field; case 0 uses the field
					// instead.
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
			// The activity manages this cursor, and only the first row's DATA column is read. A
			// null cursor yields "", not null.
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
		new FeedbackImageUploadTask(this, inPath, outPath).execute();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		MobclickAgent.onPageStart(pageName);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(pageName);
	}

	@Override
	public void onRefresh() {
		loadPage(false);
	}
	
	public void loadPage(boolean turnNext){
		// Paging forward sends lastPage with 0, and a refresh sends 0 with currentPage. The
		// callback receives the same pair.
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
		// This registration is paired with the unregister in onStop, so the receiver only runs
		// while the activity is started. Moving either call alone breaks the pairing.
		registerReceiver(pushReceiver, filter);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(pushReceiver);
	}
	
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
				sendFeedback("");
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This fires only when exactly one item is left below the visible rows. For example, first
		// 5 plus 10 visible plus 1 equals a total of 16. This method sets loading but never clears
		// it.
		if(firstVisibleItem+visibleItemCount+1 == totalItemCount){
			if(!loading && hasMore){
				loading = true;
				loadPage(true);
			}
		}
	}
	
	public boolean handleCommand(String command){
		// Returns true when the text matched a command, so sendFeedback does not send it to the
		// server. Returns false for unknown text and for #pushToken when no push info is stored.
		boolean result = true;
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
			if(StringUtils.isEmpty(push)){
				String deviceName = Build.MANUFACTURER;
				// With no stored choice, the type is inferred from the manufacturer, compared
				// without regard to case.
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
			if(StringUtils.isEmpty(pushInfo)){
				showShortToast("没有取到push信息");
				result = false;
			}
			else{
				try{
					JSONObject dataJson = new JSONObject(pushInfo);
					// optString gives "" for missing keys, so absent fields show as empty lines
					// rather than failing.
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
			new ToStringTask(this).execute();
		}else if(StringUtils.isNotEmpty(command) && command.equals("#repair")){
			new RepairTask(this).execute();
			
		}else if(StringUtils.isNotEmpty(command) && command.equals("#registerDevice")){
			String deviceID = AppUtils2.getDeviceId(getApplicationContext());
			// The encoded id is read back from the input by sendFeedback and sent as ordinary
			// feedback, because it matches no command.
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
	
	private void showAbTest(){
		final HashMap<String,Boolean> maps = PrefUtils.getAbTests();
		if(maps == null || maps.size() == 0){
			return;
		}
		// Titles follow HashMap iteration order, which is not sorted. The same array goes to the
		// listener so a picked index maps back to its key.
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
	
	final void showSwitchDialog(final String appName, String value){
    	String title = "目前为：" + value;
    	String[] options = new String[] {"关","开"};
    	DialogUtils.showListDialog(this, title, options, new SwitchOptionListener(this, appName));
    }
	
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
			overridePendingTransition(AppUtils2.getEnterAnimation(getApplicationContext()),
					AppUtils2.getExitAnimation(getApplicationContext()));
		}else{
			DialogUtils.showTwoButtonDialog(this, "使用帮助", 
					"请按照教程将存有生日的excel文件放到存储卡/365shengri/文件夹下。", 
					"查看教程", new CsvTutorialClickListener(this),"取消",null);
		}
	}
	
	public void sendFeedback(String content){
		// Given content is used untrimmed; text from the input field is trimmed first.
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
			// The flag is true only when the text came from the input field.
			ApiClient.addFeedback(inputText, StringUtils.isEmpty(content), new FeedbackSendCallback(this));
		}
	}
	
	public void showNotice(){
		if(!PrefUtils.isFeedbackNoticeShown(getApplicationContext())){
			String content = "尊敬的用户您好，感谢您为我们提宝贵的建议和反馈，"
					+ "如果您反馈的内容没有及时回复那可能程序最近很忙没有时间看反馈，请谅解，"
					+ "如果您问的是商品的问题请联系客服400-000-0000";
			DialogUtils.showConfirmDialog(this, content, "确定", new FeedbackNoticeClickListener(this));
		}
	}
	
	public void loadFeedback(final int lastPage, final int currentPage){
		ApiClient.getFeedbacks(lastPage, currentPage, new FeedbackListCallback(this, lastPage, currentPage));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Id 0 is the help item added in onCreateOptionsMenu. This branch falls through to super
		// and does not return true.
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
		// super finishes the activity first, and exitPage may then still start the main frame.
		super.onBackPressed();
		exitPage();
	}
	public void exitPage(){
		// With a pending sync, the activity goes to the main frame only when opened with
		// "fromComment" and otherwise just finishes. Without one, it always goes to the main
		// frame.
		if(MyApplication.getInstance().isPendingSync()){
			if(getIntent() != null && getIntent().getBooleanExtra("fromComment", false)){
				AppUtils2.onEvent(this, "feedback", "back");
				goToMainFrame();
			}
			else
				finish();
		}
		else{
			goToMainFrame();
		}
	}
	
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
		menu.add(Menu.NONE, 0, Menu.NONE, "aa")
				.setIcon(R.drawable.ic_action_help)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

}
