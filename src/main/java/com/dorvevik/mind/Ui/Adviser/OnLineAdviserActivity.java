/*
 * Builds a gift-advice screen where the user picks at most one tag from each of two FlowLayout
 * groups and a price range on a RangeSeekbar, then opens a Unicorn customer-service session that
 * describes the choice. initViews must run before initData, because the tag loops add views to the
 * FlowLayouts it finds, and their click handlers read min, max and drawable, which it sets. The
 * picks are shared through strs, min and max. Each tag click or cursor move writes those fields
 * and calls setResult to rebuild the summary line, which is also sent to the service session. Each
 * interaction logs a MobclickAgent event.
 */
package com.dorvevik.mind.Ui.Adviser;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.api.ConsultSource;
import com.qiyukf.unicorn.api.ProductDetail;
import com.qiyukf.unicorn.api.Unicorn;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.widget.Flowlayout.FlowLayout;
import com.dorvevik.mind.widget.OverrideiRangeSeekbar.RangeSeekbar;

import java.util.HashMap;
import java.util.Map;

public class OnLineAdviserActivity extends BaseFragmentActivity {
	private FlowLayout flowlayout_who, flowlayout_why;
	private TextView tv_result;
	/**
	 * Slot 0 holds the selected tag of the first group and slot 1 that of the second. An empty
	 * string means nothing is picked, and both setResult and qiYuKefu rely on that.
	 */
	private String[] strs = { "", "" };
	/**
	 * Price bounds as labelled by the seekbar. They are seeded from the first and last entries of
	 * its text array in initViews, then replaced by the cursor callbacks.
	 */
	private String min, max;
	private RangeSeekbar rangeSeekbar;
	/**
	 * Heart icon placed at the left of tv_result when the first-group pick is one of the two tags
	 * that show a heart.
	 */
	private Drawable drawable;
	private RelativeLayout rl_confim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_on_line_adviser);
		initViews();
		initData();
	}

	private void initData() {
		String[] who = { "妈妈", "爸爸", "他", "她", "闺蜜", "基友", "小盆友", "老师长辈",
				"领导下属", "合作伙伴" };
		for (int i = 0; i < who.length; i++) {
			// Each click handler captures its own copy of index, which
			// clearOthterFlowLayoutChecked uses to skip that tag. It matches the child position
			// because views are added in array order.
			int index = i;
			final String tag = who[i];
			View view = getItem();
			final CheckedTextView textView = (CheckedTextView) view
					.findViewById(R.id.tv_tag);
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.iv_heart);
			textView.setText(tag);
			// Only the entries at positions 2 and 3 show the heart image. The click handler syncs
			// the heart only when it is visible.
			if (index == 2 || index == 3) {
				imageView.setVisibility(View.VISIBLE);
			}
			final LinearLayout container = (LinearLayout) view
					.findViewById(R.id.ll_tag);
			container.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("who", tag);
					MobclickAgent.onEvent(getContext(),
							"service_online_who_click", map);
					// Clicking a selected tag deselects it and empties strs[0]. Otherwise the
					// group's other tags are cleared first, so at most one stays selected.
					if (container.isSelected()) {
						container.setSelected(false);
						strs[0] = "";
					} else {
						clearOthterFlowLayoutChecked(flowlayout_who, index);
						container.setSelected(true);
						strs[0] = tag;
					}
					textView.setChecked(container.isSelected());
					if (imageView.getVisibility() == View.VISIBLE) {
						imageView.setSelected(container.isSelected());
					}
					setResult();
				}
			});
			flowlayout_who.addView(view);
		}
		String[] why = { "生日", "节日", "纪念日", "结婚", "探访亲友", "回赠礼物", "生子百天", "商务会面",
				"讨好领导", "道歉" };
		for (int i = 0; i < why.length; i++) {
			int index = i;
			final String tag = why[i];
			View view = getItem();
			final CheckedTextView textView = (CheckedTextView) view
					.findViewById(R.id.tv_tag);
			final LinearLayout container = (LinearLayout) view
					.findViewById(R.id.ll_tag);
			textView.setText(tag);
			container.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("occasion", tag);
					MobclickAgent.onEvent(getContext(),
							"service_online_occasion_click", map);
					// Same single-choice toggle as the first group, writing strs[1]. These tags
					// have no heart to sync.
					if (container.isSelected()) {
						container.setSelected(false);
						strs[1] = "";
					} else {
						clearOthterFlowLayoutChecked(flowlayout_why, index);
						container.setSelected(true);
						strs[1] = tag;
					}
					textView.setChecked(container.isSelected());
					setResult();
				}
			});
			flowlayout_why.addView(view);
		}
	}

	private void initViews() {
		find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		rangeSeekbar = (RangeSeekbar) find(R.id.seekbar);
		flowlayout_who = (FlowLayout) find(R.id.flowlayout_who);
		flowlayout_why = (FlowLayout) find(R.id.flowlayout_why);
		rangeSeekbar = (RangeSeekbar) find(R.id.seekbar);
		tv_result = (TextView) find(R.id.tv_result);
		rl_confim = (RelativeLayout) find(R.id.rl_confim);
		flowlayout_who.setGravity(Gravity.CENTER_HORIZONTAL);
		flowlayout_why.setGravity(Gravity.CENTER_HORIZONTAL);
		setCustomTitle("在线礼物顾问");
		// Assumes the seekbar has a non-empty text array, since textArray[0] would throw on an
		// empty one. Until a cursor moves, min and max span the full labelled range.
		CharSequence[] textArray = rangeSeekbar.getTextArray();
		min = textArray[0].toString();
		max = textArray[textArray.length - 1].toString();
		setLeftButton(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		rl_confim.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getContext(),
						"service_online_select_click");
				qiYuKefu();
			}
		});
		rangeSeekbar
				.setOnCursorChangeListener(new RangeSeekbar.OnCursorChangeListener() {

					@Override
					public void onMinCursorChanged(int progress, String str) {
						// Only the moved bound is replaced. The logged range pairs it with the
						// other bound's current value.
						min = str;
						setResult();
						Map<String, String> map = new HashMap<String, String>();
						map.put("range", min + "-" + max);
						MobclickAgent.onEvent(getContext(),
								"service_online_price_click", map);
					}

					@Override
					public void onMaxCursorChanged(int progress, String str) {
						max = str;
						setResult();
						Map<String, String> map = new HashMap<String, String>();
						map.put("range", min + "-" + max);
						MobclickAgent.onEvent(getContext(),
								"service_online_price_click", map);
					}
				});
		// The first summary shows only the range because no tags are picked yet.
		tv_result.setText(min + "-" + max + "元");
		// Loaded here, before initData adds any clickable tag, so setResult has the drawable by
		// the time a heart tag is picked.
		drawable = ContextCompat.getDrawable(
				OnLineAdviserActivity.this, R.mipmap.adviser_heart3);
	}

	private void qiYuKefu() {
		if (!isLogin()) { // 如果没有登录，跳转到登录界面
			LoginHelper.getInstance().showLoginDialog(getContext());
		} else {
			// When the service is unavailable, a logged-in click does nothing more. For an
			// unpicked slot, desc keeps its label followed by nothing.
			if (Unicorn.isServiceAvailable()) {
				String desc = "送礼对象 " + strs[0] + "\n" + "送礼场合 " + strs[1]
						+ "\n" + "预算 " + min + "-" + max + "元";
				// The third argument is the current summary text, so it matches whatever setResult
				// last wrote.
				ConsultSource source = new ConsultSource(null, "在线礼物顾问",
						tv_result.getText().toString());
				ProductDetail detail = new ProductDetail.Builder()
						.setDesc(desc).create();
				source.productDetail = detail;

				source.groupId = 235271L;
				Unicorn.openServiceActivity(OnLineAdviserActivity.this,
						"礼物顾问", source);
			}
		}
	}

	/**
	 * Inflated with a null root, so no LayoutParams are built from the item's root XML attributes.
	 * addView then supplies the FlowLayout's defaults.
	 */
	private View getItem() {
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.tag_onlineadviser, null);
		return view;
	}

	/**
	 * Each non-empty pick is followed by a full-width comma, and the range with 元 comes last. For
	 * example, picks A and B with range 100-500 give "A，B，100-500元".
	 */
	private void setResult() {
		StringBuffer sb = new StringBuffer();
		if (!TextUtils.isEmpty(strs[0])) {
			sb.append(strs[0]).append("，");
			// The heart appears only for the two heart-bearing first-group tags. Any other pick,
			// or no pick, removes it.
			if (strs[0].equals("他") || strs[0].equals("她")) {
				tv_result.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
						null, null);
			} else {
				tv_result.setCompoundDrawablesWithIntrinsicBounds(null, null,
						null, null);
			}
		} else {
			tv_result.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		}
		if (!TextUtils.isEmpty(strs[1])) {
			sb.append(strs[1]).append("，");
		}

		sb.append(min + "-" + max + "元");
		tv_result.setText(sb.toString());
	}

	/**
	 * 判断指定的FlowLayout中某个子View以外的子View是否被选中，如果是则全部取消
	 * 
	 * @param flowLayout
	 *            指定的FlowLayout
	 * @param position
	 *            被选中的子View的位置
	 */
	private void clearOthterFlowLayoutChecked(FlowLayout flowLayout,
			int position) {
		// Relies on every child being an item from getItem, since each lookup expects tv_tag,
		// ll_tag and iv_heart. Only selected children other than position are reset.
		for (int i = 0; i < flowLayout.getChildCount(); i++) {
			View itemView = flowLayout.getChildAt(i);
			CheckedTextView textView = (CheckedTextView) itemView
					.findViewById(R.id.tv_tag);
			LinearLayout container = (LinearLayout) itemView
					.findViewById(R.id.ll_tag);
			ImageView imageView = (ImageView) itemView
					.findViewById(R.id.iv_heart);
			if (i != position) {
				if (container.isSelected()) {
					container.setSelected(false);
					textView.setChecked(false);
					if (imageView.getVisibility() == View.VISIBLE) {
						imageView.setSelected(false);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
