/*
 * Runs the search screen: it takes a keyword, city and category from intent extras or from a
 * deep-link URI, shows the saved search history and the hot keywords loaded through ApiClient, and
 * puts a results fragment in the container when a search runs. A typed search, a history tag click
 * and a hot tag click each end in searchWithTag, which hides the hint and replaces the results
 * fragment. The history is stored through PrefUtils as a JSON array string with the newest entry
 * first, and showHistory rebuilds the tag list after each change. The static keyword field is set
 * in onCreate and then passed to the hot-keyword request and to every results fragment.
 */
package com.dorvevik.mind;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.entity.HotKeyword;
import com.dorvevik.mind.fragement.SearchGoodsFragment;
import com.dorvevik.mind.fragement.SearchStrategyFragment;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.TagItem;
import com.dorvevik.mind.view.mTagView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import com.dorvevik.mind.api.ApiCallback;

public class SearchActivity extends BaseFragmentActivity {
	ImageView backButton;

	EditText searchInput;

	TextView searchButton;

	private String address;

	private final String analyticsPage = "search";

	int cityId = 0;

	private String category;

	private final String analyticsEvent = "search";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so the layout inflates
		// with it, and requestWindowFeature must come before setContentView or Android throws.
		setTheme(ThemeUtils.getThemeId(getApplicationContext()));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		MobclickAgent.onEvent(getApplicationContext(), "main_search_action", "pv");
		setContentView(R.layout.activity_search2);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new SearchBackClickListener(this));
		searchInput = (EditText) findViewById(R.id.text_2);
		searchButton = (TextView) findViewById(R.id.btn_title_2);

		searchButton.setOnClickListener(new SearchButtonClickListener(this));

		searchInput.setOnEditorActionListener(new SearchEditorActionListener(
				this));

		// This value goes into the static field and may be overwritten below by the deep-link URI.
		keyword = getIntent().getStringExtra("r");

		City city = PrefUtils.getCity(getApplicationContext());
		// A city id of 0 means no city is saved; the default 110100 is saved so that later reads
		// return it.
		if (city.getCityId() == 0) {
			city.setCityId(110100);
			city.setName("北京");
			PrefUtils.saveCity(getApplicationContext(), city);
		}
		cityId = city.getCityId();
		category = getIntent().getStringExtra("cate");

		Uri data = getIntent().getData();
		// For a deep link, the URI's "r" parameter replaces the extra, and becomes null if the
		// parameter is absent. The optional "intent" parameter is a JSON object: cityId and r fall
		// back to the current values, but cate falls back to "" and not to the extra. If the JSON
		// is malformed, the constructor throws before anything is assigned, so the earlier values
		// stay.
		if (data != null) {
			keyword = data.getQueryParameter("r");

			if (data != null) {
				String intent = data.getQueryParameter("intent");
				if (StringUtils.isNotEmpty(intent)) {
					try {
						JSONObject object = new JSONObject(intent);
						cityId = object.optInt("cityId", cityId);
						keyword = object.optString("r", keyword);
						category = object.optString("cate", "");
						address = object.optString("addr");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		// Derives the keyword sent on: empty or null gives "search", and "tea" gives
		// "tea...search".
		if (StringUtils.isEmpty(keyword))
			keyword = "search";
		else {
			keyword += "...search";
		}

		showHistory();

		loadHotTags();
	}

	/**
	 * Hides the history block when the stored list is null or empty. Otherwise it replaces the tag
	 * view's content with grey 12sp tags and wires the clear button. It is safe to call again
	 * after each history change.
	 */
	final void showHistory() {
		ArrayList<String> tags = PrefUtils.getSearchHistory(getApplicationContext());
		mTagView tagView = (mTagView) findViewById(R.id.history);
		if (tags == null || tags.size() == 0)
			findViewById(R.id.history_container).setVisibility(View.GONE);
		else {
			findViewById(R.id.history_container).setVisibility(View.VISIBLE);
			ArrayList<TagItem> tagItems = new ArrayList<TagItem>();

			for (String tag : tags) {
				TagItem item = new TagItem(tag);
				item.textColor = Color.parseColor("#b8b8b8");
				item.borderColor = Color.parseColor("#b8b8b8");
				item.textSize = 12f;
				tagItems.add(item);
			}
			tagView.setTags(tagItems, false);
			tagView.setOnTagClickListener(new HistoryTagClickListener(this));

			findViewById(R.id.th_1).setOnClickListener(
					new ClearHistoryClickListener(this));
		}
	}

	/**
	 * Appends tags with addTag rather than replacing them. An id of -1 gives a grey tag and any
	 * other id a red one, with the text in the same colour as the border. A null list does
	 * nothing.
	 */
	public void showHotTags(ArrayList<HotKeyword> keywords) {
		if (keywords != null) {
			mTagView tagView = (mTagView) findViewById(R.id.sh_2);
			for (HotKeyword k : keywords) {
				TagItem item = new TagItem(k.getName());
				item.borderColor = k.getId() == -1L ? Color.parseColor("#b8b8b8") : Color
						.rgb(180, 42, 42);

				item.textColor = item.borderColor;
				item.textSize = 12f;
				tagView.addTag(item);
			}
			tagView.setOnTagClickListener(new HotTagClickListener(this));
		}
	}

	/**
	 * The tag's text is the searched word, and the second argument is the query marker: "" for
	 * typed and history searches, "hot" for hot tags.
	 */
	final void searchWithTag(TagItem tagItem, String keyword) {

		findViewById(R.id.search_hint).setVisibility(View.GONE);
		showResultFragment(tagItem.text, keyword, cityId);
	}

	/**
	 * The keyword parameter shadows the static field, which is read as this.keyword. The two
	 * fragment factories take keyword and query in opposite positions. Each call replaces the
	 * fragment of the last search. commitAllowingStateLoss avoids an exception after state is saved,
	 * but the transaction may be lost on restore.
	 */
	private void showResultFragment(String keyword, String query, int cityId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		// Example: with the static keyword "search" and the hot tag "tea", the goods fragment gets
		// ("search", "hot", "tea", cityId, category) and the strategy fragment gets ("search",
		// "tea", "hot", cityId), with no category.
		Fragment fragment = (isGoodsMode) ? SearchGoodsFragment.newInstance(
				this.keyword, query, keyword, cityId, category)
				: SearchStrategyFragment.newInstance(this.keyword, keyword, query, cityId);
		fragmentTransaction.replace(R.id.search_container, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * Being static, this value is shared by every instance of the activity and is overwritten by
	 * each onCreate. isGoodsMode chooses the goods fragment over the strategy fragment.
	 */
	public static String keyword;
	boolean isGoodsMode = true;

	/**
	 * A word already in the list is neither moved nor saved again, and a new word goes to the
	 * front. For example, ["b","a"] plus "c" gives ["c","b","a"], while ["b","a"] plus "a" is left
	 * unchanged. This code sets no size limit.
	 */
	final void saveHistory(String keyword) {
		ArrayList<String> tags = PrefUtils.getSearchHistory(getApplicationContext());
		if (tags == null)
			tags = new ArrayList<String>();
		JSONArray jsonArray = new JSONArray();
		if (!tags.contains(keyword)) {
			tags.add(0, keyword);
			for (String tag : tags) {
				jsonArray.put(tag);
			}
			PrefUtils.saveSearchHistory(getApplicationContext(), jsonArray.toString());
		}
	}

	final void submitSearch() {
		String word = searchInput.getText().toString();
		// An empty input falls back to the first hot keyword that SearchCallback stored as the
		// input's tag. Before the hot keywords arrive, that tag is null and the toast is shown.
		if (StringUtils.isEmpty(word)) {
			word = (String) searchInput.getTag();
		}

		if (StringUtils.isEmpty(word))
			showToast("搜索关键字为空");
		else {
			saveHistory(word);
			showHistory();
			searchWithTag(new TagItem(word), "");
		}
	}

	private void loadHotTags() {
		// The callback fills the hint and the hot tags once the request succeeds; the request
		// carries the static keyword and the deep-link address.
		ApiClient.loadHotKeywords(cityId, "", keyword, address,
				new SearchCallback(this));
	}

	@Override
	@Instrumented
	public boolean onOptionsItemSelected(MenuItem item) {
		VdsAgent.onOptionsItemSelected(this, item);
		// The home item closes the screen but still falls through to super, and the handled result
		// is reported to VdsAgent.
		if (item.getItemId() == android.R.id.home) {
			closeSearch();

		}
		boolean handled = super.onOptionsItemSelected(item);
		VdsAgent.handleClickResult(new Boolean(handled));
		return handled;
	}

	@Override
	public void onBackPressed() {
		// Back logs the cancel event through closeSearch just as the back arrow does.
		super.onBackPressed();
		closeSearch();
	}

	/**
	 * Shared exit path for the back arrow, the home item and the back key: it logs the cancel
	 * event and then finishes.
	 */
	public void closeSearch() {
		MobclickAgent.onEvent(this, "main_search", "cancel");
		finish();
	}

	/**
	 * Each listener is a static nested class that holds an explicit reference to the activity.
	 */
	static class SearchBackClickListener implements View.OnClickListener {
		final SearchActivity a;

		SearchBackClickListener(SearchActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.closeSearch();
		}
	}

	static class SearchButtonClickListener implements View.OnClickListener {
		final SearchActivity a;

		SearchButtonClickListener(SearchActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.submitSearch();
		}
	}

	/** The keyboard's search key searches too. */
	static class SearchEditorActionListener implements TextView.OnEditorActionListener {
		final SearchActivity a;

		SearchEditorActionListener(SearchActivity a) {
			this.a = a;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// IME actions can arrive with a null event, which is why event is checked before its
			// key code; returning true consumes the action.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				a.submitSearch();
				return true;
			}
			return false;
		}
	}

	/** A past search runs again. */
	static class HistoryTagClickListener implements mTagView.OnTagClickListener {
		final SearchActivity a;

		HistoryTagClickListener(SearchActivity a) {
			this.a = a;
		}

		@Override
		public void onTagClick(TagItem tag) {
			// History tags are already stored, so the history is not saved again here.
			a.searchInput.setText(tag.text);
			a.searchWithTag(tag, "");
		}
	}

	/** A hot keyword is searched and kept in the history. */
	static class HotTagClickListener implements mTagView.OnTagClickListener {
		final SearchActivity a;

		HotTagClickListener(SearchActivity a) {
			this.a = a;
		}

		@Override
		public void onTagClick(TagItem tag) {
			MobclickAgent.onEvent(a, "main_search", "hot");
			a.searchInput.setText(tag.text);
			// The word is saved and the history redrawn before the search, so the tag appears at
			// once.
			a.saveHistory(tag.text);
			a.showHistory();
			a.searchWithTag(tag, "hot");
		}
	}

	/** Empties the search history. */
	static class ClearHistoryClickListener implements View.OnClickListener {
		final SearchActivity a;

		ClearHistoryClickListener(SearchActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Stores an empty JSON array; showHistory then re-reads the list and updates the
			// history block.
			PrefUtils.saveSearchHistory(a.getApplicationContext(), new JSONArray().toString());
			a.showHistory();
		}
	}

	/** The hot keywords; the first one is offered as the input's hint (searched when the input is left empty). */
	static class SearchCallback extends ApiCallback {
		final SearchActivity a;

		SearchCallback(SearchActivity a) {
			this.a = a;
		}

		@Override
		public void success(Object obj) {
			// Ignores results that arrive after the screen starts finishing, or that are not a
			// list; the cast assumes the list holds HotKeyword items.
			if (a.isFinishing() || !(obj instanceof ArrayList)) {
				return;
			}
			ArrayList<HotKeyword> keywords = (ArrayList<HotKeyword>) obj;
			if (!keywords.isEmpty()) {
				a.searchInput.setHint(keywords.get(0).getName());
				// The tag keeps the first hot keyword so that submitSearch can search it when the
				// input is empty.
				a.searchInput.setTag(keywords.get(0).getName());
			}
			a.showHotTags(keywords);
		}
	}
}
