/*
 * Shows the results of a search described by intent extras: the query text, goods or strategy mode
 * (goods by default), the origin page, the category, the keyword and the city id. The keyword is
 * put into the title text, and one results fragment is added to the container. The back key and
 * the back arrow both go through closeResult, which finishes with an exit animation.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.fragement.SearchGoodsFragment;
import com.dorvevik.mind.fragement.SearchStrategyFragment;
import android.view.View;

public class SearchResultActivity extends BaseFragmentActivity {

	private String queryText;
	private boolean goodsMode;
	private String fromPage;
	private String category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		MobclickAgent.onEvent(getApplicationContext(), "seach_result", "pv");

		// Missing extras leave the strings null and cityId 0.
		queryText = getIntent().getStringExtra("r");
		goodsMode = getIntent().getBooleanExtra("isGoods", true);
		fromPage = getIntent().getStringExtra("from");
		category = getIntent().getStringExtra("cate");
		String keyword = getIntent().getStringExtra("keyword");
		int cityId = getIntent().getIntExtra("cityId", 0);

		TextView searchInput = (TextView) findViewById(R.id.text_2);
		searchInput.setText(keyword);

		showResultFragment(keyword, cityId);

		findViewById(R.id.btn_back).setOnClickListener(
				new ResultBackClickListener(this));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		closeResult();
	}

	/**
	 * The 0 means no enter animation for the screen being revealed, while this screen leaves with
	 * the dialog-out animation.
	 */
	final void closeResult() {
		finish();
		overridePendingTransition(0, R.anim.moumou_message_dialog_out);
	}

	private void showResultFragment(String keyword, int cityId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Here queryText goes first and fromPage takes the place of SearchActivity's query marker:
		// it is second for goods and third for strategy, and only goods gets the category.
		Fragment fragment = (goodsMode) ? SearchGoodsFragment.newInstance(
				queryText, fromPage, keyword, cityId, category)
				: SearchStrategyFragment.newInstance(queryText,
						keyword, fromPage, cityId);
		fragmentTransaction.add(R.id.search_container, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/** The back arrow closes the results with their exit animation. */
	static class ResultBackClickListener implements View.OnClickListener {
		final SearchResultActivity a;

		ResultBackClickListener(SearchResultActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.closeResult();
		}
	}
}
