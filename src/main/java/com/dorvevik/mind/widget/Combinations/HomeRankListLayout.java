/*
 * Shows a titled horizontal list of ranking entries parsed from a JSON node and forwards taps as
 * hrefs. initView wires a single HomeRankAdapter with a horizontal LinearLayoutManager and a
 * divider. The view stays hidden until setData yields a non-empty list. Each tap logs an analytics
 * event carrying the entry's href before calling the weakly held OnRankItemClick listener.
 */
package com.dorvevik.mind.widget.Combinations;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.decoration.ListDividerDecoration;
import com.dorvevik.mind.adapter.HomeRankAdapter;
import com.dorvevik.mind.model.home.HomeRankModel;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class HomeRankListLayout extends FrameLayout {
    private RecyclerView recyclerView;
    private TextView titleTV;
    private HomeRankAdapter rankAdapter;
    /**
     * Weak reference, so the caller must keep the listener alive itself; otherwise taps only log
     * analytics.
     */
    private WeakReference<OnRankItemClick> itemListener;

    public HomeRankListLayout(Context context) {
        super(context);
        initView();
    }

    public HomeRankListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public HomeRankListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HomeRankListLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        View.inflate(getContext(), R.layout.view_rank_list, this);
        titleTV = find(R.id.view_rank_list_title);
        recyclerView = find(R.id.view_rank_list_recycler);

        rankAdapter = new HomeRankAdapter();
        recyclerView.setAdapter(rankAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new ListDividerDecoration(getContext(), 1));
        // Hidden until setData finds at least one entry.
        setVisibility(GONE);
    }

    protected <T extends View> T find(int id) {
        return (T) findViewById(id);
    }

    //设置首页榜单
    public void setData(JSONObject data) {
        if (data == null) {
            setVisibility(GONE);
        } else {
            try {
                JSONObject attrs = data.optJSONObject("attributes");
                if (attrs != null) {
                    String text = attrs.optString("text");
                    // An empty or missing text keeps whatever title the view already shows.
                    if (!TextUtils.isEmpty(text)) {
                        titleTV.setText(text);
                    }
                }
                // Entries come from the children array. The click handler below closes over this
                // list, so positions index the same data that was bound.
                final List<HomeRankModel> rankListData = HomeRankModel.parseJsonArrayWrappedWithAttributes(
                        data.optJSONArray("children"));

                rankAdapter.setRanks(rankListData);
                rankAdapter.setOnItemClickListener(new HomeRankAdapter.HomeRankItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        try {
                            // The analytics map carries the tapped href under the bangdan key. An
                            // out-of-range position or a failing callback is swallowed by the
                            // catch.
                            Map<String, String> map = new HashMap<>();
                            map.put("bangdan", rankListData.get(position).getHref());
                            MobclickAgent.onEvent(HomeRankListLayout.this.getContext(), "bangdan", map);
                            if (itemListener != null && itemListener.get() != null)
                                itemListener.get().onItemClick(rankListData.get(position).getHref());
                        } catch (Exception e) {

                        }
                    }
                });
                // Visibility follows the parsed list, so a node with a title but no children stays
                // hidden. Any exception during binding also hides the view.
                if (rankListData == null || rankListData.size() == 0)
                    setVisibility(GONE);
                else
                    setVisibility(VISIBLE);
            } catch (Exception e) {
                setVisibility(GONE);
            }
        }
    }

    public void setOnRankItemClick(OnRankItemClick listener) {
        // Replaces any earlier listener. It is read at tap time, so the call order relative to
        // setData does not matter.
        this.itemListener = new WeakReference<>(listener);
    }

    public interface OnRankItemClick {
        void onItemClick(String href);
    }
}
