/*
 * Collects the user's name, gender, birth date and avatar and saves them as the profile.
 * onCreateView builds the views and starts a server fetch of the user. onActivityCreated later
 * reads the arguments and the stored user. Both write the shared user field, which the listeners,
 * the birth-date picker and submit all edit in place. The avatar flow chains activity results: the
 * chooser starts the gallery (code 2) or the camera (code 1), either result goes to a crop
 * activity (code 6), and the crop result is saved and shown. submit checks, stores and uploads the
 * user, then leaves by one of three navigation paths.
 */
package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.MainFrameActivity;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.ImageUtils2;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.BirthDatePicker;
import com.dorvevik.stats.Analytics;
import com.dorvevik.stats.channel.ChannelInfo;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PerfectUserFragment extends BaseFragment {
    ImageView avatarView;
    /**
     * Path of the picture being handled: first the camera's target file, then the saved crop.
     * onActivityResult reads it back for the camera case.
     */
    String photoPath = "";
    private EditText nameInput;
    private TextView nextText;
    private Button nextButton;
    TextView skipText;
    private RadioGroup genderGroup;
    /**
     * The profile being edited. A successful server fetch replaces the whole object, so edits made
     * on the previous object are not carried over.
     */
    Person user;
    /**
     * Chooses between the two exits in finishWithAnimation.
     */
    private boolean fromStart;
    private String token;
    private String unionId;

    /**
     * Arguments are read back in onActivityCreated. token and unionId are the values passed to
     * fetchUserInfo, which initViews calls before then and so reads them from the arguments itself.
     */
    public static PerfectUserFragment newInstance(boolean fromStart, String token, String unionId) {
        PerfectUserFragment fragment = new PerfectUserFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromStart", fromStart);
        bundle.putString("token", token);
        bundle.putString("unionId", unionId);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        fromStart = arguments.getBoolean("fromStart", false);
        token = arguments.getString("token");
        unionId = arguments.getString("unionId");
        // Falls back to a fresh Person when none is stored, so later edits have an object to write
        // to.
        user = PrefUtils.getUser(getActivity());
        if (user == null) {
            user = new Person();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_perfect_user, null);
        initViews(view);
        return view;
    }

    public void initViews(View view) {
        avatarView = (ImageView) view.findViewById(R.id.fragment_per_user_head_icon);
        nameInput = (EditText) view.findViewById(R.id.fragment_per_user_name_input_et);
        skipText = (TextView) view.findViewById(R.id.fragment_per_user_skip_tv);
        nextButton = (Button) view.findViewById(R.id.fragment_per_user_next_bt);
        nextText = (TextView) view.findViewById(R.id.fragment_per_user_next_tv);
        genderGroup = (RadioGroup) view.findViewById(R.id.fragment_per_user_radio_group);
        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A special channel leaves through redirectIfSpecialUser. Otherwise skipping
                // closes the screen without saving anything.
                if (!redirectIfSpecialUser()) {
                    finishWithAnimation();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showProfileDialog();
            }
        });
        // The man button sets gender 1, and any other checked id sets 0 (a woman).
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.fragment_per_user_man_rb) {
                    user.setGender(1);
                } else {
                    user.setGender(0);
                }
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The array index decides the case below: item 0 picks from the gallery and item 1
                // takes a photo.
                new AlertDialog.Builder(getActivity()).setItems(new String[]{"相册", "拍照"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0://相册
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_PICK, null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        "image/*");
                                intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivityForResult(intent, 2);
                                break;
                            case 1://拍照
                                dialog.dismiss();
                                // The camera writes its picture to this fixed cache file, which
                                // each capture overwrites. The path is kept because the camera
                                // case of onActivityResult crops from photoPath, not from the
                                // result intent.
                                photoPath = new File(getActivity().getExternalCacheDir(), "head_photo.png").getPath();
                                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                                startActivityForResult(camera, 1);
                                break;
                        }
                    }
                }).show();
            }
        });
        loadUserInfo(getArguments().getString("token"), getArguments().getString("unionId"));
    }

    /**
     * Success swaps user for the fetched Person; failure keeps the current one. Both outcomes
     * redraw the avatar, so the user that ends up current is the one shown.
     */
    public void loadUserInfo(String token, String unionId) {
        ApiClient.fetchUserInfo(token, unionId, new ApiCallback() {
            @Override
            public void success(Object obj) {
                Person person = (Person) obj;
                user = person;
                loadAvatar();
            }

            @Override
            public void failure(int errorCode, String msg) {
                loadAvatar();
            }
        });

    }

    public void showProfileDialog() {
        // Only an incomplete profile gets its date type reset from the stored default: solar gives
        // 0, otherwise 1. A complete profile keeps its own value.
        if (!user.isInfoComplete()) {
            boolean solar = PrefUtils.isSolarDefault(getActivity());
            user.setDateType(solar ? 0 : 1);
        }
        BirthDatePicker datePicker = new BirthDatePicker(getActivity(), user);
        // The first argument tells the picker whether a birth time is already set (non-zero).
        // After a date is chosen the avatar is redrawn.
        datePicker.show(user.getBirthTime() != 0, new BirthDatePicker.IBirthDateChooseListener() {
            @Override
            public void onBirthDateChoose() {
                loadAvatar();
            }
        });

    }

    public void submit() {
        // Checks run in order and each one stops the save with a toast: an empty name after
        // trimming, no gender, then incomplete info once the name and the default gender are
        // applied.
        if (nameInput.getText().toString().trim().equals("")) {
            showToast("请输入姓名");
            nameInput.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            return;
        }
        if (!user.hasGender()) {
            showToast("请设置性别");
            return;
        }
        user.setName(nameInput.getText().toString().trim());
        // An unknown gender becomes 0, the value the woman button sets.
        if (user.isGenderUnknown()) {
            user.setGender(0);//设置默认值
        }
        if (!user.isInfoComplete()) {
            showToast("请完善信息");
            return;
        }
        // The user is stored locally before the upload starts. The upload callback ignores both
        // outcomes, so a failed upload leaves only the local copy.
        PrefUtils.saveUser(getActivity(), user, true);
        ApiClient.uploadUser(new ApiCallback() {
            @Override
            public void success(Object obj) {
            }

            @Override
            public void failure(int errorCode, String error) {
            }

        });
        // Runs right after the upload is started, without waiting for its result.
        DaoManager.getInstance().onUserUpdated();
        // A special channel takes its own route and returns here, so the transition and both
        // analytics events below are skipped on that path.
        if (redirectIfSpecialUser()) {
            return;
        }
        // With a sync pending the activity just finishes. Otherwise the main frame is started in a
        // new task first. Both paths then apply the enter and exit animations.
        if (MyApplication.getInstance().isPendingSync()) {
            getActivity().finish();
        } else {
            Intent intent = new Intent(getActivity(), MainFrameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
            getActivity().finish();
        }
        getActivity().overridePendingTransition(AppUtils.getEnterAnimation(getActivity()), AppUtils
                .getExitAnimation(getActivity()));
        trackEvent("save");
        MobclickAgent.onEvent(getActivity(), "Finish_birth_done");
    }

    public boolean redirectIfSpecialUser() {
        // Returns true only after starting the main frame and finishing this activity; callers
        // then skip their own navigation. The channel is compared as a string against the two
        // listed values.
        ChannelInfo channelInfo = Analytics.getChannelInfo(null);
        if (channelInfo != null) {
            if (!StringUtils.isEmpty(channelInfo.getChannel())
                    && (channelInfo.getChannel().equals("2121") || channelInfo.getChannel()
                    .equals("2120"))) {// 特定渠道直接进入主界面的第3页
                Intent intent = new Intent();
                intent.setClass(getActivity(), MainFrameActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.putExtra("position", 2);
                startActivity(intent);
                getActivity().finish();
                return true;
            }
        }
        return false;
    }

    public void finishWithAnimation() {
        // Coming from the start flow, the main frame is reopened as single-top with the return
        // animations. Otherwise the activity simply closes.
        if (fromStart) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), MainFrameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivity(intent);
            getActivity().overridePendingTransition(AppUtils.getReturnEnterAnimation(getActivity()),
                    AppUtils.getReturnExitAnimation(getActivity()));
            getActivity().finish();
        } else {
            getActivity().finish();
        }
    }

    public void cropImage(Uri uri) {
        // Asks a crop activity for a square 300 by 300 crop, with the bitmap returned in the
        // result extras. It uses request code 6, which onActivityResult passes to
        // saveCroppedImage.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, 6);
    }

    private void saveCroppedImage(Intent data) {

        Bundle extras = data.getExtras();
        String path = Environment.getExternalStorageDirectory().toString()
                + "/365Xinyidiandian/headIcon";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = format.format(new Date()) + ".png";

        String fullPath = path + "/" + fileName;
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (photo != null) {
                try {
                    ImageUtils2.saveBitmap(photo, fullPath);
                    photoPath = fullPath;
                    user.setAvatar("file://" + photoPath);
                    loadAvatar();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void loadAvatar() {
        if (user != null) {
            if (!TextUtils.isEmpty(user.getAvatar())) {
                String path = user.getAvatar().startsWith("file")?user.getAvatar().substring(7):user.getAvatar();
                Glide.with(this).load(path).placeholder(R.drawable.user_icon).centerCrop().into
                        (avatarView);
            }
        }
    }

    /**
     * Logs only while attached, since the event needs the activity as its context.
     */
    public void trackEvent(String action) {
        if (getActivity() != null) {
            AppUtils.logEvent(getActivity(), "Finish_birth", action);
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 6:
                if (data != null) {
                    // The crop result, the last step of the avatar flow.
                    saveCroppedImage(data);
                }
                break;
            case 2:
                // A gallery pick: the chosen image's Uri goes on to cropping.
                cropImage(data.getData());
                break;
            case 1:
                if (resultCode == Activity.RESULT_OK) {//如果成功,就截图
                    // The camera wrote its picture to photoPath, so that file is cropped.
                    cropImage(Uri.fromFile(new File(photoPath)));
                }
            default:
                break;
        }
    }
}
