/*
 * Shows the cards passed in as "CardList" in a two-column grid and marks the one whose card number
 * matches the "MindCardInfo" extra. On confirm it opens WriteMindcardActivity with the picked
 * card. selectedIndex is shared by the adapter, which highlights and changes it, and the confirm
 * listener, which reads it. When the writing screen answers RESULT_OK, onActivityResult passes its
 * data on and this screen closes.
 */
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

public class ChooseMindcardActivity extends BaseActivity {

    @BindView(R.id.recycler_mind_card)
    RecyclerView recyclerMindCard;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;

    ArrayList cardList = new ArrayList<>();
    MindCardInfo mindCardInfo;
    /**
     * The request code sent to WriteMindcardActivity and checked in onActivityResult.
     */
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
        cardList = (ArrayList) intent.getSerializableExtra("CardList");
        mindCardInfo = (MindCardInfo) intent.getSerializableExtra("MindCardInfo");
        recyclerMindCard.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerMindCard.setAdapter(new MindCardAdapter(this));
        btnConfirm.setOnClickListener(new ConfirmCardClickListener(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK coming back for request 1 is forwarded as RESULT_OK, and this screen closes;
        // otherwise the user stays here to pick again.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /** The card picked in the grid; the one passed in at first. */
    int selectedIndex = -1;

    /** The cards as pictures with their names; a tap picks one. */
    static class MindCardAdapter extends RecyclerView.Adapter<MindCardAdapter.Holder> {
        final ChooseMindcardActivity a;

        MindCardAdapter(ChooseMindcardActivity a) {
            this.a = a;
            // A missing list becomes empty, so the grid shows nothing and confirm only toasts.
            if (a.cardList == null) {
                a.cardList = new ArrayList();
            }
            // The scan runs only when a card was passed in. With two matching numbers the later
            // index wins; with none, selectedIndex stays -1.
            for (int i = 0; a.mindCardInfo != null && i < a.cardList.size(); i++) {
                MindCardInfo card = (MindCardInfo) a.cardList.get(i);
                if (card.getCardNo() != null && card.getCardNo().equals(a.mindCardInfo.getCardNo())) {
                    a.selectedIndex = i;
                }
            }
        }

        static class Holder extends RecyclerView.ViewHolder {
            final android.widget.ImageView image;
            final android.widget.TextView name;

            Holder(android.widget.LinearLayout view) {
                super(view);
                // The child order here must match onCreateViewHolder: image first, then name.
                image = (android.widget.ImageView) view.getChildAt(0);
                name = (android.widget.TextView) view.getChildAt(1);
            }
        }

        @Override
        public Holder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
            android.widget.LinearLayout cell = new android.widget.LinearLayout(a);
            cell.setOrientation(android.widget.LinearLayout.VERTICAL);
            // Sizes are in dp: at density 2.0 the padding is 12 px and the image 240 px high.
            int pad = (int) (6 * a.getResources().getDisplayMetrics().density);
            cell.setPadding(pad, pad, pad, pad);
            android.widget.ImageView image = new android.widget.ImageView(a);
            image.setAdjustViewBounds(true);
            cell.addView(image, new android.widget.LinearLayout.LayoutParams(
                    android.view.ViewGroup.LayoutParams.MATCH_PARENT, (int) (120 * a.getResources().getDisplayMetrics().density)));
            cell.addView(new android.widget.TextView(a));
            return new Holder(cell);
        }

        @Override
        public void onBindViewHolder(Holder holder, final int position) {
            MindCardInfo card = (MindCardInfo) a.cardList.get(position);
            com.bumptech.glide.Glide.with(a).load(card.getImageUrl()).into(holder.image);
            holder.name.setText(card.getCardName());
            // Every other cell gets 0, which is transparent, so a reused cell loses an old
            // highlight.
            holder.itemView.setBackgroundColor(position == a.selectedIndex ? 0x33FF5A5F : 0);
            holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // position is fixed when the cell is bound; the full refresh moves the
                    // highlight off the old cell.
                    a.selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return a.cardList.size();
        }
    }

    /** Goes on to writing the picked card; its result comes back through onActivityResult. */
    static class ConfirmCardClickListener implements android.view.View.OnClickListener {
        final ChooseMindcardActivity a;

        ConfirmCardClickListener(ChooseMindcardActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(android.view.View v) {
            // An index of -1, or one past a list that has since shrunk, means nothing is picked.
            if (a.selectedIndex < 0 || a.selectedIndex >= a.cardList.size()) {
                a.showShortToast("请先选择一张贺卡");
                return;
            }
            a.startActivityForResult(new Intent(a, WriteMindcardActivity.class)
                    .putExtra("MindCardInfo", (MindCardInfo) a.cardList.get(a.selectedIndex)), a.requestCode);
        }
    }
}
