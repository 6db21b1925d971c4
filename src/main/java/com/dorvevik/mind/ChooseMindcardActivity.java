package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dorvevik.mind.entity.MindCardInfo;

import java.util.ArrayList;

/**
 * Shows the cards passed in "CardList" in a two-column grid.
 */
public class ChooseMindcardActivity extends BaseActivity {

    @BindView(R.id.recycler_mind_card)
    RecyclerView recyclerMindCard;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    ArrayList cardList = new ArrayList<>();
    MindCardInfo mindCardInfo;
    private final int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosesjtk);
        ButterKnife.bind(this);
        setTitle("选贺卡");
        initRecycler();
    }

    public void initRecycler() {
        Intent intent = getIntent();
        // This replaces the initial empty list and is null when the extra is absent.
        cardList = (ArrayList) intent.getSerializableExtra("CardList");
        mindCardInfo = (MindCardInfo) intent.getSerializableExtra("MindCardInfo");
        recyclerMindCard.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerMindCard.setAdapter(new MindCardAdapter(this));
        btnConfirm.setOnClickListener(new ConfirmCardClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever comes back for request 1 is forwarded as RESULT_OK, whatever the child's result
        // code, and this screen closes.
        if (requestCode == this.requestCode) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
