/*
 * Edits one care user's reminder: six remind types in a radio group and an on/off toggle. Both
 * write into the CareUser passed as "CareUserInfo". Nothing is sent while editing. Leaving by back
 * or up calls saveSettings, which sends the whole setting to the server. On success the edited
 * user is returned to the caller, and on failure a toast is shown; the screen closes either way.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.RadioGroup;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.CareUser;
import com.dorvevik.mind.utils.StringUtils;
import android.content.Intent;
import android.widget.CompoundButton;
import org.json.JSONObject;
import com.dorvevik.mind.api.ApiCallback;

// 特别关心的提醒设置
public class SpecialCareSettingActivity extends BaseActivity {

    /**
     * Filled by ButterKnife.bind through SpecialCareSettingActivity_ViewBinding.
     */
    @BindView(R.id.rg_type)
    RadioGroup rg_type;
    @BindView(R.id.remindToggle)
    ToggleButton remindToggle;
    CareUser careUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.special_care_setting_activity);

        ButterKnife.bind(this);

        careUser = (CareUser) getIntent().getSerializableExtra("CareUserInfo");

        // Listeners are attached before the defaults are set, so check(id) below also runs
        // setRemindType with the same type.
        rg_type.setOnCheckedChangeListener(new RemindTypeChangeListener(this));

        remindToggle.setOnCheckedChangeListener(new RemindToggleListener(this));
        remindToggle.setChecked(this.careUser.isRemindEnabled());

        //默认值
        try {
            // The radio id is found by name, so type 3 selects rb_remind_t3. A type without a
            // matching id gives 0 from getIdentifier.
            int id = getResources().getIdentifier("rb_remind_t" + careUser.getRemindType(), "id", getPackageName());

            rg_type.check(id);
        } catch (Exception ex) {
        }
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        if (item.getItemId() == android.R.id.home) {
            // Up does not close the screen here; SaveCareResponseHandler does once the request
            // answers.
            saveSettings();
            VdsAgent.handleClickResult(new Boolean(true));
            return true;
        }

        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;
        // Back is consumed, and the screen closes only when the save request answers.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            saveSettings();

            isHandled = true;
        }
        if (!isHandled) {
            isHandled = super.onKeyDown(keyCode, event);
        }
        return isHandled;
    }

    public void setRemindType(int type) {
        if (careUser != null) {
            int re = 0;

            // Maps the six radio ids to types 1 to 6. Any other id, such as -1 from a cleared
            // group, stores 0.
            switch (type) {

                case R.id.rb_remind_t1:
                    re = 1;
                    break;
                case R.id.rb_remind_t2:
                    re = 2;
                    break;

                case R.id.rb_remind_t3:
                    re = 3;
                    break;
                case R.id.rb_remind_t4:
                    re = 4;
                    break;
                case R.id.rb_remind_t5:
                    re = 5;
                    break;
                case R.id.rb_remind_t6:
                    re = 6;
                    break;

                default:
                    break;
            }

            careUser.setRemindType(re);
        }
    }

    // 保存设置到服务器
    public void saveSettings() {
        if (this.careUser != null) {
            long id = this.careUser.getId();
            // The remind type is sent as a string.
            String name = String.valueOf(this.careUser.getRemindType());
            String code = "";
            // Without a contact an empty code is sent.
            if (this.careUser.getContact() != null) {
                code = this.careUser.getContact().getCode();
            }
            int rate = 0;
            // The rate is stored as a string; an empty value, or one StringUtils.isNumeric
            // rejects, is sent as 0.
            if (!TextUtils.isEmpty(this.careUser.getRate()) && StringUtils.isNumeric
                    (this.careUser.getRate())) {
                rate = Integer.parseInt(this.careUser.getRate());
            }

            //发服务器保存设置
            ApiClient.updateCareUser(id, code, name, rate, this.careUser

                            .isRemindEnabled(),
                    new SaveCareResponseHandler(this));
        } else {
            // Without a care user nothing is sent, and the screen closes after a toast.
            showShortToast("设置失败");
            finish();
        }
    }

    static class RemindTypeChangeListener implements RadioGroup.OnCheckedChangeListener {
        final SpecialCareSettingActivity a;

        RemindTypeChangeListener(SpecialCareSettingActivity a) {
            this.a = a;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            a.setRemindType(checkedId);
        }
    }

    static class RemindToggleListener implements CompoundButton.OnCheckedChangeListener {
        final SpecialCareSettingActivity a;

        RemindToggleListener(SpecialCareSettingActivity a) {
            this.a = a;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (a.careUser != null) {
                a.careUser.setRemindEnabled(isChecked);
            }
        }
    }

    /** Saved: the changed care user goes back to the caller; otherwise a toast, and the screen closes. */
    static class SaveCareResponseHandler extends ApiCallback {
        final SpecialCareSettingActivity a;

        SaveCareResponseHandler(SpecialCareSettingActivity a) {
            this.a = a;
        }

        @Override
        public void onStart() {
            a.showLoadingDialog("保存中...");
        }

        @Override
        public void success(int code, JSONObject data, JSONObject rawJson) {
            a.dismissLoadingDialog();
            Intent intent = new Intent();
            // The caller gets the edited user, so it can update without reloading.
            intent.putExtra("CareUserInfo", a.careUser);
            a.setResult(RESULT_OK, intent);
            a.finish();
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.dismissLoadingDialog();
            // No result is set, so the caller sees RESULT_CANCELED and the edits are not returned.
            a.showShortToast("设置失败");
            a.finish();
        }
    }
}
