package com.dorvevik.mind;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.fragement.FavouriteEditCallback;
import com.dorvevik.mind.fragement.MyFavouriteCollectionFragment;
import com.dorvevik.mind.fragement.MyFavouriteFragment;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.ThemeUtils;
import com.dorvevik.mind.view.CustomViewPager;
import com.dorvevik.mind.view.MyTabPageIndicator;

import java.util.ArrayList;

import org.json.JSONObject;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import com.dorvevik.mind.utils.DialogUtils;

/**
 * Favourites screen with a goods tab and a guides tab. Without a bound phone it shows only the
 * login prompt, and the pager, tabs and fragments are never set up.
 */
public class MyFavouriteActivity extends FragmentActivity implements FavouriteEditCallback {

    private CustomViewPager viewPager;
    private MyTabPageIndicator tabIndicator;
    private LinearLayout deleteLayout, editLayout;
    private RelativeLayout editBar;
    private CheckBox selectAllCheckBox;
    private TextView doneText, actionText;
    private SparseArray titles = new SparseArray();
    private ArrayList fragments = new ArrayList();
    MyFavouriteFragment giftFragment;

    MyFavouriteCollectionFragment strategyFragment;

    ImageView searchIcon;
    EditText searchInput;
    TextView cancelSearchText;

    FavouritePagerAdapter pagerAdapter;
    private String pushMessage;
    int currentPage = 0;
    boolean editing = false;
    boolean searching = false;
    private boolean dataLoaded = false;
    private int category;
    private final int loginRequestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView. The theme is set before
        // super.onCreate so the views inflated afterwards use it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(ThemeUtils.getThemeResId(this.getApplicationContext()));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        setTitle("我的收藏");
        setupContent();
    }

    public void setupContent() {

        // Fields such as viewPager and tabIndicator are only assigned on this branch, so the
        // methods that use them assume a bound phone.
        if (MyApplication.getInstance().hasPhone()) {
            bindViews();
            setupFragments();
            setupPager();

        } else {
            showLoginPrompt();
        }
    }

    public void showLoginPrompt() {
        View lyt = findViewById(R.id.lyt_login_prompt);
        lyt.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_login).setOnClickListener(new FavouriteLoginClickListener(this));
    }

    private void bindViews() {

        // The prompt may be showing from an earlier call, since setupContent runs again after the
        // login screen returns.
        View lyt = findViewById(R.id.lyt_login_prompt);
        lyt.setVisibility(View.GONE);

        tabIndicator = (MyTabPageIndicator) findViewById(R.id.tab_indicator);
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        deleteLayout = (LinearLayout) findViewById(R.id.lyt_delete);
        editLayout = (LinearLayout) findViewById(R.id.lyt_edit);
        doneText = (TextView) findViewById(R.id.txt_done);
        actionText = (TextView) findViewById(R.id.txt_action);
        editBar = (RelativeLayout) findViewById(R.id.bar_edit);
        selectAllCheckBox = (CheckBox) findViewById(R.id.checkbox);

        searchIcon = (ImageView) findViewById(R.id.imgbtn_search);
        searchInput = (EditText) findViewById(R.id.edit_search_word);
        cancelSearchText = (TextView) findViewById(R.id.txt_cancel);
        searchIcon.setOnClickListener(new SearchIconClickListener(this));
        searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));
        searchInput.addTextChangedListener(new SearchTextWatcher(this));
        cancelSearchText.setOnClickListener(new SearchCancelClickListener(this));
    }

    /**
     * Only the goods fragment is searched. Tabs are hidden and paging is locked so the results
     * stay on that tab until exitSearch.
     */
    public void performSearch() {
        if (giftFragment != null) {
            String text = searchInput.getText().toString();
            giftFragment.loadFavourites(true, text, "");
            tabIndicator.setVisibility(View.GONE);
            viewPager.setCanTouch(false);
            AppUtils.setSoftInputVisible(searchInput, false);
        }
    }

    /**
     * Undoes performSearch and reapplies the sort tab taken from the launching link.
     */
    public void exitSearch() {
        searching = false;
        findViewById(R.id.lyt_search).setVisibility(View.GONE);
        tabIndicator.setVisibility(View.VISIBLE);
        viewPager.setCanTouch(true);
        AppUtils.setSoftInputVisible(searchInput, false);
        if (giftFragment != null) {
            giftFragment.selectTab(category);
        }

    }

    private void setupFragments() {
        // Title keys 0 and 1 follow the fragment list order. currentPage 0 means giftFragment and
        // any other value means strategyFragment.
        titles.put(0, "商品");
        titles.put(1, "攻略");
        giftFragment = new MyFavouriteFragment();
        strategyFragment = new MyFavouriteCollectionFragment();
        fragments.add(giftFragment);
        fragments.add(strategyFragment);
    }

    private void setupPager() {
        pagerAdapter = new FavouritePagerAdapter(this, getSupportFragmentManager());
        pagerAdapter.setData(titles, fragments);
        viewPager.setAdapter(pagerAdapter);
        tabIndicator.setViewPager(viewPager);
        tabIndicator.refreshTabs();
        tabIndicator.setOnPageChangeListener(new FavouritePageChangeListener(this));
        editLayout.setOnClickListener(new EnterEditClickListener(this));
        doneText.setOnClickListener(new ExitEditClickListener(this));
        deleteLayout.setOnClickListener(new FavouriteBarClickListener(this));
        selectAllCheckBox.setOnCheckedChangeListener(new SelectAllCheckedListener(this));
        actionText.setOnClickListener(new FavouriteActionClickListener(this));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reads the category to show from the launching link, only once
        if (!dataLoaded && MyApplication.getInstance().hasPhone()) {
            // Set before parsing, so a link that fails to parse is not tried again on later focus
            // changes.
            dataLoaded = true;
            Intent intent = getIntent();
            Uri uri = intent.getData();
            if (uri != null) {
                String s = uri.getQueryParameter("intent");
                try {
                    // A missing "intent" parameter or bad JSON ends up in the catch. category then
                    // stays 0 and pushMessage stays unset.
                    String str = s;

                    JSONObject object = new JSONObject(str);
                    category = object.optInt("category", 0);
                    pushMessage = object.optString("push");
                    if (giftFragment != null) {
                        giftFragment.selectTab(category);
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    boolean selectAllPending = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // While searching, Back leaves search and keeps the activity open.
        if (searching && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            exitSearch();
            return true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs whatever the result code is. If there is still no bound phone, the login prompt is
        // shown again.
        if (requestCode == loginRequestCode) {
            setupContent();
        }
    }

    /**
     * Unlocks paging and tab clicks. Only the fragment on currentPage is told to leave edit mode.
     */
    final void exitEditMode() {
        editLayout.setVisibility(View.VISIBLE);
        doneText.setVisibility(View.GONE);
        editBar.setVisibility(View.GONE);
        selectAllCheckBox.setChecked(false);
        editing = false;
        viewPager.setCanScroll(true);
        tabIndicator.setForbidResponse(false);
        if (currentPage == 0) {
            giftFragment.exitEditMode();
        } else {
            strategyFragment.exitEditMode();
        }
    }

    /**
     * Paging and tab clicks are locked so the visible page cannot change while items are being
     * selected.
     */
    final void enterEditMode() {
        editLayout.setVisibility(View.GONE);
        doneText.setVisibility(View.VISIBLE);
        editBar.setVisibility(View.VISIBLE);
        editing = true;
        viewPager.setCanScroll(false);
        tabIndicator.setForbidResponse(true);
        MobclickAgent.onEvent(getApplicationContext(), "favor_action", currentPage == 0 ? "faver_gift_alter" : "faver_strategy_alter");
        if (currentPage == 0) {
            giftFragment.enterEditMode();
        } else {
            strategyFragment.enterEditMode();
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first and only closes the activity when not editing.
        if (editing) {
            exitEditMode();
        } else
            super.onBackPressed();
    }

    @Override
    public void updateSelectAll(boolean all) {
        // selectAllPending is the inverse of all. It is assigned before setChecked because
        // setChecked notifies the checked-change listener during the call.
        selectAllPending = !all;
        selectAllCheckBox.setChecked(all);
    }

    /** The two lists (goods, strategies), titled by the SparseArray given to setData. */
    static class FavouritePagerAdapter extends FragmentPagerAdapter {
        final MyFavouriteActivity a;
        SparseArray titles = new SparseArray();
        ArrayList fragments = new ArrayList();

        FavouritePagerAdapter(MyFavouriteActivity a, FragmentManager fm) {
            super(fm);
            this.a = a;
        }

        void setData(SparseArray titles, ArrayList fragments) {
            this.titles = titles;
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            if (position == 0) {
                a.giftFragment = (MyFavouriteFragment) item;
            } else {
                a.strategyFragment = (MyFavouriteCollectionFragment) item;
            }
            return item;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Object title = titles.get(position);
            return title == null ? "" : title.toString();
        }
    }

    static class FavouritePageChangeListener implements ViewPager.OnPageChangeListener {
        final MyFavouriteActivity a;

        FavouritePageChangeListener(MyFavouriteActivity a) {
            this.a = a;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            a.currentPage = position;
            a.findViewById(R.id.imgbtn_search).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    static class FavouriteLoginClickListener implements View.OnClickListener {
        final MyFavouriteActivity a;

        FavouriteLoginClickListener(MyFavouriteActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.startActivityForResult(new Intent(a, LoginActivity.class), a.loginRequestCode);
        }
    }

    /** Opens the search bar over the goods list. */
    static class SearchIconClickListener implements View.OnClickListener {
        final MyFavouriteActivity a;

        SearchIconClickListener(MyFavouriteActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.searching = true;
            a.findViewById(R.id.lyt_search).setVisibility(View.VISIBLE);
            a.searchInput.requestFocus();
            AppUtils.setSoftInputVisible(a.searchInput, true);
        }
    }

    static class SearchEditorActionListener implements TextView.OnEditorActionListener {
        final MyFavouriteActivity a;

        SearchEditorActionListener(MyFavouriteActivity a) {
            this.a = a;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                a.performSearch();
                return true;
            }
            return false;
        }
    }

    /** The cancel text reads "搜索" while there is a word to search, "取消" otherwise. */
    static class SearchTextWatcher implements TextWatcher {
        final MyFavouriteActivity a;

        SearchTextWatcher(MyFavouriteActivity a) {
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
            a.cancelSearchText.setText(s.toString().trim().length() > 0 ? "搜索" : "取消");
        }
    }

    /** "搜索" searches; "取消" leaves the search. */
    static class SearchCancelClickListener implements View.OnClickListener {
        final MyFavouriteActivity a;

        SearchCancelClickListener(MyFavouriteActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            if (a.searchInput.getText().toString().trim().length() > 0) {
                a.performSearch();
            } else {
                a.exitSearch();
            }
        }
    }

    static class EnterEditClickListener implements View.OnClickListener {
        final MyFavouriteActivity a;

        EnterEditClickListener(MyFavouriteActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.enterEditMode();
        }
    }

    static class ExitEditClickListener implements View.OnClickListener {
        final MyFavouriteActivity a;

        ExitEditClickListener(MyFavouriteActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.exitEditMode();
        }
    }

    /** Deletes the selected favourites of the page shown, after asking. */
    static void confirmDelete(final MyFavouriteActivity a) {
        DialogUtils.showConfirmDialog(a, "确定要删除选中的收藏吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (a.currentPage == 0) {
                    a.giftFragment.deleteSelected();
                } else {
                    a.strategyFragment.deleteSelected();
                }
                a.exitEditMode();
            }
        });
    }

    static class FavouriteBarClickListener implements View.OnClickListener {
        final MyFavouriteActivity a;

        FavouriteBarClickListener(MyFavouriteActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            confirmDelete(a);
        }
    }

    static class FavouriteActionClickListener implements View.OnClickListener {
        final MyFavouriteActivity a;

        FavouriteActionClickListener(MyFavouriteActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            confirmDelete(a);
        }
    }

    /**
     * "全选" selects or clears every favourite of the page shown. A change made by the list
     * itself (updateSelectAll) is not sent back to it.
     */
    static class SelectAllCheckedListener implements CompoundButton.OnCheckedChangeListener {
        final MyFavouriteActivity a;

        SelectAllCheckedListener(MyFavouriteActivity a) {
            this.a = a;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (a.selectAllPending) {
                a.selectAllPending = false;
                if (!isChecked) {
                    return;
                }
            }
            if (!a.editing) {
                return;
            }
            if (a.currentPage == 0) {
                if (isChecked) {
                    a.giftFragment.showAllItems();
                } else {
                    a.giftFragment.clearDisplayedItems();
                }
            } else {
                if (isChecked) {
                    a.strategyFragment.showAllItems();
                } else {
                    a.strategyFragment.clearDisplayedItems();
                }
            }
        }
    }
}
