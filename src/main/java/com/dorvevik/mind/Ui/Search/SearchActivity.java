/*
 * Runs the search screen: a title bar with an input, a hot-word and history area, and a results
 * area that hosts one of two fragments. Hot words come from a network request at start. History is
 * a comma-joined string in SharedPreferences. Taps on hot words, history entries or the keyboard
 * search key all end in getSearchResult, which saves history, hides the search area and swaps in a
 * fragment chosen by fragmentState. The cancel button's label doubles as state that onClick
 * branches on, and fragments call animationTitle to slide the title bar.
 */
package com.dorvevik.mind.Ui.Search;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.Flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Public because animationTitle slides it by changing its LinearLayout top margin between 0
     * and minus 48dp.
     */
    public RelativeLayout searchTitleBar;
    private EditText searchInput;//搜索输入框
    private FlowLayout flowLayout;//热词展示要哟
    private View hotLayout;//热词
    private View historyLayout;//搜索历史区
    private FlowLayout historyList;//历史记录展示列表
    private TextView clearHistory;//清空历史记录
    private ImageButton clearInput;//情况输入框输入的文字（取消标签）
    private TextView cancelSearch;//切换搜索内容及取消按钮

    private ScrollView searchLayout;//搜索界面区域
    private View showLayout;//展示界面区域

    private TextView tagText;//放到输入框里面的标签

    private FrameLayout frameLayout;//展示结果区域假的fragment标签

    private List<String> searchHistoryData;//搜索历史数据
    private int fragmentState = 1;// 1：搜攻略，2：搜商品
    /**
     * Guard for animationTitle: false while a slide thread runs, so a request during a slide is
     * ignored; the thread sets it back to true.
     */
    public boolean headAnimationState = true; //是否执行标题动画
    /**
     * Direction of the last slide: -1 collapses, +1 expands; it keeps its old value when
     * animationTitle gets a state other than 1 or 2.
     */
    private float speed = 0;

    private ImageButton backBtn;
    /**
     * Last term searched; the cancel branch of onClick writes it back into the tag and the input.
     */
    private String keyWord = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Views must be bound first, since initData and initListener both use the fields set here;
        // initData also starts the hot-word request.
        initViews();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 执行搜索
     */
    private void getSearchResult() {
        // Reads the input itself rather than keyWord, so callers put their text into searchInput
        // first, as the hot-word and history handlers do.
        keyWord = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            AppUtils.showToast("搜索内容为空");
        } else {
            // Saving first moves the term to the front of the stored history; the history chips on
            // screen are not rebuilt here.
            saveHistory(keyWord);
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            // The tag shows the term over the input; tapping it or focusing the input hides it
            // again.
            tagText.setText(keyWord);
            tagText.setVisibility(View.VISIBLE);
            backBtn.setVisibility(View.VISIBLE);
            showLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            // fragmentState 1 hosts SearchGoodsFragment and any other value SearchResultFragment;
            // a new fragment replaces the previous one on every search, including reruns from the
            // mode button.
            if (fragmentState == 1) {
                SearchGoodsFragment goodsFragment = new SearchGoodsFragment();
                goodsFragment.setAnimationListener(new TitleAnimationListener() {
                    @Override
                    public void onTitleAnimate(int state) {
                        animationTitle(state);
                    }
                });
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, goodsFragment).commit();
                // commit() is asynchronous, so the keyword is handed to this instance before the
                // transaction has run.
                goodsFragment.setKeyword(keyWord);
            } else {
                SearchResultFragment resultFragment = new SearchResultFragment();
                resultFragment.setTitleAnimator(new TitleAnimationListener() {
                    @Override
                    public void onTitleAnimate(int state) {
                        animationTitle(state);
                    }
                });
                getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, resultFragment).commit();
                resultFragment.setKeyword(keyWord);
            }

        }

    }

    private void initData() {
        sendSearchHotRequest();
        refreshHistoryData();
    }

    /**
     * Rebuilds the hot-word chips and, when given, sets inputValue as the input hint; a null or
     * empty list hides the hot area and skips the hint.
     */
    private void initHotWord(List<String> hotWordList, String inputValue) {
        if (hotWordList == null || hotWordList.size() == 0) {
            hotLayout.setVisibility(View.GONE);
            return;
        } else {
            hotLayout.setVisibility(View.VISIBLE);
        }
        // Clears earlier chips so a repeated response does not add duplicates.
        flowLayout.removeAllViews();
        for (int i = 0; i < hotWordList.size(); i++) {
            // Empty entries are skipped, so the area can be visible with no chips if every entry
            // is empty.
            if (!TextUtils.isEmpty(hotWordList.get(i))) {
                final TextView textView = new TextView(this);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(AppUtils.dpToPx(5, this), AppUtils.dpToPx(10, this), AppUtils.dpToPx(5, this), 0);
                textView.setLayoutParams(params);
                textView.setPadding(AppUtils.dpToPx(20, this), AppUtils.dpToPx(5, this), AppUtils.dpToPx(20, this), AppUtils.dpToPx(5, this));
                textView.setText(hotWordList.get(i));
                textView.setTextColor(0xFF656565);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setBackgroundResource(R.drawable.shape_radius_text);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the chip's own text at click time and logs it as a
                        // search_key_click analytics event under key.
                        String inputContent = textView.getText().toString().trim();
                        //友盟统计事件
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("key", inputContent);
                        MobclickAgent.onEvent(getContext(), "search_key_click", map);
                        // The word goes into the input because getSearchResult reads it from
                        // there; clearFocus triggers focusChanged(false), which resets the cancel
                        // button to its mode label.
                        searchInput.setText(inputContent);
                        searchInput.setSelection(inputContent.length());
                        searchInput.clearFocus();
                        keyWord = inputContent.trim();
                        getSearchResult();
                    }
                });
                flowLayout.addView(textView);
            }
        }
        // The hint is only set while the box is empty, so text the user already typed is left
        // alone.
        if (!TextUtils.isEmpty(inputValue) && TextUtils.isEmpty(searchInput.getText().toString())) {
            searchInput.setHint(inputValue);
        }

    }

    private void initListener() {
        // Touching the search area hides the keyboard when the input has focus; returning false
        // lets the ScrollView still scroll.
        searchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (searchInput.isFocused()) {
                    InputMethodManager inputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (inputMethod != null) {
                        if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                            inputMethod.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
                return false;
            }
        });
        tagText.setOnClickListener(this);
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes drive the cancel button label and the tag, see focusChanged.
                focusChanged(hasFocus);
            }
        });
        //设置键盘搜索
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action is handled and consumed; other actions return
                // false so default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String input = searchInput.getText().toString().trim();
                    keyWord = input.trim();
                    // On empty input nothing is searched or logged and focus stays in the box.
                    if (TextUtils.isEmpty(keyWord)) {
                        AppUtils.showToast("搜索内容为空");
                    } else {
                        getSearchResult();
                        //友盟统计
                        Map<String, String> map = new HashMap<>();
                        map.put("key", input);
                        // Logged as search_key only for non-empty terms, after the search has
                        // started.
                        MobclickAgent.onEvent(getContext(), "search_key", map);
                        // Clearing focus runs focusChanged(false), which puts the mode label back
                        // on the cancel button.
                        searchInput.clearFocus();
                    }
                    return true;
                }
                return false;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button shows while there is text and hides when the box is empty; the
                // visibility checks skip redundant calls.
                if (!TextUtils.isEmpty(s.toString()) && clearInput.getVisibility() == View.GONE) {
                    clearInput.setVisibility(View.VISIBLE);
                } else if (TextUtils.isEmpty(s.toString()) && clearInput.getVisibility() == View.VISIBLE) {
                    clearInput.setVisibility(View.GONE);
                }
            }
        });
        clearHistory.setOnClickListener(this);
        clearInput.setOnClickListener(this);
        cancelSearch.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }

    private void initViews() {
        searchTitleBar = (RelativeLayout) findViewById(R.id.search_title_bar);
        searchInput = (EditText) findViewById(R.id.search_input);
        tagText = (TextView) find(R.id.tag_text);
        flowLayout = (FlowLayout) findViewById(R.id.search_flowlayout);
        hotLayout = findViewById(R.id.search_hot_layout);
        historyLayout = findViewById(R.id.search_history_layout);
        historyList = (FlowLayout) findViewById(R.id.search_history_list);
        clearHistory = (TextView) findViewById(R.id.search_clear_history);
        clearInput = (ImageButton) findViewById(R.id.search_clear_input);
        cancelSearch = (TextView) findViewById(R.id.search_cancel);
        searchLayout = (ScrollView) findViewById(R.id.search_search_layout);
        showLayout = findViewById(R.id.search_show_layout);
        backBtn = (ImageButton) findViewById(R.id.search_back);
        // The back button and hot area stay hidden until the first search and the first hot-word
        // response.
        backBtn.setVisibility(View.GONE);
        hotLayout.setVisibility(View.GONE);
        // Focus is requested before initListener attaches the focus listener, so focusChanged does
        // not run for it.
        searchInput.requestFocus();
        frameLayout = (FrameLayout) find(R.id.frame_layout);
    }

    /**
     * A null or empty history list hides the history area; otherwise the chips are rebuilt with
     * the same styling as the hot words.
     */
    private void refreshHistoryData() {
        searchHistoryData = getHistoryData();
        if (searchHistoryData == null || searchHistoryData.size() == 0) {
            historyLayout.setVisibility(View.GONE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            historyList.removeAllViews();
            for (int i = 0; i < searchHistoryData.size(); i++) {
                TextView textView = new TextView(this);
                FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(AppUtils.dpToPx(5, this), AppUtils.dpToPx(10, this), AppUtils.dpToPx(5, this), 0);
                textView.setLayoutParams(params);
                textView.setPadding(AppUtils.dpToPx(20, this), AppUtils.dpToPx(5, this), AppUtils.dpToPx(20, this), AppUtils.dpToPx(5, this));
                textView.setText(searchHistoryData.get(i));
                textView.setTextColor(0xFF656565);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                textView.setBackgroundResource(R.drawable.shape_radius_text);
                // The index is captured, and the handler reads the searchHistoryData field at
                // click time, so it indexes whatever list the latest refresh stored.
                final int position = i;
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String input = searchHistoryData.get(position);
                        if (!TextUtils.isEmpty(input)) {
                            //友盟统计
                            Map<String, String> map = new HashMap<>();
                            map.put("key", input);
                            MobclickAgent.onEvent(getContext(), "search_key", map);
                            // The trimmed entry goes into the input because getSearchResult reads
                            // it from there; saving it again moves it to the front of the history.
                            searchInput.setText(input.trim());
                            searchInput.setSelection(input.trim().length());
                            searchInput.clearFocus();
                            keyWord = input.trim();
                            getSearchResult();
                        }
                    }
                });
                historyList.addView(textView);
            }
        }

    }

    /**
     * 清空搜索历史
     */
    private void clearHistory() {
        // Writes an empty string rather than removing the key, which getHistoryData reads as no
        // history; commit() is synchronous, so a following refresh sees it.
        SharedPreferences sharedPreferences = getSharedPreferences("search_history", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("history", "");
        editor.commit();
    }

    /**
     * 获取历史记录
     */
    private List<String> getHistoryData() {
        // Empty storage returns null; otherwise blank entries are dropped, so the result can be an
        // empty list, e.g. a stored " ," gives an empty list.
        List<String> historyList = null;
        SharedPreferences sharedPreferences = getSharedPreferences("search_history", MODE_PRIVATE);
        String history = sharedPreferences.getString("history", "");
        if (TextUtils.isEmpty(history)) {
            historyList = null;
        } else {
            try {
                // String.split drops trailing empty strings, so the trailing comma saveHistory
                // writes adds no entry; e.g. "b,a," gives [b, a].
                String[] historyArr = history.split(",");
                // A value made only of commas splits to a zero-length array and returns null.
                if (historyArr.length == 0) {
                    historyList = null;
                } else {
                    historyList = new ArrayList<>();
                    for (String str : historyArr) {
                        if (null != str && !TextUtils.isEmpty(str.trim())) {
                            // Entries are kept untrimmed; only blank ones are removed.
                            historyList.add(str);
                        }
                    }
                }
            } catch (Exception e) {
                historyList = null;
            }
        }
        return historyList;
    }

    /**
     * 存储搜索历史
     */
    private void saveHistory(String input) {
        // Puts the trimmed input at the front of the stored list after removing any equal entry,
        // so no term appears twice; e.g. stored "a,b," plus input "b" gives "b,a,". Every entry is
        // followed by a comma.
        if (input == null || !TextUtils.isEmpty(input.trim())) {
            input = input.trim();
            List<String> historyList = getHistoryData();
            if (historyList != null) {
                // Matching is exact and case-sensitive; removing through the iterator avoids a
                // ConcurrentModificationException.
                Iterator<String> iterator = historyList.iterator();
                while (iterator.hasNext()) {
                    String temp = iterator.next();
                    if (temp.equals(input)) {
                        iterator.remove();
                    }
                }
            }
            StringBuilder value = new StringBuilder();
            value.append(input + ",");
            if (historyList != null) {
                for (int i = 0; i < historyList.size(); i++) {
                    value.append(historyList.get(i));
                    value.append(",");
                }
            }

            String toSave = value.toString();
            SharedPreferences sharedPreferences = getSharedPreferences("search_history", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("history", toSave);
            // commit() writes synchronously on the calling thread.
            editor.commit();
        }
    }


    /**
     * 焦点状态变化调用
     */
    private void focusChanged(boolean hasFocus) {
        // Gaining focus while the tag shows routes through the tag click, which hides the tag and
        // opens the keyboard; the button then reads 取消 so a tap cancels.
        if (hasFocus) {
            if (tagText.getVisibility() == View.VISIBLE) {
                onClick(tagText);
            }
            cancelSearch.setText("取消");
            cancelSearch.setTextColor(getResources().getColor(R.color.c2));
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is only hidden here when the window's whole softInputMode value equals
            // SOFT_INPUT_STATE_UNSPECIFIED.
            if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
            // On losing focus the button shows a mode label: state 1 shows 搜攻略 and state 2 shows
            // 搜礼物; tapping it switches fragmentState in onClick.
            if (fragmentState == 1) {
                cancelSearch.setText("搜攻略");
                cancelSearch.setTextColor(getResources().getColor(R.color.c1));
            } else if (fragmentState == 2) {
                cancelSearch.setText("搜礼物");
                cancelSearch.setTextColor(getResources().getColor(R.color.c1));
            }
        }
        cancelSearch.setEnabled(true);
    }


    /**
     * 标题栏动画：1 向上收起，2 向下展开
     */
    public void animationTitle(int state) {
        // Runs only when no slide is in progress; state 1 collapses the bar upward and 2 expands
        // it.
        if (headAnimationState) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) searchTitleBar.getLayoutParams();
            final LinearLayout.LayoutParams layoutParams2 = layoutParams;
            if (state == 1) {
                speed = -1;
            } else if (state == 2) {
                speed = 1;
            }
            // Travel distance; the loop below posts one-pixel steps, so a value of 144 px means
            // 144 steps.
            final int maxMargin = AppUtils.dpToPx(48, this);
            // Already at the target edge: fully shown and asked to expand, or fully hidden and
            // asked to collapse.
            if ((layoutParams.topMargin == 0 && speed > 0) || (layoutParams.topMargin == -maxMargin && speed < 0)) {
                return;
            }

            // A margin between the edges means a slide is in flight, so the call is ignored; at an
            // edge the margin is set to the slide's start, 0 to collapse and -maxMargin to expand.
            if (layoutParams.topMargin == -maxMargin || layoutParams.topMargin == 0) {
                if (state == 1) {
                    layoutParams.topMargin = 0;
                    searchTitleBar.setLayoutParams(layoutParams);
                } else {
                    layoutParams.topMargin = -maxMargin;
                    searchTitleBar.setLayoutParams(layoutParams);
                }
            } else {
                return;
            }
            headAnimationState = false;
            final float step = speed;
            // A background thread paces the slide with 1 ms sleeps and posts each step to the main
            // thread, where layout params are changed.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < maxMargin; i++) {
                        try {
                            Thread.sleep(1);
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Each step moves the way this run started, even if a
                                    // later call has changed speed before the step runs.
                                    layoutParams2.topMargin += step;
                                    searchTitleBar.setLayoutParams(layoutParams2);
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Set once all steps are posted, which can be before the main thread has
                    // applied the last of them.
                    headAnimationState = true;
                }
            }).start();
            // While the button reads 取消, a title slide also runs the cancel click, which hides the
            // keyboard and clears focus.
            if (searchInput.isFocusable() && cancelSearch.getText().toString().equals("取消")) {
                onClick(cancelSearch);
            }
        }

    }

    /**
     * The null check lets callers use it before initViews has bound the input.
     */
    public void clearInputFocused() {
        if (searchInput != null) {
            searchInput.clearFocus();
        }
    }


    /**
     * Unlike clearInputFocused, this needs initViews to have run.
     */
    public boolean isSearchFocused() {
        return searchInput.isFocused();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // clearHistory commits synchronously, so the refresh reads the emptied value and hides
            // the history area.
            case R.id.search_clear_history://清除历史记录
                clearHistory();
                refreshHistoryData();
                break;
            case R.id.search_clear_input://清除输入内容
                // Clearing the text also hides the tag and reopens the keyboard for a new term;
                // the text watcher then hides this button.
                searchInput.setCursorVisible(true);
                searchInput.setText("");
                searchInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(searchInput, 0);
                tagText.setVisibility(View.GONE);
                break;
            case R.id.search_cancel://搜索或取消
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                // Each check is a suffix test on the constant, so it matches when the label equals
                // that constant.
                if ("取消".endsWith(cancelSearch.getText().toString())) {
                    searchInput.clearFocus();
                    // With results showing, cancel writes the last searched term back into the
                    // input and the tag; with none shown it closes the screen.
                    if (showLayout.getVisibility() == View.VISIBLE) {
                        searchInput.clearFocus();
                        tagText.setText(keyWord);
                        searchInput.setText(keyWord);
                        tagText.setVisibility(View.VISIBLE);
                        String input = searchInput.getText().toString().trim();
                        tagText.setText(input);
                    } else {
                        cancelSearch.setText("取消");
                        finish();
                    }
                } else if ("搜攻略".endsWith(cancelSearch.getText().toString())) {
                    // The label flips, fragmentState changes and the search reruns with the
                    // input's current text, replacing the shown fragment; empty input only gives
                    // the toast.
                    cancelSearch.setText("搜礼物");
                    cancelSearch.setTextColor(getResources().getColor(R.color.c1));
                    fragmentState = 2;
                    getSearchResult();
                } else if ("搜礼物".endsWith(cancelSearch.getText().toString())) {
                    cancelSearch.setText("搜攻略");
                    cancelSearch.setTextColor(getResources().getColor(R.color.c1));
                    fragmentState = 1;
                    getSearchResult();
                }
                break;
            case R.id.tag_text://标签点击
                // A tag tap returns to editing: the tag hides and the keyboard is forced open.
                searchInput.requestFocus();
                tagText.setVisibility(View.GONE);
                InputMethodManager imm2 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm2.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
                break;
            case R.id.search_back:
                // This button is hidden until the first search.
                finish();
                break;
            default:
                break;

        }
    }

    public void sendSearchHotRequest() {
        ApiClient.get(this, "v1/search/hot_word", true, "v1/search/hot_word", new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject result) {
                // Only status 200 is handled; data.hot must be an array of objects whose Name
                // fields become hot words, and data.input.Name, if present, becomes the hint.
                if (200 == result.optInt("status")) {
                    try {
                        JSONObject dataObject = result.getJSONObject("data");
                        JSONArray hotWord = dataObject.getJSONArray("hot");
                        List<String> dataList = null;
                        if (hotWord != null) {
                            dataList = new ArrayList<>();
                            for (int i = 0; i < hotWord.length(); i++) {
                                String temp = hotWord.getJSONObject(i).optString("Name");
                                if (!TextUtils.isEmpty(temp)) {
                                    dataList.add(temp);
                                }
                            }
                        }
                        JSONObject input = dataObject.optJSONObject("input");
                        String value = null;
                        if (input != null) {
                            value = input.optString("Name");
                        }
                        initHotWord(dataList, value);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Errors are ignored, so the hot area stays hidden as set in initViews.
            @Override
            public void requestError(RequestError error) {

            }
        });
    }
}
