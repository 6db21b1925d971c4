package com.dorvevik.mind.Ui.Gift;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.adapter.ContactAdapter;
import com.dorvevik.mind.model.GiftNoticeModel;

import java.util.ArrayList;

/**
 * 从通讯录导入: lists the phone contacts that have a mobile number (with the birthday stored in the
 * phone book, if any). Tapping one opens the reminder editor filled with that contact as a
 * birthday reminder; each saved contact is marked with the cloud icon. Leaving after at least one
 * save returns RESULT_OK, so the notice list (and the gift guide) reload; in the guide it goes on to
 * the guide's completion.
 */
public class GiftImportLinkManResultActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** Request code of the reminder editor. */
    private static final int EDIT_REQUEST = 2007;

    private ListView listView;
    private TextView titleTV;
    private ContactAdapter adapter;
    private ContactLoader reader;
    private ArrayList<ContactModel> contacts;
    /** Row opened in the editor; marked when the editor saves it. */
    private int editingPosition = -1;
    private boolean imported = false;

    /**
     * Created on the main thread: ContactLoader posts what 0 with the loaded list in obj.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                find(R.id.newuser_import_top_progress_layout).setVisibility(View.GONE);
                contacts = (ArrayList<ContactModel>) msg.obj;
                adapter.setContacts(contacts);
                if (contacts == null || contacts.size() == 0) {
                    titleTV.setText("通讯录中没有找到联系人");
                } else {
                    titleTV.setText("选择要记录生日的联系人");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The onboarding import page: title bar, loading row and the contact list.
        setContentView(R.layout.activity_newuser_import);
        initTitle();
        initViews();
        reader = new ContactLoader(getContentResolver(), handler);
        reader.start();
    }

    private void initTitle() {
        ImageButton backBtn = (ImageButton) find(R.id.title_left_1);
        backBtn.setImageResource(R.mipmap.icon_back);
        backBtn.setOnClickListener(this);
        find(R.id.title_divider).setVisibility(View.GONE);
        titleTV = (TextView) find(R.id.title_text);
        titleTV.setVisibility(View.VISIBLE);
        titleTV.setText("正在读取通讯录");
    }

    private void initViews() {
        listView = (ListView) find(R.id.newuser_import_listview);
        // One contact at a time goes through the editor, so the batch bar is not used here.
        find(R.id.newuser_import_bottom_layout).setVisibility(View.GONE);
        adapter = new ContactAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactModel contact = (ContactModel) adapter.getItem(position);
                // Already saved from this screen.
                if (contact.getTag() == 1) {
                    showToast("已经添加过" + contact.getName() + "的生日");
                    return;
                }
                editingPosition = position;
                startAnimatedActivityForResult(buildEditIntent(contact), EDIT_REQUEST);
            }
        });
    }

    /**
     * A birthday reminder (scene 1) for the contact, reminded on the day and 7 days before like the
     * parent presets; the phone book's birthday is used when it has one.
     */
    private Intent buildEditIntent(ContactModel contact) {
        GiftNoticeModel model = new GiftNoticeModel();
        model.setName(contact.getName());
        model.setMobile(contact.getMobile());
        model.setScene(1);
        // A contact without a gender starts as the editor's own new reminder does, with 1.
        model.setGender(contact.getGender() > 0 ? contact.getGender() : 1);
        if (!TextUtils.isEmpty(contact.getBirthday())) {
            model.setDate_time(contact.getBirthday());
            model.setDate_type(contact.getBirthdayType() > 0 ? contact.getBirthdayType() : 1);
        }
        if (!TextUtils.isEmpty(contact.getAvatar())) {
            model.setAvatar(contact.getAvatar());
        }
        model.setPeriodWithIndex(true, 0);
        model.setPeriodWithIndex(true, 3);
        Intent intent = new Intent(this, GiftEditNoticeActivity3.class);
        intent.putExtra("model", model);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_REQUEST && resultCode == Activity.RESULT_OK) {
            imported = true;
            setResult(Activity.RESULT_OK);
            if (contacts != null && editingPosition >= 0 && editingPosition < contacts.size()) {
                contacts.get(editingPosition).setTag(1);
                adapter.notifyDataSetChanged();
            }
            editingPosition = -1;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_left_1) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Opened from the guide's import step (which hands on its "hint") while the beginner guide is
     * not done, leaving after a save goes on to the guide's completion, as that step does when there
     * is nothing to import.
     */
    @Override
    public void finish() {
        if (imported) {
            setResult(Activity.RESULT_OK);
            if (getIntent().hasExtra("hint") && !getSharedPreferences("user_guide", MODE_PRIVATE).getBoolean("guide", false)) {
                startAnimatedActivity(new Intent(this, GiftGuideCompleteActivity.class)
                        .putExtra("hint", (Parcelable) getIntent().getParcelableExtra("hint")));
            }
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (reader != null) {
            reader.cancel();
        }
    }
}
