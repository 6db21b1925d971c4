/*
 * Lets the user pick one gift card from the list passed in as "data", or none, and redeem a code
 * for a new card. selectedCard is the shared state: the list click sets it and the "no card" check
 * box clears it. CardAdapter marks the matching row, and returnSelectedCard sends the card back as
 * "card" with RESULT_OK from both the back key and the return button. The options item opens a
 * full-screen dialog whose button calls redeemCode; RedeemCallback then adds the new card to cards
 * and selects it.
 */
package com.dorvevik.mind;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.Discount;
import com.dorvevik.mind.entity.EcardData;
import com.dorvevik.mind.utils.StringUtils;

import java.util.ArrayList;

public class ChooseEcardActivity extends BaseActivity {

    /**
     * Null stands for no card; the value starts from the "selected" extra.
     */
    Discount selectedCard;
    ArrayList<Discount> cards = new ArrayList<>();
    /**
     * The adapter reads cards on every call, so a list replaced in loadCards shows after
     * notifyDataSetChanged.
     */
    CardAdapter adapter = new CardAdapter(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("管家礼品卡");
        setContentView(R.layout.chooseecard);
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        findViewById(R.id.button).setVisibility(View.GONE);
        findViewById(R.id.relative).setVisibility(View.GONE);
        final CheckBox checkBox = (CheckBox) findViewById(R.id.checkbox);
        listView.setOnItemClickListener(new CardItemClickListener(this, checkBox));
        findViewById(R.id.cardreturn).setOnClickListener(new ReturnClickListener(this));
        selectedCard = (Discount) getIntent().getSerializableExtra("selected");
        // The box starts checked only when no card came in. It is set before its listener is
        // attached, so this line does not fire the listener.
        checkBox.setChecked(selectedCard == null);
        checkBox.setOnCheckedChangeListener(new android.widget.CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
                // Only checking clears the selection; unchecking the box picks no card by itself.
                if (isChecked) {
                    selectedCard = null;
                    adapter.notifyDataSetChanged();
                }
            }
        });
        loadCards();
    }

    public void loadCards() {
        EcardData data = (EcardData) getIntent().getSerializableExtra("data");
        // Missing data, a null list and an empty list all end in the toast, with an empty list on
        // screen.
        if (data != null && data.getCards() != null && data.getCards().size() != 0) {
            findViewById(R.id.listView).setVisibility(View.GONE);
            this.cards = data.getCards();
            adapter.notifyDataSetChanged();
        } else
            showShortToast("您还没有管家礼品卡");
    }

    public void showExchangeDialog() {
        View regView = getLayoutInflater().inflate(R.layout.alertcardduiback, null);
        final EditText txtCode = (EditText) regView.findViewById(R.id.edittext_cardduiback);
        Button btnReg = (Button) regView.findViewById(R.id.btn_cardduiback);
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        regView.findViewById(R.id.cardduibackreturn).setOnClickListener(new CloseDialogListener(this, dialog));
        // The dialog window fills the screen and dims what lies behind it by half.
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0.5f;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.setContentView(regView);
        // A touch outside cancels the dialog, as does the return view inside it.
        dialog.setCanceledOnTouchOutside(true);
        btnReg.setOnClickListener(new RedeemClickListener(this, txtCode, dialog));

        if (dialog instanceof Dialog) {
            VdsAgent.showDialog(dialog);
        } else {
            dialog.show();
        }

        // The 500 ms delay lets the dialog's window come up before the input asks for focus and
        // the keyboard.
        new Handler().postDelayed(new FocusRunnable(this, txtCode), 500);
    }

    /**
     * A code for which StringUtils.isBlank is true is rejected locally with a toast. Otherwise the code
     * is sent, and RedeemCallback receives the dialog.
     */
    public void redeemCode(String code, Dialog d) {
        if (StringUtils.isBlank(code))
            showShortToast("兑换码为空");
        else
            ApiClient.redeemCode(new RedeemCallback(this, d), code);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is what onOptionsItemSelected matches to open the redeem dialog.
        menu.add(0, 0, 0, "绑定新卡").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    final void returnSelectedCard() {
        Intent intent = new Intent();
        // With no card chosen the extra is null, which the caller reads as no card.
        intent.putExtra("card", selectedCard);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        returnSelectedCard();
    }

    @Override
    @Instrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        VdsAgent.onOptionsItemSelected(this, item);
        // After the dialog opens, the menu item still goes on to super.
        if (item.getItemId() == 0) {
            showExchangeDialog();
        }
        boolean handled = super.onOptionsItemSelected(item);
        VdsAgent.handleClickResult(new Boolean(handled));
        return handled;
    }

    /** The gift cards: number and balance; the chosen one is checked. */
    static class CardAdapter extends android.widget.BaseAdapter {
        final ChooseEcardActivity a;

        CardAdapter(ChooseEcardActivity a) {
            this.a = a;
        }

        @Override
        public int getCount() {
            return a.cards.size();
        }

        @Override
        public Object getItem(int position) {
            return a.cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, android.view.ViewGroup parent) {
            if (convertView == null) {
                convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            }
            Discount card = a.cards.get(position);
            android.widget.CheckedTextView text = (android.widget.CheckedTextView) convertView;
            // Each row shows the card number and the balance as formatted by
            // StringUtils.formatMoney.
            text.setText("卡号 " + card.getCardId() + "  余额 ¥" + StringUtils.formatMoney(card.getBalance()));
            // Matching by getId rather than by object lets the card passed in from the caller show
            // as checked, even though it need not be the same instance as a list entry. A card
            // with a null id is never checked.
            text.setChecked(a.selectedCard != null && card.getId() != null && card.getId().equals(a.selectedCard.getId()));
            return convertView;
        }
    }

    /** Choosing a card unchecks "no card". */
    static class CardItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        final ChooseEcardActivity a;
        final CheckBox noCard;

        CardItemClickListener(ChooseEcardActivity a, CheckBox noCard) {
            this.a = a;
            this.noCard = noCard;
        }

        @Override
        public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
            Object item = parent.getItemAtPosition(position);
            // The type check skips positions that do not hold a Discount.
            if (item instanceof Discount) {
                a.selectedCard = (Discount) item;
                noCard.setChecked(false);
                a.adapter.notifyDataSetChanged();
            }
        }
    }

    static class ReturnClickListener implements View.OnClickListener {
        final ChooseEcardActivity a;

        ReturnClickListener(ChooseEcardActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.returnSelectedCard();
        }
    }

    static class CloseDialogListener implements View.OnClickListener {
        final ChooseEcardActivity a;
        final Dialog dialog;

        CloseDialogListener(ChooseEcardActivity a, Dialog dialog) {
            this.a = a;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    static class RedeemClickListener implements View.OnClickListener {
        final ChooseEcardActivity a;
        final EditText input;
        final Dialog dialog;

        RedeemClickListener(ChooseEcardActivity a, EditText input, Dialog dialog) {
            this.a = a;
            this.input = input;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The code is trimmed, so a code made only of spaces reaches redeemCode as empty.
            a.redeemCode(input.getText().toString().trim(), dialog);
        }
    }

    /** Brings up the keyboard on the code input once the dialog shows. */
    static class FocusRunnable implements Runnable {
        final ChooseEcardActivity a;
        final EditText input;

        FocusRunnable(ChooseEcardActivity a, EditText input) {
            this.a = a;
            this.input = input;
        }

        @Override
        public void run() {
            // If imm is null, focus is still set but no keyboard is requested.
            input.requestFocus();
            android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) a
                    .getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(input, 0);
            }
        }
    }

    /** The redeemed card joins the list, chosen. */
    static class RedeemCallback extends com.dorvevik.mind.api.ApiCallback {
        final ChooseEcardActivity a;
        final Dialog dialog;

        RedeemCallback(ChooseEcardActivity a, Dialog dialog) {
            this.a = a;
            this.dialog = dialog;
        }

        @Override
        public void onStart() {
            // The loading view is dismissed on both success and failure.
            a.showLoading();
        }

        @Override
        public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
            a.dismissLoadingDialog();
            dialog.dismiss();
            a.showShortToast("兑换成功");
            // data.length() counts the JSON object's keys. An empty object still closes the dialog
            // and shows the success toast, but adds no card.
            if (data.length() > 0) {
                Discount card = new com.google.gson.Gson().fromJson(data.toString(), Discount.class);
                a.cards.add(card);
                // The redeemed card becomes the selection, so returning at once hands it back.
                a.selectedCard = card;
                a.findViewById(R.id.listView).setVisibility(View.GONE);
                a.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.dismissLoadingDialog();
            a.showShortToast(msg);
        }
    }
}
