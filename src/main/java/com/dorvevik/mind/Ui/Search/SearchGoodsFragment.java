/*
 * Shows paged goods search results for one keyword, with sort tabs (default, sales, price up or
 * down) and a popup filter by gender and price range. Every query goes through loadGoods, which
 * builds its request from the shared fields keyword, sortType, gender, minPrice, maxPrice and
 * page, then merges the returned batch into goodsList and hands that list to the adapter. Sort
 * taps and the filter's confirm button change those fields and call setKeyword, which reloads page
 * 1; the load-more listener asks for the next page. onCreateView runs initViews before
 * bindListeners because the listeners attach to views found there, while the filter popup is built
 * lazily on the first showFilter. A result from the detail screen (request 2005) updates the
 * collect state of the matching item in place.
 */
package com.dorvevik.mind.Ui.Search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.PtrHandler;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.Ui.goods.GoodsDetailActivity;
import com.dorvevik.mind.adapter.GoodsGridAdapter;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.NetListener;
import com.dorvevik.mind.model.SearchUtils;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.widget.ObservableScroll.ObservableListView;
import com.dorvevik.mind.widget.ObservableScroll.ObservableScrollCallbacks;
import com.dorvevik.mind.widget.ObservableScroll.ScrollState;
import com.dorvevik.mind.widget.OverrideImageView.CircleImageView;
import com.dorvevik.mind.widget.OverrideiRangeSeekbar.RangeSeekbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Several methods cast getActivity() to SearchActivity, so this fragment must be hosted by that
 * activity.
 */
public class SearchGoodsFragment extends SupportBaseFragment implements View.OnClickListener {
    /**
     * Must be set through setAnimationListener before the list scrolls with five or more results,
     * because onScrollStateChanged calls it whenever the activity's headAnimationState is true.
     */
    private TitleAnimationListener animationListener;
    private TextView textViewDefaultSort, textViewSalesSort,  textViewPriceSort,  textViewFilter;
    private LinearLayout priceLayout, filterLayout, blankLayout;
    private ImageView filterIcon, priceArrow;
    private LinearLayout sortLayout;
    private ImageView toTopButton;
    private PtrClassicFrameLayout refreshLayout;
    private ObservableListView listView;
    private GoodsGridAdapter goodsAdapter;
    private TextView emptyHintView;
    /**
     * Prefix and suffix placed around the keyword to build the no-results hint in
     * showNoResultHint.
     */
    private String noResultPrefix = "抱歉，没有找到“";
    private String noResultSuffix = "”的搜索结果";

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * One-based page number sent as "page"; load more increments it before the request and
     * failures roll it back.
     */
    private int page = 1;

    /**
     * Sort code sent as "type": "r" default, "s" sales, "p_asc" or "p_desc" for price.
     */
    private String sortType = "r";
    /**
     * Price bounds indexed by the range seekbar cursors 0 to 5; for example left cursor 1 and
     * right cursor 3 give min "200" and max "1000".
     */
    private String[] priceSteps = new String[] {"0", "200", "500", "1000", "2000", "999999999"};
    /**
     * Gender picked in the popup and sent as "gender": "0" for the all image, "1" for man, "2" for
     * woman.
     */
    private String gender = "0";
    /**
     * Gender last confirmed with the popup's right button; the dismiss listener uses it to restore
     * the selection.
     */
    private String appliedGender = "0";
    /**
     * Price bounds used until the filter is confirmed, which overwrites them from priceSteps.
     */
    private String minPrice = "0";
    private String maxPrice = "99999999999";
    /**
     * True after the filter is confirmed and false after it is reset; onDismiss reads it to decide
     * whether to reset or restore the popup.
     */
    private boolean filterApplied = false;
    private int sortIndex = 0;
    /**
     * Current search term; loadGoods sends this field as "words", not its own parameter.
     */
    private String keyword;

    private PopupWindow filterPopup;
    /**
     * The single list shown by the adapter; a refresh replaces its contents and load more appends
     * to it.
     */
    private ArrayList<GoodsModel> goodsList = new ArrayList<GoodsModel>();
    private InputMethodManager inputMethodManager;
    /**
     * Inflated once in initViews and attached as a list header only when a fresh search reports a
     * total of zero.
     */
    private View emptyHeaderView;
    private boolean loadMoreEnabled = true;
    private int blankHeightPx = 0;

    /**
     * @param loadMore 是否加载更多，是为true 否为false
     */
    private void loadGoods(final boolean loadMore, final String keyword) {
        // Does nothing when the keyword argument is empty or the fragment is detached, so no
        // request and no page change happens.
        if (!TextUtils.isEmpty(keyword) && getActivity() != null) {
            // Pending requests registered under this fragment are cancelled before a new one is
            // issued.
            ApiClient.cancelRequests(this);
            // A refresh restarts at page 1; load more advances first, so from page 2 the request
            // asks for page 3.
            if (loadMore == false) {
                page = 1;
            } else {
                page++;
            }
            Map<String, String> map = new HashMap<String, String>();
            // The token is added only for a stored user whose token is non-empty.
            if (getDbUser() != null && !TextUtils.isEmpty(getDbUser().getToken())) {
                map.put("token", getDbUser().getToken());
            }
            map.put("words", this.keyword);
            map.put("gender", gender);
            map.put("min_price", minPrice);
            map.put("max_price", maxPrice);
            map.put("type", sortType);
            map.put("page", "" +page);

            SearchUtils.getSearchGoods(getActivity(), this, getDbUser(), map, new NetListener() {
                @Override
                public void onError(RequestError error) {
                    // Closes the load-more footer and undoes the page increment, so a failed page
                    // 3 leaves page at 2 and the next load more asks for 3 again; page never goes
                    // below 1.
                    if (loadMore == true) {
                        refreshLayout.loadMoreComplete(false);
                    }
                    if (page > 1) {
                        page--;
                    }
                    if (getActivity() != null){
                        if (error != null) {
                            String errStr = error.toString();
                            if (!TextUtils.isEmpty(errStr)) {
                                showToast(errStr);
                            }
                        }
                    }
                }

                @Override
                public void onSuccess(Object datas) {
                       try {
                           JSONObject jsonobj = (JSONObject) datas;
                           String status = jsonobj.optString("status");//获取状态是否正常
                           // Only status "200" counts as success; any other status leaves the list
                           // unchanged and, for load more, closes the footer and rolls the page
                           // back.
                           if ("200".equals(status)) {
                               refreshLayout.setLoadMoreEnable(true);
                               JSONObject data = jsonobj.optJSONObject("data");
                               ArrayList<GoodsModel> goodsArrayList = GoodsModel.parseSearchJson(data.optJSONArray("list"));
                               int totalCount = data.optInt("total");
                               if (goodsArrayList != null && goodsArrayList.size() != 0) {
                                   // A refresh replaces goodsList with the new batch; load more
                                   // appends it after the existing items.
                                   if (loadMore == false) {//不是加载更多，是刷新
                                       page = 1;
                                       goodsList.clear();
                                       goodsList.addAll(goodsArrayList);
                                   } else {
                                       goodsList.addAll(goodsArrayList);
                                   }
                                   // A batch under 10 items is treated as the last page: 7 items
                                   // calls loadMoreComplete(false) and stops paging, while 10
                                   // keeps it open.
                                   if (goodsArrayList.size() < 10) {
                                       refreshLayout.loadMoreComplete(false);
                                   } else {
                                       refreshLayout.loadMoreComplete(true);
                                   }
                               } else {
                                   // An empty batch on load more ends paging; an empty batch on a
                                   // refresh leaves goodsList as it was.
                                   if (loadMore == true) {
                                       refreshLayout.loadMoreComplete(false);
                                   }
                               }
                               // A refresh with total 0 shows the hint header and disables load
                               // more; the header is removed before being re-added so it is not
                               // added twice.
                               if (loadMore == false && totalCount ==0) {
                                   showNoResultHint(keyword);
                                   if (listView.getHeaderViewsCount() > 0){
                                       listView.removeHeaderView(emptyHeaderView);
                                   }
                                   listView.addHeaderView(emptyHeaderView);
                                   refreshLayout.setLoadMoreEnable(false);
                               } else {
                                   listView.removeHeaderView(emptyHeaderView);
                                   refreshLayout.setLoadMoreEnable(true);
                               }
                               // The adapter always receives the same goodsList instance.
                               goodsAdapter.setGoods(goodsList);
                           } else if (loadMore == true) {
                               refreshLayout.loadMoreComplete(false);
                               if (page > 1) {
                                   page--;
                               }
                           }
                       } catch (Exception e) {
                           Logger.log("-------------"+e.toString());
                           if (loadMore == true) {
                               refreshLayout.loadMoreComplete(false);
                           }
                       }
                }
            });
        }
    }

    private void initViews(View rootView) {
        // 48 dp converted to pixels for the current screen density.
        blankHeightPx = AppUtils.dpToPx(48, getActivity());
        textViewDefaultSort = (TextView) rootView.findViewById(R.id.textView1);
        textViewSalesSort = (TextView) rootView.findViewById(R.id.textView2);
        textViewPriceSort = (TextView) rootView.findViewById(R.id.textView4);
        textViewFilter = (TextView) rootView.findViewById(R.id.textView5);

        priceLayout = (LinearLayout) rootView.findViewById(R.id.price_layout);
        filterLayout = (LinearLayout) rootView.findViewById(R.id.layout1);

        filterIcon = (ImageView) rootView.findViewById(R.id.icon_screen_img);
        priceArrow = (ImageView) rootView.findViewById(R.id.price_arrow_img);

        sortLayout  = (LinearLayout) rootView.findViewById(R.id.layout_sort);

        toTopButton = (ImageView) rootView.findViewById(R.id.to_top);

        refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.fragment_search_product_ptrClassicFrameLayout);
        refreshLayout.disableWhenHorizontalMove(true);
        listView = (ObservableListView) rootView.findViewById(R.id.fragment_list_refersh_layout_listView);
        // The adapter starts empty and is filled by loadGoods through setGoods.
        goodsAdapter = new GoodsGridAdapter(getContext());


        // Inflated without a parent because it is attached later as a list header by loadGoods.
        emptyHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.search_empty_header, null);
        emptyHintView = (TextView) emptyHeaderView.findViewById(R.id.search_header_hint);
        TextView recommandHintView = (TextView) emptyHeaderView.findViewById(R.id.search_header_recommand);
        recommandHintView.setText("为您推荐以下商品:");

        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        View headerView1 = LayoutInflater.from(getContext()).inflate(R.layout.header_list,null);
        // A fixed header added before setAdapter; the empty-result header is added and removed
        // separately.
        listView.addHeaderView(headerView1);
        listView.setAdapter(goodsAdapter);
        // Initial load with the keyword field; if setKeyword has not run yet, loadGoods does
        // nothing.
        loadGoods(false, keyword);
    }

    /**
     * An empty keyword leaves the previous hint text unchanged.
     */
    private void showNoResultHint(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            SpannableString spanStr = new SpannableString(noResultPrefix + keyword + noResultSuffix);
            emptyHintView.setText(spanStr);
        }
    }

    private void bindListeners() {
        toTopButton.setOnClickListener(this);
        listView.setScrollViewCallbacks(new ObservableScrollCallbacks() {
            @Override
            public void onScrolled(int i, boolean b, boolean b1) {
                // Once the button is visible and i exceeds 100, nothing changes; otherwise it
                // shows when the absolute value of i exceeds 100 and hides at 100 or below, so i =
                // 150 shows it and i = 40 hides it.
                if (i > 100 && toTopButton.getVisibility() == View.VISIBLE) {
                    return;
                }
                if (Math.abs(i) > 100) {
                    toTopButton.setVisibility(View.VISIBLE);
                } else {
                    toTopButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScrollStateChanged(ScrollState scrollState) {
                // The title animates only with at least five results and while the activity's
                // headAnimationState is true: scrolling UP sends 1, DOWN sends 2.
                if (goodsList.size() >= 5) {
                    if (scrollState == ScrollState.UP) {
                        if (((SearchActivity)getActivity()).headAnimationState){
                            animationListener.onTitleAnimate(1);
                        }
                    } else if (scrollState == ScrollState.DOWN) {
                        if (((SearchActivity)getActivity()).headAnimationState) {
                            animationListener.onTitleAnimate(2);
                        }
                    }
                }
            }

            @Override
            public void onDownMotion() {

            }
        });
        textViewDefaultSort.setOnClickListener(this);
        textViewSalesSort.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        priceLayout.setOnClickListener(this);
        goodsAdapter.setOnItemClickListener(new GoodsGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent();
                Bundle b = new Bundle();
                // The position indexes goodsList directly; the detail screen is opened with
                // request code 2005, which onActivityResult handles.
                b.putInt("goods_id", goodsList.get(position).getgId());
                intent.putExtras(b);
                intent.setClass(getActivity(), GoodsDetailActivity.class);
                startActivityForResultWithAnim(intent, 2005);

            }
        });
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                // Returning false turns off pull-to-refresh, so this layout only provides load
                // more at the bottom.
                return false;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {

            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                // Load more always uses the current keyword field.
                loadGoods(true, keyword);
            }
        });

    }

    public void dismissFilter() {
        // Relies on filterPopup having been built by showFilter.
        filterPopup.dismiss();
    }

    public void initFilterPopup(Context context) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.goods_filter, null);

        RelativeLayout titleBar = (RelativeLayout) popupView.findViewById(R.id.title_bar);
        // The popup hides its own title bar and shows a blank strip whose top margin showFilter
        // aligns with the activity's title bar.
        titleBar.setVisibility(View.GONE);
        blankLayout = (LinearLayout) popupView.findViewById(R.id.blank_layout);
        blankLayout.setVisibility(View.VISIBLE);
        final LinearLayout layoutBackground = (LinearLayout) popupView.findViewById(R.id.layout_background);

        final CircleImageView allImage = (CircleImageView) popupView.findViewById(R.id.all);
        final CircleImageView manImage = (CircleImageView) popupView.findViewById(R.id.man);
        final CircleImageView womanImage = (CircleImageView) popupView.findViewById(R.id.woman);
        final RangeSeekbar seekBar = (RangeSeekbar) popupView.findViewById(R.id.seekbar);
        final Button leftButton = (Button) popupView.findViewById(R.id.left_button);
        final Button rightButton = (Button) popupView.findViewById(R.id.right_button);

        // One listener serves every popup control. The gender images change only the pending
        // gender, the left button resets to all genders and the full price range (cursors 0 to 5),
        // and the right button confirms. Confirming with cursors 1 and 4 gives min "200" and max
        // "2000", reloads through setKeyword, then sets appliedGender and filterApplied before
        // dismissing, because onDismiss reads them.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allImage == v) {
                    allImage.setImageResource(R.mipmap.text_border_all_sel);
                    manImage.setImageResource(R.mipmap.text_border_man);
                    womanImage.setImageResource(R.mipmap.text_border_woman);
                    gender = "0";
                }
                if (manImage == v) {
                    allImage.setImageResource(R.mipmap.text_border_all);
                    manImage.setImageResource(R.mipmap.text_border_man_sel);
                    womanImage.setImageResource(R.mipmap.text_border_woman);
                    gender = "1";
                }
                if (womanImage == v) {
                    allImage.setImageResource(R.mipmap.text_border_all);
                    manImage.setImageResource(R.mipmap.text_border_man);
                    womanImage.setImageResource(R.mipmap.text_border_woman_sel);
                    gender = "2";
                }
                if (leftButton == v) {
                    allImage.setImageResource(R.mipmap.text_border_all_sel);
                    manImage.setImageResource(R.mipmap.text_border_man);
                    womanImage.setImageResource(R.mipmap.text_border_woman);
                    textViewFilter.setTextColor(getResources().getColor(R.color.black));
                    filterIcon.setImageResource(R.mipmap.icon_screen1);
                    filterApplied = false;
                    gender = "0";
                    seekBar.setLeftSelection(0);
                    seekBar.setRightSelection(5);
                }
                if (rightButton == v) {
                    minPrice = priceSteps[seekBar.getLeftCursorIndex()];
                    maxPrice = priceSteps[seekBar.getRightCursorIndex()];
                    textViewFilter.setTextColor(getResources().getColor(R.color.c1));
                    filterIcon.setImageResource(R.mipmap.icon_screen_red);
                    setKeyword(keyword);
                    appliedGender = gender;
                    filterApplied = true;
                    filterPopup.dismiss();
                }
                // Tapping the blank strip or the background closes the popup the same way as an
                // outside touch.
                if (blankLayout == v || layoutBackground == v) {
                    dismissFilter();
                }
            }
        };

        blankLayout.setOnClickListener(clickListener);
        layoutBackground.setOnClickListener(clickListener);
        allImage.setOnClickListener(clickListener);
        manImage.setOnClickListener(clickListener);
        womanImage.setOnClickListener(clickListener);
        leftButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);

        // Full-screen popup; the background drawable together with outside-touchable lets outside
        // touches and back dismiss it.
        filterPopup = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        filterPopup.setBackgroundDrawable(new BitmapDrawable());
        filterPopup.setFocusable(true);
        filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        filterPopup.setOutsideTouchable(true);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing without a confirmed filter resets the pending gender and seekbar. With a
                // confirmed filter, performClick on the image matching appliedGender runs the
                // click handler again, which reselects that image and sets gender back to the
                // confirmed value.
                if (!filterApplied) {
                    allImage.setImageResource(R.mipmap.text_border_all_sel);
                    manImage.setImageResource(R.mipmap.text_border_man);
                    womanImage.setImageResource(R.mipmap.text_border_woman);
                    gender = "0";
                    seekBar.setLeftSelection(0);
                    seekBar.setRightSelection(5);
                } else {
                    CircleImageView appliedImage = "1".equals(appliedGender) ? manImage : "2".equals(appliedGender) ? womanImage : allImage;
                    appliedImage.performClick();
                }
            }
        });
    }

    public void showFilter(View anchor) {
        // The popup is built on first use and reused afterwards.
        if (filterPopup == null) {
            initFilterPopup(getActivity());
        }
        if (filterPopup != null && !filterPopup.isShowing()) {
            // It is shown only when the anchor is attached to a window; the blank strip copies the
            // top margin of the activity's searchTitleBar so the filter content starts at the same
            // offset.
            if (anchor != null && anchor.getWindowToken() != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((SearchActivity) getActivity()).searchTitleBar.getLayoutParams();
                LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) blankLayout.getLayoutParams();
                lp1.topMargin = lp.topMargin;
                blankLayout.setLayoutParams(lp1);
                filterPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        }
    }

    public void setAnimationListener(TitleAnimationListener listener) {
        animationListener = listener;
    }

    /**
     * Stores the keyword and starts a page-1 reload. The adapter is given the current list and the
     * empty header is removed right away, before the response arrives. Any exception thrown here
     * is logged and not rethrown.
     */
    public void setKeyword(String keywords) {
        this.keyword = keywords;
        try {
            if (!TextUtils.isEmpty(keywords)) {
                loadGoods(false, keywords);
                goodsAdapter.setGoods(goodsList);
                listView.removeHeaderView(emptyHeaderView);
            }
        }catch (Exception e){
            Logger.log("-----"+e.toString());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Expects the detail screen to return a "data" bundle holding "id" and optionally
        // "isCollected"; an id of 0 is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 2005) {
            if (goodsList != null) {
                Bundle bundle = data.getBundleExtra("data");
                if (bundle != null) {
                    int goodsId = bundle.getInt("id", 0);
                    if (goodsId != 0) {
                        GoodsModel targetGoods  = null;
                        // Uses the first item whose getId matches; if none matches, nothing
                        // changes.
                        for (int i = 0; i < goodsList.size(); i++) {
                            if (goodsList.get(i) != null && goodsList.get(i).getId() == goodsId) {
                                targetGoods = goodsList.get(i);
                                break;
                            }
                        }
                        if (targetGoods != null) {
                            boolean newStatus = bundle.getBoolean("isCollected", targetGoods.isCollectStatus());
                            // Collect state and count change only when the returned state differs:
                            // collecting adds 1, uncollecting subtracts 1, clamped at 0 so a count
                            // of 0 uncollected stays 0.
                            if (newStatus != targetGoods.isCollectStatus()) {
                                targetGoods.setCollectStatus(newStatus);
                                if (newStatus) {
                                    targetGoods.setCollectNum(targetGoods.getCollectNum() + 1);
                                } else {
                                    targetGoods.setCollectNum(targetGoods.getCollectNum() - 1);
                                }
                                if (targetGoods.getCollectNum() < 0) {
                                    targetGoods.setCollectNum(0);
                                }
                                if (goodsAdapter != null) {
                                    goodsAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Each sort tab highlights itself, resets the price arrow, sets sortType and page 1, and
        // reloads through setKeyword.
        if (view == textViewDefaultSort) {
            textViewDefaultSort.setTextColor(getResources().getColor(R.color.c1));
            textViewSalesSort.setTextColor(getResources().getColor(R.color.black));
            textViewPriceSort.setTextColor(getResources().getColor(R.color.black));
            priceArrow.setImageResource(R.mipmap.up_down_arrow);
            page = 1;
            sortType = "r";
            setKeyword(keyword);
        }
        if (view == textViewSalesSort) {
            textViewDefaultSort.setTextColor(getResources().getColor(R.color.black));
            textViewSalesSort.setTextColor(getResources().getColor(R.color.c1));
            textViewPriceSort.setTextColor(getResources().getColor(R.color.black));
            priceArrow.setImageResource(R.mipmap.up_down_arrow);
            page = 1;
            sortType = "s";
            setKeyword(keyword);
        }
        if (view == priceLayout) {
            textViewDefaultSort.setTextColor(getResources().getColor(R.color.black));
            textViewSalesSort.setTextColor(getResources().getColor(R.color.black));
            textViewPriceSort.setTextColor(getResources().getColor(R.color.c1));
            // The price tab toggles: from "r", "s" or "p_desc" it becomes "p_asc", and a second
            // tap gives "p_desc"; the arrow image follows the direction.
            if (sortType.contains("p_asc")) {
                sortType = "p_desc";
                priceArrow.setImageResource(R.mipmap.up_down_arrow1);
            } else {
                sortType = "p_asc";
                priceArrow.setImageResource(R.mipmap.up_down_arrow2);
            }
            page = 1;
            setKeyword(keyword);
        }
        if (view == filterLayout) {
            // The filter popup is anchored at the sort bar.
            showFilter(sortLayout);
        }

        if (view == toTopButton) {
            ((SearchActivity) getActivity()).animationTitle(2);
            // The title is set to state 2 before the list scrolls back to its first row.
            listView.smoothScrollToPosition(0);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before bindListeners, since the listeners are attached to views and
        // the adapter created there.
        View rootView = inflater.inflate(R.layout.fragment_search_goods, container, false);
        initViews(rootView);
        bindListeners();
        return rootView;
    }

}
