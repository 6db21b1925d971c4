/*
 * Lets the user add a greeting card, a recorded voice message and a gift wrapping style to the
 * goods being ordered, and shows how many items are chosen and what they cost. onCreate gathers
 * the goods and any earlier choices from the launching intent or a deep-link URI. loadSkuList then
 * asks the server what those goods offer, and SkuApiCallback passes the answer to updateInfo,
 * which builds the header and binds the card, voice and gift rows. All choices collect in the
 * shared mindInfo: card and voice come back from child screens through onActivityResult, and the
 * gift from taps in GiftStyleAdapter. Each change calls refreshPrice, and onConfirm either returns
 * mindInfo to the caller or opens the order screen.
 */
package com.dorvevik.mind;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aspsine.irecyclerview.IRecyclerView;
import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.MindInfoResult;
import com.dorvevik.mind.entity.CartItem3;
import com.dorvevik.mind.entity.GiftStyleInfo;
import com.dorvevik.mind.entity.MindCardInfo;
import com.dorvevik.mind.entity.MindInfo;
import com.dorvevik.mind.entity.MindVoiceInfo;
import com.dorvevik.mind.utils.DialogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心意服务：选择贺卡、语音和礼物样式。
 */
public class MindServiceActivity extends BaseActivity {

    /**
     * These card and voice row views, like giftTitle below, are looked up from the inflated header
     * in initHeader rather than bound by ButterKnife, so they stay null until initHeader has run.
     */
    TextView cardStatus;
    TextView cardTitle;
    ImageView cardIcon;
    private LinearLayout cardLayout;

    TextView voiceStatus;
    TextView voiceTitle;
    ImageView voiceIcon;
    private LinearLayout voiceLayout;
    private TextView giftTitle;

    /**
     * Vertical list of gift styles; the header from initHeader (card row, voice row, goods strip)
     * sits above the styles as a header view.
     */
    @BindView(R.id.ir_gift_style)
    IRecyclerView recyclerGiftStyle;

    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_count)
    TextView tvCount;

    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    private int cityId;
    /**
     * When true, onConfirm hands the selection back to the calling screen with setResult;
     * otherwise it opens the order screen itself.
     */
    private boolean fromOrder;
    GiftStyleAdapter giftAdapter;

    /**
     * Request codes for startActivityForResult; onActivityResult tells the card screen's answer
     * (1) from the voice screen's (2) by them.
     */
    private final int typeCard = 1;
    private final int typeVoice = 2;
    private View headerView;
    private  RecyclerView headerRecycler;
    private  HeaderAdapter headerAdapter;
    private String sourceTag;

    /**
     * Raw list of CartItem3 goods; it becomes null when the launching intent has no "params"
     * extra, a case getSelectedSkus and getGiftSkus handle.
     */
    private ArrayList selectedSkus = new ArrayList();
    /**
     * The user's current card, voice and gift choices; starts empty and is replaced by a non-null
     * MindServiceInfo extra.
     */
    MindInfo mindInfo = new MindInfo();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mind_service);
        ButterKnife.bind(this);
        setTitle("心意服务");
        final Intent intent = getIntent();
        cityId = intent.getIntExtra("cityId", 0);
        fromOrder = getIntent().getBooleanExtra("fromOrder", false);
        selectedSkus = (ArrayList) intent.getSerializableExtra("params");

        MindInfo info = (MindInfo) intent.getSerializableExtra("MindServiceInfo");
        if (info != null){
            mindInfo = info;
        }
        // A deep-link launch carries its arguments as a JSON string in the "intent" query
        // parameter; values found there override the extras read above.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String key = uri.getQueryParameter("intent");
            sourceTag = uri.getQueryParameter("r");

            try {
                // A missing parameter is raised as a JSONException so it takes the same path as
                // malformed JSON: the stack trace is printed and the extras stay in effect.
                if (key == null) throw new JSONException("intent parameter missing");
                JSONObject root = new JSONObject(key);
                // optInt yields 0 when the key is absent, so a link without cityId resets any
                // cityId taken from the extras to 0.
                cityId = root.optInt("cityId");
                if (!TextUtils.isEmpty(root.optString("serviceID"))) {
                    if (mindInfo == null) mindInfo = new MindInfo();
                    try {
                        // A serviceID that is not a number is ignored, leaving the service id as
                        // it was.
                        mindInfo.setServiceId(Integer.parseInt(root.optString("serviceID")));
                    } catch (Exception e) {
                    }
                }
                if (root.has("skus")) {
                    JSONArray skus = root.optJSONArray("skus");
                    // Only a non-empty array replaces selectedSkus; an absent or empty "skus"
                    // keeps the goods from the extras.
                    if (skus != null && skus.length() > 0) {
                        ArrayList tmps = new ArrayList();
                        for (int i = 0; i < skus.length(); i++) {
                            JSONObject objSkus = skus.optJSONObject(i);
                            CartItem3 tmp = new CartItem3();
                            // The link uses short keys: cnt is the count and r the remark; missing
                            // keys become empty strings or 0.
                            tmp.setSkuId(objSkus.optString("skuId"));
                            tmp.setCount(objSkus.optInt("cnt"));
                            tmp.setPrivilegeId(objSkus.optInt("privilegeId"));
                            tmp.setRemark(objSkus.optString("r"));
                            tmp.setSupportVas(objSkus.optInt("supportVas"));
                            tmp.setVasStatus(objSkus.optInt("vasStatus"));
                            tmps.add(tmp);
                        }
                        selectedSkus = tmps;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The layout manager must be in place before the asynchronous answer from loadSkuList
        // installs an adapter on recyclerGiftStyle.
        initViews();
        loadSkuList();
    }

    /**
     * Called with the server's answer for the goods. The bind calls set titles, subtitles and
     * click handlers from the server; the block below then sets icon and title colour from
     * mindInfo and, where a choice already exists, overwrites the status text, so earlier choices
     * win over the server's subtitle.
     */
    public void updateInfo(MindInfoResult info){
        // The card and voice rows live in the header, which must exist before they are bound.
        initHeader();
        bindCardInfo(info.getCardInfo());
        bindVoiceInfo(info.getVoiceInfo());
        bindGiftStyle(info.getGiftStyleInfo());

        //控制初始状态，卡和录音为添加
        if(mindInfo.getCard()!=null){
        	cardIcon.setImageResource(R.drawable.ic_ceremony_heart_add);
	        cardTitle.setTextColor(getResources().getColor(R.color.text_app_title_color));
	        cardStatus.setText("贺卡已填写");
        }else{
        	cardIcon.setImageResource(R.drawable.ic_ceremony_heart_card);
	        cardTitle.setTextColor(getResources().getColor(R.color.text_order_stress_color));
        }
        if(mindInfo.getVoice()!=null){
        	voiceIcon.setImageResource(R.drawable.ic_ceremony_heart_voice_done);
	        voiceTitle.setTextColor(getResources().getColor(R.color.text_app_title_color));
	        voiceStatus.setText("语音已录制");
        }else{
        	voiceIcon.setImageResource(R.drawable.ic_ceremony_heart_voice);
	        voiceTitle.setTextColor(getResources().getColor(R.color.text_order_stress_color));
        }
        refreshPrice();
    }

    /**
     * A null info leaves the row as inflated. Icon and title get listeners with fromTitle true and
     * the status with false, but CardClickListener opens the same card screen in both cases.
     */
    public void bindCardInfo(MindCardInfo info){
        if(info!=null){
            cardLayout.setVisibility(info.isEnabled() ? View.VISIBLE : View.GONE);
            cardTitle.setText(info.getTitle());
            cardStatus.setText(info.getSubtitle());
            cardIcon.setOnClickListener(new CardClickListener(this, info,true));
            cardTitle.setOnClickListener(new CardClickListener(this, info,true));
            cardStatus.setOnClickListener(new CardClickListener(this, info,false));
        }
    }

    /**
     * Same pattern as bindCardInfo, except that visibility follows isShown rather than isEnabled.
     */
    public void bindVoiceInfo(MindVoiceInfo info){
        if(info!=null){
            voiceLayout.setVisibility(info.isShown()?View.VISIBLE: View.GONE);
            voiceTitle.setText(info.getTitle());
            voiceStatus.setText(info.getSubtitle());
            voiceIcon.setOnClickListener(new VoiceClickListener(this, info,true));
            voiceTitle.setOnClickListener(new VoiceClickListener(this, info,true));
            voiceStatus.setOnClickListener(new VoiceClickListener(this, info,false));
        }
    }

    /**
     * Installs a fresh adapter over the styles string each time, so a reload keeps a highlight
     * only where a style's name matches mindInfo's gift. Calling initHeader again here is
     * harmless: the header is inflated once and added only while the header container is empty.
     */
    public void bindGiftStyle(GiftStyleInfo info){
        if(info!=null){
	        giftAdapter = new GiftStyleAdapter(this, info.getStyles());
	        recyclerGiftStyle.setIAdapter(giftAdapter);
	        initHeader();
            // Title and style list are shown or hidden together by the same flag.
            giftTitle.setVisibility(info.isShown()?View.VISIBLE:View.GONE);
            recyclerGiftStyle.setVisibility(info.isShown()?View.VISIBLE:View.GONE);
            giftTitle.setText(info.getTitle());
        }
    }


    public void initViews(){
	    // Gift Style
	    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
	    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
	    // Returns rows to the recycled pool when the list is detached from the window.
	    layoutManager.setRecycleChildrenOnDetach(true);
	    recyclerGiftStyle.setLayoutManager(layoutManager);

	    btnConfirm.setOnClickListener(new ConfirmClickListener(this));
    }

    /**
     * Keeps only goods whose type and status are both 1; this subset is what loadSkuList asks the
     * server about. For example, items with (type, status) of (1,1), (1,0) and (2,1) yield just
     * the first.
     */
    final ArrayList getSelectedSkus() {
        final ArrayList skulist = new ArrayList();
        if (selectedSkus == null) return skulist;
        for (Object object : selectedSkus) {
            CartItem3 sl = (CartItem3) object;
            if (sl.getType() == 1 && sl.getStatus() == 1) {
                skulist.add(sl);
            }
        }
        return skulist;
    }

    /**
     * Like getSelectedSkus but ignores status, so for the same (1,1), (1,0), (2,1) list it yields
     * the first two; these fill the goods strip in the header.
     */
    private ArrayList getGiftSkus() {
        final ArrayList skulist = new ArrayList();
        if (selectedSkus == null) return skulist;
        for (Object object : selectedSkus) {
            CartItem3 sl = (CartItem3) object;
            if (sl.getType() == 1) {
                skulist.add(sl);
            }
        }
        return skulist;
    }

    /**
     * The answer arrives through skuCallback, which shows a loading indicator on start and calls
     * updateInfo on success.
     */
    final void loadSkuList() {
        final ArrayList skulist = getSelectedSkus();
        ApiClient.fetchSkus(skulist, skuCallback);
    }

    private ApiCallback skuCallback = new SkuApiCallback(this);

    /**
     * 确认所选的心意服务
     */
    public void onConfirm(){
        // Result mode: the selection is attached only when something is chosen, so the caller
        // finds no MindServiceInfo extra when card, voice and gift are all empty; supportMind is
        // always true.
        if(fromOrder){
            final Intent intent = new Intent();
            if (hasMindInfo()) {
                intent.putExtra("MindServiceInfo", mindInfo);
            }
            intent.putExtra("supportMind", true);
            setResult(RESULT_OK, intent);
            finish();
        }else{
            final Intent intent = new Intent();
            // Forward mode: SINGLE_TOP lets an order screen already on top receive this intent
            // through onNewIntent instead of a new copy, and NO_USER_ACTION keeps onUserLeaveHint
            // from firing here. The selection travels under the key MindInfo, not MindServiceInfo.
            intent.setClass(MindServiceActivity.this, NewShoppingCarOrderActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            if(hasMindInfo())
                intent.putExtra("MindInfo", mindInfo);
            intent.putExtra("supportMind", true);
            intent.putExtra("cityId", cityId);
            intent.putExtra("params", selectedSkus);
            startActivity(intent);
        }

    }

    /**
     * True when at least one of card, voice or gift is set; decides what onConfirm sends and
     * whether leaving asks for confirmation.
     */
    public boolean hasMindInfo(){
        return mindInfo != null && (mindInfo.getCard() != null || mindInfo.getVoice() != null || mindInfo.getGift() != null);
    }

    /**
     * Inflates the header and looks up its row views only on the first call (guarded by
     * headerView). The goods strip is filled from getGiftSkus at that point only, so a later
     * change to selectedSkus does not reach it.
     */
    public void initHeader(){
        if(headerView ==null){
            // Inflated with a null parent because the IRecyclerView adds it to its own header
            // container below.
            headerView = getLayoutInflater().inflate(R.layout.include_mind_service_card,null);

            cardIcon = (ImageView)headerView.findViewById(R.id.iv_card_icon);
            cardTitle = (TextView)headerView.findViewById(R.id.tv_card_title);
            cardStatus = (TextView)headerView.findViewById(R.id.tv_card_status);
            cardLayout = (LinearLayout)headerView.findViewById(R.id.ll_card_info);

            voiceIcon = (ImageView)headerView.findViewById(R.id.iv_voice_icon);
            voiceTitle = (TextView)headerView.findViewById(R.id.tv_voice_title);
            voiceStatus = (TextView)headerView.findViewById(R.id.tv_voice_status);
            voiceLayout = (LinearLayout)headerView.findViewById(R.id.ll_voice_info);

            giftTitle = (TextView)headerView.findViewById(R.id.tv_giftStyle_title);

            headerRecycler = (RecyclerView)headerView.findViewById(R.id.gift_recycler_view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            headerRecycler.setLayoutManager(linearLayoutManager);
            if(headerAdapter == null){
                headerAdapter = new HeaderAdapter(this);
                headerRecycler.setAdapter(headerAdapter);
            }
            headerAdapter.setItems(getGiftSkus());
        }
        // Adding a view that already has a parent throws, so the header is added only while the
        // container is still empty.
        if (recyclerGiftStyle.getHeaderContainer().getChildCount() == 0) {
            recyclerGiftStyle.addHeaderView(headerView);
        }
    }

	/**
	 * A card adds its price even with an empty message but counts as chosen only when it has a
	 * message. A voice only counts, with no price, and only when it has a URL. A gift always
	 * counts and adds its price. Example: a card priced 5 with a message, a gift priced 12.5 and
	 * no voice give 已选2项目 and ¥17.5.
	 */
	public void refreshPrice() {
        if(mindInfo!=null){
            int count = 0;
            double price = 0;
            if(mindInfo.getCard() != null){
                price += mindInfo.getCard().getPrice();
                if(!TextUtils.isEmpty(mindInfo.getCard().getMessage())){
                    count++;
                }
            }
            if(mindInfo.getVoice() != null){
                if(!TextUtils.isEmpty(mindInfo.getVoice().getVoiceUrl()))
                    count++;
            }
            if(mindInfo.getGift() != null){
                count++;
                price += mindInfo.getGift().getGiftPrice();
            }
            tvCount.setText("已选"+count+"项目");
            // price is a double, so whole amounts print with a decimal, for example ¥5.0;
            // Html.fromHtml is used only to colour the amount red.
            tvPrice.setText(Html.fromHtml("应付金额:<font color='red'> " + "¥" + price + "</font>"));
        }else{
            tvCount.setText("已选0项目");
            tvPrice.setText(Html.fromHtml("应付金额:<font color='red'> ¥0</font>"));
        }
    }

    /**
     * The VdsAgent calls report the menu tap and whether it was handled to GrowingIO; the up arrow
     * goes through confirmExit just like the back key.
     */
    @Override
	@Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == android.R.id.home) {
            confirmExit();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so it cannot close the screen without the check in confirmExit.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Asks only when something is chosen; otherwise the screen just closes. Confirming finishes
     * without setting a result, so the choices are dropped.
     */
    private void confirmExit() {
        if (hasMindInfo()) {
            DialogUtils.showDialog(this, "您的选项将不会保存，确认退出？", "确定", new ExitConfirmListener(this));
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Card screen answer. A cancel or null data leaves the row unchanged. Otherwise the
        // returned card is stored with setCardInfo whether or not it is complete.
        if(resultCode == Activity.RESULT_OK && requestCode == typeCard ){
            if(data == null)
                return;
            MindCardInfo cardInfo = (MindCardInfo) data.getSerializableExtra("MindCardInfo");
            mindInfo.setCardInfo(cardInfo);
            // The row looks filled only when the card has a non-zero type and a non-empty number,
            // message and name; any missing part resets it to the unselected look with status 未选择.
            if(cardInfo!=null && cardInfo.getType() != 0 && !TextUtils.isEmpty(cardInfo.getCardNo()) && !TextUtils.isEmpty(cardInfo.getMessage()) && !TextUtils.isEmpty(cardInfo.getCardName())){
            	cardIcon.setImageResource(R.drawable.ic_ceremony_heart_add);
		        cardTitle.setTextColor(getResources().getColor(R.color.text_app_title_color));
	            cardStatus.setText("贺卡已填写");
            }else{
	            cardIcon.setImageResource(R.drawable.ic_ceremony_heart_card);
		        cardTitle.setTextColor(getResources().getColor(R.color.text_order_stress_color));
	            cardStatus.setText("未选择");
            }
            refreshPrice();
        }
        if(resultCode == Activity.RESULT_OK && requestCode == typeVoice ){
            if(data == null)
                return;
            MindVoiceInfo voiceInfo = (MindVoiceInfo) data.getSerializableExtra("MindVoiceInfo");
            mindInfo.setVoiceInfo(voiceInfo);
            // A recording counts as done only when it has a URL; otherwise the status goes back to
            // the prompt text.
            if(voiceInfo!=null && !TextUtils.isEmpty(voiceInfo.getVoiceUrl())){
            	voiceIcon.setImageResource(R.drawable.ic_ceremony_heart_voice_done);
		        voiceTitle.setTextColor(getResources().getColor(R.color.text_app_title_color));
	            voiceStatus.setText("语音已录制");
            }else{
	            voiceIcon.setImageResource(R.drawable.ic_ceremony_heart_voice);
		        voiceTitle.setTextColor(getResources().getColor(R.color.text_order_stress_color));
            	voiceStatus.setText("亲口说给TA听");
            }
            refreshPrice();
        }

    }

    /** The goods the service is for, in a row across the header: picture and name. */
    static class HeaderAdapter extends RecyclerView.Adapter<HeaderAdapter.Holder> {
        final MindServiceActivity a;
        ArrayList items = new ArrayList();

        HeaderAdapter(MindServiceActivity a) {
            this.a = a;
        }

        /**
         * A null list is stored as an empty one, so getItemCount never sees null.
         */
        public void setItems(ArrayList items) {
            this.items = items == null ? new ArrayList() : items;
            notifyDataSetChanged();
        }

        /**
         * Relies on the cell built in onCreateViewHolder: picture as child 0, name as child 1.
         */
        static class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView name;

            Holder(LinearLayout view) {
                super(view);
                image = (ImageView) view.getChildAt(0);
                name = (TextView) view.getChildAt(1);
            }
        }

        @Override
        public Holder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            // Sizes are given in dp and converted to pixels. On a density-2 screen the picture is
            // 128 px square and each side has 8 px of padding.
            float dp = a.getResources().getDisplayMetrics().density;
            LinearLayout cell = new LinearLayout(a);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setPadding((int) (4 * dp), 0, (int) (4 * dp), 0);
            cell.addView(new ImageView(a), new LinearLayout.LayoutParams((int) (64 * dp), (int) (64 * dp)));
            TextView name = new TextView(a);
            name.setMaxWidth((int) (64 * dp));
            // Single line with a maximum width equal to the picture keeps long names from widening
            // a cell.
            name.setSingleLine(true);
            cell.addView(name);
            return new Holder(cell);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            CartItem3 item = (CartItem3) items.get(position);
            // Glide loads the picture asynchronously and ties the request to the activity's
            // lifecycle.
            com.bumptech.glide.Glide.with(a).load(item.getImageUrl()).into(holder.image);
            holder.name.setText(item.getName());
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * The gift wrapping styles, given as a JSON array of {"name", "price", "img"}; a tap marks one
     * as chosen and makes it the order's gift (title = its name, styles = its JSON), a second tap
     * takes it back.
     */
    static class GiftStyleAdapter extends RecyclerView.Adapter<GiftStyleAdapter.Holder> {
        final MindServiceActivity a;
        final JSONArray styles;
        /**
         * Index of the highlighted style, -1 for none; only one style can be chosen at a time.
         */
        int selected = -1;

        /**
         * An empty or unparsable styles string gives an empty list rather than an error. If
         * mindInfo already holds a gift, the style whose name equals its title is preselected;
         * when several names match, the last one wins.
         */
        GiftStyleAdapter(MindServiceActivity a, String styles) {
            this.a = a;
            JSONArray parsed;
            try {
                parsed = new JSONArray(TextUtils.isEmpty(styles) ? "[]" : styles);
            } catch (JSONException e) {
                parsed = new JSONArray();
            }
            this.styles = parsed;
            GiftStyleInfo gift = a.mindInfo == null ? null : a.mindInfo.getGift();
            for (int i = 0; gift != null && i < parsed.length(); i++) {
                if (parsed.optJSONObject(i) != null && parsed.optJSONObject(i).optString("name").equals(gift.getTitle())) {
                    selected = i;
                }
            }
        }

        static class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView name;

            Holder(LinearLayout view) {
                super(view);
                image = (ImageView) view.getChildAt(0);
                name = (TextView) view.getChildAt(1);
            }
        }

        @Override
        public Holder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            float dp = a.getResources().getDisplayMetrics().density;
            LinearLayout row = new LinearLayout(a);
            // Same dp-to-pixel scaling as the header cells; at density 2 the picture is 112 px
            // square.
            row.setPadding((int) (12 * dp), (int) (8 * dp), (int) (12 * dp), (int) (8 * dp));
            row.addView(new ImageView(a), new LinearLayout.LayoutParams((int) (56 * dp), (int) (56 * dp)));
            row.addView(new TextView(a));
            return new Holder(row);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            JSONObject style = styles.optJSONObject(position);
            com.bumptech.glide.Glide.with(a).load(style.optString("img")).into(holder.image);
            // optDouble falls back to 0, so a style without a price shows ¥0.0.
            holder.name.setText(style.optString("name") + "  ¥" + style.optDouble("price", 0));
            // The chosen row gets a translucent tint (alpha 0x33); 0 is fully transparent, which
            // clears the tint when a row view is reused for another position.
            holder.itemView.setBackgroundColor(position == selected ? 0x33FF5A5F : 0);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the chosen row again sets -1, which removes the gift; tapping
                    // another row moves the choice. The captured position stays valid because
                    // every tap ends with notifyDataSetChanged and a full rebind.
                    selected = selected == position ? -1 : position;
                    GiftStyleInfo gift = null;
                    if (selected != -1) {
                        JSONObject chosen = styles.optJSONObject(selected);
                        gift = new GiftStyleInfo();
                        gift.setTitle(chosen.optString("name"));
                        // The chosen style's whole JSON object is kept alongside its name and
                        // price.
                        gift.setStyles(chosen.toString());
                        gift.setGiftPrice(chosen.optDouble("price", 0));
                    }
                    // A null gift clears the choice; refreshPrice then recounts, and
                    // notifyDataSetChanged repaints every row so the old highlight disappears.
                    a.mindInfo.setGift(gift);
                    a.refreshPrice();
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return styles.length();
        }
    }

    /** The card row: writing the card (its result comes back as request typeCard). */
    static class CardClickListener implements View.OnClickListener {
        final MindServiceActivity a;
        final MindCardInfo info;
        final boolean fromTitle;

        CardClickListener(MindServiceActivity a, MindCardInfo info, boolean fromTitle) {
            this.a = a;
            this.info = info;
            this.fromTitle = fromTitle;
        }

        @Override
        public void onClick(View v) {
            // A card already chosen is reopened for editing; the server's card info seeds the
            // writing screen only before the first card is stored.
            MindCardInfo card = a.mindInfo.getCard() != null ? a.mindInfo.getCard() : info;
            a.startActivityForResult(new Intent(a, WriteMindcardActivity.class).putExtra("MindCardInfo", card), a.typeCard);
        }
    }

    /** The voice row: recording the voice (its result comes back as request typeVoice). */
    static class VoiceClickListener implements View.OnClickListener {
        final MindServiceActivity a;
        final MindVoiceInfo info;
        final boolean fromTitle;

        VoiceClickListener(MindServiceActivity a, MindVoiceInfo info, boolean fromTitle) {
            this.a = a;
            this.info = info;
            this.fromTitle = fromTitle;
        }

        @Override
        public void onClick(View v) {
            // Same as the card row: an existing recording is reopened, otherwise the server's
            // voice info seeds the voice screen.
            MindVoiceInfo voice = a.mindInfo.getVoice() != null ? a.mindInfo.getVoice() : info;
            a.startActivityForResult(new Intent(a, MindvoiceActivity.class).putExtra("MindVoiceInfo", voice), a.typeVoice);
        }
    }

    static class ConfirmClickListener implements View.OnClickListener {
        final MindServiceActivity a;

        ConfirmClickListener(MindServiceActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.onConfirm();
        }
    }

    /**
     * Runs for the leave dialog's confirm button and closes the screen without a result, dropping
     * the selection.
     */
    static class ExitConfirmListener implements android.content.DialogInterface.OnClickListener {
        final MindServiceActivity a;

        ExitConfirmListener(MindServiceActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            a.finish();
        }
    }

    /** What the goods offer (card, voice, gift styles): shown. */
    static class SkuApiCallback extends ApiCallback {
        final MindServiceActivity a;

        SkuApiCallback(MindServiceActivity a) {
            this.a = a;
        }

        @Override
        public void onStart() {
            a.showLoading();
        }

        @Override
        public void success(Object obj) {
            a.dismissLoadingDialog();
            // isFinishing keeps the answer from binding views of a screen the user already left
            // while the request was running; a null answer is ignored.
            if (obj != null && !a.isFinishing()) {
                a.updateInfo((MindInfoResult) obj);
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            // The loading indicator is closed on both outcomes; a failure only shows the server's
            // message and leaves the rows unbound.
            a.dismissLoadingDialog();
            a.showShortToast(msg);
        }
    }
}
