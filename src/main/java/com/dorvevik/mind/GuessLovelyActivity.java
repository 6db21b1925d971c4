/*
 * Shows recommended goods as a stack of swipeable cards. A left swipe or the veto button reports a
 * dislike, a right swipe or the heart reports and likes, and a tap on a card's body opens its
 * detail. Pages come from ApiClient.getGuessGoods, starting at the page saved in PrefUtils;
 * LoadPageCallback appends them to cards, the same list the adapter draws from. canLoadMore is
 * cleared while a request is out and set again by the callback, so onLoadMore sends one request at
 * a time. Liking needs a phone on the application; without one, LoginActivity is started with
 * request code 1 and onActivityResult completes the like.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.ShopItem;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.CardFlingListener;
import com.dorvevik.mind.view.CardItemClickListener;
import com.dorvevik.mind.view.SwipeFlingAdapterView;

import java.util.ArrayList;

public class GuessLovelyActivity extends BaseActivity implements CardFlingListener, CardItemClickListener {
    @BindView(R.id.iv_back)
    ImageView iv_back;

    @BindView(R.id.iv_share)
    ImageView iv_share;
    String keyword;

    @BindView(R.id.swipeView)
    SwipeFlingAdapterView swipeView;
    ShopCardAdapter adapter;
    @BindView(R.id.iv_delate)
    ImageView iv_delate;
    @BindView(R.id.iv_love)
    ImageView iv_love;
    @BindView(R.id.ll_action)
    LinearLayout ll_action;
    /**
     * loadPage clears this and LoadPageCallback sets it again on success or failure; onLoadMore
     * only requests while it is true.
     */
    boolean canLoadMore = true;
    /**
     * Next page to ask for. It starts from the saved recommend page and goes up by one after each
     * page that returns entries.
     */
    private int page;
    private String from = "guesslike";
    private final int pageSize = 20;
    private final int firstPage = 1;
    /**
     * Holds ShopItem objects with the top card at index 0. LoadPageCallback appends new pages at
     * the end and the adapter removes swiped cards from the front.
     */
    ArrayList cards = new ArrayList();
    /** Card swiped right while login was required; liked once login succeeds. */
    private ShopItem pendingLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guess_lovely);
        ButterKnife.bind(this);
        Uri data = getIntent().getData();
        if(data!=null)
        {
            // Uri.getQueryParameter throws for an opaque URI such as a mailto: link; the empty
            // catch keeps the default source then.
            try {
                // A link without an "r" parameter keeps the default "guesslike".
                String r = data.getQueryParameter("r");
                if (r != null) from = r;
            } catch (Exception e) {

            }
        }
        initSwipeView();
    }

    public void initSwipeView() {

        // The adapter is set before the first load because LoadPageCallback calls
        // notifyDataSetChanged on it when a page arrives.
        swipeView.setFlingListener(this);
        swipeView.setOnItemClickListener(this);
        adapter = new ShopCardAdapter(this);
        swipeView.setAdapter(adapter);
        page = PrefUtils.getPrefs(this).getRecommendPage();
        loadPage(page, keyword);
    }

    /**
     * The page argument is only sent to the server; the field page is advanced by
     * LoadPageCallback. canLoadMore is cleared first, so onLoadMore cannot start a second request
     * before this one answers.
     */
    public void loadPage(int page, String type) {
        canLoadMore = false;
        ApiClient.getGuessGoods(page, pageSize,from, type, new LoadPageCallback(this));
    }

    @OnClick(R.id.iv_back)
    public void goBack() {
        close();
    }

    @OnClick(R.id.iv_share)
    public void doShare() {
    }

    /**
     * Acts like swiping the top card left, so onCardLeft does the reporting. With no top card, a
     * toast says there are no more goods; an exception from the swipe view gives a still-loading
     * toast instead.
     */
    @OnClick(R.id.iv_delate)
    public void delateShop() {
        try {
            if(swipeView.getTopCardListener()!=null) {
                swipeView.getTopCardListener().selectLeft();
            }else {
                showShortToast("没有更多商品啦～");
            }
        } catch (Exception e) {
            showShortToast("正在加载哦～");
        }

    }

    /**
     * Login is checked before the swipe, so for a guest the card stays on top. After a successful
     * login, onActivityResult finds pendingLike empty and swipes that top card right.
     */
    @OnClick(R.id.iv_love)
    public void loveShop() {
        try {
            if(swipeView.getTopCardListener()!=null) {
                if (!MyApplication.getInstance().hasPhone()) {
                    Intent intent  = new Intent();
                    intent.setClass(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                    startActivityForResult(intent,1);
                    // The two AppUtils values are used as the enter and exit animations.
                    overridePendingTransition(AppUtils.getCloseEnterAnim(getApplicationContext()), AppUtils.getCloseExitAnim(getApplicationContext()));
                    return;

                }
                swipeView.getTopCardListener().selectRight();
            }else {
                showShortToast("没有更多商品啦～");
            }
        } catch (Exception e) {
            showShortToast("正在加载哦～");
        }
    }

    public void openItemDetail(final ShopItem item) {
        trackEvent("detail");
        Intent intent = new Intent();
        intent.setClass(this, ShopItemDetailActivity.class);
        intent.putExtra("itemId", item.getItemId());
        intent.putExtra("unitId", item.getUnitId());
        // The item's source is forwarded as "r" unless StringUtils.isBlank finds it blank, in which case
        // from is used.
        intent.putExtra("r", StringUtils.isBlank(item.getSource())? from:item.getSource());
        startActivity(intent);
    }

    public void trackEvent(String action)
    {
        AppUtils.onEvent(this,"recommend",action);
    }



    @Override
    public void onItemClick(MotionEvent event, View v, Object dataObject) {
        // Only views made by the adapter carry a Holder tag; any other view is ignored.
        if(v.getTag() instanceof Holder){
            Holder holder = (Holder) v.getTag();
            Rect rect = new Rect();
            final int clickX = (int) event.getRawX();
            final int clickY = (int) event.getRawY();
            // The rectangle and the raw tap point are both in screen terms, so only taps on the
            // card layout open the detail. For example, with llCard at (40,200)-(680,900), a tap
            // at (300,500) opens it and a tap at (300,950) on the surrounding frame does not.
            holder.llCard.getGlobalVisibleRect(rect);
            boolean isDown = rect.contains(clickX,clickY);
            if(isDown) {
                final ShopItem item = (ShopItem) dataObject;
                openItemDetail(item);
            }
        }
    }

    @Override
    public void onCardsEmpty() {
        // Removes the top card from cards. removeItem does nothing when the list is already empty.
        if (adapter!=null)
            adapter.removeItem(0);
    }

    @Override
    public void onCardLeft(Object dataObject) {
        // The drag that changed the icons is over, so they go back to their idle look before the
        // dislike is reported.
        resetCardIcons();
        final ShopItem item = (ShopItem) dataObject;
        reportAction(item, false);
        trackEvent("slide_left");
    }

    @Override
    public void onCardRight(Object dataObject) {
        resetCardIcons();
        // A guest's swiped card has already left the stack, so it is kept in pendingLike while
        // login runs. onActivityResult reports and likes it only after RESULT_OK.
        if (!MyApplication.getInstance().hasPhone()) {
            pendingLike = (ShopItem) dataObject;
            Intent intent  = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(intent,1);
            overridePendingTransition(AppUtils.getCloseEnterAnim(getApplicationContext()), AppUtils.getCloseExitAnim(getApplicationContext()));
            return;

        }
        reportAction((ShopItem) dataObject, true);

        likeItem((ShopItem) dataObject);
        trackEvent("slide_right");
    }

    @Override
    public void onLoadMore(int count) {
        // count is not used. A request goes out only when none is pending and fewer than three
        // cards are held; for example, two cards left with canLoadMore true fetches the current
        // page.
        if (canLoadMore&&this.cards.size()<3) {
            loadPage(page, keyword);
        }
    }

    @Override
    public void onCardDrag(float alpha, float value) {
        // The sign of value picks the side and alpha sets the strength. Below zero the veto icon
        // scales to 1 + 0.3·alpha while the heart fades to 1 − alpha; above zero the roles swap.
        // At alpha 0.5 the active icon is scaled 1.15 and the other one is at half alpha.
        if (value == 0)
            resetCardIcons();
        else if (value < 0) {
            iv_delate.setImageResource(R.drawable.icon_veto);
            iv_delate.setAlpha(alpha);
            iv_delate.setScaleX(1 + alpha * 0.3f);
            iv_delate.setScaleY(1 + alpha * 0.3f);
            iv_love.setAlpha(1 - alpha);
        } else if (value > 0) {
            iv_love.setImageResource(R.drawable.icon_heart);
            iv_love.setAlpha(alpha);
            iv_love.setScaleX(1 + alpha * 0.3f);
            iv_love.setScaleY(1 + alpha * 0.3f);
            iv_delate.setAlpha(1 - alpha);
        }
    }

    public void likeItem(ShopItem item)
    {
        // The item id is sent as a string. LikeCallback shows a toast on success.
        ApiClient.likeGoods(item.getItemId()+"", true, new LikeCallback(this));
    }

    /**
     * Sends affect 1 for a left swipe and 2 for a right swipe, with the current keyword; a null
     * item sends nothing. ReportCallback only logs an event when the report fails.
     */
    public void reportAction(ShopItem item, boolean right)
    {
        if (item!=null){
            int affect=1;
            if(right)
                affect =2;
            ApiClient.reportGoods(item.getItemId(), this.keyword, affect, new ReportCallback(this));
        }
    }

    /**
     * Undoes what onCardDrag changed: full alpha, scale 1 and the two idle drawables.
     */
    public void resetCardIcons() {
        iv_delate.setAlpha(1f);
        iv_delate.setScaleX(1);
        iv_delate.setScaleY(1);
        iv_delate.setImageResource(R.drawable.icon_veto_no);
        iv_love.setAlpha(1f);
        iv_love.setScaleX(1);
        iv_love.setScaleY(1);
        iv_love.setImageResource(R.drawable.icon_heart_no);
    }

    public void close() {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 1 completes the like, on the swiped card or
        // else the top card.
        if(resultCode == Activity.RESULT_OK&&requestCode==1) {
            if (pendingLike != null) {
                reportAction(pendingLike, true);
                likeItem(pendingLike);
                trackEvent("slide_right");
            } else if (swipeView.getTopCardListener()!=null) {
                swipeView.getTopCardListener().selectRight();
            }
        }
        // Cleared for every result of request 1, including a cancel, so a later login cannot like
        // a card from an earlier swipe.
        if (requestCode==1) pendingLike = null;
    }

    /** The cards, top first; removeItem(0) takes the top one off once it has been swiped away. */
    static class ShopCardAdapter extends android.widget.BaseAdapter {
        final GuessLovelyActivity a;

        ShopCardAdapter(GuessLovelyActivity a) {
            this.a = a;
        }

        public void removeItem(int index) {
            // An out-of-range index, including 0 on an empty list, changes nothing and does not
            // notify.
            if (index >= 0 && index < a.cards.size()) {
                a.cards.remove(index);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return a.cards.size();
        }

        @Override
        public Object getItem(int position) {
            return a.cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so a card's id shifts down by one each time the top card is
            // removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            // A card is built and tagged with its Holder only when there is no view to reuse;
            // onItemClick relies on that tag.
            if (convertView == null) {
                convertView = buildCard();
                convertView.setTag(new Holder(convertView));
            }
            Holder holder = (Holder) convertView.getTag();
            ShopItem item = (ShopItem) a.cards.get(position);
            holder.tvName.setText(item.getName());
            holder.tvPrice.setText("¥" + item.getPrice());
            holder.tvDesc.setText(item.getDesc());
            // Glide loads the picture into ivShop with a request tied to the activity.
            com.bumptech.glide.Glide.with(a).load(item.getImageUrl()).into(holder.ivShop);
            return convertView;
        }

        /** A card: the picture over the name, price and words, with the ids the holder binds. */
        final View buildCard() {
            // Sizes are written in dp and multiplied by the display density; for example, the 300
            // dp picture is 600 px tall at density 2.0.
            float dp = a.getResources().getDisplayMetrics().density;
            android.widget.FrameLayout frame = new android.widget.FrameLayout(a);
            LinearLayout card = new LinearLayout(a);
            // These ids must match the ones Holder binds, since its constructor looks each one up
            // as required.
            card.setId(R.id.ll_card);
            card.setOrientation(LinearLayout.VERTICAL);
            card.setBackgroundColor(0xFFFFFFFF);
            ImageView image = new ImageView(a);
            image.setId(R.id.iv_shop);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            card.addView(image, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int) (300 * dp)));
            // The texts are added in this order, so name, price and description appear top to
            // bottom under the picture.
            int[] ids = {R.id.tv_name, R.id.tv_price, R.id.tv_desc};
            for (int id : ids) {
                android.widget.TextView text = new android.widget.TextView(a);
                text.setId(id);
                text.setPadding((int) (12 * dp), (int) (4 * dp), (int) (12 * dp), (int) (4 * dp));
                card.addView(text);
            }
            frame.addView(card);
            return frame;
        }
    }

    /** A page of recommended goods: added under the cards, and the next page noted. */
    static class LoadPageCallback extends com.dorvevik.mind.api.ApiCallback {
        final GuessLovelyActivity a;

        LoadPageCallback(GuessLovelyActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, org.json.JSONArray data, org.json.JSONObject rawJson) {
            // Set before parsing, so a later onLoadMore can request again even if an entry below
            // fails to convert.
            a.canLoadMore = true;
            com.google.gson.Gson gson = new com.google.gson.Gson();
            for (int i = 0; i < data.length(); i++) {
                org.json.JSONObject o = data.optJSONObject(i);
                // Entries that are not JSON objects are skipped instead of failing the whole page.
                if (o == null) {
                    continue;
                }
                ShopItem item = gson.fromJson(o.toString(), ShopItem.class);
                a.cards.add(item);
            }
            // The page only advances when entries came back, so an empty reply leaves the same
            // page to be asked for next. The no-more-goods toast appears only when no cards are
            // held at all.
            if (data.length() > 0) {
                a.page++;
                a.adapter.notifyDataSetChanged();
            } else if (a.cards.isEmpty()) {
                a.showShortToast("没有更多商品啦～");
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            // A failed request also allows loading again; the server's message is shown as a
            // toast.
            a.canLoadMore = true;
            a.showShortToast(msg);
        }
    }

    /**
     * Only success is handled here: a toast says the item was added to likes.
     */
    static class LikeCallback extends com.dorvevik.mind.api.ApiCallback {
        final GuessLovelyActivity a;

        LikeCallback(GuessLovelyActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
            a.showShortToast("已加入喜欢");
        }
    }

    /** The swipe was recorded for the recommendations; nothing shows. */
    static class ReportCallback extends com.dorvevik.mind.api.ApiCallback {
        final GuessLovelyActivity a;

        ReportCallback(GuessLovelyActivity a) {
            this.a = a;
        }

        @Override
        public void failure(int errorCode, String msg) {
            // A failed report is logged as a report_failed recommend event through trackEvent.
            a.trackEvent("report_failed");
        }
    }

    /**
     * Views of one card, found by the ids buildCard assigns. ButterKnife fills the fields in the
     * constructor, and the adapter keeps the holder as the card view's tag.
     */
    static class Holder {
        @BindView(R.id.iv_shop)
        ImageView ivShop;
        @BindView(R.id.tv_name)
        TextView tvName;
        @BindView(R.id.tv_price)
        TextView tvPrice;
        @BindView(R.id.tv_desc)
        TextView tvDesc;
        @BindView(R.id.ll_card)
        LinearLayout llCard;

        Holder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
