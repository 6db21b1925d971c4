/*
 * Builds a tabbed screen from a layout description fetched from "v1/layout/<type>", where the type
 * comes from the launching intent. onCreate sets up the title bar, starts the request, and
 * connects the ViewPager to a scrolling indicator through an adapter whose page count stays 0
 * until data arrives. When the response comes back, initView stores the "classification" children
 * as the tab list and keeps every other layout block as a JSON string, then tells the adapter to
 * refresh. Page 0 becomes a PrefectureAllFragment that receives those other blocks, and each later
 * page becomes a PrefectureFragmentViewPager with its index and href. fragmentMap holds the
 * created pages so the sort button can reach the current one, and each page change trims the map
 * and shows or hides the sort icon.
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorBar;
import com.dorvevik.mind.widget.ViewPagerIndicator.IndicatorViewPager;
import com.dorvevik.mind.widget.ViewPagerIndicator.OnTransitionTextListener;
import com.dorvevik.mind.widget.ViewPagerIndicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Prefecture extends BaseFragmentActivity {
    private IndicatorViewPager indicatorViewPager;
    private LayoutInflater inflate;
    /**
     * Children of the "classification" layout block, one element per tab, read by position for
     * "title" and "href".
     */
    private JSONArray classification_jsonArray;
    /**
     * Tab count returned by getCount; it stays 0 until initView runs, so the pager shows no pages
     * before the response arrives.
     */
    private int size = 0;
    /**
     * Layout blocks whose class is not "classification", stored as toString() output so they can
     * travel as a string list in page 0's argument Bundle.
     */
    ArrayList<String> prefecture_all_jsonArray = new ArrayList<String>();

    /**
     * Pages created by getFragmentForPage, keyed by position. The page-change listener removes
     * entries that are farther from the current page than the offscreen limit.
     */
    private Map<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();
    private ImageView rightImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefecture);
        PushAgent.getInstance(Prefecture.this).onAppStart();
        Intent intent = getIntent();
        // The title comes from the "ReferTitle" intent extra, and the list type used in the
        // request comes from "prefecture_type".
        setCustomTitle(intent.getStringExtra("ReferTitle"));
        setTitltBarColor(getResources().getColor(R.color.prefecture_titlebar_bg));
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tools.skipMainActivity(Prefecture.this);
            }
        });
        // The success handler calls initView, which uses indicatorViewPager and the adapter that
        // are set up further down in this method.
        requestData(intent.getStringExtra("prefecture_type"));

        /************************* 滑动选项卡 ****************************************/
        ViewPager viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        ScrollIndicatorView indicatorView = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
        // The selection bar is 3dp tall, converted to pixels for the current screen.
        indicatorView.setScrollBar(new ColorBar(Prefecture.this, getResources().getColor(R.color.ScrollIndicatorView_selected), Tools.DPtoPX(3, this)));
        int ScrollIndicatorView_unselect = R.color.tab_top_text_1;
        int ScrollIndicatorView_selected = R.color.tab_top_text_2;
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColorId(this, ScrollIndicatorView_selected, ScrollIndicatorView_unselect));

        // Keeps two pages on each side of the current one alive; the page-change listener in
        // initSort reads this same limit back to decide which map entries to drop.
        viewPager.setOffscreenPageLimit(2);  //预加载几个页签内容
        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        inflate = LayoutInflater.from(getApplicationContext());
        // getCount returns size, which is still 0 at this point, so the adapter starts empty.
        indicatorViewPager.setAdapter(new MyAdapter(getSupportFragmentManager()));
        initSort();
    }

    /**
     * Installs the top-right sort button and hides its icon, then registers the page-change
     * listener that prunes fragmentMap and toggles the icon.
     */
    private void initSort() {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.moretab_viewPager);
        final ScrollIndicatorView indicatorView = (ScrollIndicatorView) findViewById(R.id.moretab_indicator);
        setRightButton(R.mipmap.sort_icon, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Looks up the page under the indicator's current item. If no fragment is recorded
                // there, or it is the page-0 type, the tap does nothing.
                final Fragment fragment = fragmentMap.get(indicatorView.getCurrentItem());
                if (fragment != null && fragment instanceof PrefectureFragmentViewPager) {
                    ((PrefectureFragmentViewPager) fragment).showSortPop();
                }
            }
        });
        // 更多活动右上角排序
        rightImageView = (ImageView) findViewById(R.id.rightNavImageView);
        // Starts hidden; the listener below hides it on page 0 and shows it on every other page.
        rightImageView.setVisibility(View.GONE);
        indicatorViewPager.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {
            @Override
            public void onIndicatorPageChange(int preItem, int currentItem) {

                // Example: with a limit of 2 and current page 5, entries 3 through 7 stay and
                // entries 1 or 8 are removed.
                int childCount = viewPager.getOffscreenPageLimit();
                if (childCount > 0) {
                    Iterator<Map.Entry<Integer, Fragment>> iterator = fragmentMap.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Fragment> entry = iterator.next();
                        int position = entry.getKey();
                        if (position > currentItem + childCount || position < currentItem - childCount) {
                            // Removing through the iterator lets the map shrink while it is being
                            // walked, which a direct fragmentMap.remove call inside this loop
                            // would not allow.
                            iterator.remove();
                        }
                    }
                }
                // Page 0 is the PrefectureAllFragment, which has no sort popup, so the icon is
                // only offered on the other pages.
                if (currentItem == 0) {
                    rightImageView.setVisibility(View.GONE);
                } else {
                    rightImageView.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent needs matching onResume and onPause calls to measure the time spent
        // on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    /**
     * Http request layout data
     *
     * @param type
     */
    private void requestData(String type) {
        showProgressBar();
        // For example, type "hot" gives "v1/layout/hot"; a null type is formatted as the text
        // "null".
        String url = String.format("%s/%s", "v1/layout", type);
        RequestManager.get(Prefecture.this, url,
                false, url, new RequestListener() {

                    @Override
                    public void requestSuccess(JSONObject json) {
                        if (isProgressBarShown()) {
                            hideProgressBar();
                        }
                        // The login status is checked against every successful response before its
                        // own status field is read.
                        DBUtils.checkLoginStatus(Prefecture.this, json);
                        try {
                            // The status is compared as the string "200"; any other value shows
                            // the server's "msg" text as a toast.
                            if (json.getString("status").equals("200")) {
                                JSONObject data = json.getJSONObject("data");
                                JSONArray jsonArray = data
                                        .getJSONArray("layout");
                                initView(jsonArray);
                            } else {
                                Toast.makeText(Prefecture.this,json.getString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // This catch also receives any exception thrown from initView, so a
                            // layout that cannot be processed shows the generic network error.
                            e.printStackTrace();
                            showToast(R.string.network_error);
                        }
                    }

                    @Override
                    public void requestError(VolleyError e) {
                        // On a transport error the progress bar is hidden without the
                        // isProgressBarShown check used on the success path.
                        hideProgressBar();
                        showToast(VolleyErrorHelper
                                .getMessage(e, mContext));
                    }
                });
    }

    /**
     * Sorts the layout blocks into the tab list and the page-0 block list, then publishes the tab
     * count. A block that cannot be read is logged and skipped so the others still load. If more
     * than one "classification" block appears, the last one supplies the tabs.
     */
    private void initView(JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                JSONObject attributes = jsonObject
                        .getJSONObject("attributes");
                if (attributes.getString("class").equals("classification")) {
                    classification_jsonArray = jsonObject.getJSONArray("children");
                } else {
                    prefecture_all_jsonArray.add(jsonObject.toString());
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }
        }
        // Sets the count from the classification children before notifying, so the adapter sees
        // the new size when it recounts.
        size = classification_jsonArray.length();
        indicatorViewPager.getAdapter().notifyDataSetChanged();
    }

    /**
     * Supplies tab views and page fragments by position from classification_jsonArray.
     */
    private class MyAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public MyAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return size;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A recycled tab view is reused as it is. The cast below requires tab_top's root view
            // to be a TextView.
            if (convertView == null) {
                convertView = inflate.inflate(R.layout.tab_top, container, false);
            }
            try {
                JSONObject jsonObject = classification_jsonArray.getJSONObject(position);
                TextView textView = (TextView) convertView;
                textView.setTypeface(Tools.getTextFont(container.getContext()));
                textView.setText(jsonObject.getString("title"));
                // The padding is in raw pixels, not dp.
                textView.setPadding(20, 0, 20, 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager drop and rebuild its existing pages whenever
            // notifyDataSetChanged runs, so pages created before the data arrived are replaced.
            return FragmentStatePagerAdapter.POSITION_NONE;
        }
        @Override
        public Fragment getFragmentForPage(int position) {

            Fragment fragment = null;
            try {
                JSONObject jsonObject = classification_jsonArray.getJSONObject(position);
                // Page 0 always becomes the all page. It still takes its href from classification
                // element 0, and it also receives every non-classification block.
                if (position == 0) {
                    PrefectureAllFragment xinrenFragment = new PrefectureAllFragment();
                    Bundle args = new Bundle();
                    args.putStringArrayList("prefectureAllFragment_json", prefecture_all_jsonArray);
                    args.putString("prefectureAllFragment_href", jsonObject.optString("href"));
                    xinrenFragment.setArguments(args);
                    fragment = xinrenFragment;
                    // Each newly built page replaces any earlier entry at the same position, so
                    // the sort button always reaches the latest instance.
                    fragmentMap.put(position, fragment);
                }else {
                    PrefectureFragmentViewPager orderFragment = new PrefectureFragmentViewPager();
                    Bundle args = new Bundle();
                    args.putInt("intent_int_index", position);
                    args.putString("PrefectureFragmentViewPager_href",jsonObject.optString("href"));
                    orderFragment.setArguments(args);
                    fragment = orderFragment;
                    fragmentMap.put(position, fragment);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Returns null if the tab entry cannot be read. A missing href is passed on as "".
            return fragment;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears and drops the page map and the pager reference once the activity is destroyed.
        fragmentMap.clear();
        fragmentMap = null;
        indicatorViewPager = null;
        System.gc();
    }
}
