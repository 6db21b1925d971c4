/*
 * First step of the new-user flow. The user picks a gender by tapping one of two images. The
 * choice is stored in the "usersetting" preferences as 1 or 2, and NewUserBirthday opens under
 * request 2003. An OK from that chain closes this screen with OK too, so success travels back to
 * whoever started the flow. A header image is sized to the screen width when the layout is built.
 */
package com.dorvevik.mind.Ui.NewUser;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.util.AppUtils;

public class NewUserSetGender extends BaseFragmentActivity implements View.OnClickListener {
    private ImageButton backBtn;
    private ImageView manIV, womanIV, titleBackIV;
    private SharedPreferences userSetting;
    private SharedPreferences.Editor editor;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2003:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_1:
                finish();
                break;
            case R.id.newuser_gender_man:
                editor.putInt("gender", 1);
                // commit writes synchronously, so the value is stored before the next screen
                // opens. NewUserTags later reads this key as the gender it sends to the server.
                editor.commit();
                Intent intent = new Intent(this, NewUserBirthday.class);
                startAnimatedActivityForResult(intent, 2003);
                break;
            case R.id.newuser_gender_woman:
                editor.putInt("gender", 2);
                editor.commit();
                intent = new Intent(this, NewUserBirthday.class);
                startAnimatedActivityForResult(intent, 2003);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuser_gender);
        // NewUserTags opens the same "usersetting" file.
        userSetting = getSharedPreferences("usersetting",MODE_PRIVATE);
        editor = userSetting.edit();
        initViews();
        initData();
        initListener();
    }

    private void initViews() {
        find(R.id.title_divider).setVisibility(View.GONE);
        backBtn = (ImageButton) find(R.id.title_left_1);
        manIV = (ImageView) find(R.id.newuser_gender_man);
        womanIV = (ImageView) find(R.id.newuser_gender_woman);
        titleBackIV = (ImageView) find(R.id.newuser_gender_title_back);
        int screenWidth = AppUtils.getScreenWidth(this);
        // A width of 0 or less keeps the height the layout already gives the header.
        if(screenWidth > 0){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBackIV.getLayoutParams();
            // Keeps an 828:180 width-to-height ratio. For a 1080-pixel-wide screen, 1080 / 828 *
            // 180 ≈ 234.8, and the cast truncates it to 234.
            layoutParams.height = (int) ((double) screenWidth / 828 * 180);
            titleBackIV.setLayoutParams(layoutParams);
        }
    }

    private void initData() {

    }

    private void initListener() {
        manIV.setOnClickListener(this);
        womanIV.setOnClickListener(this);
        backBtn.setOnClickListener(this);
    }
}
