/*
 * Loads one gift-reminder relation from the server, using the "id" intent extra, and fills a
 * detail screen from the response. The screen shows a name and avatar (or a coloured fallback with
 * the last letter of the name), a date (solar or lunar), a scene badge, the birthday text,
 * recommended goods groups, a gift suggestion, articles and a goods grid. A successful load parses
 * the relation into intentModel. The top-right menu popup hands intentModel to the edit screen,
 * which is started for a result, and an OK result triggers a reload. The same menu can instead
 * open a confirmation popup whose confirm button sends a delete request; a successful delete
 * finishes the screen with RESULT_OK. Two inner adapters bind rows straight from the response's
 * JSON arrays.
 */
package com.dorvevik.mind.Ui.Gift;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.adapter.ArticleAdapter;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.ArticleModel;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.LunarCalendar;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.ListViewForScrollView;
import com.dorvevik.mind.widget.NewFlowlayout.FlowLayout;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;
import com.dorvevik.mind.widget.OverrideTextView.ExpandableTextView;
import com.dorvevik.mind.widget.SimplePopWindow2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects a string extra "id" in its launch intent; both the detail request and the delete request
 * read it from there.
 */
public class GiftRemindInfoActivity extends BaseFragmentActivity {
	ImageView sel_back;
	ImageView sel_right;
	LinearLayout top_layout;
	/** 标题 */
	TextView sel_title;
	TextView tv_name;
	TextView tv_date;
	TextView tv_type;
	TextView tv_subname;
	/** 最新攻略 */
	TextView tv_raiders;
	ImageView iv_heard;
	TextView birthday_string;
	LinearLayout advice_layout;
	LinearLayout raiders_layout;
	LinearLayout gifts_layout;
	/** 生日心语 */
	LinearLayout Birthday_wiki_layout;
	/** 贺卡 */
	LinearLayout Greeting_card_layout;
	/** 推荐好友 */
	FlowLayout frend_layout;
	private ListViewForScrollView lv;
	private ListViewForScrollView lv_raiders;
	LinearLayout lv_border_layout;
	private GridView gv;
	/**
	 * Built in initView after the right-button listener is registered; that is safe because the
	 * listener reads this field only when clicked.
	 */
	BarSortPopWindow mBarSortPopWindow;
	private ExpandableTextView advice = null;
	private ExpandableTextView explain = null;
	private SimplePopWindow2 pop;
	/**
	 * Holds the model parsed from the most recent successful detail response and stays null until
	 * one arrives, so opening the editor earlier sends no "model" extra.
	 */
	private GiftNoticeModel intentModel = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before the base onCreate runs, so the flag is already in place during
		// base-class setup.
		notNeedBar = true;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_remind_info);
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so any child returning RESULT_OK passes RESULT_OK up to this
		// screen's caller and reloads the details. In practice that child is the editor started
		// with code 200.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			requestDate();
		}
	}

	private void initView() {
		sel_back = (ImageView) findViewById(R.id.sel_back);
		sel_right = (ImageView) findViewById(R.id.sel_right);
		sel_title = (TextView) findViewById(R.id.sel_title);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_subname = (TextView) findViewById(R.id.tv_subname);
		tv_raiders = (TextView) findViewById(R.id.tv_raiders);
		iv_heard = (ImageView) findViewById(R.id.iv_heard);
		birthday_string = (TextView) findViewById(R.id.birthday_string);
		advice_layout = (LinearLayout) findViewById(R.id.advise_layout);
		raiders_layout = (LinearLayout) findViewById(R.id.raiders_layout);
		gifts_layout = (LinearLayout) findViewById(R.id.gifts_layout);
		Birthday_wiki_layout = (LinearLayout) findViewById(R.id.Birthday_wiki_layout);
		Greeting_card_layout = (LinearLayout) findViewById(R.id.Greeting_card_layout);
		top_layout = (LinearLayout) findViewById(R.id.top_layout);
		lv_border_layout = (LinearLayout) findViewById(R.id.lv_border_layout);
		sel_title.setText("心意点点");
		sel_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sel_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mBarSortPopWindow.showAtLocation(findViewById(R.id.sel_right),
						Gravity.RIGHT, 0, 0);
			}
		});
		mBarSortPopWindow = new BarSortPopWindow(this);
		explain = (ExpandableTextView) findViewById(R.id.expand_text_view_explain);
		lv = (ListViewForScrollView) findViewById(R.id.lv);
		lv_raiders = (ListViewForScrollView) findViewById(R.id.lv_raiders);
		gv = (GridView) findViewById(R.id.gv);
		frend_layout = (FlowLayout) findViewById(R.id.frend_layout);
		advice = (ExpandableTextView) findViewById(R.id.expand_text_view_advice);
		requestDate();
	}

	/**
	 * Posts the token (only when a user is stored) and the intent "id" to the detail endpoint.
	 * Only status 200 changes the UI; other statuses just hide the progress bar and run the login
	 * and token helpers. Runs on first load and again after a successful edit, so each section is
	 * re-bound over its previous state.
	 */
	private void requestDate() {
		Map<String, String> obj = new HashMap<String, String>();
		if (getDbUser() != null) {
			obj.put("token", getDbUser().getToken());
		}
		obj.put("id", getIntent().getStringExtra("id"));
		showProgressBar();
		RequestManager.post(this, "v1/user_relation/detail", false,
				"v1/user_relation/detail", obj, new RequestListener() {

					@Override
					public void requestSuccess(JSONObject json) {
						hideProgressBar();
						int status = json.optInt("status");
						// The login-status and token helpers run before the status check, so they
						// see every response, failures included.
						DBUtils.checkLoginStatus(GiftRemindInfoActivity.this,
								json);
						DBUtils.updateUserToken(GiftRemindInfoActivity.this,
								json, getDbUser());
						if (status == 200) {
							JSONObject data = json.optJSONObject("data");
							final JSONObject relation = data.optJSONObject("relation");
							final JSONArray Gift_article_list = relation.optJSONArray("Gift_article_list");
							final JSONArray Gift_goods_list = relation.optJSONArray("Gift_goods_list");
							final JSONArray Goods_group = relation.optJSONArray("Goods_group");
							intentModel = GiftNoticeModel.parseJsonData(relation);
							tv_name.setText(relation.optString("Name"));
							if (!Tools.isNull(relation.optString("Avatar"))) {
								final ImageView image = iv_heard;
								// Posting queues the avatar load on the view's message queue
								// instead of starting it inside the network callback.
								iv_heard.post(new Runnable() {
									
									@Override
									public void run() {
										PicassoCache.getPicasso();
										Picasso.with(GiftRemindInfoActivity.this).load(relation.optString("Avatar"))
												.into(image,new com.squareup.picasso.Callback() {
														@Override
														public void onSuccess() {
														}
														@Override
														public void onError() {
															// On a failed download the avatar falls back to the
															// last character of Name over a colour from
															// Tools.getRandomColor. For example, "Alice" shows
															// "e".
															tv_subname.setText(relation.optString("Name").substring(
																	relation.optString("Name").length()-1,relation.optString("Name").length()));
															iv_heard.setImageDrawable(
																	new ColorDrawable(Tools.getRandomColor(relation.optString("Name"))));
														}
												});
									}
								});
							}else {
								// The length guard avoids calling substring(-1, 0) when Name is
								// empty. This branch upper-cases before taking the last character,
								// so "li" shows "I".
								if (relation.optString("Name").length() > 0) {
									tv_subname.setText(relation.optString("Name").toUpperCase().substring(
											relation.optString("Name").length()-1,relation.optString("Name").length()));
								}
								iv_heard.setImageDrawable(new ColorDrawable(Tools
												.getRandomColor(relation.optString("Name"))));
							}
							// Date_type "2" means Date_time goes through LunarCalendar for
							// display; any other value is shown as sent.
							if ("2".equals(relation.optString("Date_type"))) {
								tv_date.setText(LunarCalendar
										.convertCalendar2Text(relation
												.optString("Date_time")));
							} else {
								tv_date.setText(relation.optString("Date_time"));
							}
							/** 卡片 */
							tv_type.setText(relation.optString("Scene_name"));
							// The scene badge is a rounded rectangle with 2dp corners, filled with
							// Scene_color as parsed by Tools.StringToIntForColor.
							GradientDrawable gd = new GradientDrawable();
							gd.setCornerRadius(Tools.DPtoPX(2, GiftRemindInfoActivity.this));
							gd.setColor(Tools.StringToIntForColor(relation.optString("Scene_color")));
							tv_type.setBackgroundDrawable(gd);
							/** 礼物说明 */
							explain.setText(relation.optString("Gift_wish"));
							String birthdaystring;
							// top_layout is made visible only here. The birthday-wiki and
							// greeting-card click handlers are also attached only when
							// Sub_birthday is non-empty.
							if (!TextUtils.isEmpty(relation.optString("Sub_birthday"))) {
								top_layout.setVisibility(View.VISIBLE);
								// The loop joins the lines and keeps a newline only after the
								// first line, and only when there are exactly three. For example,
								// "Today\n12\ndays" becomes "Today\n12days".
								String[] string = relation.optString("Sub_birthday").split("\n");
								birthdaystring = "";
								for (int i = 0; i < string.length; i++) {
									if (string.length==3&&i==0) {
										birthdaystring += string[i]+"\n";
									}
									else {
										birthdaystring += string[i];
									}
								}
								// For three lines the 20dp span runs from the end of line one to
								// len0+len1+1, covering the kept newline plus line two. In the
								// example that is [5,8), which is "\n12". Line counts other than
								// two or three leave birthday_string unchanged.
								if (string.length == 3) {
									Spannable s = new SpannableString(birthdaystring);
									s.setSpan(new AbsoluteSizeSpan(20, true), 
											string[0].length(), string[0].length()+string[1].length()+1,
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									birthday_string.setText(s);
								}
								// For two lines the span covers only the first line. "12\ndays"
								// becomes "12days" with "12" enlarged over [0,2).
								if (string.length == 2) {
									Spannable s = new SpannableString(birthdaystring);
									s.setSpan(new AbsoluteSizeSpan(20, true), 
											0, string[0].length(),
											Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
									birthday_string.setText(s);
								}
								Birthday_wiki_layout.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										nativeActivity(GiftRemindInfoActivity.this,
												relation.optString("Birthday_wiki_url"));
									}
								});
								/** 虚拟贺卡 */
								if (!TextUtils.isEmpty(relation.optString("Greeting_card_toast"))) {
									// When Greeting_card_toast is non-empty, tapping the card only
									// shows that message. Otherwise the tap opens
									// Greeting_card_url through nativeActivity.
									Greeting_card_layout.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											showToast(relation.optString("Greeting_card_toast"));
										}
									});
								}else{
									Greeting_card_layout.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											nativeActivity(GiftRemindInfoActivity.this,
													relation.optString("Greeting_card_url"));
										}
									});
								}
							}
							/** 推荐商品 */
							if (Goods_group != null && Goods_group.length() > 0) {
								// CommodityAdapter does not null-check its array, so it is only
								// created here, after the null and length checks. An empty or
								// missing group hides the whole bordered list instead.
								lv.setAdapter(new CommodityAdapter(Goods_group));
							}else {
								lv_border_layout.setVisibility(View.GONE);
							}
							/** 送礼建议 */
							if (TextUtils.isEmpty(relation.optString("Gift_suggest").toString())) {
								advice_layout.setVisibility(View.GONE);
							} else {
								// Gift_suggest is treated as HTML markup; an empty value hides the
								// advice section instead.
								advice.setText(Html.fromHtml(relation.optString("Gift_suggest")));
							}
							/** 最新攻略 */
							if (Gift_article_list == null
									|| Gift_article_list.length() == 0) {
								raiders_layout.setVisibility(View.GONE);
							} else {
								try {
									// If parsing throws, the exception is only printed: the
									// section stays visible with no adapter and no click handler.
									ArrayList<ArticleModel> list = ArticleModel
											.parseJSONDataForList(Gift_article_list);
									ArticleAdapter adapter = new ArticleAdapter(
											GiftRemindInfoActivity.this);
									adapter.setData(list);
									lv_raiders.setAdapter(adapter);
									lv_raiders
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view, int position,
														long id) {
													// The article id comes from the raw JSON array at
													// the clicked position, not from the parsed list.
													// The two must therefore keep the same order.
													nativeActivity(
															GiftRemindInfoActivity.this,
															"http://wechat.shop.example/article_item?app=1&id="
																	+ Gift_article_list
																			.optJSONObject(
																					position)
																			.optString(
																					"Id"));
												}
											});
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							/** 推荐商品 */
							if (Gift_goods_list == null
									|| Gift_goods_list.length() == 0) {
								gifts_layout.setVisibility(View.GONE);
							} else {
								// A missing or empty goods array hides the grid section, so
								// GoozAdapter normally receives a non-null array here.
								gv.setAdapter(new GoozAdapter(
										GiftRemindInfoActivity.this,
										Gift_goods_list));
								gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id){
										// Each grid tap opens a goods page built from the "Gid" of
										// the JSON object at the tapped position.
										nativeActivity(GiftRemindInfoActivity.this,
												"http://wechat.shop.example/goods_item?app=1&id="
														+ Gift_goods_list
																.optJSONObject(
																		position)
																.optString("Gid"));
									}
								});
							}
						}
					}

					@Override
					public void requestError(VolleyError e) {
						hideProgressBar();
						// Network failures are shown as a toast with text from VolleyErrorHelper,
						// and the screen keeps whatever it showed before.
						showToast(VolleyErrorHelper.getMessage(e,
								GiftRemindInfoActivity.this.mContext));
					}
				});
	}

	/**
	 * Sends nothing when the "id" extra is empty. Status 200 sets RESULT_OK and finishes, so the
	 * caller can refresh; any other status shows the server's "msg" and keeps the screen open.
	 */
	private void requestDelRemind() {
		Map<String, String> obj = new HashMap<String, String>();
		if (getDbUser() != null) {
			obj.put("token", getDbUser().getToken());
		}
		String id = getIntent().getStringExtra("id");
		if (!TextUtils.isEmpty(id)) {
			obj.put("id", id);
			RequestManager.post(this, "v1/user_relation/del", false,
					"v1/user_relation/del", obj, new RequestListener() {

						@Override
						public void requestSuccess(JSONObject json) {
							hideProgressBar();
							int status = json.optInt("status");
							DBUtils.checkLoginStatus(
									GiftRemindInfoActivity.this, json);
							DBUtils.updateUserToken(GiftRemindInfoActivity.this, json,
									getDbUser());
							if (status == 200) {
								setResult(RESULT_OK);
								finish();
							} else {
								showToast(json.optString("msg"));
							}
						}

						@Override
						public void requestError(VolleyError e) {
							hideProgressBar();
							showToast(VolleyErrorHelper.getMessage(e,
									GiftRemindInfoActivity.this.mContext));
						}
					});
		}
	}

	/**
	 * Builds a new confirmation popup on each call and stores it in pop, which the three listeners
	 * read. Confirm sends the delete request and then dismisses; cancel only dismisses. The popup
	 * is anchored to R.id.view at the bottom centre.
	 */
	private void showPop(String title) {
		pop = new SimplePopWindow2(this, title, null, null);
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.setFocusable(true);
		pop.setOnCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pop.setFocusable(false);
				pop.dismiss();
			}
		});
		pop.setOnComfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestDelRemind();
				pop.setFocusable(false);
				pop.dismiss();
			}
		});
		pop.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				pop.setFocusable(false);
				pop.dismiss();
			}
		});
		pop.showAtLocation(findViewById(R.id.view),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * A full-screen popup holding an inner panel with two buttons. popup_sortby_hot opens the
	 * editor and popup_sortby_newly asks to delete the reminder.
	 */
	class BarSortPopWindow extends PopupWindow implements OnClickListener {

		private Context context;
		private LayoutInflater inflater;
		private View root;
		private View sortLinear;
		private Button sortByHot;
		private Button sortByNewly;
		private Button lastSelected;

		@Override
		public void showAtLocation(View parent, int gravity, int x, int y) {
			super.showAtLocation(parent, gravity, x, y);
			sortLinear.startAnimation(AnimationUtils.loadAnimation(context,
					R.anim.zoom_bigger));
		}

		/**
		 * The root is made focusable in touch mode so its key listener receives the back key. That
		 * listener dismisses the popup and returns false, so the key event is not consumed.
		 */
		public BarSortPopWindow(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			root = inflater.inflate(R.layout.popwindow_gift_remind, null);
			Tools.changeFont(context, (ViewGroup) root);
			setContentView(root);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setFocusable(true);
			setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			setOutsideTouchable(true);
			root.setFocusableInTouchMode(true);
			root.setOnKeyListener(new OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (mBarSortPopWindow != null
							&& mBarSortPopWindow.isShowing()
							&& KeyEvent.KEYCODE_BACK == keyCode) {
						mBarSortPopWindow.dismiss();
					}
					return false;
				}
			});
			sortLinear = root.findViewById(R.id.popup_sort_lin);
			sortByHot = (Button) root.findViewById(R.id.popup_sortby_hot);
			sortByNewly = (Button) root.findViewById(R.id.popup_sortby_newly);
			sortByHot.setOnClickListener(this);
			sortByNewly.setOnClickListener(this);
			// Touches are always consumed, and an ACTION_UP outside the panel's bounds dismisses
			// the popup. The event coordinates are relative to root, while the panel bounds are
			// relative to its parent, so the two agree only while the panel is a direct child of
			// root. Example: with the panel at left 600, width 400, top 100 and height 300, an up
			// at (300,200) dismisses, while one at (700,250) does not.
			root.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int width = sortLinear.getWidth();
					int height = sortLinear.getHeight();
					int top = sortLinear.getTop();
					int left = sortLinear.getLeft();

					int x = (int) event.getX();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (x < left || x > left + width || y < top
								|| y > top + height) {
							dismiss();
						}
					}
					return true;
				}
			});
		}

		/**
		 * The edit branch reuses this activity's own intent, so "id" carries over. The added
		 * "model" and "action" extras stay on that intent afterwards. Request code 200 returns
		 * through onActivityResult, and the menu closes after either button.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.popup_sortby_hot:// 编辑
				Intent intent = getIntent();
				if (intentModel != null)
					intent.putExtra("model", intentModel);
				intent.putExtra("action", 2);
				intent.setClass(GiftRemindInfoActivity.this,
						GiftEditNoticeActivity.class);
				startAnimatedActivityForResult(intent, 200);
				break;
			case R.id.popup_sortby_newly:// 删除
				showPop("是否删除这条送礼提醒？");
				break;

			default:
				break;
			}
			dismiss();
		}
	}

	/**
	 * Binds goods cells straight from a JSON array; a null array is replaced by an empty one, so
	 * getCount returns 0.
	 */
	class GoozAdapter extends BaseAdapter {

		private Context context;
		private JSONArray jsonArray;

		public GoozAdapter(Context context, JSONArray array) {
			this.context = context;
			if (array != null) {
				jsonArray = array;
			} else {
				jsonArray = new JSONArray();
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return jsonArray.optJSONObject(position);
		}

		@Override
		public int getCount() {
			return jsonArray.length();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView h;
			// Only a recycled view that already carries a holder tag is reused; any other view is
			// inflated afresh.
			if (convertView == null || convertView.getTag() == null) {
				h = new HolderView();
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.goods_grid_item, null);
				Tools.changeFont(parent.getContext(), (ViewGroup) convertView);
				h.iv = (ImageView) convertView.findViewById(R.id.imageView28);
				h.tvTitle = (TextView) convertView
						.findViewById(R.id.textView66);
				h.tvCollectNum = (TextView) convertView
						.findViewById(R.id.textView68);
				h.tvPrice = (TextView) convertView
						.findViewById(R.id.textView67);
				h.tvTag1 = (TextView) convertView
						.findViewById(R.id.tv_goods_item_tag1);
				h.tvTag2 = (TextView) convertView
						.findViewById(R.id.tv_goods_item_tag2);
				h.tvTag3 = (TextView) convertView
						.findViewById(R.id.tv_goods_item_tag3);
				h.tvTag4 = (TextView) convertView
						.findViewById(R.id.tv_goods_item_tag4);
				h.marketPrice = (TextView) convertView
						.findViewById(R.id.item_goods_grid_market_price);
				// The strike-through flag is added once, when the cell is first inflated, and
				// recycled cells keep it.
				h.marketPrice.getPaint().setFlags(
						h.marketPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				convertView.setTag(h);
			} else {
				h = (HolderView) convertView.getTag();
			}
			try {
				JSONObject data = jsonArray.getJSONObject(position);
				final String imgUrl = data.optString("Goods_image");
				final ImageView imageView = h.iv;
				// The image load is posted to the view's queue, so it runs after the current
				// binding pass.
				h.iv.post(new Runnable() {
					
					@Override
					public void run() {
						PicassoCache.displayViewsizePic(context, imageView, imgUrl);
					}
				});
				// getString and getInt throw when a key is missing. The outer catch then skips the
				// rest of this binding.
				h.tvTitle.setText(data.getString("Goods_name"));
				String price_str = "";
				double price = data.optDouble("Price");
				// Whole prices drop their decimals and fractional prices keep them: 12.0 shows
				// "12" and 12.5 shows "12.5".
				if (price - (int) price > 0) {
					price_str = price_str
							+ Double.parseDouble(price + "");
				} else {
					price_str = price_str + (int) price;
				}
				h.tvPrice.setText(price_str);
				try {
					// A missing, non-numeric (caught below) or non-positive market price is
					// blanked. Otherwise it gets a "¥" prefix with the same trimming, so "99.0"
					// shows "¥99".
					String market_str = data.optString("Market_price");
					if (TextUtils.isEmpty(market_str)) {
						h.marketPrice.setText("");
					} else {
						double market = Double.parseDouble(market_str);
						if (0 >= market) {
							h.marketPrice.setText("");
						} else {
							if (market - (int) market > 0) {
								h.marketPrice.setText("¥" + market);
							} else {
								h.marketPrice.setText("¥" + (int) market);
							}
						}
					}
				} catch (Exception e) {
					h.marketPrice.setText("");
				}
				h.tvCollectNum.setText(String.valueOf(data
						.getInt("Collect_num")));
				// All four tags are cleared first because recycled cells may still show an earlier
				// item's tags.
				for (TextView tag : new TextView[] { h.tvTag1, h.tvTag2, h.tvTag3, h.tvTag4 }) {
					tag.setText("");
					tag.setBackgroundColor(Color.TRANSPARENT);
				}
				JSONArray array = data.optJSONArray("Has_feature");
				if (array != null) {
					// Only the first four entries of Has_feature are shown; any further entries
					// are ignored.
					for (int i = 0; i < array.length(); i++) {
						if (i == 0) {
							h.tvTag1.setBackgroundColor(Tools
									.StringToIntForColor(array.optJSONObject(i)
											.optString("color")));
							h.tvTag1.setText(array.optJSONObject(i).optString(
									"title"));
						} else if (i == 1) {
							h.tvTag2.setBackgroundColor(Tools
									.StringToIntForColor(array.optJSONObject(i)
											.optString("color")));
							h.tvTag2.setText(array.optJSONObject(i).optString(
									"title"));
						} else if (i == 2) {
							h.tvTag3.setBackgroundColor(Tools
									.StringToIntForColor(array.optJSONObject(i)
											.optString("color")));
							h.tvTag3.setText(array.optJSONObject(i).optString(
									"title"));
						} else if (i == 3) {
							h.tvTag4.setBackgroundColor(Tools
									.StringToIntForColor(array.optJSONObject(i)
											.optString("color")));
							h.tvTag4.setText(array.optJSONObject(i).optString(
									"title"));
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class HolderView {

			private ImageView iv;
			private TextView tvTitle;
			private TextView tvPrice;
			private TextView tvCollectNum;
			private ImageView ivPraise;
			private TextView tvTag1;
			private TextView tvTag2;
			private TextView tvTag3;
			private TextView tvTag4;
			private TextView marketPrice;
		}
	}

	/** 颜色 **/
	int[] colors = { -2853279, -2858655, -2846111, -2841759,
			-6591569, -2858627, -9926470, -2858598, -10373220,
			-10707014 };

	/**
	 * Binds one row per object in a goods-group array. Each row shows a title, a subtitle and an
	 * image, and has a button that opens the group's "Url".
	 */
	class CommodityAdapter extends BaseAdapter {
		JSONArray array;

		CommodityAdapter(JSONArray array) {
			this.array = array;
		}

		@Override
		public int getCount() {
			return array.length();
		}

		@Override
		public Object getItem(int position) {

			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// A recycled view is assumed to carry a ViewHolder tag, since every view this adapter
			// inflates is tagged.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(GiftRemindInfoActivity.this)
						.inflate(R.layout.gift_remind_info_item, null);
				vh.head_image = (CircleImageView) convertView
						.findViewById(R.id.head_image);
				vh.ok = (TextView) convertView.findViewById(R.id.ok);
				vh.title = (TextView) convertView.findViewById(R.id.title);
				vh.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final JSONObject obj = array.optJSONObject(position);
			vh.title.setText(obj.optString("Title"));
			vh.content.setText(obj.optString("Sub_title"));
			// The cake image is shown while loading and on failure. Tagging the request with the
			// activity groups its image loads under one Picasso tag.
			PicassoCache.getPicasso().load(obj.optString("Img"))
					.placeholder(R.mipmap.cake).error(R.mipmap.cake)
					.tag(GiftRemindInfoActivity.this)
					.into(vh.head_image);
			// The click listener is replaced on every bind, so a recycled row opens the URL of the
			// object it currently shows, not the one it was first built for.
			vh.ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					nativeActivity(GiftRemindInfoActivity.this,
							obj.optString("Url"));
				}
			});
			return convertView;
		}

		class ViewHolder {

			CircleImageView head_image;
			TextView title;
			TextView content;
			TextView ok;
		}
	}
}
