/*
 * Shows the signed-in user's profile screen: a pull-to-zoom header with avatar, name, gender, age
 * and birth date, above a grid of entries that open other screens. Each onResume first fills the
 * header from the local database, then asks the server for the user record, stores the token, bind
 * rows and details, and redraws the header; it also fetches the unread message count to set a hint
 * in the grid adapter. Tapping the avatar opens a popup whose gallery or camera choice passes
 * through a system crop step to a 250x250 bitmap. That bitmap is saved as a JPEG on external
 * storage, uploaded through the static multipart queue, and the returned name is then sent as the
 * new avatar. The static flag AccountManager.ACTION_REFERSH_HEADER is raised by the avatar tap,
 * gates the popup's photo actions, and is lowered on cancel, dismiss and at the end of an upload.
 */
package com.dorvevik.mind.Ui.UserCenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.HomeMessage;
import com.dorvevik.mind.Ui.UserCenter.activity.ManagerAddressActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.MyCertificateActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.MyFavoriteActivity;
import com.dorvevik.mind.Ui.UserCenter.activity.MyOrderActivity;
import com.dorvevik.mind.Ui.UserCenter.adapter.UserCenterAdapter;
import com.dorvevik.mind.dao.DBUser;
import com.dorvevik.mind.dao.DBUserBindStatus;
import com.dorvevik.mind.dao.DBUserCoupon;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.dao.DBUtils;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.model.IDatabaseManager;
import com.dorvevik.mind.network.MultiPartStack;
import com.dorvevik.mind.network.MultiPartStringRequest;
import com.dorvevik.mind.network.PicassoCache;
import com.dorvevik.mind.network.RequestListener;
import com.dorvevik.mind.network.RequestManager;
import com.dorvevik.mind.network.VolleyErrorHelper;
import com.dorvevik.mind.network.volley.Request;
import com.dorvevik.mind.network.volley.RequestQueue;
import com.dorvevik.mind.network.volley.Response;
import com.dorvevik.mind.network.volley.VolleyError;
import com.dorvevik.mind.network.volley.toolbox.Volley;
import com.dorvevik.mind.util.LunarCalendar;
import com.dorvevik.mind.util.TimeUtils;
import com.dorvevik.mind.util.Tools;
import com.dorvevik.mind.util.Utils;
import com.dorvevik.mind.widget.PullZoomView.PullToZoomScrollViewEx;
import com.dorvevik.mind.widget.SimplePopWindow2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for the current user's profile. Most state lives in fields filled by the avatar flow:
 * bitmap from the crop result, jpgFile from saveToSDCard, and dbUserDetails from onResume, which
 * the upload and avatar responses then update and save.
 */
public class UserCenterActivity extends BaseFragmentActivity implements View.OnClickListener {

    /*头像*/
    private ImageView ivHeader;
    /*用户姓名*/
    private TextView tvNickName;
    /*用户性别*/
    private ImageView ivGender;
    /*用户年龄*/
    private TextView tvAge;
    /*出生信息*/
    private ImageView ivBirth;
    /*用户出生的日历样式*/
    private TextView tvBirth;
    /*数据完善*/
    private TextView tvCompelte;
    public static String FRAGMENT_TAG = UserCenterActivity.class.getSimpleName();
    private UserCenterAdapter userCenterAdapter;
    private PullToZoomScrollViewEx scrollView;
    private SimplePopWindow2 pop;
    /**
     * Cropped avatar taken from the crop result's "data" extra in onActivityResult, then written
     * to disk by upload().
     */
    private Bitmap bitmap;
    /**
     * Camera output file, set only on the camera result path and deleted once the cropped image
     * has been handed to upload().
     */
    private File tempFile;
    /**
     * File created by saveToSDCard and sent by upload(). It stays null until the first save.
     */
    private File jpgFile;
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    /**
     * Request codes for onActivityResult. Settings uses the literal 2003 instead of a constant.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 相册
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Filled from the database in onResume. sendGetUserInfoRequest builds a local object of the
     * same name, so the server reply does not replace this field. The upload listener sets the new
     * avatar URL on this object, and setAvatar saves it.
     */
    private DBUserDetails dbUserDetails;
    private IDatabaseManager databaseManager;
    private static RequestQueue mSingleQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        notNeedBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_center);
        // The queue is static and created once, on the application context, by the first
        // onCreate; later instances reuse it. It is null until one has been created.
        if (mSingleQueue == null)
            mSingleQueue = Volley.newRequestQueue(getApplicationContext(), new MultiPartStack());
        // Must run before the header sizing below, because it is what assigns scrollView.
        loadViewForCode();
        //获取屏幕大小
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int mScreenHeight = mDisplayMetrics.heightPixels;
        int mScreenWidth = mDisplayMetrics.widthPixels;
        // The header spans the full screen width and 1/2.2 of its height, truncated. For example,
        // a 1920-pixel-tall screen gives 1920 / 2.2 = 872.7, so the header is 872 pixels tall.
        LinearLayout.LayoutParams localObject = new LinearLayout.LayoutParams(mScreenWidth, (int) (mScreenHeight / 2.2));
        scrollView.setHeaderLayoutParams(localObject);
        // onResume relies on this; it runs after onCreate and reads the user details through it.
        databaseManager = DatabaseManager.getInstance(this);
        findViewById(R.id.user_center_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_user_head:
                MobclickAgent.onEvent(this,"touxiang_statistics");
                // The flag is raised before showPop so that showPop attaches the camera listener
                // and the confirm button opens the gallery; the popup's cancel and dismiss
                // handlers lower it again.
                AccountManager.ACTION_REFERSH_HEADER = true;
                showPop("");
                break;
            case R.id.tv_user_complete_data://数据完善
                MobclickAgent.onEvent(this,"wanshanziliao_statistics");
                // Opens AccountManager to complete the profile; the header is refreshed when this
                // screen resumes.
                Intent intent2 = new Intent(this, AccountManager.class);
                startAnimatedActivity(intent2);
                break;
        }
    }

    /**
     * 请求数据
     */
    private void sendGetUserInfoRequest() {
        // The only caller is onResume, which has already checked that getDbUser() is non-null.
        Map<String, String> map = new HashMap<>();
        map.put("token", getDbUser().getToken());
        RequestManager.post(this, "v1/user", false, "v1/user", map, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                int status = json.optInt("status");
                String msg = json.optString("msg");
                // Runs for every reply, whatever the status, before the status is checked.
                DBUtils.checkLoginStatus(UserCenterActivity.this, json);

                try {
                    if (status == 200) {
                        // If "data" is missing, obj is null and the next line throws; the catch
                        // below turns that into the parse-error toast.
                        JSONObject obj = json.optJSONObject("data");
                        DBUser dbU = new DBUser();
                        // getString throws when "token" is absent, so nothing below is stored in
                        // that case.
                        dbU.setToken(obj.getString("token"));

                        // The uid is stored as both the user id and the details id, so onResume's
                        // getDBUserDetailById(getDetailsId()) finds the details row saved below
                        // under that same id.
                        dbU.setId(obj.optLong("uid"));
                        dbU.setDetailsId(obj.optLong("uid"));
                        databaseManager.updateUser(dbU);
                        // If "user" is absent, data is null and the array lookup throws into the
                        // catch.
                        JSONObject data = obj.optJSONObject("user");
                        //绑定列表
                        JSONArray array = data.optJSONArray("user_open");
                        if (array != null) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                // Bind rows are stored as DBUserCoupon (amount = type), as
                                // the database manager and UserCenterFragment keep them.
                                DBUserCoupon dbs = new DBUserCoupon();
                                dbs.setUserId(obj.optLong("uid"));
                                dbs.setId(jsonObject.optLong("Id"));
                                dbs.setAmount(jsonObject.optInt("Type"));
                                databaseManager.insertOrUpdateBindStatus(dbs);
                            }
                        }
                        if (obj != null) {
                            DBUserDetails dbUserDetails = new DBUserDetails();
                            // Each strict getter throws when its key is missing or has the wrong
                            // type. The details row is therefore saved and shown only when all
                            // seven fields are present.
                            dbUserDetails.setAvatarUrl(data.getString("avatar"));
                            dbUserDetails.setBirthDate(data.getString("birthday"));
                            dbUserDetails.setBirthday_type(data.getInt("birthday_type"));
                            dbUserDetails.setGender(data.getInt("gender"));
                            dbUserDetails.setIs_set_pwd(data.getBoolean("has_password"));
                            dbUserDetails.setNick_name(data.getString("nick_name"));
                            dbUserDetails.setUser_name(data.getString("user_name"));
                            dbUserDetails.setUserId(dbU.getId());
                            dbUserDetails.setId(dbU.getId());
                            databaseManager.insertOrUpdateUserDetails(dbUserDetails);
                            // Redraws the header from the fresh server values right after they are
                            // saved.
                            initData(dbUserDetails);
                        } else
                            Tools.showToast("获取用户信息失败");
                    } else {
                        Tools.showToast(msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Tools.showToast("服务器解析错误");
                }
            }

            @Override
            public void requestError(VolleyError e) {
                // Network or HTTP failures only show a message; the header keeps the values drawn
                // from the database in onResume.
                showToast(VolleyErrorHelper.getMessage(e, UserCenterActivity.this));
            }
        });
    }


    /**
     * Crops a square from the bitmap and clips it to a circle. When the width is no greater than
     * the height, it takes the top square (for example, 200x300 uses rows 0-200). Otherwise it
     * takes the horizontally centred square: for 300x200, clip is (300-200)/2 = 50, so the source
     * is (50,0)-(250,200) and the output is 200x200. The corner radius is half the side, computed
     * with integer division, so the rounded rectangle is a circle.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        // The output is square; width or height was set to the shorter side in the branch above.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xFF424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Fills the canvas with transparent pixels so the area outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        // 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是圆角的x轴半径和y轴半径。
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // With SRC_IN, the bitmap is kept only where the circle was drawn. Only the mask's alpha
        // matters, not its grey colour.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }

    Drawable bitmap2Drawable(Bitmap bitmap) {
        return new BitmapDrawable(bitmap);
    }

    /**
     * Updates only the header views. When there is no avatar URL, or every name field is empty,
     * the existing image or text is left unchanged.
     */
    public void initData(DBUserDetails user) {
        if (!TextUtils.isEmpty(user.getAvatarUrl())) {
            PicassoCache.getPicasso().load(user.getAvatarUrl())
                    .transform(new CropCircleTransformation())
                    .placeholder(R.drawable.ic_default_head)
                    .error(R.drawable.ic_default_head).into(ivHeader);
        }
        // Name fallback order: nickname, then phone, then user name.
        if (!TextUtils.isEmpty(user.getNick_name())) {
            tvNickName.setText(user.getNick_name());
        } else if (!TextUtils.isEmpty(user.getPhone())) {
            tvNickName.setText(user.getPhone());
        } else if (!TextUtils.isEmpty(user.getUser_name())) {
            tvNickName.setText(user.getUser_name());
        }

        // Age, birth date and gender are shown only when a birth date exists and gender is
        // non-null and non-zero. Otherwise the prompt to complete the profile is shown instead.
        if (!TextUtils.isEmpty(user.getBirthDate()) && user.getGender() != null && user.getGender() != 0) {
            tvCompelte.setVisibility(View.GONE);
            ivBirth.setVisibility(View.VISIBLE);
            tvBirth.setVisibility(View.VISIBLE);
            tvAge.setVisibility(View.VISIBLE);
            ivGender.setVisibility(View.VISIBLE);
            // Keeps the first ten characters, the date part of a value such as "yyyy-MM-dd
            // HH:mm:ss". A shorter string throws here, outside the try below.
            String realBirth = user.getBirthDate().substring(0, 10);
            int age = 0;
            try {
                // If parsing fails, age stays 0 and "0" is shown.
                age = TimeUtils.getAge(realBirth);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A negative age, which would come from a birth date in the future, hides the age
            // view.
            if(age < 0) {
                tvAge.setVisibility(View.GONE);
            } else {
                tvAge.setVisibility(View.VISIBLE);
                tvAge.setText("" + age);
            }
            // Type 2 shows the date as lunar-calendar text; any other type shows the date string
            // as it is.
            if(user.getBirthday_type() == 2) {
                tvBirth.setText(LunarCalendar.convertCalendar2Text(realBirth));
            } else {
                tvBirth.setText(realBirth);
            }
            // Gender 1 and 2 choose the icon. Any other non-zero value leaves the view visible
            // with its previous background.
            if (user.getGender() == 1) {
                ivGender.setVisibility(View.VISIBLE);
                ivGender.setBackgroundResource(R.mipmap.ic_user_gender_man_bg);
            } else if (user.getGender() == 2) {
                ivGender.setVisibility(View.VISIBLE);
                ivGender.setBackgroundResource(R.mipmap.ic_user_gender_woman_bg);
            }
        } else {
            // tvBirth is not hidden in this branch and keeps its earlier visibility and text.
            ivGender.setVisibility(View.GONE);
            ivBirth.setVisibility(View.GONE);
            tvAge.setVisibility(View.GONE);
            tvCompelte.setVisibility(View.VISIBLE);
        }
    }


    private void loadViewForCode() {
        scrollView = (PullToZoomScrollViewEx) findViewById(R.id.userCenterPullZoomScrollview);
        // The three parts are inflated without a parent and handed to the pull-to-zoom view, which
        // places them. Only the head view gets the custom font.
        View headView = LayoutInflater.from(this).inflate(R.layout.profile_head_view, null, false);
        Tools.changeFont(this, (ViewGroup) headView);
        View zoomView = LayoutInflater.from(this).inflate(R.layout.profile_zoom_view, null, false);
        View contentView = LayoutInflater.from(this).inflate(R.layout.profile_content_view, null, false);
        ivHeader = (ImageView) headView.findViewById(R.id.iv_user_head);
        ivHeader.setOnClickListener(this);
        ivGender = (ImageView) headView.findViewById(R.id.iv_user_sex);
        ivBirth = (ImageView) headView.findViewById(R.id.iv_user_birth);
        tvNickName = (TextView) headView.findViewById(R.id.tv_user_name);
        tvAge = (TextView) headView.findViewById(R.id.tv_user_age);
        tvBirth = (TextView) headView.findViewById(R.id.tv_user_birth);
        tvCompelte = (TextView) headView.findViewById(R.id.tv_user_complete_data);
        tvCompelte.setOnClickListener(this);
        scrollView.setHeaderView(headView);
        GridView gv = (GridView) contentView.findViewById(R.id.gv);
        userCenterAdapter = new UserCenterAdapter();
        gv.setAdapter(userCenterAdapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Grid positions 0 to 5 map to messages, orders, coupons, favourites, addresses
                // and settings; any other position does nothing. This order must match the items
                // in UserCenterAdapter.
                switch (position) {
                    case 0://我的消息
                        startAnimatedActivity(new Intent(UserCenterActivity.this, HomeMessage.class));
                        break;
                    case 1://我的订单
                        MobclickAgent.onEvent(UserCenterActivity.this,"lidan_statistics");
                        startAnimatedActivity(new Intent(UserCenterActivity.this, MyOrderActivity.class));
                        break;
                    case 2://我的优惠券
                        MobclickAgent.onEvent(UserCenterActivity.this,"liquan_statistics");
                        startAnimatedActivity(new Intent(UserCenterActivity.this, MyCertificateActivity.class));
                        break;
                    case 3://我的喜欢
                        MobclickAgent.onEvent(UserCenterActivity.this,"woxihuande_statistics");
                        startAnimatedActivity(new Intent(UserCenterActivity.this, MyFavoriteActivity.class));
                        break;
                    case 4://收货地址
                        MobclickAgent.onEvent(UserCenterActivity.this,"shouhuodizhi_statistics");
                        startAnimatedActivity(new Intent(UserCenterActivity.this, ManagerAddressActivity.class));
                        break;
                    case 5://设置
                        MobclickAgent.onEvent(UserCenterActivity.this,"shezhi_statistics");
                        Intent intent = new Intent(UserCenterActivity.this, UserSet.class);
                        // Settings is started for result 2003. onActivityResult answers that code
                        // with a broadcast, whatever the result code.
                        startAnimatedActivityForResult(intent,2003);
                        break;
                }
            }
        });
        // Zoom and content views are attached after the header; the header's layout params are set
        // later, in onCreate.
        scrollView.setZoomView(zoomView);
        scrollView.setScrollContentView(contentView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen. Cached details are drawn at once, then both requests
        // refresh the header and the message hint. A logged-out user closes the screen.
        if (getDbUser() != null && isLogin()) {
            dbUserDetails =
                    databaseManager.getDBUserDetailById(getDbUser().getDetailsId());
            if (dbUserDetails != null)
                initData(dbUserDetails);
            sendGetUserInfoRequest();
            sendMessageNum();
        }else{
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showPop(String title) {
        // A new popup is built on each tap and replaces the field. The listeners below refer to
        // pop, so they act on the popup that is current at click time.
        pop = new SimplePopWindow2(this, title, null, null);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setFocusable(true);
        pop.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling lowers the flag so that a later result or upload step does not treat
                // the header as pending.
                if (AccountManager.ACTION_REFERSH_HEADER)
                    AccountManager.ACTION_REFERSH_HEADER = false;
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        pop.setOnComfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
             // The flag is read at click time; the gallery opens only while it is still raised.
             // The picked image returns under PHOTO_REQUEST_GALLERY.
             if (AccountManager.ACTION_REFERSH_HEADER) {
                    Log.e("update", "i come here");
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setType("image/*");
                    startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
                }
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (AccountManager.ACTION_REFERSH_HEADER)
                    AccountManager.ACTION_REFERSH_HEADER = false;
                pop.setFocusable(false);
                pop.dismiss();
            }
        });
        // The camera action is attached only if the flag is raised when the popup is built.
        // Clicking it does not close the popup.
        if (AccountManager.ACTION_REFERSH_HEADER) {
            pop.setHeaderListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 判断存储卡是否可以用，可用进行存储
                    if (Utils.hasSdcard()) {
                        // Without external storage, no output file is given, and the camera result
                        // path below also skips cropping.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(Environment
                                        .getExternalStorageDirectory(), PHOTO_FILE_NAME)));
                    }
                    startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
                }
            });
        }
        // Anchored at the bottom centre of the screen's root layout.
        pop.showAtLocation(findViewById(R.id.ll_user_fragment), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * resultCode is never checked. A cancelled gallery pick arrives with null data and is skipped,
     * while a cancelled crop makes data.getParcelableExtra throw into the catch.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                // 得到图片的全路径
                Uri uri = data.getData();
                // The gallery's content Uri goes straight to the system crop screen.
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            // The camera wrote to the fixed file named by PHOTO_FILE_NAME, so cropping reads that
            // same path whenever storage is available.
            if (Utils.hasSdcard()) {
                tempFile = new File(Environment.getExternalStorageDirectory(),
                        PHOTO_FILE_NAME);
                crop(Uri.fromFile(tempFile));
            }
        } else if (requestCode == PHOTO_REQUEST_CUT) {
            try {
                // The crop was asked for return-data, so the 250x250 bitmap comes back inside the
                // intent rather than as a file.
                bitmap = data.getParcelableExtra("data");
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                upload();
                stream.close();
                // Only the camera path sets tempFile. upload() has already written its own JPEG
                // copy, so the camera file can be removed.
                if (tempFile != null) {
                    boolean delete = tempFile.delete();
                    System.out.println("delete = " + delete);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 2003) {
        	sendBroadcast(new Intent("usercenter_receiver_action"));
        }
    }

    /**
     * Requests a 1:1 crop scaled to 250x250 and returned in the result intent under
     * PHOTO_REQUEST_CUT. The extras are string keys read by the crop activity.
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 250);// 输出的图片宽高值
        intent.putExtra("outputY", 250);// 输出的图片宽高值
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /*添加文件请求*/
    public static void addPutUploadFileRequest(
            final String url,
            final Map<String, File> files,
            final Map<String, String> params,
            Response.Listener<String> responseListener,
            Response.ErrorListener errorListener,
            Object tag) {
        // A null url or response listener makes the call do nothing, with no error reported.
        if (url == null || responseListener == null) {
            return;
        }

        // Sent as a POST. The anonymous subclass gives the multipart stack the captured maps:
        // files as file parts, params as text fields.
        MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            public Map<String, File> getFileUploads() {
                return files;
            }

            @Override
            public Map<String, String> getStringUploads() {
                return params;
            }
        };

        // Relies on onCreate having created the static queue first.
        mSingleQueue.add(multiPartRequest);
    }

    private void upload() {
        try {
            // saveToSDCard sets jpgFile and returns an open stream on it, which the finally block
            // closes.
            FileOutputStream fos = saveToSDCard();
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            try {
                // The bitmap is written as a JPEG at quality 100. It is flushed and closed before
                // the file is added to the request, so the upload reads a complete file.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
            } finally {
                bos.close();
            }
            Map<String, File> files = new HashMap<>();
            if (jpgFile != null) {
                files.put("image", jpgFile);
                // The progress bar shown here is hidden by the error listener, by the response
                // listener when no name comes back, or by setAvatar's reply.
                showProgressBar();
                Map<String, String> params = new HashMap<>();
                // The token goes as a text field next to the "image" file part.
                params.put("token", getDbUser().getToken());
                addPutUploadFileRequest(
                        RequestManager.getAbsoluteUrl("v1/upload/image"),
                        files,
                        params,
                        mResonseListenerString,
                        mErrorListener,
                        null);
            } else {
                Tools.showToast("文件创建失败");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    Response.Listener<String> mResonseListenerString = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            try {
                JSONObject obj = new JSONObject(response);
                String imgName = "";
                try {
                    // Status is compared as the string "200". On any other status imgName stays ""
                    // and no avatar update is sent.
                    if (obj.getString("status").equals("200")) {
                        JSONObject data = (JSONObject) obj.get("data");
                        String domain = data.optString("domain");
                        imgName = data.optString("name");
                        // The full URL is the domain and the name joined with no separator; for
                        // example, "a/" and "b.jpg" give "a/b.jpg". This is only set in memory
                        // here. setAvatar saves it, and the server is sent only the name.
                        dbUserDetails.setAvatarUrl(domain + imgName);
                    }
                    AccountManager.ACTION_REFERSH_HEADER = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure here, including a null dbUserDetails, sends no avatar update.
                    if (isProgressBarShown())
                        hideProgressBar();
                    AccountManager.ACTION_REFERSH_HEADER = false;
                    showToast(R.string.network_error);
                    imgName = "";
                }
                // A non-empty name moves on to setAvatar, which keeps the progress bar until its
                // reply. Otherwise the bar is hidden and the server's message is shown.
                if (!TextUtils.isEmpty(imgName)) {
                    setAvatar(getDbUser().getToken(), imgName);
                } else if (isProgressBarShown()) {
                    hideProgressBar();
                    showToast(obj.optString("msg"));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };


    /**
     * Called by the queue for upload failures from the multipart request.
     */
    Response.ErrorListener mErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            AccountManager.ACTION_REFERSH_HEADER = false;
            // The flag is always lowered, the progress bar hidden and the toast shown. The status
            // code is logged only when the error carries an HTTP response.
            if (error != null && error.networkResponse != null) {
                Log.e("uploader", error.networkResponse.statusCode + "!!");
            }
            if (isProgressBarShown())
                hideProgressBar();
            showToast("图片上传失败");
        }
    };

    /**
     * Reports the uploaded name as the new avatar. Only a status of 200 saves dbUserDetails, which
     * already holds the new URL, and redraws the header. The server's message is shown in every
     * case.
     */
    private void setAvatar(final String token, String avatorname) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("avatar", avatorname);
        RequestManager.post(this, "v1/user/avatar", false, "v1/user/avatar", map, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject json) {
                if (isProgressBarShown())
                    hideProgressBar();
                DBUtils.checkLoginStatus(UserCenterActivity.this, json);
                // Any refreshed token in the reply is stored on the current user.
                DBUtils.updateUserToken(UserCenterActivity.this,
                        json, getDbUser());
                int status = json.optInt("status");
                String msg = json.optString("msg");
                if (status == 200) {
                    databaseManager.insertOrUpdateUserDetails(dbUserDetails);
                    if (!TextUtils.isEmpty(dbUserDetails.getAvatarUrl())) {
                        PicassoCache.displayViewsizePic(UserCenterActivity.this, ivHeader, dbUserDetails.getAvatarUrl());
                    }
                }
                Tools.showToast(msg);
            }

            @Override
            public void requestError(VolleyError e) {
                if (isProgressBarShown())
                    hideProgressBar();
                showToast(VolleyErrorHelper.getMessage(e, UserCenterActivity.this));
            }
        });
    }

    // 保存裁剪后的头像到本地
    private FileOutputStream saveToSDCard() throws IOException {
        Date date = new Date();
        // The name uses the time to the second as 14 digits, so two saves in the same second share
        // a name and the second overwrites the first.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        // 头像名称
        String filename = format.format(date) + ".jpg";

        // 保存文件在sd卡上
        File fileFolder = new File(Environment.getExternalStorageDirectory()
                + "/Mind_android/");
        // mkdir creates only the last folder level and its result is ignored. If the folder still
        // cannot be used, the stream constructor throws IOException to upload's catch.
        if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
            fileFolder.mkdir();
        }
        //文件
        jpgFile = new File(fileFolder, filename);
        // The caller owns this stream and must close it.
        FileOutputStream outputStream = new FileOutputStream(jpgFile); // 文件输出流
        return outputStream;
    }


    /*获取用户未读消息数量*/
    private void sendMessageNum() {
        // The token is added only when a user exists; otherwise the request is sent without one.
        Map<String, String> map = new HashMap<>();
        if (getDbUser() != null)
            map.put("token", getDbUser().getToken());
        RequestManager.post(this, "v1/message/unread_num", false, "v1/message/unread_num", map, new RequestListener() {
            @Override
            public void requestSuccess(JSONObject jsonObject) {
                DBUtils.checkLoginStatus(UserCenterActivity.this, jsonObject);
                DBUtils.updateUserToken(UserCenterActivity.this,
                        jsonObject, getDbUser());
                int status = jsonObject.optInt("status");
                JSONObject obj = jsonObject.optJSONObject("data");
                // The hint is set on when the count is above zero and off at zero. A non-200 reply
                // or missing data leaves it unchanged.
                if (status == 200 && obj != null) {
                    int number = obj.optInt("num");
                    if (number > 0 && userCenterAdapter != null)
                        userCenterAdapter.setMsgHint(true);
                    else if (userCenterAdapter != null)
                        userCenterAdapter.setMsgHint(false);
                }
            }

            @Override
            public void requestError(VolleyError volleyError) {
                // Any request failure turns the hint off.
                if (userCenterAdapter != null)
                    userCenterAdapter.setMsgHint(false);
            }
        });
    }
}
