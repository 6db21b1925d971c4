package com.dorvevik.mind.Ui.NewUser;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;

/**
 * Start of contact import. The user can import, skip straight ahead with RESULT_OK, or go back
 * without a result.
 */
public class NewUserPreImport extends BaseFragmentActivity implements View.OnClickListener {
    private ImageButton backBtn;
    private View titleDivider;
    private Button importBtn;
    private TextView rightTV;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2008:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                } else if (resultCode == 10000) {
                    startAnimatedActivityForResult(new Intent(this, NewUserNoContact.class), 2008);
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
            case R.id.title_right_text_1:
                // RESULT_OK tells the caller onboarding is done; the back button finishes without
                // setting one.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.newuser_preimport_import_button:
                // Only the row count is used. A null cursor or zero phone rows sends the user to
                // NewUserNoPermission instead of the import list.
                Cursor cursor = this.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name COLLATE LOCALIZED ASC");
                if(cursor == null || cursor.getCount() <= 0){
                    Intent intent = new Intent(this, NewUserNoPermission.class);
                    startAnimatedActivityForResult(intent, 2008);
                }else{
                    Intent intent = new Intent(this, NewUserImport.class);
                    startAnimatedActivityForResult(intent, 2008);
                }
                // Closed after both branches, once the count has been read.
                if (cursor != null) {
                    cursor.close();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuser_preimport);
        initTitle();
        initViews();
        initData();
        initListener();
    }

    private void initTitle() {
        backBtn = (ImageButton) find(R.id.title_left_1);
        backBtn.setImageResource(R.mipmap.icon_back);
        titleDivider = find(R.id.title_divider);
        titleDivider.setVisibility(View.GONE);
        rightTV = (TextView) find(R.id.title_right_text_1);
        rightTV.setText("直接进首页");
        rightTV.setVisibility(View.VISIBLE);
        backBtn.setOnClickListener(this);
        rightTV.setOnClickListener(this);
    }

    private void initViews() {
        importBtn = (Button) find(R.id.newuser_preimport_import_button);
        importBtn.setOnClickListener(this);
    }

    private void initData() {

    }

    private void initListener() {

    }
}
