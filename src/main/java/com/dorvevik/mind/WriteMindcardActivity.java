/*
 * Lets the user fill in a greeting card's receiver, text and signature, then returns the card to
 * the screen that started this one. setupViews takes the card from the MindCardInfo extra or
 * starts a new one, loads its image with Glide and prefills the fields, and only then attaches the
 * watchers. LimitWatcher caps the text at 100 characters and keeps the counter and the confirm
 * button's alpha current. The choose button cycles through blessings read from the MindCard.json
 * asset, and the confirm button checks the trimmed fields before sending the card back with
 * RESULT_OK.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.dorvevik.mind.entity.MindCardInfo;
import com.dorvevik.mind.utils.AssetReader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

public class WriteMindcardActivity extends BaseActivity {

    @BindView(R.id.card_image_view)
    ImageView ivCard;
    @BindView(R.id.receiver_et)
    EditText etReceiver;
    @BindView(R.id.signature_et)
    EditText etSignature;
    @BindView(R.id.content_et)
    EditText etContent;
    @BindView(R.id.limit_tv)
    TextView tvLimit;
    @BindView(R.id.choose_content_btn)
    Button btnChooseContent;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    /**
     * Position of the next blessing to use; it keeps growing and is reduced modulo the list size
     * at each use.
     */
    int index = 0;
    /**
     * Blessing strings from the asset; empty when the asset is missing or has no usable blessList.
     */
    ArrayList blessList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_mindcard);
        ButterKnife.bind(this);
        setTitle("写贺卡");
        setupViews();
    }

    MindCardInfo mindCardInfo;

    public void setupViews() {
        loadBlessList();
        // Without the extra, a new MindCardInfo is edited instead, and that object is what the
        // confirm click returns.
        mindCardInfo = (MindCardInfo) getIntent().getSerializableExtra("MindCardInfo");
        if (mindCardInfo == null) {
            mindCardInfo = new MindCardInfo();
        }
        Glide.with(this).load(mindCardInfo.getImageUrl()).placeholder(R.drawable.mind_card_default)
                .into(ivCard);
        btnChooseContent.setOnClickListener(new ChooseContentListener(this)); // click
        btnConfirm.setOnClickListener(new ConfirmClickListener(this)); // click
        // prefill the forms
        if (!TextUtils.isEmpty(mindCardInfo.getReceiver()))
            etReceiver.setText(mindCardInfo.getReceiver());
        if (!TextUtils.isEmpty(mindCardInfo.getContent()))
            etContent.setText(mindCardInfo.getContent());
        if (!TextUtils.isEmpty(mindCardInfo.getSignature()))
            etSignature.setText(mindCardInfo.getSignature());

        // The watchers are added only after the prefill, so the button alpha and the counter are
        // set here by hand from the prefilled text.
        updateConfirmButton();
        tvLimit.setText(etContent.getText().length() + "/100");

        etContent.addTextChangedListener(new LimitWatcher(this, R.id.content_et)); // text
                                                                                   // watcher
        etReceiver.addTextChangedListener(new LimitWatcher(this, R.id.receiver_et)); // text
                                                                                     // watcher

        etSignature.addTextChangedListener(new LimitWatcher(this, R.id.signature_et)); // text
                                                                                       // watcher
    }

    /**
     * Clears the list first so repeated calls do not duplicate entries. A JSON error is swallowed,
     * keeping any strings added before it, and a missing or empty blessList leaves the list empty.
     */
    public void loadBlessList() {
        blessList.clear();
        String json = AssetReader.readText(this, "MindCard.json");
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jo = new JSONObject(json);
                JSONArray ja = jo.optJSONArray("blessList");
                if (ja != null && ja.length() > 0) {
                    for (int i = 0; i < ja.length(); i++) {
                        blessList.add(ja.optString(i));
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only changes alpha: 1 when all three fields have text, 0.5 otherwise. The button stays
     * clickable, and ConfirmClickListener does its own check. Raw text is tested here, so a field
     * of spaces counts as filled, whereas the confirm click trims it and refuses.
     */
    public void updateConfirmButton() {
        String content = etContent.getText().toString();
        String receiver = etReceiver.getText().toString();
        String signature = etSignature.getText().toString();
        boolean buttonEnabled = !(
                        TextUtils.isEmpty(content) || 
                        TextUtils.isEmpty(receiver) || 
                        TextUtils.isEmpty(signature));

        float alpha = buttonEnabled ? 1f : 0.5f;
        btnConfirm.setAlpha(alpha);
    }

    /** Fills the text with the next ready-made blessing (round the list). */
    static class ChooseContentListener implements View.OnClickListener {
        final WriteMindcardActivity a;

        ChooseContentListener(WriteMindcardActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            if (a.blessList.isEmpty()) {
                a.showShortToast("暂无可选的祝福语");
                return;
            }
            // Reducing before use keeps index in range. With three blessings, clicks use 0, 1 and
            // 2, then index 3 becomes 0 again.
            a.index = a.index % a.blessList.size();
            // setText fires LimitWatcher, which trims a long blessing to 100 characters and
            // updates the counter and button; the cursor is then moved to the end.
            a.etContent.setText((String) a.blessList.get(a.index));
            a.etContent.setSelection(a.etContent.getText().length());
            a.index++;
        }
    }

    /** With all three fields written, the card goes back to the caller. */
    static class ConfirmClickListener implements View.OnClickListener {
        final WriteMindcardActivity a;

        ConfirmClickListener(WriteMindcardActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            String receiver = a.etReceiver.getText().toString().trim();
            String content = a.etContent.getText().toString().trim();
            String signature = a.etSignature.getText().toString().trim();
            if (TextUtils.isEmpty(receiver)) {
                a.showShortToast("请填写收卡人");
                return;
            }
            if (TextUtils.isEmpty(content)) {
                a.showShortToast("请填写贺卡内容");
                return;
            }
            if (TextUtils.isEmpty(signature)) {
                a.showShortToast("请填写署名");
                return;
            }
            // The trimmed values overwrite the card, and the same object goes back as the
            // MindCardInfo extra with its other fields untouched.
            a.mindCardInfo.setReceiver(receiver);
            a.mindCardInfo.setContent(content);
            a.mindCardInfo.setSignature(signature);
            Intent data = new Intent();
            data.putExtra("MindCardInfo", a.mindCardInfo);
            a.setResult(RESULT_OK, data);
            a.finish();
        }
    }

    /** Keeps the content within 100 characters with its count shown, and the button state current. */
    static class LimitWatcher implements TextWatcher {
        final WriteMindcardActivity a;
        final int viewId;

        LimitWatcher(WriteMindcardActivity a, int viewId) {
            this.a = a;
            this.viewId = viewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only the content field is capped and counted; receiver and signature edits just
            // refresh the button. Pasting 120 characters deletes 100..120, and the re-entered call
            // sees 100 and shows 100/100.
            if (viewId == R.id.content_et) {
                if (s.length() > 100) {
                    s.delete(100, s.length());
                }
                a.tvLimit.setText(s.length() + "/100");
            }
            a.updateConfirmButton();
        }
    }
}
