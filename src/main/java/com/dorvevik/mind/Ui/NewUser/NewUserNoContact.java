/*
 * Lets a user with no contacts to import add a father or mother entry by hand. Tapping either
 * parent image opens GiftEditNoticeActivity3 with a prefilled GiftNoticeModel, unless that parent
 * is already marked as added. An OK result that carries the "dad" or "mom" flag shows that
 * parent's cover image, changes the title hint and marks the parent as added, so it can't be
 * opened again. The added flags start from the launching intent's "dad_status" and "mom_status"
 * extras. The next button only closes the screen and returns whatever result an earlier add set.
 */
package com.dorvevik.mind.Ui.NewUser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.Gift.GiftEditNoticeActivity3;
import com.dorvevik.mind.model.GiftNoticeModel;

public class NewUserNoContact extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Request code for the parent edit screen. onClick passes the same 10010 as a literal, so its
     * results arrive in the first case of onActivityResult.
     */
    private final static int EDIT_REQUEST = 10010;
    private ImageButton backBtn;
    private View titleDivider;
    private ImageView dadIV, momIV, dadCoverIV, momCoverIV;
    private View parentLayout;
    private TextView parentHintTV, titleHintTV;
    private Button nextBtn;
    /**
     * Set from the launching extras in initData and by OK results. While a flag is true, tapping
     * that parent's image does nothing.
     */
    private boolean hasImportDad = false, hasImportMom = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EDIT_REQUEST:
                if (resultCode == RESULT_OK && data != null) {
                    // Marks the screen as OK for its caller once any parent is saved, so closing
                    // with the next button afterwards reports success. Without an add, the caller
                    // gets the default result.
                    setResult(RESULT_OK);
                    boolean dad = data.getBooleanExtra("dad", false);
                    boolean mom = data.getBooleanExtra("mom", false);
                    // Both flags can be true in one result, and then both covers show. The hint
                    // text is the same in either case.
                    if (dad) {
                        dadCoverIV.setVisibility(View.VISIBLE);
                        titleHintTV.setText("赞！你已经添加了亲人的生日\n生日到来时别忘了送上祝福和礼物哦");
                        hasImportDad = true;
                    }
                    if (mom) {
                        momCoverIV.setVisibility(View.VISIBLE);
                        titleHintTV.setText("赞！你已经添加了亲人的生日\n生日到来时别忘了送上祝福和礼物哦");
                        hasImportMom = true;
                    }
                }
                break;
            // A plain OK under 2008 is passed up and closes this screen as well.
            case 2008:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.newuser_nocontact_next_button:
                finish();
                break;
            case R.id.newuser_nocontact_relation_image1:
                if (!hasImportDad) {
                    Intent intent = new Intent(this, GiftEditNoticeActivity3.class);
                    GiftNoticeModel model = new GiftNoticeModel();
                    // The father gets gender, relation and name 1 / 1 / 爸爸, and the mother gets 2
                    // / 2 / 妈妈. Scene 1 and period indexes 0 and 3 are set the same way for both.
                    model.setGender(1);
                    model.setRelation(1);
                    model.setScene(1);
                    model.setName("爸爸");
                    intent.putExtra("model", model);
                    model.setPeriodWithIndex(true, 0);
                    model.setPeriodWithIndex(true, 3);
                    intent.putExtra("add_type", "add_parent");
                    startAnimatedActivityForResult(intent, 10010);
                }
                break;
            case R.id.newuser_nocontact_relation_image2:
                if (!hasImportMom) {
                    Intent intent = new Intent(this, GiftEditNoticeActivity3.class);
                    GiftNoticeModel model = new GiftNoticeModel();
                    model.setGender(2);
                    model.setRelation(2);
                    model.setScene(1);
                    model.setName("妈妈");
                    model.setPeriodWithIndex(true, 0);
                    model.setPeriodWithIndex(true, 3);
                    intent.putExtra("model", model);
                    intent.putExtra("add_type", "add_parent");
                    startAnimatedActivityForResult(intent, 10010);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuser_nocontact);
        initTitle();
        initViews();
        initData();
        initListener();
    }

    private void initTitle() {
    }

    private void initViews() {
        dadIV = (ImageView) find(R.id.newuser_nocontact_relation_image1);
        momIV = (ImageView) find(R.id.newuser_nocontact_relation_image2);
        dadCoverIV = (ImageView) find(R.id.newuser_nocontact_relation_cover_image1);
        momCoverIV = (ImageView) find(R.id.newuser_nocontact_relation_cover_image2);
        parentLayout = find(R.id.newuser_nocontact_parent_layout);
        parentHintTV = (TextView) find(R.id.newuser_nocontact_parent_hint);
        titleHintTV = (TextView) find(R.id.newuser_nocontact_parent_title_hint);
        nextBtn = (Button) find(R.id.newuser_nocontact_next_button);
    }

    private void initData() {
        // Missing extras read as false. When NewUserPreImport starts this screen with no extras,
        // neither parent counts as added and both covers end up GONE.
        hasImportDad = getIntent().getBooleanExtra("dad_status", false);
        hasImportMom = getIntent().getBooleanExtra("mom_status", false);
        // With both parents already added there is nothing left to add, so the hint and the parent
        // area are hidden.
        if(hasImportDad && hasImportMom){
            parentHintTV.setVisibility(View.INVISIBLE);
            parentLayout.setVisibility(View.INVISIBLE);
        }
        if (hasImportMom) {
            momCoverIV.setVisibility(View.VISIBLE);
        } else {
            momCoverIV.setVisibility(View.GONE);
        }
        if (hasImportDad) {
            dadCoverIV.setVisibility(View.VISIBLE);
        } else {
            dadCoverIV.setVisibility(View.GONE);
        }
        // Runs after the two blocks above. When both flags are true it overrides their VISIBLE
        // settings, so both covers end GONE inside an area that is already hidden.
        if (hasImportMom && hasImportDad) {
            momCoverIV.setVisibility(View.GONE);
            dadCoverIV.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        nextBtn.setOnClickListener(this);
        dadIV.setOnClickListener(this);
        momIV.setOnClickListener(this);
    }
}
