/*
 * Shows one incoming birthday message, read from the Intent extra "entity", and lets the user
 * agree to it or reject it. onCreate keeps the record and builds the views with the detail layout
 * hidden. LoadContactsTask then reads the phone book into two maps on a worker thread and calls
 * bindData on the UI thread; bindData and prepareContact both depend on those maps being filled
 * first. The agree and reject listeners send the answer through ApiClient.respond. RespondCallback
 * locks the buttons and leaves the page open, while RespondCloseCallback sets RESULT_OK and
 * finishes.
 */
package com.dorvevik.mind;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.QueryType;
import com.dorvevik.mind.entity.BirthRecord;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.PhoneUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

public class InqueryBirthDetailActivity extends BaseActivity {

    // 界面元素
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView sourceView;
    private TextView messageView;
    // 同意/拒绝按钮
    private Button agreeButton;
    private Button rejectButton;

    // 联系人信息：key为由电话号码生成的键，值为标准化之后的电话号码。
    private HashMap normalizedPhones = null;
    // 联系人信息：key为由电话号码生成的键，值为联系人姓名。
    private HashMap phoneNames = null;
    /**
     * Set once in onCreate, and read by bindData, prepareContact and every listener and callback,
     * so it must be non-null before initViews runs.
     */
    BirthRecord birthRecord = null;
    /**
     * The analytics page start in onResume and page end in onPause use this same name, so the two
     * calls pair up.
     */
    String pageName = "InqueryBirthDetailActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the inflated layout
        // uses it.
        int themeId = ThemeUtils.getThemeResId(getApplicationContext());
        setTheme(themeId);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquery_birth_detail);
        setTitle("消息详情");
        // The cast throws if the extra holds some other Serializable type, and a missing extra
        // gives null.
        birthRecord = (BirthRecord) getIntent().getSerializableExtra("entity");
        if (birthRecord == null){
            // Returning right after finish skips initViews and the contact load, both of which
            // would dereference the null record.
            finish();
            return;
        }
        initViews();
        // The task keeps a strong reference to this activity, and it calls bindData only if the
        // activity is not finishing by the time the load ends.
        new LoadContactsTask(this).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }

    /**
     * 初始化界面元素。
     */
    private void initViews(){
		// 获取界面元素
        avatarView = (CircleImageView)this.findViewById(R.id.avator_img);
        nameView = (TextView)this.findViewById(R.id.name_view);
        sourceView = (TextView)this.findViewById(R.id.source_view);
        messageView = (TextView)this.findViewById(R.id.message_view);
		// 填充界面
        Glide.with(this).load(birthRecord.getAvatarUrl()).placeholder(R.drawable.default_avatar).dontAnimate().into(avatarView);
        agreeButton = (Button)this.findViewById(R.id.button_agree);
        rejectButton = (Button)this.findViewById(R.id.button_reject);
        agreeButton.setOnClickListener(agreeListener);
        rejectButton.setOnClickListener(rejectListener);
        // The layout stays invisible until bindData runs after the contacts load, so half-filled
        // text is never shown.
        this.findViewById(R.id.birth_detail_layout).setVisibility(View.INVISIBLE);
    }

    /**
     * 更新页面显示数据。
     */
    final void bindData() {
        this.findViewById(R.id.birth_detail_layout).setVisibility(View.VISIBLE);
        nameView.setText(birthRecord.getName());
        // Type 5 puts the date on the source line, followed by the source name when there is one;
        // an empty message falls back to a fixed prompt text.
        if (birthRecord.getType() == 5){
            StringBuilder sb = new StringBuilder();
            sb.append(birthRecord.getDate());
            if (!TextUtils.isEmpty(birthRecord.getSourceName())){
                sb.append("   来源：" + birthRecord.getSourceName());
            }
            sourceView.setText(sb.toString());
            if (!TextUtils.isEmpty(birthRecord.getMessage())){
                messageView.setText(birthRecord.getMessage());
            }else{
                messageView.setText("您的好友想知道您的生日");
            }
            agreeButton.setText("同意");
            rejectButton.setText("拒绝");
        }else if (birthRecord.getType() == 4 ||
                birthRecord.getType() == 6 ||
                birthRecord.getType() == 7) {
            // Types 4, 6 and 7 need the maps filled by loadContacts, because prepareContact reads
            // them. Any other type leaves only the name set.
            Person person = this.prepareContact(birthRecord);
            // finish does not end this method, but the else branches keep any further view updates
            // from running.
            if (person == null || !person.isValid()){
                this.showShortToast("数据有误");
                finish();
            }else {
                if (TextUtils.isEmpty(person.getPhone()) && TextUtils.isEmpty(birthRecord.getName())){
                    this.showShortToast("数据有误");
                    finish();
                } else {
                    sourceView.setText(person.getDisplayName());
                    messageView.setText("Hi,这是我的生日,点击确认添加");
                    // Status 2 means the birthday is already added. The agree label changes, the
                    // button stops taking clicks, and the message names the phone instead of the
                    // prompt.
                    if (birthRecord.getStatus() == 2) {
                        agreeButton.setText("已添加");
                        messageView.setText("Hi,这是" + person.getPhone() + "的生日,你已添加");
                        agreeButton.setClickable(false);
                    }
                    // When the name and the phone differ, the phone is appended in brackets. For
                    // example, name "A" and phone "138" give "A(手机联系人：138)".
                    if (!person.getPhone().equals(birthRecord.getName())){
                        nameView.setText(birthRecord.getName() + "(手机联系人：" + person.getPhone() + ")");
                    }
                }
            }

        }
    }

    // 界面元素的回调函数。
    /**
     * 点击“同意”后响应的回调函数。
     */
    View.OnClickListener agreeListener = new InqueryAgreeClickListener(this);

    /**
     * 点击“拒绝”后响应的回调函数。
     */
    View.OnClickListener rejectListener = new InqueryRejectClickListener(this);

    // 向服务器提交回答。
    private void submitAnswer(final int answer){
        // Sends the answer with the record id; RespondCallback updates the buttons but keeps the
        // page open.
        ApiClient.respond(birthRecord.getId(), answer, new RespondCallback(this, answer));
    }

    /**
     * Fills the record's Person and returns it. Its name becomes the normalized phone from
     * normalizedPhones when its key is there, else its own normalized raw phone, and its contact
     * name comes from phoneNames when present. Both maps must already exist, so this runs only
     * after loadContacts.
     */
    public com.dorvevik.mind.entity.Person prepareContact(BirthRecord aBirth){
        com.dorvevik.mind.entity.Person p = aBirth.getPerson();
        if (p != null) {
            if (this.normalizedPhones.containsKey(p.getKey())) {
                p.setName(StringUtils.normalizePhone((String) this.normalizedPhones.get(p.getKey())));
            } else {
                p.setName(StringUtils.normalizePhone(p.getRawPhone()));
            }
            if (this.phoneNames.containsKey(p.getKey())) {
                p.setContactName((String) this.phoneNames.get(p.getKey()));
            }
            // The source type follows the number of stored records. With 19 records, 19+1 = 20 is
            // not over 20, so the type is 11; with 20 records, 21 > 20, so it is 3.
            int rCount = DaoManager.getInstance().countByType(QueryType.OPER_ALL);
            if (rCount+1 > 20) {
                p.setSourceType(3);
            } else {
                p.setSourceType(11);
            }
        }
        return p;
    }
    /**
     * @param answer 回答的结果。
     */
    final void submitAnswerAndClose(final int answer){
        // On success RespondCloseCallback shows a toast, sets RESULT_OK and finishes. On failure
        // the page stays open and the server message is shown.
        ApiClient.respond(birthRecord.getId(), answer, new RespondCloseCallback(this, answer));
    }

    /**
     * 读取联系人信息。
     */
    final void loadContacts() {
        // Each call starts with fresh maps, so a reload drops earlier entries. Both maps share the
        // same keys.
        this.normalizedPhones = new HashMap();
        this.phoneNames = new HashMap();
        // URI.
        Uri uri = Uri.parse("content://com.android.contacts/data/phones");
        // Columns to grab.
        String[] projection = {ContactsContract.CommonDataKinds.Phone._ID, 
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, 
                ContactsContract.CommonDataKinds.Phone.NUMBER, 
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID  
        };
        // 查询信息。
        Cursor contactCursor = this.getContentResolver().query(uri, projection, null, null, null);
        if (contactCursor != null && contactCursor.getCount() > 0) {
            while(contactCursor.moveToNext()){
                // 格式化手机号码。
                String phoneNumber = StringUtils.normalizePhone(contactCursor.getString(2));
                // Numbers that normalize to empty are skipped, so a row without a usable number
                // adds nothing to either map.
                if (!TextUtils.isEmpty(phoneNumber)){
                    // Contacts whose normalized numbers match get the same key, so the later row
                    // overwrites the earlier name.
                    String md5Key = PhoneUtils.toPhoneKey(phoneNumber);
                    this.normalizedPhones.put(md5Key, phoneNumber);
                    String name = contactCursor.getString(1);
                    this.phoneNames.put(md5Key, name);
                }
            }
        }
        // The cursor is closed even when it returned no rows.
        if (contactCursor != null) {
            contactCursor.close();
        }
    }

    /** Reads the phone book off the main thread, then shows the message. */
    static class LoadContactsTask extends android.os.AsyncTask<Void, Void, Void> {
        final InqueryBirthDetailActivity a;

        LoadContactsTask(InqueryBirthDetailActivity a) {
            this.a = a;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs on the worker thread and only fills the maps, so no view is touched off the UI
            // thread.
            a.loadContacts();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The activity may have finished while the query ran, and bindData would then update a
            // closing screen.
            if (!a.isFinishing()) {
                a.bindData();
            }
        }
    }

    /**
     * Agree: a friend's question (type 5) is answered yes (3); a birthday sent to the user is
     * added to the book and answered "added" (2).
     */
    static class InqueryAgreeClickListener implements View.OnClickListener {
        final InqueryBirthDetailActivity a;

        InqueryAgreeClickListener(InqueryBirthDetailActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // Type 5 only sends the answer and keeps the page. Every other type first saves the
            // contact locally, then answers and closes.
            if (a.birthRecord.getType() == 5) {
                a.submitAnswer(3);
                return;
            }
            // prepareContact runs again here so that the saved Person carries the values from the
            // current maps.
            Person person = a.prepareContact(a.birthRecord);
            if (person == null) {
                a.showShortToast("数据有误");
                return;
            }
            // The local save comes before the server call, so the contact stays saved even if
            // respond fails.
            DaoManager.getInstance().save(person, true);
            a.submitAnswerAndClose(2);
        }
    }

    /** Reject (4), and close. */
    static class InqueryRejectClickListener implements View.OnClickListener {
        final InqueryBirthDetailActivity a;

        InqueryRejectClickListener(InqueryBirthDetailActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.submitAnswerAndClose(4);
        }
    }

    /** The answer was taken: the buttons show it and can't be pressed again. */
    static class RespondCallback extends com.dorvevik.mind.api.ApiCallback {
        final InqueryBirthDetailActivity a;
        final int answer;

        RespondCallback(InqueryBirthDetailActivity a, int answer) {
            this.a = a;
            this.answer = answer;
        }

        @Override
        public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
            // Answer 4 keeps the plain agree label and any other answer shows the agreed label.
            // Both buttons stop taking clicks, and RESULT_OK is set while the page stays open.
            a.agreeButton.setText(answer == 4 ? "同意" : "已同意");
            a.agreeButton.setClickable(false);
            a.rejectButton.setClickable(false);
            a.setResult(RESULT_OK);
        }

        @Override
        public void failure(int errorCode, String msg) {
            // Only the message is shown, and the buttons stay clickable so the user can answer
            // again.
            a.showShortToast(msg);
        }
    }

    /**
     * Used for adding and for rejecting. On success the toast shows the added text for answer 2
     * and the rejected text for any other answer, then the page closes with RESULT_OK.
     */
    static class RespondCloseCallback extends com.dorvevik.mind.api.ApiCallback {
        final InqueryBirthDetailActivity a;
        final int answer;

        RespondCloseCallback(InqueryBirthDetailActivity a, int answer) {
            this.a = a;
            this.answer = answer;
        }

        @Override
        public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
            a.showShortToast(answer == 2 ? "已添加" : "已拒绝");
            a.setResult(RESULT_OK);
            a.finish();
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.showShortToast(msg);
        }
    }
}
