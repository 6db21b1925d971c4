package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.R;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.utils.AppUtils2;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.PullListView;

@Instrumented
public class GiftTopicFragment extends Fragment implements me.maxwin.view.a_2 {

    PullListView listView;
    TopicAdapter adapter;
    private String topicId;
    private int cityId;
    private int screenWidth;
    int page = 0;
    private final int pageSize = 20;
    boolean hasMore = true;
    boolean isLoading = false;
    String source;
    private int sourceCode;

    private Activity activity;

    public static GiftTopicFragment newInstance(int cityId, String id, String source, int code) {
        GiftTopicFragment fragment = new GiftTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("cityId", cityId);
        bundle.putString("id", id);
        bundle.putString("r", source);
        bundle.putInt("code", code);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_topic, null);
        listView = (PullListView) view.findViewById(R.id.list_items);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        return view;
    }

    public void loadTopics() {
        ApiClient.getTopicList("" + topicId, cityId, page, pageSize, source, new TopicLoadCallback(this));
    }

    @Override
    public void b() {

    }

    @Override
    public void c() {
        if (isLoading) {
            return;
        }
        if (hasMore) {
            loadTopics();
        }
    }

    final int getItemHeight() {
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (screenWidth != 0) {
            height = (int) (280 * ((double) screenWidth / 750));
        }
        return height;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            cityId = bundle.getInt("cityId");
            topicId = bundle.getString("id");
            source = bundle.getString("r");
            sourceCode = bundle.getInt("code");
        }
        screenWidth = AppUtils2.getScreenWidth(getActivity());
        if (adapter == null) {
            loadTopics();
        } else {
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    final void deliverResult(String body) {
        if (activity != null && StringUtils.isNotEmpty(body)
                && sourceCode == 10) {
            ((TitleListener) activity).onTitle(body);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this,  hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        VdsAgent.onFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        VdsAgent.onFragmentResume(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this,  isVisibleToUser);
    }
}
