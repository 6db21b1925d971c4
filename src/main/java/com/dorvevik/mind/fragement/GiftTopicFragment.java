/*
 * Shows one topic's goods as a paged list of full-width image banners. newInstance puts the city
 * id, topic id, source "r" and a code into the arguments, and onActivityCreated reads them back.
 * It then fetches page 0, or reattaches the adapter it already has. Each page of up to 20 arrives
 * through TopicLoadCallback, which appends the page to TopicAdapter, advances page, and turns
 * load-more off once a page comes back short. On the first page, the topic title is passed to the
 * host when the code is 10. Pull-to-refresh is disabled. Tapping a banner calls openItem.
 */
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
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.PullListView;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;
import com.bumptech.glide.Glide;
import com.dorvevik.mind.ShopItemDetailActivity;
import com.dorvevik.mind.api.ApiCallback;
import java.util.ArrayList;
import org.json.JSONArray;
import org.json.JSONObject;

import me.maxwin.view.XListView.IXListViewListener;

/**
 * Implements IXListViewListener so the PullListView can report load-more requests to this
 * fragment.
 */
@Instrumented
public class GiftTopicFragment extends Fragment implements IXListViewListener {

    PullListView listView;
    TopicAdapter adapter;
    private String topicId;
    private int cityId;
    private int screenWidth;
    /**
     * Index of the next page to request; it starts at 0 and goes up by one after each successful
     * page.
     */
    int page = 0;
    private final int pageSize = 20;
    /**
     * Cleared when a page returns fewer than pageSize items; onLoadMore checks it.
     */
    boolean hasMore = true;
    /**
     * Set in the callback's onStart and cleared on success or failure; while true, onLoadMore
     * ignores the list.
     */
    boolean isLoading = false;
    String source;
    /**
     * Only the value 10 makes deliverResult pass the title to the host.
     */
    private int sourceCode;

    /**
     * Kept from onAttach; deliverResult casts it to TitleListener.
     */
    private Activity activity;

    /**
     * The bundle keys here must match the ones onActivityCreated reads.
     */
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
        // Load-more starts enabled and is later turned on or off after each page, according to
        // hasMore.
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(false);
        return view;
    }

    public void loadTopics() {
        // String concatenation turns a null topicId into the text "null". Every request carries
        // the current page and pageSize.
        ApiClient.getTopicList("" + topicId, cityId, page, pageSize, source, new TopicLoadCallback(this));
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        if (isLoading) {
            return;
        }
        if (hasMore) {
            loadTopics();
        }
    }

    /**
     * Banner height for a 750:280 image across the screen width. For example, screenWidth 1080
     * gives 280 × 1.44 = 403.2, which becomes 403. A width of 0 gives WRAP_CONTENT.
     */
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
        screenWidth = AppUtils.getScreenWidth(getActivity());
        // When the fragment object already holds an adapter, for example after its view was
        // destroyed and rebuilt, the items it has are shown again instead of being fetched again.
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

    /**
     * Passes the title on only when an activity is attached, the title is non-empty and the code
     * is 10. The host must implement TitleListener, or the cast throws ClassCastException.
     */
    final void deliverResult(String body) {
        if (activity != null && StringUtils.isNotEmpty(body)
                && sourceCode == 10) {
            ((TitleListener) activity).updateTitle(body);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // These lifecycle hooks are forwarded to the analytics agent after the usual superclass
        // call.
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

    /** The topic's goods as banners, 750:280 across the screen; a tap opens the goods. */
    static class TopicAdapter extends BaseAdapter {
        final GiftTopicFragment fragment;
        /**
         * Holds only non-null objects, in the order the pages arrived.
         */
        final ArrayList<JSONObject> items = new ArrayList<JSONObject>();

        TopicAdapter(GiftTopicFragment fragment) {
            this.fragment = fragment;
        }

        void addItems(JSONArray array) {
            // A null or empty array adds nothing, but the list is still notified.
            for (int i = 0; array != null && i < array.length(); i++) {
                if (array.optJSONObject(i) != null) {
                    items.add(array.optJSONObject(i));
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public JSONObject getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused only when they are ImageViews; otherwise a new ImageView is
            // created.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
                    : new ImageView(parent.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Every row is as wide as the list and as tall as getItemHeight returns.
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    fragment.getItemHeight()));
            final JSONObject item = items.get(position);
            // The image URL is read from "img", then "image", then "imageUrl", whichever is
            // present first. When none of them is present the result is "", and Glide is not
            // called.
            String image = item.optString("img", item.optString("image", item.optString("imageUrl")));
            if (StringUtils.isNotEmpty(image)) {
                Glide.with(fragment).load(image).into(imageView);
            }
            // The title becomes the banner's content description for accessibility services.
            imageView.setContentDescription(item.optString("title"));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.openItem(item);
                }
            });
            return imageView;
        }
    }

    /** A topic's goods: an entry with a link opens it, else the goods' detail. */
    final void openItem(JSONObject item) {
        if (getActivity() == null) {
            return;
        }
        // A non-empty "uri" opens with ACTION_VIEW in whatever app handles it. Without one, the
        // goods detail screen opens with itemId (from "itemId", else "id", else 0), unitId, the
        // city and the source.
        String uri = item.optString("uri");
        Intent intent;
        if (StringUtils.isNotEmpty(uri)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        } else {
            intent = new Intent(getActivity(), ShopItemDetailActivity.class);
            intent.putExtra("itemId", item.optInt("itemId", item.optInt("id")));
            intent.putExtra("unitId", item.optString("unitId"));
            intent.putExtra("cityId", cityId);
            intent.putExtra("r", source);
        }
        // FLAG_ACTIVITY_NO_USER_ACTION keeps this activity from getting the onUserLeaveHint
        // callback for this launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        // When no app can handle the intent, the error is only logged and the tap does nothing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** A page of the topic: its title goes to the host, its goods below the list's. */
    static class TopicLoadCallback extends ApiCallback {
        final GiftTopicFragment fragment;

        TopicLoadCallback(GiftTopicFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onStart() {
            // Marks the fragment busy as soon as the request starts, so repeat load-more calls are
            // ignored.
            fragment.isLoading = true;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            // isLoading is cleared before the detach check, so a late result cannot leave the
            // fragment stuck as busy.
            fragment.isLoading = false;
            if (fragment.getActivity() == null || fragment.listView == null) {
                return;
            }
            // The list's loading footer is stopped before the page is added.
            fragment.listView.stopLoadMore();
            // Only the first page supplies the title; later pages do not change it.
            if (fragment.page == 0) {
                fragment.deliverResult(data.optString("title"));
            }
            JSONArray items = data.optJSONArray("items");
            // The adapter is created on the first successful page, so an empty or failed first
            // load leaves the list without one.
            if (fragment.adapter == null) {
                fragment.adapter = new TopicAdapter(fragment);
                fragment.listView.setAdapter(fragment.adapter);
            }
            fragment.adapter.addItems(items);
            fragment.page++;
            // Example with pageSize 20: a page of 20 items leaves more to load, 13 items ends
            // paging, and a missing "items" array also ends it.
            fragment.hasMore = items != null && items.length() >= fragment.pageSize;
            fragment.listView.setPullLoadEnable(fragment.hasMore);
        }

        @Override
        public void failure(int errorCode, String msg) {
            fragment.isLoading = false;
            if (fragment.getActivity() == null || fragment.listView == null) {
                return;
            }
            fragment.listView.stopLoadMore();
            // page is not advanced on failure, so the next load-more asks for the same page again.
            Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
        }
    }
}
