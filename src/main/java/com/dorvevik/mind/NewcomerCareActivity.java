/*
 * Runs the newcomer guide step where the user picks up to five stored people to care for
 * specially, then moves on to the WeChat step. GetFriendsTask loads people off the main thread,
 * and showFriends binds them to CareFriendAdapter, whose taps add people to or remove them from
 * the shared careFriends list. The action button sends that list to the server when logged in, or
 * keeps the chosen ids in preferences otherwise; both paths end in showTipDialog. The tip dialog
 * counts down through NewcomerCareTipRunnable using the countdown field, and at zero
 * gotoWeixinActivity passes on the fromContact extra and closes this screen.
 */
package com.dorvevik.mind;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashSet;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import org.json.JSONArray;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.dao.DaoManager;

/**
 * 特别关心亲友
 */
public class NewcomerCareActivity extends BaseActivity {
	private ListView friendListView;
	private TextView tipView;

	/**
	 * Tip dialog, built on the first showTipDialog call and reused by each later tick of the
	 * countdown.
	 */
	Dialog dialog2;
	private TextView dialogMessageView;
	private TextView dialogHintView;
	private Button actionButton;
	/**
	 * Ticks left on the tip dialog. Each showTipDialog call takes one off and nothing sets it
	 * back, so from 3 it goes to 2 on the first call, then to 1 and 0 on two runnable ticks, and
	 * the tick that sees 0 moves on: about three seconds.
	 */
	int countdown = 3;
	/**
	 * People chosen in the list, shared by the adapter, the action button and the upload; the
	 * adapter adds only people with a phone number and never lets the size pass 5.
	 */
	ArrayList careFriends = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newcomer_care_layout);
		setTitle("特别关心亲友");
		initViews();
	}

	public void initViews() {
		AppUtils.logEvent(this, "beginner_guide_focus", "view");
		this.friendListView = (ListView) this.findViewById(R.id.friend_list);
		this.tipView = (TextView) this.findViewById(R.id.tip);
		actionButton = (Button) this.findViewById(R.id.action);
		actionButton.setOnClickListener(new NewcomerCareActionListener(this));
		// Loading runs in the background; the list, the tip and the button label appear only once
		// onPostExecute calls showFriends.
		new GetFriendsTask(this).execute(new Void[0]);
	}

	/**
	 * Marks the guide done first, so that is recorded even if the upload or save then fails. When
	 * logged in, the server sync runs and its handler goes on to uploadCareFriends; otherwise the
	 * chosen people stay on the device.
	 */
	public void submitCareFriends() {
		PrefUtils.setCareGuideDone(this, true);
		if (this.isLoggedIn()) {
			ApiClient.syncCareFriends(new NewcomerCareSubmitHandler(this));
		} else {
			// Ids are stored as strings in a set, so a person chosen twice is kept once. Names are
			// joined with commas: A then B gives "A,B".
			HashSet set = new HashSet();
			StringBuilder names = new StringBuilder();
			for (Person person : (ArrayList<Person>) careFriends) {
				set.add(person.getId() + "");
				names.append(names.length() > 0 ? "," : "").append(person.getName());
			}

			if (careFriends.size() > 0) {
				AppUtils.logEvent(this, "beginner_guide_focus", "add_nologin");
				// Ids are written only for a non-empty choice; with none, whatever was stored
				// before is left as it is.
				PrefUtils.saveCareFriendIds(this, set);
				showTipDialog("已将" + names
						+ "设置为特别关心亲友<br/>"
						+ "注册账号后即可及时收到天气灾害预警了");
			} else {
				showTipDialog("一个特别关心亲友都没有添加噢<br/>"
						+ "您可以稍后在生日详情页完善资料后添加");
			}
		}
	}

	/**
	 * An empty list uploads nothing and goes straight to the tip, whose countdown still leads on
	 * to the WeChat step. A non-empty list is sent with the flag "1", and the upload handler shows
	 * the names once the server answers.
	 */
	public void uploadCareFriends(final ArrayList list) {
		if (list.size() > 0) {
			ApiClient.setCareFriends(list, "1",
					new NewcomerCareUploadHandler(this, list));
		} else {
			showTipDialog("一个特别关心亲友都没有添加噢<br/>" + "您可以稍后在生日详情页完善资料后添加");
		}

	}

	/**
	 * The person is identified to the server only by phone number; on success the handler unticks
	 * the given row.
	 */
	public void deleteCareFriend(final CareFriendItem item, final Person person) {
		ApiClient.removeCareFriend(person.getPhone(),
				new NewcomerCareDeleteHandler(this, item));
	}

	/**
	 * The tip names everyone without a phone, since only people with a number can be chosen. The
	 * button label depends on whether anyone is listed, not on whether anyone is chosen.
	 */
	public void showFriends(ArrayList list) {
		friendListView.setAdapter(new CareFriendAdapter(this, list));
		tipView.setText(Html.fromHtml("您可以在<b>" + joinFriendNames(list)
				+ "</b>的生日详情完善手机号后,再将Ta们设置为特别关心好友."));
		if (list.size() > 0) {
			actionButton.setText("设为特别亲友");
		} else {
			actionButton.setText("进入下一步");
		}
	}

	/**
	 * 拼接尚未填写手机号的亲友姓名，以逗号分隔
	 */
	public String joinFriendNames(ArrayList list) {
		StringBuilder builder = new StringBuilder();
		for (Person person : (ArrayList<Person>) list) {
			if (TextUtils.isEmpty(person.getPhone())) {
				builder.append(person.getName() + ",");
			}
		}
		// Drops the trailing comma: A (no phone), B (phone) and C (no phone) give "A,C," and then
		// "A,C". With nobody missing a phone the result is empty.
		if (builder.length() > 0) {
			builder.deleteCharAt(builder.length() - 1);
		}
		return builder.toString();
	}

	/**
	 * The text is applied only when the dialog is first built, so later calls such as the
	 * runnable's ticks keep the first message and only count down and schedule the next tick.
	 */
	public void showTipDialog(String text) {
		if (dialog2 == null) {
			dialog2 = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			LayoutInflater factory = this.getLayoutInflater();// 获取LayoutInflater对象
			View view = factory.inflate(
					R.layout.gxf_doubt_status_dialog, null);
			view.findViewById(R.id.desc).setVisibility(View.INVISIBLE);
			dialogMessageView = (TextView) view.findViewById(R.id.dialog_text);
			dialogHintView = (TextView) view.findViewById(R.id.dialog_hint);
			dialogHintView.setVisibility(View.GONE);
			dialogMessageView.setText(Html.fromHtml(text));
			WindowManager.LayoutParams lp = dialog2.getWindow()
					.getAttributes();
			lp.width = WindowManager.LayoutParams.FILL_PARENT;// 设置宽度
			lp.height = WindowManager.LayoutParams.FILL_PARENT;// 设置高度
			lp.x = 0;// 新位置X坐标
			lp.y = 0; // 新位置Y坐标
			lp.gravity = Gravity.CENTER;
			lp.dimAmount = 0.5f;
			dialog2.getWindow().setAttributes(lp);
			dialog2.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			dialog2.setContentView(view);
			dialog2.setCanceledOnTouchOutside(true);
			if (!(dialog2 instanceof Dialog)) {
				dialog2.show();
			} else {
				VdsAgent.showDialog(dialog2);
			}
		}
		// Each call takes one tick and schedules NewcomerCareTipRunnable a second later; the
		// runnable either calls back here or closes the dialog at zero.
		countdown--;
		new Handler().postDelayed(new NewcomerCareTipRunnable(this, text), 1000L);
	}

	/**
	 * Opens the main screen with position extra 1 and closes this one; SINGLE_TOP reuses a main
	 * screen already on top instead of stacking a second one.
	 */
	public void gotoMainFrame() {
		Intent intent = new Intent();
		intent.setClass(this, MainFrameActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		intent.putExtra("position", 1);
		startActivity(intent);
		this.finish();
	}

	public void gotoWeixinActivity() {
		AppUtils.logEvent(this, "beginners_guide_1_end", "end");
		// The count event is sent only when someone was chosen, with the number chosen as its
		// value.
		if (careFriends.size() > 0) {
			MobclickAgent.onEventValue(this, "beginner_guide_focus_count",
					null, careFriends.size());
		}
		Intent intent = new Intent(this, NewcomerWeixinActivity.class);
		// Passes the fromContact flag on, so the next step can also return to the main screen
		// instead of just finishing.
		intent.putExtra("fromContact", getIntent().getBooleanExtra("fromContact", false));
		startActivity(intent);
		finish();
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		// The up button acts like back: from contacts it leaves for the main screen, otherwise it
		// only closes this screen.
		if (item.getItemId() == android.R.id.home) {
			AppUtils.logEvent(this, "beginner_guide_focus", "exit");
			if (getIntent().getBooleanExtra("fromContact", false)) {
				gotoMainFrame();
			} else {
				this.finish();
			}
			VdsAgent.handleClickResult(new Boolean(true));
			return true;
		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			AppUtils.logEvent(this, "beginner_guide_focus", "exit");
			if (getIntent().getBooleanExtra("fromContact", false)) {
				gotoMainFrame();
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Loads the stored birthdays to choose from. */
	static class GetFriendsTask extends AsyncTask<Void, Void, ArrayList<Person>> {
		final NewcomerCareActivity a;

		GetFriendsTask(NewcomerCareActivity a) {
			this.a = a;
		}

		@Override
		protected ArrayList<Person> doInBackground(Void... params) {
			ArrayList<Person> all = DaoManager.getInstance().getAll();
			// A null result becomes an empty list so that showFriends can always read its size.
			return all != null ? all : new ArrayList<Person>();
		}

		@Override
		protected void onPostExecute(ArrayList<Person> list) {
			// Skips the update when the screen is already closing.
			if (!a.isFinishing()) {
				a.showFriends(list);
			}
		}
	}

	/** One row of the list: the person and whether it is chosen. */
	static class CareFriendItem {
		final Person person;
		boolean checked;
		/**
		 * Row view last bound for this item; the delete handler uses it to untick the row without
		 * rebinding the list.
		 */
		CheckedTextView view;

		CareFriendItem(Person person) {
			this.person = person;
		}
	}

	/**
	 * The stored people; a tap chooses one with a phone number (or takes the choice back: on the
	 * server too when logged in).
	 */
	static class CareFriendAdapter extends BaseAdapter {
		final NewcomerCareActivity a;
		final ArrayList<CareFriendItem> items = new ArrayList<CareFriendItem>();

		CareFriendAdapter(NewcomerCareActivity a, ArrayList list) {
			this.a = a;
			for (Object person : list) {
				items.add(new CareFriendItem((Person) person));
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused, so the text and tick are set again on every bind from the item,
				// which is where the state lives.
				convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice,
						parent, false);
			}
			final CareFriendItem item = items.get(position);
			item.view = (CheckedTextView) convertView;
			item.view.setText(item.person.getName()
					+ (TextUtils.isEmpty(item.person.getPhone()) ? "（未填手机号）" : ""));
			item.view.setChecked(item.checked);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps are checked in order. A chosen row is unchosen, and also removed on the
					// server when logged in. An unchosen row without a phone is refused, then one
					// is refused if five are already chosen, and only then is it added.
					if (item.checked) {
						item.checked = false;
						a.careFriends.remove(item.person);
						if (a.isLoggedIn()) {
							a.deleteCareFriend(item, item.person);
						}
					} else if (TextUtils.isEmpty(item.person.getPhone())) {
						a.showShortToast("请先在生日详情中完善Ta的手机号");
					} else if (a.careFriends.size() >= 5) {
						a.showShortToast("最多设置5位特别关心亲友");
					} else {
						item.checked = true;
						a.careFriends.add(item.person);
					}
					// Rebinds the visible rows so their ticks follow item.checked.
					notifyDataSetChanged();
				}
			});
			return convertView;
		}
	}

	/** The button: no one chosen goes on; otherwise the choice is kept (server or device). */
	static class NewcomerCareActionListener implements View.OnClickListener {
		final NewcomerCareActivity a;

		NewcomerCareActionListener(NewcomerCareActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// With nobody chosen, the button skips straight to the WeChat step with no tip dialog.
			if (a.careFriends.isEmpty()) {
				a.gotoWeixinActivity();
			} else if (a.isLoggedIn()) {
				// When logged in the upload is called directly, so the guide is marked done here
				// as submitCareFriends would do.
				PrefUtils.setCareGuideDone(a, true);
				a.uploadCareFriends(a.careFriends);
			} else {
				a.submitCareFriends();
			}
		}
	}

	/** The friends kept on the server were read back: the guide goes on. */
	static class NewcomerCareSubmitHandler extends ApiCallback {
		final NewcomerCareActivity a;

		NewcomerCareSubmitHandler(NewcomerCareActivity a) {
			this.a = a;
		}

		@Override
		public void success(int code, JSONArray data, JSONObject rawJson) {
			if (!a.isFinishing()) {
				a.uploadCareFriends(a.careFriends);
			}
		}

		@Override
		public void success(int code, JSONObject data, JSONObject rawJson) {
			if (!a.isFinishing()) {
				a.uploadCareFriends(a.careFriends);
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/**
	 * Shows a loading dialog while the chosen people are set on the server, then shows the tip
	 * that leads on to the WeChat step.
	 */
	static class NewcomerCareUploadHandler extends ApiCallback {
		final NewcomerCareActivity a;
		final ArrayList list;

		NewcomerCareUploadHandler(NewcomerCareActivity a, ArrayList list) {
			this.a = a;
			this.list = list;
		}

		@Override
		public void onStart() {
			a.showLoadingDialog("设置中...");
		}

		@Override
		public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
			// The loading dialog is closed before the finishing check so it is not left open.
			a.dismissLoadingDialog();
			if (a.isFinishing()) {
				return;
			}
			AppUtils.logEvent(a, "beginner_guide_focus", "add");
			// Names come from the list given at construction, that is, the choice as it stood when
			// the upload started.
			StringBuilder chosen = new StringBuilder();
			for (Object person : list) {
				chosen.append(chosen.length() > 0 ? "," : "").append(((Person) person).getName());
			}
			a.showTipDialog("已将" + chosen + "设置为特别关心亲友<br/>亲友所在地发布天气灾害预警时,您会收到提醒");
		}

		@Override
		public void handleFailure(int status, String msg, boolean network) {
			a.dismissLoadingDialog();
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** The person is no longer cared for on the server: the row shows it unchosen. */
	static class NewcomerCareDeleteHandler extends ApiCallback {
		final NewcomerCareActivity a;
		final CareFriendItem item;

		NewcomerCareDeleteHandler(NewcomerCareActivity a, CareFriendItem item) {
			this.a = a;
			this.item = item;
		}

		@Override
		public void handleResult(int status, Object data, JSONObject raw, Object parsed) {
			// Sets the item as well as the view, so a later rebind keeps the row unticked.
			item.checked = false;
			if (item.view != null) {
				item.view.setChecked(false);
			}
		}

		@Override
		public void handleFailure(int status, String msg, boolean network) {
			if (!a.isFinishing()) {
				a.showShortToast(msg);
			}
		}
	}

	/** Counts the tip down once a second; at zero the tip closes and the guide goes on. */
	static class NewcomerCareTipRunnable implements Runnable {
		final NewcomerCareActivity a;
		final String text;

		NewcomerCareTipRunnable(NewcomerCareActivity a, String text) {
			this.a = a;
			this.text = text;
		}

		@Override
		public void run() {
			// Nothing happens once the screen is finishing. Otherwise the tip ticks again while
			// countdown is above zero, and at zero it closes and the guide moves to the WeChat
			// step.
			if (a.isFinishing()) {
				return;
			}
			if (a.countdown > 0) {
				a.showTipDialog(text);
				return;
			}
			if (a.dialog2 != null && a.dialog2.isShowing()) {
				a.dialog2.dismiss();
			}
			a.gotoWeixinActivity();
		}
	}
}
