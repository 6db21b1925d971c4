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

/**
 * Card-writing screen. It prefills receiver, content and signature from an optional MindCardInfo
 * extra and fades the confirm button until all three are filled.
 */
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

    int index = 0;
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
        // If the extra is missing, an empty MindCardInfo takes its place, so the getters below
        // never run on null.
        mindCardInfo = (MindCardInfo) getIntent().getSerializableExtra("MindCardInfo");
        if (mindCardInfo == null) {
            mindCardInfo = new MindCardInfo();
        }
        // The default drawable is used while the image loads.
        Glide.with(this).load(mindCardInfo.getImageUrl()).a(R.drawable.mind_card_default)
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

        // This runs after prefilling, so the button state reflects the prefilled text. For
        // example, 12 characters of content show "12/100".
        updateConfirmButton();
        tvLimit.setText(etContent.getText().length() + "/100");

        // The watchers are added after the setText calls above, so prefilling does not trigger
        // them.
        etContent.addTextChangedListener(new LimitWatcher(this, R.id.content_et)); // text
                                                                                   // watcher
        etReceiver.addTextChangedListener(new LimitWatcher(this, R.id.receiver_et)); // text
                                                                                     // watcher

        etSignature.addTextChangedListener(new LimitWatcher(this, R.id.signature_et)); // text
                                                                                       // watcher
    }

    public void loadBlessList() {
        // Cleared first, so calling this again does not duplicate entries.
        blessList.clear();
        String json = AssetReader.readText(this, "MindCard.json");
        // A missing asset, malformed JSON or an absent "blessList" array leaves the list empty.
        // Parse errors are swallowed.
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

    public void updateConfirmButton() {
        String content = etContent.getText().toString();
        String receiver = etReceiver.getText().toString();
        String signature = etSignature.getText().toString();
        // The button counts as ready only when all three fields are non-empty.
        boolean buttonEnabled = !(
                        TextUtils.isEmpty(content) || 
                        TextUtils.isEmpty(receiver) || 
                        TextUtils.isEmpty(signature));

        // Only opacity changes (1 or 0.5). setEnabled is not called, so clicks still reach
        // ConfirmClickListener.
        float alpha = buttonEnabled ? 1f : 0.5f;
        btnConfirm.setAlpha(alpha);
    }

}
