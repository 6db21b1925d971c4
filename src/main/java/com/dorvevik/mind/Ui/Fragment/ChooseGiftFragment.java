/*
 * Runs a two-page gift picker: a pull-to-refresh grid of shen_fen entries, and a detail page
 * revealed from the tap point with a header image, ge_xin tags, sex and occasion tag rows, an age
 * carousel and a constellation grid. Data is first shown from the cached "CHOOSEGIFTITEMS" JSON,
 * then replaced by a network refresh, and `giftItems` is the model shared by every binder and by
 * the confirm step. Checked state is kept both in the tag views and in the model items, and each
 * tag handler keeps the two in step. `onViewCreated` must find the views and create the age and
 * constellation adapters before it binds listeners and loads data, because both of those use the
 * adapters. Confirm sends the chosen values and the whole model as JSON to the result activity.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrClassicFrameLayout;
import com.chanven.lib.cptr.PtrDefaultHandler;
import com.chanven.lib.cptr.PtrFrameLayout;
import com.chanven.lib.cptr.loadmore.GridViewWithHeaderAndFooter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.Api.ApiCallbackListener;
import com.dorvevik.mind.Api.ApiResponse;
import com.dorvevik.mind.Api.model.ChooseGiftItems;
import com.dorvevik.mind.R;
import com.dorvevik.mind.StatisticsUploader;
import com.dorvevik.mind.Ui.ArticleAndGoods.ChooseGiftResultActivity;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.adapter.ChooseGiftAdapter;
import com.dorvevik.mind.adapter.ChooseGiftAdapter2;
import com.dorvevik.mind.adapter.ChooseTagAdapter;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.BitmapHelper;
import com.dorvevik.mind.util.GuideStore;
import com.dorvevik.mind.widget.Flowlayout.FlowLayout;
import com.dorvevik.mind.widget.GridViewForScrollView;
import com.dorvevik.mind.widget.RevealLayout.RevealLayout;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseGiftFragment extends SupportBaseFragment implements View.OnClickListener {
    RevealLayout revealLayout;

    GridViewWithHeaderAndFooter gridView;

    PtrClassicFrameLayout refreshLayout;
    RelativeLayout confirmButton;
    ImageView headerImage;
    TextView nameText;
    LinearLayout topLayout;
    FlowLayout charaLayout;
    FlowLayout sexLayout;
    FlowLayout otherLayout;
    RecyclerView recyclerView;
    GridViewForScrollView labelGrid;
    ImageView arrowLeft, arrowRight;
    ScrollView resultScroll;
    ImageButton leftButton;

    /**
     * Coordinates of the last ACTION_DOWN on the grid. They are the origin of the reveal animation
     * when opening the detail page and when going back to the grid.
     */
    float touchX, touchY;
    /**
     * Grid position of the last tapped entry, passed on as the "pos" extra when confirming.
     */
    int  position;
    ChooseGiftItems giftItems;
    ChooseGiftAdapter shenFenAdapter;
    ChooseGiftAdapter2 ageAdapter;
    ChooseTagAdapter   constellationAdapter;

    final int baseValue = 1;
    /**
     * 0 while the grid page is shown and 1 on the detail page. A grid tap sets it to 1 and
     * `reset()` sets it back to 0.
     */
    int state = 0;
    /**
     * Name of the tapped entry, sent as the "shen_fen" extra. It stays null until the first grid
     * tap.
     */
    String selectedShenFen = null;
    String selectedGeXin = null;


    public ChooseGiftFragment() {
    }

    /**
     * Walks every child and keeps overwriting the result, so it returns the text of the last
     * checked tag, or null when none is checked or the layout is empty. Since `bindGeXin` keeps
     * exactly one ge_xin tag checked, this reads back that single selection.
     */
    private String getCheckedText(FlowLayout flowLayout) {
        String geXin = null;
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            View child = flowLayout.getChildAt(i);
            final CheckedTextView checkedTextView = (CheckedTextView) child.findViewById(R.id.tv_tag);
            geXin = checkedTextView.isChecked() ? checkedTextView.getText().toString() : geXin;
        }

        return geXin;
    }

    /**
     * Produces {"type_code": code, "value": value}. On JSONException the trace is printed and the
     * object is returned with whatever was put so far.
     */
    private JSONObject buildItem(String code, String value) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type_code", code);
            obj.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }

    /**
     * With state 0 it reveals the grid back toward the touch point and hides the back button; that
     * branch never reads `shenFen`, which is why `reset()` can pass null. Otherwise it reveals the
     * detail page, scrolls it and the age carousel to the start, reloads the header, rebinds the
     * ge_xin tags and clears every supplementary selection, so each entry opens with nothing but
     * its first ge_xin tag chosen.
     */
    private void applyShenFen(int state, ChooseGiftItems.ShenFen shenFen) {
        if (state == 0) {
            shenFenAdapter.setAnimate(false);
            revealLayout.revealPrevious((int) touchX, (int) touchY);
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setVisibility(View.VISIBLE);
            revealLayout.revealNext((int) touchX, (int) touchY);
            resultScroll.scrollTo(0, 0);
            recyclerView.smoothScrollToPosition(0);
            // The header and background are reset first, so the previous entry's image and blur do
            // not linger while the new image loads.
            headerImage.setImageResource(R.mipmap.choosegift_icon);
            topLayout.setBackgroundDrawable(null);
            // With a Target, Picasso hands the placeholder and error drawables to `onPrepareLoad`
            // and `onBitmapFailed`, which are empty here. On failure the icon set just above stays
            // in place and no blurred background is made.
            ImageLoader.getPicasso()
                    .load(shenFen.getImg() + "?imageView2/2/w/300/h/300")
                    .placeholder(R.mipmap.choosegift_icon)
                    .error(R.mipmap.choosegift_icon)
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            headerImage.setImageBitmap(bitmap);
                            showHeaderBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
            nameText.setText(shenFen.getName());

            // The tag rows are cleared in the views and the model, and the age and constellation
            // adapters are cleared too. Otherwise choices made for the previous entry would be
            // carried into `buildSelectionJson`.
            bindGeXin(shenFen);
            ageAdapter.clearSelection();
            constellationAdapter.clearSelection();
            clearChangHe(otherLayout);
            clearSex(sexLayout);
        }
    }

    /**
     * Only touches the views; the model flags are left alone, so each caller clears the other
     * model items itself.
     */
    private void uncheckOthers(int exceptPosition, FlowLayout layout) {
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            CheckedTextView text = (CheckedTextView) child.findViewById(R.id.tv_tag);
            if (text.isChecked() && i != exceptPosition) {
                text.setChecked(false);
            }
        }
    }

    private void showHeaderBitmap(Bitmap bitmap) {
        blurBackground(bitmap);
    }

    /**
     * Rebuilds the occasion and sex rows from scratch. A null list leaves its row empty, and
     * children are added in list order, which `clearChangHe` and `clearSex` rely on to match view
     * index to model index. The age and constellation lists are handed to their adapters.
     */
    private void bindBuChong(ChooseGiftItems.BuChong buChong) {
        otherLayout.removeAllViews();
        if (buChong.getChang_he() != null) {
            for (int i = 0, len = buChong.getChang_he().size(); i < len; i++) {
                final View child = inflateTag(R.layout.tag_choosegift_result);
                final CheckedTextView tagText = (CheckedTextView) child.findViewById(R.id.tv_tag);
                final ChooseGiftItems.Items item = buChong.getChang_he().get(i);
                tagText.setText(item.getName());
                final int position = i;
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag toggles, so tapping a checked occasion unchecks it and the row
                        // may end with no choice. At most one occasion stays checked after the
                        // loop below.
                        if (tagText.isChecked()) {
                            tagText.setChecked(false);
                        } else {
                            tagText.setChecked(true);
                        }
                        item.setChecked(tagText.isChecked());

                        uncheckOthers(position, otherLayout);
                        // This clears the other model items through `giftItems` rather than the
                        // `buChong` argument. Both callers pass `giftItems.getBu_chong()`, so they
                        // are the same list.
                        for (ChooseGiftItems.Items other : giftItems.getBu_chong().getChang_he()) {
                            if (other != item) {
                                other.setChecked(false);
                            }
                        }

                        Map<String,String> params = new HashMap<String, String>();
                        params.put("occasion",item.getName());
                        MobclickAgent.onEvent(getContext(),"selectgift_occasion_click",params);
                    }
                });
                otherLayout.addView(child);
            }
        }

        sexLayout.removeAllViews();
        if (buChong.getSex() != null) {
            for (int i = 0, len = buChong.getSex().size(); i < len; i++) {
                final View child = inflateTag(R.layout.tag_choosegift_result);
                final CheckedTextView tagText = (CheckedTextView) child.findViewById(R.id.tv_tag);
                final ChooseGiftItems.Items item = buChong.getSex().get(i);
                tagText.setText(item.getName());
                final int position = i;
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same single-or-none toggle as the occasion row, applied to the sex row
                        // and its model list.
                        if (tagText.isChecked()) {
                            tagText.setChecked(false);
                        } else {
                            tagText.setChecked(true);
                        }
                        item.setChecked(tagText.isChecked());

                        uncheckOthers(position, sexLayout);
                        for (ChooseGiftItems.Items other : giftItems.getBu_chong().getSex()) {
                            if (other != item) {
                                other.setChecked(false);
                            }
                        }

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("sex",item.getName());
                        MobclickAgent.onEvent(getContext(),"selectgift_sex_click",params);
                    }
                });
                sexLayout.addView(child);
            }
        }

        ageAdapter.setItems(buChong.getAge());
        constellationAdapter.setItems(buChong.getXin_zhuo());
    }

    /**
     * One tag per ge_xin item, with the first one checked at bind time. A click always checks its
     * tag and never toggles it off, then unchecks the rest, so a non-empty list always has exactly
     * one choice. The choice lives only in the views and is read back by `getCheckedText`.
     */
    private void bindGeXin(ChooseGiftItems.ShenFen shenFen) {
        charaLayout.removeAllViews();

        if (shenFen.getGe_xin() != null) {
            for (int i = 0, len = shenFen.getGe_xin().size(); i < len; i++) {
                final View child = inflateTag(R.layout.tag_choosegift_result);
                final CheckedTextView tagText = (CheckedTextView) child.findViewById(R.id.tv_tag);
                final ChooseGiftItems.GeXin geXin = shenFen.getGe_xin().get(i);
                tagText.setText(geXin.getName());
                // One map per tag is reused across its clicks, and the same key is overwritten
                // each time.
                final Map<String,String> params = new HashMap<String, String>();
                if (i == 0)
                {
                    tagText.setChecked(true);
                }
                final int position = i;
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tagText.setChecked(true);
                        uncheckOthers(position, charaLayout);
                        params.put("labelname", geXin.getName());
                        MobclickAgent.onEvent(getContext(), "selectgift_label_click", params);
                    }
                });
                charaLayout.addView(child);
            }
        }
    }

    /**
     * Width and height are taken from the source bitmap before blurring, and the crop uses those
     * values. The blur, crop and alpha steps run on a background thread, and `onPostExecute`
     * applies the result as the top layout's background on the UI thread.
     */
    private void blurBackground(Bitmap bitmap) {
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        new AsyncTask<Bitmap, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Bitmap... params) {
                Bitmap bitmap = params[0];
                bitmap = BitmapHelper.getInstance().blur(getContext(), bitmap, 10);
                // keep the centre quarter of the blurred image
                bitmap = Bitmap.createBitmap(bitmap, width / 4, height / 4, width / 2, height / 2);
                // The alpha value 30 is passed to `BitmapHelper` as is.
                return BitmapHelper.getInstance().applyAlpha(bitmap, 30);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                topLayout.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }.execute(bitmap);
    }

    /**
     * Child i is matched to model item i in the occasion list, which holds because `bindBuChong`
     * adds one child per item in order.
     */
    private void clearChangHe(FlowLayout flowLayout) {
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            View child = flowLayout.getChildAt(i);
            final CheckedTextView tagText = (CheckedTextView) child.findViewById(R.id.tv_tag);
            if (tagText.isChecked()) {
                tagText.setChecked(false);
                giftItems.getBu_chong().getChang_he().get(i).setChecked(false);
            }
        }
    }

    /**
     * Same index pairing as `clearChangHe`, applied to the sex row and the sex list.
     */
    private void clearSex(FlowLayout flowLayout) {
        for (int i = 0; i < flowLayout.getChildCount(); i++) {
            View child = flowLayout.getChildAt(i);
            final CheckedTextView tagText = (CheckedTextView) child.findViewById(R.id.tv_tag);
            if (tagText.isChecked()) {
                tagText.setChecked(false);
                giftItems.getBu_chong().getSex().get(i).setChecked(false);
            }
        }
    }

    /**
     * Inflated without a parent, so the root's layout attributes are not applied; `addView`
     * supplies the FlowLayout's layout params.
     */
    private View inflateTag(int resid) {
        return LayoutInflater.from(getContext()).inflate(resid, null);
    }

    /**
     * Wires the confirm button and carousel arrows to `onClick`, and routes a pull on the grid to
     * `requestGiftItems`. A grid tap sets state 1, stores the position and name, opens the detail
     * page and broadcasts "isHide" true to hide the tab bar. The back button calls `reset()`.
     */
    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        arrowRight.setOnClickListener(this);
        arrowLeft.setOnClickListener(this);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestGiftItems();
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                state = 1;
                ChooseGiftFragment.this.position = position;
                selectedShenFen = shenFenAdapter.getGift(position).getName();
                applyShenFen(state, shenFenAdapter.getGift(position));

                Intent intent = new Intent("cn.dorvevik.mind.broadcastreceiverregister.CHANGETABBARSTATE");
                intent.putExtra("isHide", true);
                getActivity().sendBroadcast(intent);

                Map<String, String> params = new HashMap<String, String>();
                params.put("name", selectedShenFen);
                MobclickAgent.onEvent(getContext(), "selectgift_who_click", params);
            }
        });

        // remember the touch point as the origin of the reveal animation
        gridView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchX = event.getX();
                        touchY = event.getY();
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the grid still delivers
                // `onItemClick`. The ACTION_DOWN has already stored the point by then, ready for
                // the reveal.
                return false;
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });

        ageAdapter.setOnItemClickListener(new ChooseGiftAdapter2.OnGiftClickListener() {
            @Override
            public void onItemClick(int position) {
                // Flips the tapped age's checked flag through the adapter and logs the age name
                // whether it was checked or unchecked.
                boolean checked = !ageAdapter.getItemAt(position).isChecked();
                ageAdapter.setItemChecked(position, checked);

                Map<String, String> params = new HashMap<String, String>();
                params.put("age", ageAdapter.getItemAt(position).getName());
                MobclickAgent.onEvent(getContext(), "selectgift_old_click", params);
            }
        });

        labelGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Flips the constellation's flag, but the analytics event is sent only when the
                // item becomes checked.
                boolean checked = !constellationAdapter.getItemAt(position).isChecked();
                constellationAdapter.setItemChecked(position, checked);

                if(checked)
                {
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("constellation", constellationAdapter.getItemAt(position).getName());
                    MobclickAgent.onEvent(getContext(),"selectgift_constellation_click",params);
                }
            }
        });
    }

    /**
     * A non-empty cached response is parsed and bound at once, so the grid and tag rows are filled
     * before the network answers. The refresh is posted to run after the current layout pass, and
     * the refresh handler then calls `requestGiftItems`.
     */
    private void loadCachedData() {
        GuideStore store = GuideStore.getInstance(getContext());
        String value = store.getString("CHOOSEGIFTITEMS");

        if (!TextUtils.isEmpty(value)) {
            Type classType = new TypeToken<ApiResponse<ChooseGiftItems>>() {
            }.getType();
            ApiResponse<ChooseGiftItems> response = new Gson().fromJson(value, classType);
            giftItems = response.getData();

            shenFenAdapter = new ChooseGiftAdapter();
            shenFenAdapter.setGifts(giftItems.getShen_fen_to_ge_xin());
            gridView.setAdapter(shenFenAdapter);

            bindBuChong(giftItems.getBu_chong());
        }

        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(true);
            }
        });
    }

    /**
     * The cast depends on the LinearLayoutManager installed in `onViewCreated`.
     */
    private int firstVisiblePosition() {
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private int lastVisiblePosition() {
        return ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
    }

    /**
     * The user's token is sent only when logged in, otherwise null. If the application object is
     * null no request is made and the refresh indicator is not completed.
     */
    private void requestGiftItems() {
        if (getMindApplication3() != null) {
            String userId = isUserLoggedIn() ? getDbUser2().getToken() : null;
            getMindApplication3().api.getChooseGiftItems(getContext(), userId, new ApiCallbackListener<ChooseGiftItems>() {
                @Override
                public void onSuccess(ChooseGiftItems chooseGiftItems) {
                    handleGiftItems(chooseGiftItems);
                }

                @Override
                public void onFalure(com.dorvevik.mind.Api.model.Error error) {
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.refreshComplete();
                    }
                }
            });
        }
    }

    /**
     * The refresh is completed before the null check, so even a null result stops the indicator
     * but leaves the earlier model in place. The grid adapter is created only the first time and
     * is refilled afterwards with animation off. `bindBuChong` then rebuilds the sex and occasion
     * rows.
     */
    private void handleGiftItems(ChooseGiftItems chooseGiftItems) {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.refreshComplete();
        }
        if (chooseGiftItems != null) {
            giftItems = chooseGiftItems;
            if(shenFenAdapter == null)
            {
                shenFenAdapter = new ChooseGiftAdapter();
                shenFenAdapter.setGifts(chooseGiftItems.getShen_fen_to_ge_xin());
                gridView.setAdapter(shenFenAdapter);
            }else
            {
                shenFenAdapter.setAnimate(false);
                shenFenAdapter.setGifts(chooseGiftItems.getShen_fen_to_ge_xin());
            }
            bindBuChong(giftItems.getBu_chong());
        }
    }

    /**
     * Writes checked items in a fixed order: sex, chang_he, age, xin_zhuo. For example, one sex
     * and two ages checked give a three-element array with the sex entry first. Returns null when
     * nothing is checked, so confirm leaves out "ext_info".
     */
    private String buildSelectionJson() {
        JSONArray jsonArray = new JSONArray();
        if (giftItems.getBu_chong().getSex() != null) {
            for (ChooseGiftItems.Items item : giftItems.getBu_chong().getSex()) {
                if (item.isChecked()) {
                    jsonArray.put(buildItem("sex", item.getValue()));
                }
            }
        }
        if (giftItems.getBu_chong().getChang_he() != null) {
            for (ChooseGiftItems.Items item : giftItems.getBu_chong().getChang_he()) {
                if (item.isChecked()) {
                    jsonArray.put(buildItem("chang_he", item.getValue()));
                }
            }
        }
        for (ChooseGiftItems.Items item : giftItems.getBu_chong().getAge()) {
            if (item.isChecked()) {
                jsonArray.put(buildItem("age", item.getValue()));
            }
        }
        for (ChooseGiftItems.Items item : giftItems.getBu_chong().getXin_zhuo()) {
            if (item.isChecked()) {
                jsonArray.put(buildItem("xin_zhuo", item.getValue()));
            }
        }

        if (jsonArray.length() > 0) {
            return jsonArray.toString();
        }
        return null;
    }

    /**
     * Returns to the grid page and broadcasts "isHide" false so the tab bar is shown again.
     */
    public void reset() {
        this.state = 0;
        applyShenFen(state, null);

        Intent intent = new Intent("cn.dorvevik.mind.broadcastreceiverregister.CHANGETABBARSTATE");
        intent.putExtra("isHide", false);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Request code 1 matches the one used when starting the result activity from confirm. On
     * RESULT_OK the reveal layout is switched to child 0 and the tab bar is restored; `state`
     * itself is not reset here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            revealLayout.switchTo(0);
            leftButton.setVisibility(View.GONE);

            Intent intent = new Intent("cn.dorvevik.mind.broadcastreceiverregister.CHANGETABBARSTATE");
            intent.putExtra("isHide", false);
            getActivity().sendBroadcast(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_confim:
                // The finish event is logged before validation, so it is counted even when no
                // ge_xin is chosen.
                MobclickAgent.onEvent(getContext(), "selectgift_finish_click");
                Intent intent = new Intent(getContext(), ChooseGiftResultActivity.class);
                intent.putExtra("shen_fen", selectedShenFen);

                // With no ge_xin checked, a toast is shown and `break` leaves the switch before
                // anything is started.
                selectedGeXin = getCheckedText(charaLayout);
                if(TextUtils.isEmpty(selectedGeXin))
                {
                    showToast("未选择个性");
                    break;
                }
                intent.putExtra("ge_xin", selectedGeXin);
                String extInfo = buildSelectionJson();
                if (!TextUtils.isEmpty(extInfo)) {
                    intent.putExtra("ext_info", extInfo);
                }

                Gson builder = new Gson();
                // The whole model is serialized along with its checked flags, so the result screen
                // gets the same selections as "ext_info" plus the full lists.
                intent.putExtra("chooseGiftItems", builder.toJson(giftItems));
                intent.putExtra("pos", position);
                // Set just before launching the result activity.
                StatisticsUploader.comeFrom = 2;

                startActivityForResultWithAnim(intent, 1);
                break;
            // Scrolls the carousel one item back, clamped at the first item. For example, first
            // visible 3 scrolls to 2, and first visible 0 stays at 0.
            case R.id.iv_arrow_left:
                int firstVisiblePosition = firstVisiblePosition();
                if (firstVisiblePosition == 0) {
                    recyclerView.smoothScrollToPosition(0);
                } else {
                    recyclerView.smoothScrollToPosition(firstVisiblePosition - 1);
                }
                break;
            // Scrolls one item forward unless the last item is already visible. For example, with
            // 10 items and last visible 6 it scrolls to 7; with last visible 9 it stays on 9.
            case R.id.iv_arrow_right:
                int lastVisiblePosition = lastVisiblePosition();
                if (lastVisiblePosition == ageAdapter.getItemCount() - 1) {
                    recyclerView.smoothScrollToPosition(lastVisiblePosition);
                } else {
                    recyclerView.smoothScrollToPosition(lastVisiblePosition + 1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose_gift, container, false);
    }

    /**
     * Adapters are created before `bindListeners`, which registers a listener on `ageAdapter`, and
     * before `loadCachedData`, whose `bindBuChong` fills both adapters.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        revealLayout = (RevealLayout) view.findViewById(R.id.revealLayout);
        gridView = (GridViewWithHeaderAndFooter) view.findViewById(R.id.gridview);
        refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.gridview_refersh_layout_ptrClassicFrameLayout);
        confirmButton = (RelativeLayout) view.findViewById(R.id.rl_confim);
        headerImage = (ImageView) view.findViewById(R.id.iv_header);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        topLayout = (LinearLayout) view.findViewById(R.id.ll_topLayout);
        charaLayout = (FlowLayout) view.findViewById(R.id.flowlayout_chara);
        sexLayout = (FlowLayout) view.findViewById(R.id.flowlayout_sex);
        otherLayout = (FlowLayout) view.findViewById(R.id.flowlayout_other);
        charaLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        sexLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        otherLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        labelGrid = (GridViewForScrollView)view.findViewById(R.id.gridview_label);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Horizontal layout, matching the casts in the visible-position helpers used by the
        // arrows.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Keeps horizontal drags from being taken as a pull-to-refresh; load-more is turned off.
        refreshLayout.disableWhenHorizontalMove(true);
        refreshLayout.setLoadMoreEnable(false);

        arrowLeft = (ImageView) findViewSafely(R.id.iv_arrow_left);
        arrowRight = (ImageView) findViewSafely(R.id.iv_arrow_right);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        // Setting the height to the screen width makes the header area square.
        layoutParams.height = AppUtils.getScreenWidth(getContext());
        topLayout.setLayoutParams(layoutParams);
        View gridHeader = LayoutInflater.from(getContext()).inflate(R.layout.header_choosegift, null);
        gridView.addHeaderView(gridHeader);

        resultScroll = (ScrollView) view.findViewById(R.id.sv_result);
        leftButton = (ImageButton) findViewSafely(R.id.title_left_1);
        // The back button stays hidden until a grid tap opens the detail page.
        leftButton.setVisibility(View.GONE);
        TextView titleText = (TextView) findViewSafely(R.id.title_text);
        titleText.setText("选礼");
        titleText.setVisibility(View.VISIBLE);
        constellationAdapter = new ChooseTagAdapter();
        ageAdapter = new ChooseGiftAdapter2();
        labelGrid.setAdapter(constellationAdapter);
        recyclerView.setAdapter(ageAdapter);

        bindListeners();

        loadCachedData();
    }
}
