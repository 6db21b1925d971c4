package com.dorvevik.mind.fragement;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.api.model.FestivalRequest;
import com.dorvevik.mind.utils.AppUtils2;
import com.dorvevik.mind.utils.AssetReader;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class AnniversaryFragment extends BaseFragment {

    ExpandableListView listView;
    private ExpandableAdapter adapter;
    Typeface typeface;
    final private String category = "anni";
    private View headerView;
    private ArrayList festivals = new ArrayList();
    boolean isLoggedIn;

    ArrayList itemList = new ArrayList();
    ArrayList dataList = new ArrayList();
    HashMap expandedStates = new HashMap();
    boolean isLunarMode;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ExpandableListView) getView().findViewById(R.id.list_view);
        isLoggedIn = PrefUtils.isVirtualAge(MyApplication.getInstance().getApplicationContext());
        typeface = MyApplication.getInstance().getTypeface();
        isLunarMode = PrefUtils.isLunarMode(MyApplication.getInstance().getApplicationContext());
        new LoadFestivalsTask(this).execute();

    }

    static boolean isCompact = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_anniversary, null);
    }

    public void showFestivals(ArrayList result) {
        if (headerView == null) {
            headerView = View.inflate(getActivity(), R.layout.header_festivals, null);
        }
        if (result == null || result.size() == 0) {
            headerView.findViewById(R.id.tip).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.festivalView).setVisibility(View.GONE);
        } else {
            if (result != null) {
                Collections.sort(result);
                headerView.findViewById(R.id.tip).setVisibility(View.GONE);
                headerView.findViewById(R.id.festivalView).setVisibility(View.VISIBLE);
                View empty = headerView.findViewById(R.id.empty);
                empty.setVisibility(result.size() < 4 ? View.VISIBLE : View.GONE);
                MyListView list = (MyListView) headerView.findViewById(R.id.list);
                FestivalListAdapter adpter = new FestivalListAdapter(this, result);
                list.setAdapter(adpter);
            }
        }

        int height = getView().getMeasuredHeight() - AppUtils2.dpToPx(getActivity(), 33.0F) * 2;
        if (isCompact && result.size() >= 6) {
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
        } else {
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
            layoutParams.height = height;
            headerView.setLayoutParams(layoutParams);

        }


        if (listView != null && listView.getHeaderViewsCount() == 0) {
            try {
                listView.addHeaderView(headerView);

            } catch (Exception e) {
            }
        }
    }

    /**
     * 请求节日列表
     */
    public void loadFestivals() {
        ArrayList list = festivals;
        if (list.size() > 0) {
            bindAdapter();
        } else {
            String jsonContent = AssetReader.readAsset(getActivity(), "festival.json");
            new FestivalRequest(jsonContent, new FestivalCallback(this));
        }
    }


    public void bindAdapter() {
        expandedStates.put(0, false);
        expandedStates.put(1, false);
        if (adapter == null) {
            adapter = new ExpandableAdapter(this, itemList);
        }
        listView.setAdapter(adapter);

    }


}
