/*
 * Shows one person and helps the user set that person's location. The person is read from
 * DaoManager by the localId extra, falling back to the person extra. showPerson then picks a step:
 * with neither phone nor area it asks for the phone; otherwise it shows the area, looking it up
 * from the phone through ApiClient when none is set. A found or hand-picked City goes through
 * applyCity, which also saves it locally and remotely for a stored person. Done, home and the back
 * key all return the person with RESULT_OK.
 */
package com.dorvevik.mind;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

public class ConfirmAddressActivity extends BaseActivity {
    private CircleImageView avatarView;
    private TextView nameText, subtitleText, areaText;
    TextView addressText;
    private Button nextButton;
    private Button doneButton;
    Person person;
    /**
     * 0 means the person is not stored locally. Phone and area changes then stay on the in-memory
     * person, and nothing is written to DaoManager or the server.
     */
    private long localId;
    private Dialog loadingDialog;
    private ImageView loadingIcon;

    /**
     * Records which step showPerson chose, so returnResult reports the matching tracking event.
     */
    private boolean showAreaStep = true;

    /**
     * Request codes: 2 for the city picker; an OK result for 3 makes onActivityResult return the
     * person.
     */
    private final int requestCityCode = 2;
    private final int requestConfirmCode = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_address);
        setTitle("确认所在地");
        initViews();
    }

    public void initViews() {
        avatarView = (CircleImageView) findViewById(R.id.user_avatar);
        nameText = (TextView) findViewById(R.id.user_name);
        subtitleText = (TextView) findViewById(R.id.user_subtitle);
        areaText = (TextView) findViewById(R.id.user_area);
        addressText = (TextView) findViewById(R.id.user_address);
        nextButton = (Button) findViewById(R.id.btn_next);
        doneButton = (Button) findViewById(R.id.btn_done);

        Intent intent = getIntent();
        localId = intent.getLongExtra("localId", 0);
        // A stored person is read fresh from DaoManager. The extra is used only when there is no
        // id or no stored record.
        if (localId != 0) {
            person = DaoManager.getInstance().getPerson(localId);
        }

        if (person == null) {
            person = (Person) intent.getSerializableExtra("person");
        }

        showPerson(person);
        doneButton.setOnClickListener(new ConfirmAddressDoneListener(this));
    }

    public void showPerson(Person item) {
        if (item != null) {
            if (!isFinishing()) {
                Glide.with(this).load(item.getAvatarUrl()).placeholder(R.drawable.header_default).dontAnimate().into(avatarView);
            }

            nameText.setText(item.getName());

            // The subtitle row is only ever shown here, never hidden, so a later call with an
            // empty subtitle leaves the earlier text in place.
            if (!TextUtils.isEmpty(item.getSubtitle())) {
                subtitleText.setVisibility(View.VISIBLE);
                subtitleText.setText(item.getSubtitle());
            }

            // Example: no phone but an area already set still goes to the area step; the phone is
            // asked for only when both are empty.
            if (TextUtils.isEmpty(item.getPhone()) && TextUtils.isEmpty(item.getArea())) {
                showAreaStep = false;
                showMissingPhone(item);
            } else {
                showAreaStep = true;
                showAreaInfo(item);
            }
        }
    }

    public void showAreaInfo(final Person person) {
        AppUtils.trackEvent(this, "focus_add_area", "view");
        // The area text view is given the phone number and is hidden when the phone is empty.
        String area = person.getPhone();
        areaText.setText(area);
        areaText.setVisibility(TextUtils.isEmpty(area) ? View.GONE : View.VISIBLE);
        nextButton.setText("下一步");
        nextButton.setOnClickListener(new ConfirmAddressNextListener(this));

        // A known area is shown at once. Otherwise it is looked up by phone; the callback shows
        // the matching dialog and applies the city it finds.
        if (!TextUtils.isEmpty(person.getArea())) {
            addressText.setVisibility(View.VISIBLE);
            addressText.setText(Html.fromHtml(person.getName() + "的所在地为" + "<br/><b>" + person.getArea() + "</b>"));
        } else {
            ApiClient.getAreaByPhone(person.getPhone(), new PhoneAreaCallback(this, person));
        }
    }

    public void showMissingPhone(Person person) {
        AppUtils.trackEvent(this, "focus_add_number", "view");
        areaText.setVisibility(View.GONE);
        addressText.setVisibility(View.VISIBLE);
        addressText.setText(Html.fromHtml(person.getName() + "的手机号尚未完善<br/>" + "无法确定所在地区"));

        nextButton.setText("完善手机号");
        nextButton.setOnClickListener(new CompletePhoneListener(this));

    }

    public void openCityPicker() {
        Intent intent = new Intent();
        intent.setClass(this, ChooseCityActivity.class);
        intent.putExtra("save", false);
        intent.putExtra("just", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
        startActivityForResult(intent, requestCityCode);
    }

    public void onAddressSaved() {

    }

    public void finishIfNew() {
        if (localId == 0) {
            finish();
        }
    }

    public void showMatchingDialog() {
        // The dialog is built and shown on the first call. Later calls show it again if it was
        // dismissed.
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            View rootview = getLayoutInflater().inflate(R.layout.loading_dialog, null);

            TextView text = (TextView) rootview.findViewById(R.id.loading_text);
            text.setText("正在匹配所在地");
            loadingIcon = (ImageView) rootview.findViewById(R.id.loading_icon);
            Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.loading_circle);

            // Start animating the image
            loadingIcon.startAnimation(hyperspaceJumpAnimation);

            // The dialog window fills the screen, centred, and dims what is behind it by half.
            android.view.WindowManager.LayoutParams wl = loadingDialog.getWindow().getAttributes();
            wl.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            wl.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
            wl.x = 0;
            wl.y = 0;
            wl.gravity = Gravity.CENTER;

            wl.dimAmount = 0.5f;

            loadingDialog.getWindow().setAttributes(wl);
            loadingDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            loadingDialog.setContentView(rootview);
            // Touching outside dismisses the dialog without clearing the animation; the next call
            // restarts the animation before showing the dialog again.
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();
        } else if (!loadingDialog.isShowing()) {
            loadingIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.loading_circle));
            loadingDialog.show();
        }
    }

    public void dismissMatchingDialog() {
        // loadingIcon is set together with the dialog, so both checks pass once showMatchingDialog
        // has run.
        if (loadingDialog != null) {
            if (loadingIcon != null) {
                loadingDialog.dismiss();
                loadingIcon.clearAnimation();
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            returnResult();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed to returnResult, so the caller gets the person with any edits as
        // an OK result.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            returnResult();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void returnResult() {
        // The event name follows the step that showPerson chose last.
        AppUtils.trackEvent(this, showAreaStep ? "focus_add_area" : "focus_add_number", "exit");
        Intent intent = new Intent();
        intent.putExtra("person", person);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void applyCity(City city) {
        // A null city changes nothing.
        if (city != null) {
            person.setArea(city.getName());
            if (addressText != null && person != null) {
                addressText.setVisibility(View.VISIBLE);
                addressText.setText(Html.fromHtml(person.getName() + "的所在地为" + "<br/><b>" + city.getName() + "</b>"));
            }

            // A stored person is saved locally first and then sent to the server with the city's
            // code; SaveAreaCallback shows the outcome.
            if (person != null && localId != 0) {
                DaoManager.getInstance().updatePerson(person);
                ApiClient.updateArea(person.getRemoteId(), person.getPhone(), city.getCode(),
                        new SaveAreaCallback(this));

            } else {
                onAddressSaved();
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Any OK result that carries a localId reloads that person from DaoManager and redraws. A
        // missing record keeps the current person, and showPerson ignores the null.
        if (resultCode == RESULT_OK) {
            long id = 0L;
            if (intent != null) {
                id = intent.getLongExtra("localId", 0);
                if (id != 0) {
                    Person personData = DaoManager.getInstance().getPerson(id);
                    if (personData != null) {
                        person = personData;
                    }
                    showPerson(personData);
                }
                // Only the city picker's result carries a city to apply.
                if (requestCode == requestCityCode) {
                    City city = (City) intent.getSerializableExtra("city");
                    applyCity(city);
                }
            }

            // Request 3 ends the screen even when the result has no data.
            if (requestCode == requestConfirmCode) {
                returnResult();
            }
        }
    }

    /** Done: the person goes back as it stands. */
    static class ConfirmAddressDoneListener implements View.OnClickListener {
        final ConfirmAddressActivity a;

        ConfirmAddressDoneListener(ConfirmAddressActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.returnResult();
        }
    }

    /** Next: the city can be chosen by hand. */
    static class ConfirmAddressNextListener implements View.OnClickListener {
        final ConfirmAddressActivity a;

        ConfirmAddressNextListener(ConfirmAddressActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            AppUtils.trackEvent(a, "focus_add_area", "next");
            a.openCityPicker();
        }
    }

    /** Asks for the missing phone number; with it the location is looked up. */
    static class CompletePhoneListener implements View.OnClickListener {
        final ConfirmAddressActivity a;

        CompletePhoneListener(ConfirmAddressActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            final android.widget.EditText input = new android.widget.EditText(a);
            input.setInputType(android.text.InputType.TYPE_CLASS_PHONE);
            input.setHint("请输入" + a.person.getName() + "的手机号");
            new android.app.AlertDialog.Builder(a).setTitle("完善手机号").setView(input)
                    .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            // The number is trimmed. An empty one shows a toast, and the dialog
                            // still closes because the positive button dismisses it.
                            String phone = input.getText().toString().trim();
                            if (TextUtils.isEmpty(phone)) {
                                a.showShortToast("手机号为空");
                                return;
                            }
                            a.person.setPhone(phone);
                            if (a.localId != 0) {
                                DaoManager.getInstance().updatePerson(a.person);
                            }
                            // Redrawing with a phone now set moves to the area step, which starts
                            // the lookup when no area is known.
                            a.showPerson(a.person);
                        }
                    }).setNegativeButton("取消", null).show();
        }
    }

    /** The city the phone number belongs to becomes the person's location. */
    static class PhoneAreaCallback extends com.dorvevik.mind.api.ApiCallback {
        final ConfirmAddressActivity a;
        /**
         * The person the lookup was made for, named in the failure text.
         */
        final Person person;

        PhoneAreaCallback(ConfirmAddressActivity a, Person person) {
            this.a = a;
            this.person = person;
        }

        @Override
        public void onStart() {
            a.showMatchingDialog();
        }

        @Override
        public void success(Object obj) {
            a.dismissMatchingDialog();
            // The answer is ignored when it is empty or the screen is closing.
            if (obj != null && !a.isFinishing()) {
                a.applyCity((City) obj);
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.dismissMatchingDialog();
            // On failure the text asks for a manual choice; the next button still opens the city
            // picker.
            a.addressText.setVisibility(View.VISIBLE);
            a.addressText.setText("未能匹配到" + person.getName() + "的所在地，请手动选择");
        }
    }

    /**
     * Reports the outcome of the ApiClient.updateArea call that applyCity starts.
     */
    static class SaveAreaCallback extends com.dorvevik.mind.api.ApiCallback {
        final ConfirmAddressActivity a;

        SaveAreaCallback(ConfirmAddressActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            a.onAddressSaved();
            a.showShortToast("所在地已保存");
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.showShortToast(msg);
        }
    }
}
