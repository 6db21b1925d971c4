/*
 * Manages the user's special-care friends, at most 5. Each onResume rebuilds the screen. With a
 * nonzero "localId" extra it shows the intro page; otherwise it loads the friends from the server
 * and showCareUsers switches between the list and the empty page. The "+" button picks one contact
 * in ChoseGroupMememberActivity. onActivityResult then sends that contact's local id to
 * ConfirmAddressActivity. A long press on a row confirms, deletes the friend on the server, and
 * removes them from the list.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.CareUser;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;

import java.util.ArrayList;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;

// 进入个人特别关心以及删除
public class SpecialCareActivity extends BaseActivity {

    /**
     * Shown when the list request starts and hidden in showCareUsers.
     */
    LinearLayout loadingLayout;
    // 添加按钮
    ImageView addButton;
    // 特别关心内容布局
    private LinearLayout contentLayout;
    // 无数据布局
    LinearLayout emptyLayout;
    // 无数据 提示语
    TextView emptyHint;
    // 关心列表人员
    ArrayList careUsers = new ArrayList();

    ListView careList;
    CareUserAdapter careAdapter;
    // 通讯录跳转本地id
    long localId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.special_care_activity);

        setTitle("特别关心");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on every resume shows changes made in the setting or address screens.
        refreshCareList();
    }

    public void refreshCareList() {
        careList = (ListView) findViewById(R.id.care_list);
        emptyHint = (TextView) findViewById(R.id.intro);
        contentLayout = (LinearLayout) findViewById(R.id.content_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.care_empty);
        addButton = (ImageView) findViewById(R.id.addButton);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);

        // Read from the launching intent, so the same page is chosen on every resume.
        localId = getIntent().getLongExtra("localId", 0);
        // 带有通讯录本地id时显示介绍页面
        if (localId != 0) {
            this.showIntroView();
        } else {
            this.showAddFriend();
        }

        // 添加+点击事件
        findViewById(R.id.care_add_btn).setOnClickListener(new AddCareClickListener(this));

    }

    // 打开地址确认界面 从通讯录获取
    public void openConfirmAddress(long localId) {
        Intent it = new Intent(SpecialCareActivity.this, ConfirmAddressActivity.class);
        it.putExtra("localId", localId);
        startActivity(it);
    }

    // 显示介绍页面
    public void showIntroView() {
        this.contentLayout.setVisibility(View.VISIBLE);
        this.emptyLayout.setVisibility(View.GONE);
        // The intro page hides the add button and the loading indicator.
        this.addButton.setVisibility(View.GONE);
        this.loadingLayout.setVisibility(View.GONE);

        TextView hint = (TextView) findViewById(R.id.care_hint);
        hint.setText(Html.fromHtml("选择5位好友订制专属<font color='red'>天气灾害提醒</font>信息<br/>"
                + "<font color='red'>亲友所在地发布天气灾害预警</font>时,您会收到推送<br/>每当风云变幻时,给亲友送上来自您的关心"));
    }

    // 开始add特别关心
    public void showAddFriend() {
        AppUtils.trackEvent(SpecialCareActivity.this, "focus_add", "view");
        // The content stays hidden until the request answers.
        this.contentLayout.setVisibility(View.GONE);

        this.loadCareUsers();
    }

    // 加载关怀用户列表
    public void loadCareUsers() {
        ApiClient.getCareUsers(new CareUsersResponseHandler(this));
    }

    // 从服务器删除关心
    public void removeCareUser(final CareUser user) {
        ApiClient.deleteCareUser(user.getId(),
                        new DeleteCareResponseHandler(this, user));
    }

    public void confirmDelete(final CareUser user) {
        // The listener deletes the friend when the dialog's button is pressed.
        DialogUtils.showConfirmDialog(SpecialCareActivity.this,
                "确定要删除该特别关心亲友吗？删除后该亲友不在此列表中", "删除", new DeleteCareDialogListener(this, user));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one AddCareClickListener uses; the picked Person comes back as a
        // Serializable extra.
        if (resultCode == RESULT_OK && requestCode == 1 && data != null) {
            Person p = (Person) data
                    .getSerializableExtra("data");
            this.openConfirmAddress(p.getLocalId());
        }
    }

    /** Shows the care list, or the empty page when there is nobody yet. */
    final void showCareUsers() {
        loadingLayout.setVisibility(View.GONE);
        if (careUsers.isEmpty()) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            // The empty page asks the user to tap "+" to add a friend.
            emptyHint.setText("还没有特别关心的亲友，点击+添加");
        } else {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        }
        // The add button disappears once the limit is reached: 4 friends show it and 5 hide it.
        addButton.setVisibility(careUsers.size() < 5 ? View.VISIBLE : View.GONE);
        // A new adapter is set each time, which also covers the list shrinking after a delete.
        careAdapter = new CareUserAdapter(this);
        careList.setAdapter(careAdapter);
    }

    /** One row a cared-for friend: name and city. A tap opens the reminder settings, a long press deletes. */
    static class CareUserAdapter extends BaseAdapter {
        final SpecialCareActivity a;

        CareUserAdapter(SpecialCareActivity a) {
            this.a = a;
        }

        @Override
        public int getCount() {
            return a.careUsers.size();
        }

        @Override
        public Object getItem(int position) {
            return a.careUsers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            final CareUser user = (CareUser) a.careUsers.get(position);
            // Shows the friend's person, falling back to the user. The second line joins province
            // and city with a space, leaving out missing parts.
            Person person = user.getPerson() != null ? user.getPerson() : user.getUser();
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(person != null ? person.getName() : "");
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                    (user.getProvince() != null ? user.getProvince() + " " : "") + (user.getCity() != null ? user.getCity() : ""));
            // Listeners are set on every bind, because reused rows must act on the user now shown.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(a, SpecialCareSettingActivity.class);
                    // The CareUser is passed as a Serializable extra for the settings screen.
                    intent.putExtra("CareUserInfo", user);
                    a.startActivity(intent);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    a.confirmDelete(user);
                    // Returning true consumes the long press, so the click that opens the settings
                    // does not also fire.
                    return true;
                }
            });
            return convertView;
        }
    }

    /** "+": picks a friend (at most 5); the choice comes back to onActivityResult. */
    static class AddCareClickListener implements View.OnClickListener {
        final SpecialCareActivity a;

        AddCareClickListener(SpecialCareActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            // The limit of 5 is checked here as well as by hiding the button.
            if (a.careUsers.size() >= 5) {
                a.showShortToast("最多只能添加5位特别关心的亲友");
                return;
            }
            AppUtils.trackEvent(a, "focus_add", "add");
            Intent intent = new Intent(a, ChoseGroupMememberActivity.class);
            // Single mode means one contact is picked and returned.
            intent.putExtra("SingleMode", true);
            a.startActivityForResult(intent, 1);
        }
    }

    static class CareUsersResponseHandler extends ApiCallback {
        final SpecialCareActivity a;

        CareUsersResponseHandler(SpecialCareActivity a) {
            this.a = a;
        }

        @Override
        public void onStart() {
            a.loadingLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public void success(Object obj) {
            if (a.isFinishing()) {
                return;
            }
            // A result of another type leaves an empty list, which shows the empty page.
            a.careUsers = obj instanceof ArrayList ? (ArrayList) obj : new ArrayList();
            a.showCareUsers();
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
                // On failure the list already held is shown again, which also hides the loading
                // indicator.
                a.showCareUsers();
            }
        }
    }

    static class DeleteCareResponseHandler extends ApiCallback {
        final SpecialCareActivity a;
        final CareUser user;

        DeleteCareResponseHandler(SpecialCareActivity a, CareUser user) {
            this.a = a;
            this.user = user;
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            if (a.isFinishing()) {
                return;
            }
            // Only the deleted entry is removed locally; the list is not reloaded from the server.
            a.careUsers.remove(user);
            a.showCareUsers();
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (!a.isFinishing()) {
                a.showShortToast(msg);
            }
        }
    }

    static class DeleteCareDialogListener implements DialogInterface.OnClickListener {
        final SpecialCareActivity a;
        final CareUser user;

        DeleteCareDialogListener(SpecialCareActivity a, CareUser user) {
            this.a = a;
            this.user = user;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            a.removeCareUser(user);
        }
    }
}
