/*
 * Lets the user edit a nickname that is kept in the local user details' avatar field. onCreate
 * loads that field into the edit box, and the title's save button validates the text and calls
 * sendSetNickNameRequest. On status 200 the new name is written back to the local record and the
 * screen finishes with RESULT_OK. The clear icon empties the field through onClick.
 */
package com.dorvevik.mind.Ui.UserCenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.dao.AuthUtil;
import com.dorvevik.mind.dao.DBUserDetails;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChangeNickName extends BaseFragmentActivity implements View.OnClickListener {

    private TextView rightTV;
    private EditText nametext;
    private DBUserDetails user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_nick_name);
        initTitle();

        nametext = (EditText) findViewById(R.id.editText14);
        ImageView clear = (ImageView) findViewById(R.id.imageView11);
        clear.setOnClickListener(this);
        // user stays null when databaseManager or dbUser is missing. In that case the field starts
        // empty.
        if (databaseManager != null && dbUser != null) {
            user = databaseManager.getDBUserDetailById(dbUser.getUserId());
            if (!TextUtils.isEmpty(user.getAvatar())) {
                nametext.setText(user.getAvatar());
                nametext.setSelection(user.getAvatar().length());
            }
        }
    }

    private void initTitle() {
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(ChangeNickName.this, R.color.white));
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightButton("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each Chinese character is counted once more, so it weighs two in the upper
                // length limit.
                int counter = 0;
                String newName = nametext.getText().toString().trim();
                if (TextUtils.isEmpty(newName)) {
                    showToast("昵称不能为空");
                    return;
                }
                // The raw length is checked before the weighted check below, so any name over 16
                // characters is refused regardless of script.
                if (newName.length() > 16) {
                    showToast("昵称不能大于16个字符");
                    return;
                }
                char[] nameChar = newName.toCharArray();
                for (char chr : nameChar) {
                    if (AppUtils.isChineseChar(chr)) {
                        counter++;
                    }
                }
                // A name shorter than 4 characters passes only with at least 2 Chinese characters.
                // For example, "张三" (length 2, counter 2) is accepted, while "ab" is refused.
                // Longer names are limited by length plus counter: 8 Chinese characters give 16
                // and pass, while 10 give 20 and fail.
                if (newName.length() < 4) {
                    if (counter < 2) {
                        showToast("昵称不能小于4个字符");
                        return;
                    }
                } else if (newName.length() + counter > 16) {
                    showToast("昵称不能大于16个字符");
                    return;
                }
                sendSetNickNameRequest(newName);
            }
        });
        setCustomTitle("修改昵称");
    }

    private void sendSetNickNameRequest(final String nickName) {
        showProgressBar();
        Map<String, String> parm = new HashMap<>();
        parm.put("nick_name", nickName);
        parm.put("token", dbUser.getToken());
        ApiClient.post2(this, "v1/user/nick_name", Boolean.valueOf(false), "v1/user/nick_name", parm, new RequestCallback() {
            @Override
            public void requestError(RequestError error) {
                showToast(error.toString());
                if (isProgressBarShown())
                    hideProgressBar();
            }

            @Override
            public void requestSuccess(JSONObject response) {
                if (isProgressBarShown())
                    hideProgressBar();
                AuthUtil.logoutIfExpired(ChangeNickName.this, response);
                // The token from the response is saved before the status is read.
                AuthUtil.saveTokenFromResponse(ChangeNickName.this, response, getDbUser());
                String result = response.optString("msg");
                int status = response.optInt("status");
                if (status == 200) {//修改成功
                    // The new name goes into the avatar field, the same field onCreate reads it
                    // from.
                    user.setAvatar(nickName);
                    databaseManager.updateUserDetails(user);
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                // The server's msg is shown after both success and failure. On success it appears
                // as the screen finishes.
                showToast(result);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageView11:
                nametext.setText("");
                break;
        }
    }
}
