/*
 * Renders up to four tappable entrance tiles, each an icon with a title, from JSON, and sizes
 * itself and each icon relative to the screen width. The view inflates its fixed layout once and
 * stays hidden until setData receives a non-empty array. setData first calls setWH to compute
 * scaleW and the container height, then binds each slot and passes each entry's attributes to
 * setImageWHLTRB, which depends on that scaleW. Taps reach callers through four separately
 * registered OnGridLayoutClick listeners held as weak references, and each tap also sends an
 * analytics event.
 */
package com.dorvevik.mind.widget.Combinations;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Logger;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeGridLayout extends FrameLayout {
    private ImageView entrance1IV, entrance2IV, entrance3IV, entrance4IV;

    private LinearLayout entranceLayout1, entranceLayout2, entranceLayout3, entranceLayout4;
    private TextView entrance1TV, entrance2TV, entrance3TV, entrance4TV;
    /**
     * Screen-width multiplier that setWH writes and setImageWHLTRB reads. It stays 0 until setWH
     * runs with a positive screen width, and at 0 every icon would be sized 0 by 0.
     */
    private float scaleW;
    /**
     * Held weakly, so a listener that the caller does not also keep strongly can be collected;
     * after that, taps on that slot only log analytics.
     */
    private WeakReference<OnGridLayoutClick> listener1, listener2, listener3, listener4;
    /**
     * Spacer views that setData shows or hides by entry count to balance the row.
     */
    private View leftSpace1, leftSpace2, rightSpace1, rightSpace2, rightSpace3;

    public HomeGridLayout(Context context) {
        super(context);
        initView();
    }

    public HomeGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeGridLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * Every constructor calls this. Starting GONE keeps an empty grid off screen until setData
     * succeeds.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.view_home_grid, this);
        entrance1IV = find(R.id.view_home_grid_entrance_image_1);
        entrance2IV = find(R.id.view_home_grid_entrance_image_2);
        entrance3IV = find(R.id.view_home_grid_entrance_image_3);
        entrance4IV = find(R.id.view_home_grid_entrance_image_4);
        entranceLayout1 = find(R.id.view_home_grid_entrance_layout_1);
        entranceLayout2 = find(R.id.view_home_grid_entrance_layout_2);
        entranceLayout3 = find(R.id.view_home_grid_entrance_layout_3);
        entranceLayout4 = find(R.id.view_home_grid_entrance_layout_4);

        entrance1TV = find(R.id.view_home_grid_entrance_text_1);
        entrance2TV = find(R.id.view_home_grid_entrance_text_2);
        entrance3TV = find(R.id.view_home_grid_entrance_text_3);
        entrance4TV = find(R.id.view_home_grid_entrance_text_4);

        leftSpace1 = find(R.id.view_home_grid_left_space1);
        leftSpace2 = find(R.id.view_home_grid_left_space2);
        rightSpace1 = find(R.id.view_home_grid_right_space1);
        rightSpace2 = find(R.id.view_home_grid_right_space2);
        rightSpace3 = find(R.id.view_home_grid_right_space3);
        setVisibility(GONE);
    }

    /**
     * Unchecked cast to whatever type the assigning field declares. Because of erasure, a
     * mismatched view type fails at the assignment, not inside this method.
     */
    protected <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    //设置四个入口
    public void setData(JSONArray dataArray, JSONObject attrs) {
        // Null or empty input hides the whole grid instead of leaving stale tiles on screen.
        if (dataArray != null && dataArray.length() != 0) {
            try {
                // This must run before the loop because setImageWHLTRB scales by the scaleW set
                // here. Any exception inside this try, including one from setWH, hides the grid.
                setWH(attrs.optInt("width"), attrs.optInt("height"));
                // Only indices 0 to 3 map to slots; further entries are read but ignored. An entry
                // without an attributes object leaves its slot's previous contents untouched.
                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject da = dataArray.optJSONObject(i);
                    if (da != null && da.optJSONObject("attributes") != null) {
                        final JSONObject attrs1 = da.optJSONObject("attributes");
                        String src = attrs1.optString("src");
                        // The click handler captures this value, so each tile opens the href
                        // present at bind time even if the listener is replaced later.
                        final String href = attrs1.optString("href");
                        String title = attrs1.optString("title");
                        if (i == 0) {
                            entrance1TV.setText(title);
                            ImageLoader.displayThumbnail(src, entrance1IV, R.mipmap.icon_default_small, R.mipmap.icon_default_small);
                            entranceLayout1.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        // The listener is looked up at tap time, so setListener1
                                        // may be called before or after setData. Exceptions from
                                        // the callback or from analytics are swallowed.
                                        if (listener1 != null && listener1.get() != null)
                                            listener1.get().onClick(href);
                                        MobclickAgent.onEvent(getContext(), "home_icon1_click");
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            setImageWHLTRB(entrance1IV, attrs1);
                        } else if (i == 1) {
                            entrance2TV.setText(title);
                            ImageLoader.displayThumbnail(src, entrance2IV, R.mipmap.icon_default_small, R.mipmap.icon_default_small);
                            entranceLayout2.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (listener2 != null && listener2.get() != null)
                                            listener2.get().onClick(href);
                                        MobclickAgent.onEvent(getContext(), "home_icon2_click");
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            setImageWHLTRB(entrance2IV, attrs1);

                        } else if (i == 2) {
                            entrance3TV.setText(title);
                            ImageLoader.displayThumbnail(src, entrance3IV, R.mipmap.icon_default_small, R.mipmap.icon_default_small);
                            entranceLayout3.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (listener3 != null && listener3.get() != null)
                                            listener3.get().onClick(href);
                                        MobclickAgent.onEvent(getContext(), "home_icon3_click");
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            // The fourth tile's visibility is decided while binding the third
                            // entry, from the raw array length, so five entries still show it. If
                            // the third entry lacks attributes this step is skipped and the fourth
                            // tile keeps its old visibility.
                            if (dataArray.length() > 3)
                                entranceLayout4.setVisibility(VISIBLE);
                            else
                                entranceLayout4.setVisibility(GONE);
                            setImageWHLTRB(entrance3IV, attrs1);

                        } else if (i == 3) {
                            entrance4TV.setText(title);
                            ImageLoader.displayThumbnail(src, entrance4IV, R.mipmap.icon_default_small, R.mipmap.icon_default_small);
                            entranceLayout4.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        if (listener4 != null && listener4.get() != null)
                                            listener4.get().onClick(href);
                                        MobclickAgent.onEvent(getContext(), "home_icon4_click");
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            setImageWHLTRB(entrance4IV, attrs1);

                        }
                    }
                }

                // All spacers are reset first, so a rebind with a different count does not leave
                // earlier spacers showing.
                leftSpace1.setVisibility(GONE);
                leftSpace2.setVisibility(GONE);
                rightSpace1.setVisibility(GONE);
                rightSpace2.setVisibility(GONE);
                rightSpace3.setVisibility(GONE);

                // Counts come from the raw array length, not from valid entries. Three entries
                // show one spacer on each side, four show one left and two right, and any other
                // count (1, 2, 5 or more) shows none.
                if (dataArray.length() == 3) {
                    leftSpace1.setVisibility(VISIBLE);
                    rightSpace1.setVisibility(VISIBLE);
                } else if (dataArray.length() == 4) {
                    leftSpace2.setVisibility(VISIBLE);
                    rightSpace2.setVisibility(VISIBLE);
                    rightSpace3.setVisibility(VISIBLE);
                }
                setVisibility(VISIBLE);
            } catch (Exception e) {
                setVisibility(GONE);
            }

        } else {
            setVisibility(GONE);
        }
    }


    //根据开放的尺寸信息配置图片位置
    public void setImageWHLTRB(ImageView mImg, JSONObject itemObj) {
        // Missing keys read as 0 through optInt, so an entry without width or height yields a
        // zero-sized icon.
        int width = itemObj.optInt("width");
        int height = itemObj.optInt("height");
        int al = itemObj.optInt("left");
        int at = itemObj.optInt("top");
        int ar = itemObj.optInt("right");
        int ab = itemObj.optInt("bottom");

        // Size and margins all use the same scaleW. With scaleW 1.125, a width of 80 becomes 90 px
        // and a left of 15 becomes 16 after truncation.
        int imgwidth = (int) (width * scaleW);
        int imgheight = (int) (height * scaleW);
        Logger.log(width * scaleW + "---------------------------------------------------" + height * scaleW);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imgwidth, imgheight);
        lp.leftMargin = (int) (al * scaleW);
        lp.topMargin = (int) (at * scaleW);
        lp.rightMargin = (int) (ar * scaleW);
        lp.bottomMargin = (int) (ab * scaleW);
        mImg.setLayoutParams(lp);

    }

    //监听器设置
    public void setListener1(OnGridLayoutClick listener) {
        // Each call replaces the previous reference for slot 1; the other three setters follow the
        // same rule for their slots.
        this.listener1 = new WeakReference<OnGridLayoutClick>(listener);
    }

    public void setListener2(OnGridLayoutClick listener) {
        this.listener2 = new WeakReference<OnGridLayoutClick>(listener);
    }

    public void setListener3(OnGridLayoutClick listener) {
        this.listener3 = new WeakReference<OnGridLayoutClick>(listener);
    }

    public void setListener4(OnGridLayoutClick listener) {
        this.listener4 = new WeakReference<OnGridLayoutClick>(listener);
    }

    //使用设计尺寸对实际控件尺寸与图片进行设置
    public void setWH(int width, int height) {
        // A non-positive screen width skips all sizing and leaves scaleW and the layout params as
        // they were.
        int wind_WIDTH = AppUtils.getScreenWidth(getContext());
        if (wind_WIDTH > 0) {
            ViewGroup.LayoutParams linearLayout = null;
            MarginLayoutParams relativeLayout = null;
            // A width of exactly 960 spans the screen: on a 1080 px screen scaleW is 1.125 and a
            // height of 300 becomes 337. Any other width uses the same 1080/960 scale and centres
            // the view with side margins: a width of 900 gives (960 - 900) * 1.125 = 67 px, split
            // as 33 px per side.
            if (width == 960) {
                linearLayout = this.getLayoutParams();
                scaleW = wind_WIDTH * 1.0f / width;
            } else {
                // This cast expects the parent to have given the view MarginLayoutParams; only
                // this branch sets margins.
                relativeLayout = (MarginLayoutParams) this.getLayoutParams();
                scaleW = wind_WIDTH * 1.0f / 960;
                int marginWide = (int) ((960 - width) * scaleW);
                relativeLayout.leftMargin = marginWide / 2;
                relativeLayout.rightMargin = marginWide / 2;
            }
            // The cast truncates, so fractional pixels are dropped.
            int calHeight = (int) (scaleW * height);
            if (linearLayout != null) {
                linearLayout.height = calHeight;
                this.setLayoutParams(linearLayout);
            } else {
                relativeLayout.height = calHeight;
                this.setLayoutParams(relativeLayout);
            }
        }
    }

    /**
     * Receives the href captured for the tapped tile.
     */
    public interface OnGridLayoutClick {
        void onClick(String href);
    }
}
