/*
 * A screen for writing a birthday text message and either handing it to the phone's SMS app or
 * saving it to be sent at a chosen date and time. onCreate reads an entry type from the intent and
 * fills the shared ScheduleDraft, from a saved scheduled message or from a person's record. It
 * then shows either a read-only summary or an editor. Both views are inflated into the same
 * container, and each replaces the other. The recipients map and the sent flag carry state between
 * the views, the click listeners and the save path. Scheduling is only offered once AppUtils
 * reports plugin mode 1.
 */
package com.dorvevik.mind;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.support.v4.content.FileProvider;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.date.BirthDate;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.ScheduleSmsDao;
import com.dorvevik.mind.dao.SmsDao;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.SMSData;
import com.dorvevik.mind.entity.ShareContent;
import com.dorvevik.mind.entity.SmsMessage;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PluginInstaller;
import com.dorvevik.mind.utils.ShareHelper;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.BirthDatePicker;
import com.dorvevik.stats.Analytics;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CompoundButton;
import android.widget.TimePicker;
import java.io.File;
import com.dorvevik.mind.entity.SmsItem;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.utils.DialogUtils;

/**
 * 发送祝福短信、定时短信
 */
public class SendSmsActivity extends BaseActivity {

	private TextView titleView;
	private LinearLayout entryLayout;
	private LinearLayout contentContainer;

	private View summaryView;
	private View editView;
	LinearLayout scheduleLayout;
	EditText phoneInput;
	EditText messageInput;
	private ImageView leftIcon;
	private TextView dateField;
	private LinearLayout timeLayout;
	Button sendButton;
	/**
	 * Analytics label passed with every send, schedule and cancel event; "fromfind" when the
	 * intent gives none.
	 */
	private String eventSource;

	TextView recipientLabel;

	TextView pickerLabel;
	private ToggleButton scheduleToggle;

	String downloadUrl;

	/**
	 * Page name reported to MobclickAgent in onResume and onPause.
	 */
	String pageName = "SendSmsActivity";
	Person currentPerson = null;
	/**
	 * 1 writes a plain blessing message; 2 edits a person's scheduled message; 3 shows a saved
	 * scheduled message. Any other value takes the same path as 1.
	 */
	private int entryType = 1;

	/**
	 * Stored as an ordinal and compared against RecipientMode ordinals in addRecipient.
	 */
	private int recipientMode = RecipientMode.MultiMode.ordinal(); 

	// 定时短信数据
	ScheduleDraft draft = new ScheduleDraft(this);
	/**
	 * Once true, finishWithCancel no longer reports a cancel event. A saved schedule, a hand-off
	 * to the SMS app and entry type 3 set it; cancelling a schedule clears it.
	 */
	boolean sent = false;
	/**
	 * Maps display name to phone number. A second entry with the same name replaces the first
	 * one's number.
	 */
	private HashMap recipients = new HashMap<>();

	/*
	 * 祝福语模版
	 */
	String[] blessings = { "其实我构思了很多的段子， 有占你便宜的，有煽情的，有掏心掏肺的，但最后觉得还是简单点好，祝你生日快乐！",
			"一句小小的问候，是我对你无限的挂念，一句轻轻的祝福，是我对你真诚的眷恋，一封简短的短信，是我对你生日的祝福，生日快乐！",
			"有限的空间，有限的文字，给你无限的祝福，大声地对你说：生日快乐！愿你天天开心，事事顺心，身体健康，万事如意！",
			"生日到了！愿你今天有数不完的快乐，写不完的祝福，收不完的礼物，用不完的幸福！在这个美丽的时刻，祝福你生日快乐！",
			"岁月为您增添了皱纹、华发和沧桑，岁月记载着您的辛劳，想念着您的慈祥；今天是您的生日，祝您福如东海、寿比南山，愿健康与快乐永远伴随着您！" };

	/**
	 * Only the first label is used, as the suffix added when the draft date equals the person's
	 * birthday.
	 */
	static final String[] dateLabels = { "生日当天", "其他日期" };
	int dayIndex = 0;

	/**
	 * Builds the view chosen by entry type and then starts loading templates. The theme must be
	 * set before super.onCreate for it to apply to this window.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Theme
		int theme = ThemeUtils.getThemeId(getApplicationContext());
		setTheme(theme);

		// layout
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// Keeps the keyboard closed when the screen opens, so the chosen view is seen first.
		getWindow().setSoftInputMode(
				android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.v3_sms_all);
		titleView = (TextView) findViewById(R.id.title);
		entryLayout = (LinearLayout) findViewById(R.id.lay_entry);
		BackClickListener bcl = new BackClickListener(this);
		findViewById(R.id.back).setOnClickListener(bcl);
		titleView.setText("定时短信");
		contentContainer = (LinearLayout) findViewById(R.id.survaylay);

		Intent intent = getIntent();
		// Defaults to 1, so a launch without "type" opens the plain blessing editor.
		entryType = intent.getIntExtra("type", 1);
		eventSource = intent.getStringExtra("eventfrom");

		if (StringUtils.isEmpty(eventSource)) {
			eventSource = "fromfind";
		}

		// Editing a person's schedule: a message still in the future is shown as a summary, while
		// a past or absent one reopens the editor prefilled from the person's record. In both
		// branches, if no person is found for the id, neither view is built here.
		if (entryType == 2) {
			// edit
			sent = false;
			long localId = intent.getLongExtra("localid", 0);
			currentPerson = DaoManager.getInstance().getPerson(localId);
			SMSData data = ScheduleSmsDao.getInstance().getSms(getApplicationContext(),
					localId);
			// data有效
			if (data != null) {
				Calendar cld = Calendar.getInstance();
				// The summary is only shown while the saved send time is still ahead of now.
				if (cld.getTimeInMillis() < data.getSendTime())
				// 还未到发送短信的时间
				{
					fillDraft(draft, data);
					showSummary();
				} else {
					if (null != currentPerson) {
						draft.phone = currentPerson.getPhone();
						draft.name = currentPerson.getName();
						BirthDate birthDate = currentPerson.getBirthDate();
						// When the birthday is today, the draft date is left unset. Otherwise the
						// birthday (possibly null) becomes the date, at 00:00.
						if (birthDate == null || !birthDate.isSameDay(BirthDate.today())) {
							draft.date = birthDate;
							draft.hour = 0;
							draft.minute = 0;
						}
						showEditor();
					}
				}
			} else {
				// No saved message for this id: the editor is prefilled from the person just as in
				// the expired case above.
				if (null != currentPerson) {
					draft.phone = currentPerson.getPhone();
					draft.name = currentPerson.getName();
					BirthDate birthDate = currentPerson.getBirthDate();
					if (birthDate == null || !birthDate.isSameDay(BirthDate.today())) {
						draft.date = birthDate;
						draft.hour =0;
						draft.minute = 0;
					}
					showEditor();
				}
			}
		} else if (3 == entryType) {
			// Viewing an already saved message, so sent is true and leaving the screen reports no
			// cancel.
			sent = true;
			long localId = intent.getLongExtra("localid", 0);
			SMSData data = ScheduleSmsDao.getInstance().getSms(getApplicationContext(),
					localId);
			// data有效
			if (data != null) {
				fillDraft(draft, data);
				showSummary();
			}
		} else {
			titleView.setText("祝福短信");
			String body = intent.getStringExtra("sms_body");
			// Keeps content non-null so the editor's setText gets an empty string rather than
			// null.
			draft.content = body != null ? body : "";
			showEditor();
		}
		// Runs for every entry type, after the view is built; the callback only swaps the
		// blessings array.
		loadTemplates();
	}

	/**
	 * Asks the server for ready-made texts. TemplateLoadCallback replaces blessings only when it
	 * gets at least one non-empty entry.
	 */
	public void loadTemplates() {
		ApiClient.getSmsTemplates(new TemplateLoadCallback(this));
	}

	/**
	 * Copies a saved message into the draft, splitting its send time in milliseconds into date,
	 * hour and minute in the device's time zone.
	 */
	private void fillDraft(ScheduleDraft draft, SMSData data) {
		Calendar cld = Calendar.getInstance();
		cld.setTimeInMillis(data.getSendTime());

		draft.id = data.getId();
		draft.phone = data.getPhone();
		draft.name = data.getName();
		draft.content = data.getContent();
		// Calendar months count from 0, so a send time in March gives MONTH 2 and a BirthDate
		// month of 3.
		draft.date = new BirthDate(cld.get(Calendar.YEAR),
				cld.get(Calendar.MONTH) + 1, cld.get(Calendar.DAY_OF_MONTH));
		draft.hour = cld.get(Calendar.HOUR_OF_DAY);
		draft.minute = cld.get(Calendar.MINUTE);
	}

	/**
	 * Opens the date picker at the given day; PromptCallback writes the chosen day back into the
	 * draft.
	 */
	private void showPrompt(Birthday birth) {
		BirthDatePicker.create(this, birth).show(false, new PromptCallback(this));
	}

	/**
	 * Replaces the container's content with a read-only view of the draft and a button that
	 * cancels the scheduled message. It expects draft.date to be set, since toDateString is called
	 * on it.
	 */
	public void showSummary() {
		entryLayout.setVisibility(View.GONE);
		if (TextUtils.isEmpty(draft.name)) {

		}

		summaryView = getLayoutInflater().inflate(R.layout.v3_viewschedule, null);
		TextView nameView = (TextView) summaryView.findViewById(R.id.temp_name);
		TextView dateView = (TextView) summaryView.findViewById(R.id.tv_date);
		TextView timeView = (TextView) summaryView.findViewById(R.id.tv_time);
		TextView phoneView = (TextView) summaryView
				.findViewById(R.id.temp_phone);
		TextView contentView = (TextView) summaryView
				.findViewById(R.id.temp_content);
		Button cancelButton = (Button) summaryView
				.findViewById(R.id.cancelButton);
		TextView clearButton = (TextView) summaryView
				.findViewById(R.id.clearButton);
		clearButton.setOnClickListener(new ClearClickListener(this));

		// phoneInput is only assigned by showEditor, so a non-null value means the message was
		// just saved from the editor and the recipients map holds every name.
		if (null != phoneInput) {
			ArrayList list = getRecipientNames();
			nameView.setText(StringUtils.join(list, ";"));
			phoneView.setVisibility(View.GONE);
			
		} else {
			phoneView.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(draft.name)) {
				nameView.setText(draft.name);
				phoneView.setText(draft.phone);
				phoneView.setVisibility(View.VISIBLE);
			} else {
				nameView.setText(draft.phone);
			}
		}
       
		// For example, a draft date equal to the person's birthday shows as the date followed by
		// "(生日当天)".
		String date = draft.date.toDateString();
		if (currentPerson != null && draft.date.isSameDay(currentPerson.getBirthDate())) {
			date += "(" + dateLabels[0] + ")";
		}
		dateView.setText(date);
		// Pads to two digits: hour 9 and minute 5 show as "09:05".
		timeView.setText(String.format("%02d:%02d", draft.hour, draft.minute));
		contentView.setText(draft.content);
		cancelButton.setText("取消定时短信");
		cancelButton.setBackgroundResource(R.drawable.btn_clearbk_select);
		cancelButton.setOnClickListener(new CancelScheduleListener(this));

		// Only one of the summary and editor views is in the container at a time.
		contentContainer.removeAllViews();
		contentContainer.addView(summaryView);
	}

	/**
	 * Builds a fresh editor view, wires all its listeners and swaps it into the container. Any
	 * earlier editor's field references are overwritten.
	 */
	public void showEditor() {
		entryLayout.setVisibility(View.VISIBLE);
		entryLayout.setOnClickListener(new EntryClickListener(this));

		editView = getLayoutInflater()
				.inflate(R.layout.v3_sendschedule, null);
		if (TextUtils.isEmpty(draft.name)) {
		}
		// phoneInput must be assigned before addRecipient, which writes the joined numbers into
		// it.
		phoneInput = (EditText) editView.findViewById(R.id.phone_num);
		addRecipient(draft.name, draft.phone);
		// After this, later additions replace the recipient rather than append. The draft's own
		// recipient above was still added in whatever mode was in force at the time.
		if(entryType!=1){
			recipientMode=RecipientMode.SingMode.ordinal();
		}
		EditorActionListener onEditorAction = new EditorActionListener(this);
		phoneInput.setOnEditorActionListener(onEditorAction);
		leftIcon = (ImageView) editView.findViewById(R.id.contact_photo);
		messageInput = (EditText) editView.findViewById(R.id.content);
		// Only the blessing entry copies the draft text here. ClearClickListener sets the text
		// itself after calling showEditor.
		if (entryType == 1) {
			messageInput.setText(draft.content);
		}

		// With a number already known, focus goes to the message so the user can type straight
		// away.
		if (!TextUtils.isEmpty(draft.phone)) {
			messageInput.requestFocus();
		}

		messageInput.addTextChangedListener(new RecipientTextWatcher(this));
		dateField = (TextView) editView.findViewById(R.id.tv_datepicker);
		timeLayout = (LinearLayout) editView.findViewById(R.id.tv_timepicker);
		Drawable arrowDrawble = ThemeUtils.getDrawable(this, R.drawable.ic_clock);
		arrowDrawble.setBounds(0, 0, arrowDrawble.getIntrinsicWidth(),
				arrowDrawble.getIntrinsicHeight());
		dateField.setCompoundDrawables(arrowDrawble, null, null, null);
		dateField.setOnClickListener(new DateClickListener(this));
		timeLayout.setOnClickListener(new TimeClickListener(this));
		// Plain blessing messages have no send time, so the date and time rows are hidden.
		if (entryType == 1) {
			dateField.setVisibility(View.GONE);
			timeLayout.setVisibility(View.GONE);
		}

		Button shareBtn = (Button) editView.findViewById(R.id.sendshare);
		shareBtn.setOnClickListener(new ShareClickListener(this));
		scheduleToggle = (ToggleButton) editView.findViewById(R.id.sw_schedule);
		// The listener is attached before the toggle's state is set below. setChecked(true)
		// therefore runs it, which shows the date and time rows and hides the share button.
		scheduleToggle.setOnCheckedChangeListener(new ScheduleCheckedListener(
				this, shareBtn));
		Bitmap iconRight = ThemeUtils.getBitmap(this, R.drawable.ic_arrow_right);
		((ImageView) editView.findViewById(R.id.time_icon)).setImageBitmap(iconRight);
		((ImageView) editView.findViewById(R.id.date_icon)).setImageBitmap(iconRight);

		// pickerLabel
		pickerLabel = (TextView) editView.findViewById(R.id.contactPickerLabele);
		
		LinearLayout hideBtn = (LinearLayout) editView
				.findViewById(R.id.contact_picker_add);
		hideBtn.setOnClickListener(new RecipientClickListener(	this));
		
		// recipient label
		recipientLabel = (TextView) editView.findViewById(R.id.addRecipient);
		LinearLayout addBtn = (LinearLayout) editView
				.findViewById(R.id.addRecipient_wrap);
		
		addBtn.setOnClickListener(new SecondRecipientClickListener(	this));
       
		sendButton = (Button) editView.findViewById(R.id.send_btn);
		sendButton.setOnClickListener(new SendClickListener(this));
		scheduleLayout = (LinearLayout) editView
				.findViewById(R.id.lay_schedule);

		// The schedule toggle starts on only when the draft has a date and the plugin mode is 1.
		if (draft.date != null
				&& AppUtils.getScheduleSmsMode(getApplicationContext()) == 1) {
			sendButton.setText("保存定时短信");
			scheduleLayout.setVisibility(View.VISIBLE);
			scheduleToggle.setChecked(true);
		} else {
			sendButton.setText("发送短信");
			scheduleLayout.setVisibility(View.GONE);
			scheduleToggle.setChecked(false);
		}

	
		contentContainer.removeAllViews();
		contentContainer.addView(editView);
	}

	/**
	 * Starts the plugin download dialog; mode is the value from AppUtils.getScheduleSmsMode.
	 */
	private void promptPluginInstall(int mode) {
		String message = "开启定时短信功能，需要安装\"心意点点-定时短信插件\"，心意点点帮你发送短信,由运营商收取普通短信费用，是否立即下载安装（16kb）？";
		// -1 gets the first-install message; any other mode other than 1 gets the outdated-version
		// message.
		if (mode != -1) {
			message = "您当前使用的短信插件版本过低，需要安装最新版插件，是否立即下载安装（16kb）？";
		}
		// Falls back to PluginInstaller.DOWNLOAD_URL when no download address has been set.
		if (TextUtils.isEmpty(downloadUrl)) {
			downloadUrl = PluginInstaller.DOWNLOAD_URL;
		}

		String saveFile = Environment.getExternalStorageDirectory().toString()
				+ "/365shengri/Birthday.apk";

		new PluginInstaller(this, "需要安装插件", message, downloadUrl, saveFile,
				new PluginInstallCallback(this));
		// Turning the toggle off runs ScheduleCheckedListener with false, which restores the
		// "发送短信" label and shows the share button again.
		scheduleToggle.setChecked(false);
	}

	// 发送短信或保存定时短信
	final void sendOrSchedule() {
		/*
		 * 联系人号码变化时更新联系人
		 */
		if (currentPerson != null) {
			// Writes a changed number back to the person's PHONE column before sending or saving.
			if (!TextUtils.isEmpty(draft.phone)
					&& !draft.phone.equals(currentPerson.getPhone())) {
				currentPerson.setPhone(draft.phone);
				ContentValues cv = new ContentValues();
				cv.put("PHONE", currentPerson.getPhone());
				DaoManager.getInstance().updatePerson(currentPerson, cv);
			}
		}
		// Toggle off: the message is handed to the SMS app. Toggle on: one scheduled message is
		// saved per recipient.
		if (!scheduleToggle.isChecked()) {

			// 检测是否安装微信
			if (AppUtils.getVersionCode(this, "com.tencent.mm")>0) {
				// Both branches open the SMS app and log the same event. Only this branch, taken
				// when the checked package has a version code above zero, also sends the Analytics
				// event.
				AppUtils.onEvent(this, "birth_sms", eventSource, "defaultsms");
				openSmsApp();
			
				Analytics.onEvent(getApplicationContext(), "sendsms", eventSource,
						"defaultsms");
				
			}
			// 发送普通短信
			else {
				
				openSmsApp();
				AppUtils.onEvent(this, "birth_sms", eventSource, "defaultsms");	
			}
			sent = true;

		} else {
			AppUtils.onEvent(this, "birth_sms", eventSource, "schudulesms");

			// Checks the raw text, so a message of only spaces passes this test and is saved
			// trimmed.
			if (messageInput.getText().toString().equals(""))
			{
				showShortToast("你还没有写祝福的话语呢");
			}
		
            else{
			
            // 短信发送时间
			long fireTime = draft.date.toMillis(draft.hour, draft.minute);
			// The send time is the draft date at draft.hour:draft.minute; a time already passed is
			// refused with a toast.
			if (Calendar.getInstance().getTimeInMillis() > fireTime) {
				showShortToast("往时不可追，您设置了过去的时间，请重新设置吧");
			} else {

				draft.content = messageInput.getText().toString().trim();
				SMSData smsData = new SMSData();
				if (currentPerson == null) {
					// This is the base id. Each recipient takes the next value, e.g. base 100 with
					// three recipients gives 100, 101 and 102; draft.id stays at 100.
					draft.id = System.currentTimeMillis();
				} else {
					// With a person, the base id is the person's local id, so one recipient's
					// message has the same id that onCreate looks up by localid.
					draft.id = currentPerson.getLocalId();
				}

				// This is the field itself, not a copy, so a number added just below appears in
				// the loop.
				HashMap recipients = getRecipients();
				if (recipients.size() == 0) {
					String str_phone=phoneInput.getText().toString().trim();
					if (str_phone.length() == 0) {
						showShortToast("请输入手机号");
						return;
					} else {
						// 没有联系人名称时以号码作为名称
						addRecipient(str_phone, str_phone);
					}
				}

				// Iteration order is the HashMap's order, so which recipient gets which id is not
				// the order they were added.
				Set<Map.Entry<String, String>> set = recipients.entrySet();
				long nextId = draft.id;
				for (Map.Entry entry : set) {
					// One SMSData object is refilled and saved for each recipient, each time with
					// the next id.
					smsData.setId(nextId++);
					smsData.setType(1);
					smsData.setContent(draft.content);
					smsData.setName((String) entry.getKey());
					smsData.setPhone((String) entry.getValue());
					smsData.setCreateTime(System.currentTimeMillis());
					smsData.setSendTime(fireTime);
					// A save failure stops the loop. Messages already saved for earlier recipients
					// stay saved, and no broadcast is sent.
					try {
						ScheduleSmsDao.getInstance().saveSms(getApplicationContext(),
								smsData);
					} catch (Exception e) {
						showShortToast("定时短信保存失败，请重试");
						return;
					}
				}

				// Reached only after every recipient was saved.
				Analytics.onEvent(getApplicationContext(), "sendsms",
						eventSource, "schudulesms");
				sent = true;
				saveSentRecord();
				showShortToast("定时短信保存成功！");
				
				// 广播定时短信
				broadcastScheduleSms();
				// 广播用户信息更新
				broadcastPersonUpdate();
				// 刷新页面
				showSummary();
			
			}
		
		}
		}
	}

	/**
	 * Shares the trimmed message text through ShareHelper with a fixed title and the source
	 * "sendSms".
	 */
	final void shareBlessing() {
		ShareContent content = new ShareContent();

		content.setTitle("来自心意点点的祝福");
		content.setContent(messageInput.getText().toString().trim());
		content.setSource("sendSms");
		new ShareHelper().share(content, this, true);
	}

	/**
	 * Opens the SMS app addressed to every recipient, joined by ";", with the trimmed text as
	 * body. The message is recorded as soon as the app is started.
	 */
	private void openSmsApp() {
		Uri smsTo = Uri.parse("smsto:"
				+ StringUtils.join(getRecipientPhones(), ";"));
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsTo);
		intent.putExtra("sms_body", messageInput.getText().toString().trim());
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		startActivity(intent);

		saveSentRecord();
	}

	/**
	 * Records the message text locally in SmsDao.
	 */
	private void saveSentRecord() {
		// smsdao
		SmsMessage sms = new SmsMessage();
		// The id is the text's hash code, so the same text always gets the same id.
		sms.setId("" + messageInput.getText().toString().hashCode());
		sms.setContent(messageInput.getText().toString());
		sms.setTime(System.currentTimeMillis());
		SmsDao.saveMessage(sms, getApplicationContext());
	}

	/**
	 * Request 1 returns a chosen blessing text from the category or favorites screen. Request 1553
	 * returns a chosen person. Results other than RESULT_OK are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				messageInput.setText(data.getStringExtra("sms_body"));
				break;
			// A person missing from the result still calls addRecipient with empty strings, which
			// it ignores.
			case 1553:
				if (data != null) {
					Person p = (Person) data.getSerializableExtra("person");
					String name = "", phone = "";
					if (p != null) {
						name = p.getName();
						phone = p.getPhone();
					}
					addRecipient(name, phone);
				}
				break;
			}
		}
	}

	/**
	 * Reports a cancel only when nothing was sent or saved, then closes with the app's closing
	 * animation.
	 */
	final void finishWithCancel() {
		if (!sent) {
			Analytics.onEvent(this.getApplicationContext(), "sendsms", eventSource,
					"cancel");
			AppUtils.onEvent(this, "birth_sms", eventSource, "cancel");
		}
		finish();
		overridePendingTransition(
				AppUtils.getCloseEnterAnim(getApplicationContext()),
				AppUtils.getCloseExitAnim(getApplicationContext()));
	}

	/**
	 * Back always closes through finishWithCancel and consumes the key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithCancel();
		} else {
			// An unknown key code opens the favorites screen for a blessing, returned as request
			// 1; the key is still passed on to super.
			if (keyCode == KeyEvent.KEYCODE_UNKNOWN) {
				Intent intent = new Intent();
				intent.setClass(this, FavoriteActivity.class);
				intent.putExtra("callback", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				startActivityForResult(intent, 1);
			}
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	// //////Broadcast/////

	// 发出定时短信更新广播
	final void broadcastScheduleSms() {
		// Sent after scheduled messages are saved or cancelled.
		Intent updateIntent = new Intent("com.octinn.action.SCHEDULE_SMS");
		sendBroadcast(updateIntent);
	}

	// 发出联系人信息更新广播
	final void broadcastPersonUpdate() {
		// Sent after scheduled messages are saved; nothing in this file receives it.
		Intent intent = new Intent("com.octinn.person.update");
		sendBroadcast(intent);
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
	 * Names in the map's iteration order, the same order getRecipientPhones uses.
	 */
	private ArrayList getRecipientNames() {
		ArrayList names = new ArrayList();
		Set<Map.Entry> set = recipients.entrySet();
		for (Map.Entry entry : set) {
			names.add(entry.getKey());
		}
		return names;
	}

	/*
	 * 添加联系人到发送列表
	 */
	private void addRecipient(String name, String phone) {
		// An entry needs both a name and a number. A bare number is added by passing it as both.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone)) {
			return;
		}
		// In single mode, the previous recipient is dropped first.
		if (recipientMode == RecipientMode.SingMode.ordinal()) {
			phoneInput.setText("");
			recipients.clear();
		}
		recipients.put(name, phone);
		// The number field always shows every recipient's number joined by ";", e.g. "111;222" for
		// two.
		phoneInput.setText(StringUtils.join(getRecipientPhones(), ";"));
	}

	/**
	 * Returns the live map, so changes made by callers affect the recipient list.
	 */
	private HashMap getRecipients() {
		return recipients;
	}

	private ArrayList getRecipientPhones() {
		ArrayList phones = new ArrayList();

		Set<Map.Entry> set = recipients.entrySet();
		for (Map.Entry entry : set) {
			phones.add(entry.getValue());
		}
		return phones;
	}

	/** How added recipients combine: MultiMode keeps adding, SingMode replaces. */
	enum RecipientMode {
		/**
		 * Only addRecipient checks which mode is in force.
		 */
		MultiMode, SingMode
	}

	/** The scheduled message being written or shown. */
	static class ScheduleDraft {
		final SendSmsActivity a;
		/**
		 * For a saved schedule, the id of the first recipient's message; the others follow as
		 * id+1, id+2 and so on.
		 */
		long id;
		String name;
		String phone;
		String content;
		/**
		 * Null until a date is picked, the toggle is switched on, or it is filled from a person or
		 * saved message.
		 */
		BirthDate date;
		/**
		 * 24-hour clock, 0 to 23.
		 */
		int hour;
		int minute;

		ScheduleDraft(SendSmsActivity a) {
			this.a = a;
		}
	}

	/** Shows the draft's date and time in the editor. */
	final void showDraftTime() {
		// Both checks are needed: the date field exists only after showEditor, and the date may
		// not be set yet.
		if (dateField != null && draft.date != null) {
			String date = draft.date.toDateString();
			if (currentPerson != null && draft.date.isSameDay(currentPerson.getBirthDate())) {
				date += "(" + dateLabels[0] + ")";
			}
			dateField.setText(date + String.format(" %02d:%02d", draft.hour, draft.minute));
		}
	}

	/**
	 * The title bar's back arrow, handled like the back key.
	 */
	static class BackClickListener implements View.OnClickListener {
		final SendSmsActivity a;

		BackClickListener(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.finishWithCancel();
		}
	}

	/** The ready-made blessings from the server replace the built-in ones. */
	static class TemplateLoadCallback extends ApiCallback {
		final SendSmsActivity a;

		TemplateLoadCallback(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			// Keeps the built-in texts when the reply is not a list, is empty, or holds no SmsItem
			// with a non-empty name.
			if (!(obj instanceof ArrayList) || ((ArrayList) obj).isEmpty()) {
				return;
			}
			ArrayList<String> texts = new ArrayList<String>();
			for (Object o : (ArrayList) obj) {
				if (o instanceof SmsItem && !TextUtils.isEmpty(((SmsItem) o).getName())) {
					texts.add(((SmsItem) o).getName());
				}
			}
			if (!texts.isEmpty()) {
				a.blessings = texts.toArray(new String[texts.size()]);
			}
		}
	}

	/** Takes the scheduled message back and opens the editor again. */
	static class CancelScheduleListener implements View.OnClickListener {
		final SendSmsActivity a;

		CancelScheduleListener(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Deletes the ids the save loop assigned: base 100 with three recipients removes
			// "100", "101" and "102". With an empty map, only the base id is removed.
			for (int i = 0; i < Math.max(1, a.recipients.size()); i++) {
				ScheduleSmsDao.getInstance().delete(a.getApplicationContext(), String.valueOf(a.draft.id + i));
			}
			a.broadcastScheduleSms();
			a.sent = false;
			a.showShortToast("已取消定时短信");
			a.showEditor();
		}
	}

	/** "修改": back to the editor with the same draft. */
	static class ClearClickListener implements View.OnClickListener {
		final SendSmsActivity a;

		ClearClickListener(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// showEditor must run first because it creates messageInput.
			a.showEditor();
			a.messageInput.setText(a.draft.content);
		}
	}

	/** The blessing categories; the one chosen comes back as "sms_body" (request 1). */
	static class EntryClickListener implements View.OnClickListener {
		final SendSmsActivity a;

		EntryClickListener(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// The chosen text comes back in onActivityResult as "sms_body" under request 1.
			Intent intent = new Intent(a, SmsCategoryActivity.class);
			intent.putExtra("callback", true);
			a.startActivityForResult(intent, 1);
		}
	}

	/** The keyboard's done key on the number adds it as a recipient. */
	static class EditorActionListener implements TextView.OnEditorActionListener {
		final SendSmsActivity a;

		EditorActionListener(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String phone = v.getText().toString().trim();
			// Text holding ";" is the joined list of numbers already added, so it is not added
			// again. Either way, focus moves to the message and the action counts as handled.
			if (!TextUtils.isEmpty(phone) && !phone.contains(";")) {
				a.draft.phone = phone;
				a.addRecipient(phone, phone);
			}
			a.messageInput.requestFocus();
			return true;
		}
	}

	/** The send button is usable once there is text. */
	static class RecipientTextWatcher implements TextWatcher {
		final SendSmsActivity a;

		RecipientTextWatcher(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Attached to the message field; it keeps draft.content equal to what is typed.
			a.draft.content = s.toString();
			if (a.sendButton != null) {
				// Text of only spaces leaves the send button disabled.
				a.sendButton.setEnabled(s.toString().trim().length() > 0);
			}
		}
	}

	/** The day the scheduled message goes out. */
	static class DateClickListener implements View.OnClickListener {
		final SendSmsActivity a;

		DateClickListener(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Opens the picker at the draft's date, or at today when none is set.
			BirthDate date = a.draft.date != null ? a.draft.date : BirthDate.today();
			a.showPrompt(new Birthday(date.getYear(), date.getMonth(), date.getDay()));
		}
	}

	static class PromptCallback implements BirthDatePicker.IBirthDateChooseListener {
		final SendSmsActivity a;

		PromptCallback(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void onBirthDateChoose(Birthday birthday) {
			// Null means no date was chosen, so the draft is left as it was.
			if (birthday == null) {
				return;
			}
			a.draft.date = birthday.toBirthDate();
			a.showDraftTime();
		}
	}

	/** The hour and minute the scheduled message goes out. */
	static class TimeClickListener implements View.OnClickListener {
		final SendSmsActivity a;

		TimeClickListener(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// The last argument asks for the 24-hour clock, matching the draft's 0 to 23 hours.
			new TimePickerDialog(a, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					a.draft.hour = hourOfDay;
					a.draft.minute = minute;
					a.showDraftTime();
				}
			}, a.draft.hour, a.draft.minute, true).show();
		}
	}

	/** Adds a person of the birthday book (one with a phone) as a recipient. */
	static class RecipientClickListener implements View.OnClickListener {
		final SendSmsActivity a;

		RecipientClickListener(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Only people with a phone number are listed, so any row picked can be added.
			final ArrayList<Person> withPhone = new ArrayList<Person>();
			for (Person p : DaoManager.getInstance().getAllPersons()) {
				if (!TextUtils.isEmpty(p.getPhone())) {
					withPhone.add(p);
				}
			}
			if (withPhone.isEmpty()) {
				a.showShortToast("生日簿中还没有手机号");
				return;
			}
			String[] names = new String[withPhone.size()];
			for (int i = 0; i < names.length; i++) {
				// Each row shows the name and the number separated by two spaces.
				names[i] = withPhone.get(i).getName() + "  " + withPhone.get(i).getPhone();
			}
			DialogUtils.showListDialog(a, "选择联系人", names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which indexes withPhone directly, because the rows were built from it in the
					// same order.
					Person p = withPhone.get(which);
					a.addRecipient(p.getName(), p.getPhone());
				}
			});
		}
	}

	/** Adds the number typed in the recipient field. */
	static class SecondRecipientClickListener implements View.OnClickListener {
		final SendSmsActivity a;

		SecondRecipientClickListener(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			String typed = a.phoneInput.getText().toString().trim();
			// Only the part after the last ";" is checked and added: typed "111;222" adds "222".
			String last = typed.contains(";") ? typed.substring(typed.lastIndexOf(';') + 1).trim() : typed;
			if (TextUtils.isEmpty(last) || !StringUtils.isPhoneNumber(last)) {
				a.showShortToast("请输入正确的手机号");
				return;
			}
			a.addRecipient(last, last);
		}
	}

	/** Scheduling needs the SMS plugin; on, the message is kept to be sent at its time. */
	static class ScheduleCheckedListener implements CompoundButton.OnCheckedChangeListener {
		final SendSmsActivity a;
		final Button shareBtn;

		ScheduleCheckedListener(SendSmsActivity a, Button shareBtn) {
			this.a = a;
			this.shareBtn = shareBtn;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// Any plugin mode other than 1 starts the install prompt instead; that prompt
				// turns the toggle back off.
				int mode = AppUtils.getScheduleSmsMode(a.getApplicationContext());
				if (mode != 1) {
					a.promptPluginInstall(mode);
					return;
				}
				// Scheduling needs a date, so today is used when none was set.
				if (a.draft.date == null) {
					a.draft.date = BirthDate.today();
				}
				a.dateField.setVisibility(View.VISIBLE);
				a.timeLayout.setVisibility(View.VISIBLE);
				a.scheduleLayout.setVisibility(View.VISIBLE);
				a.showDraftTime();
			}
			// Runs for both states: saving a schedule hides sharing, and plain sending shows it.
			a.sendButton.setText(isChecked ? "保存定时短信" : "发送短信");
			shareBtn.setVisibility(isChecked ? View.GONE : View.VISIBLE);
		}
	}

	/** The plugin was downloaded: the system installs it. */
	static class PluginInstallCallback implements PluginInstaller.Callback {
		final SendSmsActivity a;

		PluginInstallCallback(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void onDownloaded(File apk) {
			// Opens the downloaded package in the system installer.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// from Android 7 the installer reads the package through a content URI it is granted
			intent.setDataAndType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
					? FileProvider.getUriForFile(a, "com.dorvevik.mind.fileprovider", apk)
					: Uri.fromFile(apk), "application/vnd.android.package-archive");
			// NEW_TASK lets the installer start in its own task; the read grant lets it open the
			// content URI.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// Failing to start the installer is caught and reported with a toast.
			try {
				a.startActivity(intent);
			} catch (Exception e) {
				a.showShortToast("无法安装插件");
			}
		}

		@Override
		public void onFailed(String msg) {
			// Uses the downloader's message when there is one, otherwise a generic failure text.
			a.showShortToast(TextUtils.isEmpty(msg) ? "插件下载失败" : msg);
		}
	}

	static class SendClickListener implements View.OnClickListener {
		final SendSmsActivity a;

		SendClickListener(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.sendOrSchedule();
		}
	}

	static class ShareClickListener implements View.OnClickListener {
		final SendSmsActivity a;

		ShareClickListener(SendSmsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.shareBlessing();
		}
	}
}
