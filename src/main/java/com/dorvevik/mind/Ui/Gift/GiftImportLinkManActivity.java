/*
 * Offers to import contact birthdays, then moves on to either an import result screen or a
 * guide-complete screen, each given the incoming "hint" parcelable. The determine button counts
 * rows from the contacts provider; no rows leads to a toast and, unless the "guide" preference is
 * set, the guide-complete screen. Next goes straight to guide-complete and is hidden once "guide"
 * is set. Any RESULT_OK from a child screen closes this one with RESULT_OK, and a "type" extra of
 * "1" makes every finish return RESULT_OK.
 */
package com.dorvevik.mind.Ui.Gift;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.util.Tools;

public class GiftImportLinkManActivity extends BaseFragmentActivity implements View.OnClickListener {
    TextView determine;
    TextView next;
    TextView title;
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        notNeedBar = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_linkman);
        initView();
        setListener();
    }

    private void setListener() {
        determine.setOnClickListener(this);
        next.setOnClickListener(this);
    }


    private void initView() {
        ViewGroup root = (ViewGroup) getWindow().getDecorView();
        Tools.changeFont(this, root);
        databaseManager = new DatabaseManager(this);
        determine = (TextView) findViewById(R.id.determine);
        next = (TextView) findViewById(R.id.next);
        title = (TextView) findViewById(R.id.gift_import_linkman_title);
        title.setText("导入联系人生日");
        settings = getSharedPreferences("user_guide", MODE_PRIVATE);
        // Once the guide flag is stored, the skip button is hidden.
        if (settings.getBoolean("guide", false)) next.setVisibility(View.GONE);
        findViewById(R.id.gift_import_linkman_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The child is started and this screen finishes at once with RESULT_OK, so it never
        // receives that child's result.
        if (v == next) {
            startAnimatedActivityForResult(new Intent(GiftImportLinkManActivity.this, GiftGuideCompleteActivity.class).putExtra("hint", (Parcelable) getIntent().getParcelableExtra("hint")), 2006);
            this.setResult(Activity.RESULT_OK);
            finish();
        }
        if (v == determine) {
            // The query is used only to count contacts and is closed right away. A null cursor or
            // zero rows is treated as access being refused.
            Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            boolean noContacts = cur == null || cur.getCount() == 0;
            if (cur != null) cur.close();
            if (noContacts) {
                Tools.showToast("拒绝授权，无法读取通讯录");
                // When the guide flag is already set, only the toast is shown and this screen
                // stays open.
                if (!settings.getBoolean("guide", false)) {
                    startAnimatedActivityForResult(new Intent(GiftImportLinkManActivity.this, GiftGuideCompleteActivity.class).putExtra("hint", (Parcelable) getIntent().getParcelableExtra("hint")), 2006);
                    this.setResult(Activity.RESULT_OK);
                    finish();
                }
            } else {
                // The type extra is passed on. This screen stays open, so the result screen's
                // RESULT_OK reaches onActivityResult.
                startAnimatedActivityForResult(new Intent(GiftImportLinkManActivity.this, GiftImportLinkManResultActivity.class).putExtra("hint", (Parcelable) getIntent().getParcelableExtra("hint")).putExtra("type", getIntent().getStringExtra("type")), 2006);
            }
        }
    }

    @Override
    public void finish() {
        // A type of "1" forces RESULT_OK on every exit, including back. Other types keep whatever
        // result was set before.
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra("type")) && getIntent().getStringExtra("type").equals("1")) {
            this.setResult(Activity.RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back goes through finish so that the type rule above also applies.
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code counts. RESULT_OK from a child closes this screen with RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            this.setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
