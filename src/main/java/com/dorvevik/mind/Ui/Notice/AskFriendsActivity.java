package com.dorvevik.mind.Ui.Notice;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;

/**
 * 问问好友: asks a contact whose birthday was not found for it by SMS. Extras "name" and "phone"
 * come from a FindFriendsBirthdayActivity row; the message can be edited before it is handed to
 * the SMS app.
 */
public class AskFriendsActivity extends BaseFragmentActivity {

    private String name;
    private String phone;
    private EditText messageEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        name = getIntent().getStringExtra("name");
        phone = getIntent().getStringExtra("phone");
        setContentView(buildContentView());
    }

    private void sendMessage() {
        if (TextUtils.isEmpty(phone)) {
            showToast("没有手机号码");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", messageEdit.getText().toString());
        try {
            startActivity(intent);
            finish();
        } catch (ActivityNotFoundException e) {
            showToast("无法发送短信");
        }
    }

    private View buildContentView() {
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        root.setBackgroundColor(0xffffffff);

        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        title.setText("问问" + (TextUtils.isEmpty(name) ? "好友" : name) + "的生日");
        root.addView(title);

        TextView phoneText = new TextView(this);
        phoneText.setText(phone == null ? "" : phone);
        root.addView(phoneText);

        messageEdit = new EditText(this);
        messageEdit.setText((TextUtils.isEmpty(name) ? "" : name + "，") + "你的生日是哪一天？告诉我，到时给你准备一份心意。");
        root.addView(messageEdit, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button send = new Button(this);
        send.setText("发短信问问");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        root.addView(send, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return root;
    }
}
