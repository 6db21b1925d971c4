/*
 * Lets the user file an after-sales request for one goods item of an order. Each resume reads the
 * order parcel and the goods id from the intent extras, fills the item card and rebuilds the
 * picture grid. The grid, GalleryActivity and the camera result all read and change the static
 * SelectedImages.selectedList, which is cleared whenever this screen finishes. The user picks a
 * type (1, 2 or 4) and a reason from ServiceReasonActivity. Submit uploads each selected picture,
 * and once the count of successful uploads equals the list size, the collected server names go
 * with the form to v2/order/sold; status 200 then opens PaySuccessActivity.
 */
package com.dorvevik.mind.Ui.UserCenter.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.UserCenter.AccountManager;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.ImageLoader;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.model.GoodsAttributeModel;
import com.dorvevik.mind.model.GoodsModel;
import com.dorvevik.mind.model.OrderModel;
import com.dorvevik.mind.util.BitmapUtil;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.GridViewForScrollView;
import com.dorvevik.mind.widget.SimplePopupWindow;
import com.dorvevik.mind.widget.updataImage.SelectedImage;
import com.dorvevik.mind.widget.updataImage.SelectedImages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class OrderServiceActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView tvOrderId, tvTitle, tvAtt, tvNum, tvTotal, tvPrice, tvType1, tvType2
            , tvType4, tvChoose, tvSubmit;
    private ImageView ivHeader;
    private OrderModel order;
    private RelativeLayout rlService;
    /**
     * Request code for the reason screen; TAKE_PICTURE and ALBUM_REQUEST are the other request
     * codes, and all results arrive in the same onActivityResult.
     */
    private final int SERVIC_REASON = 1111;
    private int goodsId = 0;
    /**
     * type starts at 1, the same value the first type button passes to reflushType; times counts
     * successful uploads within one submit and is reset to 0 each time submit is pressed.
     */
    private int type = 1, times = 0;
    private String reason;
    private EditText etMessage;
    /**
     * Server-side names returned by the image uploads, sent as "sold_img"; set to null when
     * submitting without pictures.
     */
    private List<String> imagesPaht;
    public static Bitmap bimap;
    private GridViewForScrollView gridView;
    public static final int ALBUM_REQUEST = 1113;
    private static final int TAKE_PICTURE = 1112;
    private SimplePopupWindow pop;
    private ImageGridAdapter adapter;
    /**
     * Cap on selected pictures: camera results past it are dropped, and the grid stops showing the
     * add tile once the list holds this many.
     */
    public static int num = 4;
    /**
     * Last thread made by ImageGridAdapter.startUpdate; finish() asks it to stop.
     */
    private UpdateThread updateThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_service);
        AppUtils.applyTypeface(this, (ViewGroup) getWindow().getDecorView());
        setCustomTitle("申请售后");
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the shared picture list before closing, so picks made here don't appear
                // the next time a screen reads it.
                SelectedImages.selectedList.clear();
                OrderServiceActivity.this.finish();
            }
        });
        initView();
        addListener();
        // The result is set to OK up front, so the caller gets OK however this screen is left.
        setResult(RESULT_OK);
    }

    @Override
    protected void onRestart() {
        // Returning from the album or gallery screen may have changed the shared list, so the grid
        // is recounted before the screen shows again.
        adapter.refresh();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initDate runs on every resume, so the card and a fresh adapter are rebuilt each time,
        // picking up pictures added or removed on other screens.
        initDate();
    }

    @Override
    public void onBackPressed() {
        SelectedImages.selectedList.clear();
        // Drops in-flight requests tied to this activity before leaving.
        ApiClient.cancelRequests(this);
        AppUtils.returnToMainOrFinish(this);
    }

    private void addListener() {
        rlService.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
        tvType1.setOnClickListener(this);
        tvType2.setOnClickListener(this);
        tvType4.setOnClickListener(this);
    }

    private void initDate() {
        // finish() only schedules the close and does not return, so the code below still runs and
        // must cope with a null order.
        if (getIntent() == null || getIntent().getExtras() == null) {
            showToast("参数错误");
            finish();
        } else {
            Bundle b = getIntent().getExtras();
            order = (OrderModel) b.getParcelable("order");
            goodsId = b.getInt("goods_id");
            if (goodsId == 0) {
                showToast("参数错误");
                finish();
            }
        }
        // Shows "0" when no order parcel was passed.
        tvOrderId.setText((order == null ? 0 : order.getOid()) + "");
        if (order != null) {
            if (order != null && order.getGoodsItems() != null && order.getGoodsItems().size() != 0) {
                GoodsModel goods = null;
                // Takes the first goods item whose id equals goodsId; no match closes the screen.
                for (GoodsModel goodsModel : order.getGoodsItems()) {
                    if (goodsModel != null && goodsModel.getId() == goodsId) {
                        goods = goodsModel;
                        break;
                    }
                }
                if (goods == null) {
                    showToast("参数错误");
                    finish();
                    return;
                }
                String url = goods.getImagUrl();
                ImageLoader.display(this, ivHeader, url);
                String attStr = "";
                ArrayList<GoodsAttributeModel> list = goods.getSelectAttIds();
                if (list == null || list.size() == 0) {
                    tvAtt.setVisibility(View.GONE);
                } else {
                    // Builds one line per attribute as name, colon, selected value name,
                    // semicolon; for example, a colour attribute set to red gives "Color:Red;\n".
                    for (int j = 0; j < list.size(); j++) {
                        attStr += list.get(j).getName() + ":" + list.get(j).getSeGv().getName() + ";\n";
                    }
                    tvAtt.setVisibility(View.VISIBLE);
                    tvAtt.setText(attStr);
                }
                tvTitle.setText(goods.getName());
                tvNum.setText("x" + goods.getNumber());
                // tvTotal gets the item quantity, and tvPrice and the optional goods_price view
                // get the order price.
                tvTotal.setText(goods.getNumber() + "");
                tvPrice.setText(goods.getOrderPrice() + "");
                TextView tvGoodsPrice = (TextView) find(R.id.goods_price);
                if (tvGoodsPrice != null) {
                    tvGoodsPrice.setText("¥" + goods.getOrderPrice());
                }
            }
        }
        // A transparent selector hides the grid's default press highlight.
        gridView.setSelector(new ColorDrawable(0));
        adapter = new ImageGridAdapter(this);
        adapter.refresh();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int positon, long arg3) {
                // The position equal to the list size is the trailing add tile (see getCount);
                // with 2 pictures, positions 0 and 1 are pictures and 2 is the add tile.
                if (positon == SelectedImages.selectedList.size()) {
                    Log.i("ddddddd", "----------");
                    // This static flag gates the popup's album and camera actions in showPop, so
                    // it is set before the popup is built.
                    AccountManager.ACTION_REFERSH_HEADER = true;
                    showPop();
                } else {
                    // Any other tile opens GalleryActivity on that picture's index.
                    Intent intent = new Intent(OrderServiceActivity.this, GalleryActivity.class);
                    intent.putExtra("position", "1");
                    intent.putExtra("ID", positon);
                    startAnimatedActivity(intent);
                }
            }
        });
    }

    private void initView() {
        tvOrderId = (TextView) findViewById(R.id.tv_apply_service_num);
        tvTitle = (TextView) findViewById(R.id.tv_write_title);
        tvAtt = (TextView) findViewById(R.id.tv_write_param);
        tvNum = (TextView) findViewById(R.id.tv_write_num);
        tvTotal = (TextView) findViewById(R.id.tv_apply_service_total);
        tvPrice = (TextView) findViewById(R.id.tv_apply_service_money);
        tvType1 = (TextView) findViewById(R.id.tv_apply_service_1);
        tvType2 = (TextView) findViewById(R.id.tv_apply_service_2);
        tvType4 = (TextView) findViewById(R.id.tv_apply_service_4);
        tvChoose = (TextView) findViewById(R.id.tv_apply_service_choose_tag);
        ivHeader = (ImageView) findViewById(R.id.iv_write_picture);
        tvSubmit = (TextView) findViewById(R.id.tv_apply_service_submit);
        etMessage = (EditText) findViewById(R.id.et_apply_service_question);
        rlService = (RelativeLayout) findViewById(R.id.rl_apply_service_choose_type);
        gridView = (GridViewForScrollView) findViewById(R.id.noScrollgridview);

        // Holds the question text to 50 characters.
        etMessage.addTextChangedListener(new TextWatcher() {
            private CharSequence lastText;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = etMessage.getSelectionStart();
                selectionEnd = etMessage.getSelectionEnd();
                // Over 50 characters, the character just before the cursor is deleted through the
                // selection end, then the text and the cursor are reset to position 50; typing a
                // 51st character at the end removes it again.
                if (lastText.length() > 50) {
                    s.delete(selectionStart - 1, selectionEnd);
                    etMessage.setText(s);
                    etMessage.setSelection(50);
                    showToast("输入的内容不能超过50个字");
                }
            }
        });
    }

    /**
     * Resets all three type buttons to the normal look and highlights tv. A change of type also
     * clears the chosen reason, because the reason screen is opened with the type as
     * "reason_type".
     */
    private void reflushType(TextView tv, int type) {
        tvType1.setTextColor(getResources().getColor(R.color.goods_att));
        tvType2.setTextColor(getResources().getColor(R.color.goods_att));
        tvType4.setTextColor(getResources().getColor(R.color.goods_att));
        tvType1.setBackgroundResource(R.mipmap.btn_write_choose_normal);
        tvType2.setBackgroundResource(R.mipmap.btn_write_choose_normal);
        tvType4.setBackgroundResource(R.mipmap.btn_write_choose_normal);
        tv.setTextColor(getResources().getColor(R.color.deepred));
        tv.setBackgroundDrawable(null);
        tv.setBackgroundResource(R.mipmap.btn_write_choose_pressed);
        if (type != this.type) {
            tvChoose.setText("请选择");
            reason = "";
            this.type = type;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apply_service_1:
                reflushType(tvType1, 1);
                break;
            case R.id.tv_apply_service_2:
                reflushType(tvType2, 2);
                break;
            case R.id.tv_apply_service_4:
                reflushType(tvType4, 4);
                break;
            case R.id.rl_apply_service_choose_type:
                // Passes the current type and reason so the reason screen can list reasons for
                // this type and mark the current one.
                Intent intent2 = new Intent(this, ServiceReasonActivity.class);
                intent2.putExtra("reason_type", type);
                intent2.putExtra("reason", reason);
                startAnimatedActivityForResult(intent2, SERVIC_REASON);
                break;
            case R.id.tv_apply_service_submit:
                // With pictures, each one is uploaded and the form goes out from the upload
                // callback after the last success; imagesPaht and times are reset first so an
                // earlier submit doesn't count.
                if (SelectedImages.selectedList.size() > 0) {
                    imagesPaht = new ArrayList<>();
                    times = 0;
                    for (SelectedImage image : SelectedImages.selectedList) {
                        upload(new File(image.getPath()));
                    }
                } else {
                    imagesPaht = null;
                    // Without pictures, the form is sent at once with no image names.
                    showProgressBar();
                    sendOrderServiceRequest();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; a canceled camera or reason screen leaves the state as it
        // was.
        if (resultCode == RESULT_OK) {
            if (requestCode == SERVIC_REASON) {
                reason = data.getStringExtra("reason");
                tvChoose.setText(reason);
            } else if (requestCode == TAKE_PICTURE) {
                // Camera results past the cap are ignored. The "data" extra of
                // ACTION_IMAGE_CAPTURE is the captured thumbnail, which is saved under
                // BitmapUtil.PATH as <current millis>.JPEG and kept in memory for the grid.
                if (SelectedImages.selectedList.size() < num) {
                    String filename = String.valueOf(System.currentTimeMillis());
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                    // 保存Bitmap到filename文件中
                    BitmapUtil.save(bitmap, filename);
                    SelectedImage myselectdImage = new SelectedImage();
                    myselectdImage.setPath(BitmapUtil.PATH + "/" + filename + ".JPEG");
                    myselectdImage.setBitmap(bitmap);
                    SelectedImages.selectedList.add(myselectdImage);
                }
            }
        }
    }

    private void sendOrderServiceRequest() {
        String prob = etMessage.getText().toString();
        // A missing reason stops the submit with a toast and hides the progress bar; this can also
        // happen after all pictures have been uploaded.
        if (TextUtils.isEmpty(reason)) {
            AppUtils.showToast("请选择售后原因");
            if (isProgressBarShown()) {
                hideProgressBar();
            }
        } else {
            Map<String, Object> params = new HashMap<>();
            params.put("token", dbUser.getToken());
            params.put("oid", String.valueOf(order.getOid()));
            params.put("goods_oid", goodsId + "");
            params.put("type", String.valueOf(type));
            params.put("reason", reason);
            params.put("detail", prob);
            if ((imagesPaht != null || (imagesPaht != null ? imagesPaht.size() : 0) != 0)
                    && (imagesPaht != null || imagesPaht.size() != 0)) {
                params.put("sold_img", imagesPaht);
            }
            ApiClient.postParams(getApplicationContext(), "v2/order/sold", false, "v2/order/sold", params, new RequestCallback() {
                @Override
                public void requestSuccess(JSONObject response) {

                    // The session helpers run on every response before the status is checked, so
                    // an expired login is handled even when the request failed.
                    int code = response.optInt("status");
                    String msg = response.optString("msg");
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                    AuthUtil.logoutIfExpired(OrderServiceActivity.this, response);

                    AuthUtil.saveTokenFromResponse(OrderServiceActivity.this, response, getDbUser());

                    // Status 200 opens the confirmation screen with the order id and closes this
                    // one; any other status shows the server message.
                    if (code == 200) {
                        Intent intent = new Intent(OrderServiceActivity.this, PaySuccessActivity.class);
                        intent.putExtra("order_id", order.getOid());
                        startAnimatedActivity(intent);
                        finish();
                    } else {
                        AppUtils.showToast(msg);
                    }
                }

                @Override
                public void requestError(RequestError error) {
                    // Transport errors show the error text and clear the progress bar; the form
                    // and the picked pictures stay as they are.
                    showToast(error.toString());
                    if (isProgressBarShown()) {
                        hideProgressBar();
                    }
                }
            });
        }

    }

    // Walks the characters of the string; returns "" for null and null otherwise.
    public String getString(String str) {
        if (str == null) {
            return "";
        }
        for (int i = str.length() - 1; i > 0; i--) {
            str.charAt(i);
        }
        return null;
    }

    /**
     * Opens the camera; the picture comes back in onActivityResult under TAKE_PICTURE.
     */
    public void photo() {

        Intent openCameraIntent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);

        startActivityForResult(openCameraIntent, TAKE_PICTURE);
    }

    /**
     * Bottom popup for adding a picture. The primary button and the dismiss listener clear the
     * static flag, and the secondary button opens AlbumActivity only while the flag is still set.
     */
    private void showPop() {
        pop = new SimplePopupWindow(this, "", null, null);
        pop.setFocusable(false);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.ACTION_REFERSH_HEADER) {
                    AccountManager.ACTION_REFERSH_HEADER = false;
                }
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        pop.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.ACTION_REFERSH_HEADER) {
                    Intent intent = new Intent(OrderServiceActivity.this, AlbumActivity.class);
                    startAnimatedActivityForResult(intent, ALBUM_REQUEST);
                }
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (AccountManager.ACTION_REFERSH_HEADER) {
                    AccountManager.ACTION_REFERSH_HEADER = false;
                }
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        // The camera action is attached only if the flag was set when the popup was built.
        if (AccountManager.ACTION_REFERSH_HEADER) {
            pop.setPhotoClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderServiceActivity.this.photo();
                }
            });
        }
        pop.showAtLocation(findViewById(R.id.ll_order_service), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Grid adapter with one cell per selected picture plus an add tile while fewer than num are
     * selected.
     */
    @SuppressLint("HandlerLeak")
    public class ImageGridAdapter extends BaseAdapter {


        private LayoutInflater inflater; // 视图容器
        private int selectedPosition = -1;// 选中的位置


        public ImageGridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void refresh() {
            startUpdate();
        }

        public void startUpdate() {
            // Resets loadedCount and calls run() directly, so the counting loop executes on the
            // calling thread and the adapter is notified when the handler processes the queued
            // messages.
            SelectedImages.loadedCount = 0;
            updateThread = new UpdateThread(handler);
            updateThread.run();
        }

        @Override
        public int getCount() {
            // With 4 pictures and num 4 the count is 4 and there is no add tile; with 2 pictures
            // it is 3, the last being the add tile.
            return (SelectedImages.selectedList.size() == num) ? num : SelectedImages.selectedList.size() + 1;
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates a cell only when none is recycled, and keeps the ImageView in a tag holder
            // so recycled cells skip the lookup.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell at the list size shows the add-tile image; cells below it show the
            // picture's in-memory bitmap.
            if (position == SelectedImages.selectedList.size()) {
                holder.imageView.setImageBitmap(BitmapFactory.decodeResource(OrderServiceActivity.this.getResources(), R.mipmap.updata_image_bg));
                if (position == num) {
                    holder.imageView.setVisibility(View.GONE);
                }
            } else {

                holder.imageView.setImageBitmap(SelectedImages.selectedList.get(position).getBitmap());
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView imageView;
        }

        /**
         * Built when the adapter is created in initDate, on the main thread; message 1 refreshes
         * whatever adapter the activity field holds at that moment.
         */
        Handler handler = new Handler() {

            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        adapter.notifyDataSetChanged();
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }


    @Override
    public void finish() {
        super.finish();
        SelectedImages.selectedList.clear();
        if (updateThread != null) {
            updateThread.requestStop();
        }
        SelectedImages.loadedCount = 0;

    }


    /**
     * Counts SelectedImages.loadedCount up to the list size, posting one refresh message per step.
     */
    private final class UpdateThread extends Thread {
        private volatile boolean stopRequested = false;
        private Handler handler;

        public UpdateThread(Handler handler) {
            this.handler = handler;
        }

        public void requestStop() {
            this.stopRequested = true;
            this.interrupt();
        }

        @Override
        public void interrupt() {
            super.interrupt();
        }

        @Override
        public void run() {
            super.run();
            try {
                // An interrupt during this short sleep ends the run without posting anything.
                Thread.sleep(1L);
                // With 3 pictures and the counter at 0, three refresh messages are posted, then
                // one more after the loop; an empty list gets only the final one.
                while (SelectedImages.loadedCount != SelectedImages.selectedList.size()) {
                    SelectedImages.loadedCount++;
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } catch (InterruptedException e) {
                if (stopRequested) {
                    return;
                }
            }
        }

    }

    /**
     * Uploads one picture with the user's token. Each success with status "200" increments times
     * and appends the returned name, and the success that makes times equal the list size sends
     * the form. A failure hides the progress bar and shows a toast, and times then stays short of
     * the list size, so the form is not sent.
     */
    private void upload(File file) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            if (file != null) {
                params.put("image", file);
                showProgressBar();
                Map<String, String> fileMap = new HashMap();
                fileMap.put("token", dbUser.getToken());
                ApiClient.uploadImage(file, fileMap, new RequestCallback() {
                    @Override
                    public void requestError(RequestError error) {
                        if (error != null) {
                            if (isProgressBarShown()) {
                                hideProgressBar();
                            }
                            showToast("图片上传失败！");
                        }
                    }

                    @Override
                    public void requestSuccess(JSONObject response) {
                        try {
                            if (response.getString("status").equals("200")) {
                                times++;
                                JSONObject jsonObject = (JSONObject) response.get("data");
                                String imagePath = jsonObject.optString("name");
                                imagesPaht.add(imagePath);
                                if (times == SelectedImages.selectedList.size()) {
                                    sendOrderServiceRequest();
                                }
                            } else if (isProgressBarShown()) {
                                hideProgressBar();
                            }
                            // The server message is shown for every parsed response, successful
                            // uploads included.
                            showToast(response.getString("msg"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (isProgressBarShown()) {
                                hideProgressBar();
                            }
                            // A response that can't be read as expected hides the progress bar and
                            // shows the network error string.
                            showToast(R.string.network_error);
                        }
                    }
                });
            } else {
                // A null file shows a toast and uploads nothing.
                AppUtils.showToast("文件创建失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One picked picture full size ("ID" = its index in SelectedImages.selectedList; "position"
     * "1" = opened from this screen), with a button that takes it out of the selection.
     */
    public static class GalleryActivity extends BaseFragmentActivity {

        private int index;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A missing "ID" yields -1, and any index outside the list closes the screen at once.
            index = getIntent().getIntExtra("ID", -1);
            if (index < 0 || index >= SelectedImages.selectedList.size()) {
                finish();
                return;
            }
            SelectedImage image = SelectedImages.selectedList.get(index);

            android.widget.LinearLayout root = new android.widget.LinearLayout(this);
            root.setOrientation(android.widget.LinearLayout.VERTICAL);
            root.setBackgroundColor(0xff000000);
            ImageView imageView = new ImageView(this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Decodes the full file at the saved path; if the path is empty or decoding returns
            // null, the in-memory bitmap is shown instead.
            Bitmap bitmap = TextUtils.isEmpty(image.getPath()) ? null : BitmapFactory.decodeFile(image.getPath());
            imageView.setImageBitmap(bitmap != null ? bitmap : image.getBitmap());
            root.addView(imageView, new android.widget.LinearLayout.LayoutParams(
                    android.widget.LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

            TextView delete = new TextView(this);
            delete.setText("删除");
            delete.setTextColor(0xffffffff);
            delete.setGravity(Gravity.CENTER);
            // Converts 14 dp to pixels; at density 2.0 that is 28 px on each side.
            int padding = (int) (14 * getResources().getDisplayMetrics().density);
            delete.setPadding(padding, padding, padding, padding);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the picture at this index from the shared list; the order screen
                    // recounts its grid when it restarts.
                    SelectedImages.selectedList.remove(index);
                    finish();
                }
            });
            root.addView(delete);
            setContentView(root);
        }
    }
}
