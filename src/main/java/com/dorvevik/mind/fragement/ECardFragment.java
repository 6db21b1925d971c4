/*
 * Shows the user's gift cards and lets them redeem a code for a new one. When the activity is
 * created, and only if MyApplication.hasPhone() is true, the cards are fetched for the saved city.
 * ECardLoadCallback refills the shared items list, updates the empty hint and turns the footer
 * into a link to the redeem dialog. The dialog's button sends the upper-cased code through redeem,
 * and a successful RedeemCallback closes the dialog and fetches the cards again.
 */
package com.dorvevik.mind.fragement;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.City;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.StringUtils;

import java.util.ArrayList;
import android.content.Context;
import android.text.method.ReplacementTransformationMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import com.dorvevik.mind.api.ApiCallback;
import com.dorvevik.mind.entity.Discount;
import com.dorvevik.mind.entity.EcardData;
import java.text.DecimalFormat;
import java.util.Locale;

public class ECardFragment extends BaseFragment {
	private ListView listView;
	/**
	 * The adapter reads items directly, and every change to items is followed by
	 * notifyDataSetChanged.
	 */
	ECardAdapter adapter = new ECardAdapter(this);
	TextView headerText, footerText;
	ScrollView scrollView;


	/**
	 * A raw list of Discount objects shared with the adapter; each successful load clears and
	 * refills it.
	 */
	ArrayList items = new ArrayList<>();


	private final String cardType = "lipinka";
      private final int layoutType = 1;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		listView = (ListView) getView().findViewById(R.id.listView);

		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View footerView = layoutInflater.inflate(R.layout.view_ecard_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.text);
		// headerText uses R.id.text from the fragment's own view, while footerText uses the same
		// id inside the inflated footer.
		headerText = (TextView) getView().findViewById(R.id.text);
		// The footer is added before setAdapter, as older platform versions require.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);

		scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
		// Without hasPhone nothing is loaded, and the footer link is never set up.
		if(MyApplication.getInstance().hasPhone()) {
			loadCardCode();
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_ecard_detail, null);
		return v;
	}



	public void loadCardCode() {
		// The city comes from preferences; a null city would throw on getId.
		City city = PrefUtils.getCity(MyApplication.getInstance().getApplicationContext());
		ApiClient.fetchECards(city.getId(), "", "", new ECardLoadCallback(this));
	}

	public void showRedeemDialog() {

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_card_input, null);
		final EditText editText = (EditText) view.findViewById(R.id.et_redeem_code);
		// Lowercase letters only display as capitals; the field's text keeps what was typed.
		editText.setTransformationMethod(new MaskTransformation(this));
		final Button redeemButton = (Button) view.findViewById(R.id.id_btn_redeem);
		// A translucent, title-less dialog fills the screen, dims what is behind it by half, and
		// closes on a touch outside or on the close button.
		final Dialog dlg = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);


		view.findViewById(R.id.close).setOnClickListener(new DismissClickListener(this, dlg));

		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.x = 0;
		params.y = 0;
		params.gravity = Gravity.CENTER;
		params.dimAmount = 0.5f;
		dlg.getWindow().setAttributes(params);
		dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dlg.setContentView(view);
		dlg.setCanceledOnTouchOutside(true);

		redeemButton.setOnClickListener(new RedeemClickListener(this, editText, dlg));

		if (!(dlg instanceof Dialog)) {
			dlg.show();
		} else {
			VdsAgent.showDialog(dlg);
		}
		// The keyboard is requested 500 ms after showing, on the thread that created this Handler.
		new Handler().postDelayed(new ShowKeyboardRunnable(this, editText), 500);
	}

	public void redeem(String code, Dialog dlg) {
		// An empty code only shows a toast; no request is sent and the dialog stays open.
		if(StringUtils.isEmpty(code)){
			this.showToast("兑换码为空");
		}else{
		ApiClient.redeemCode(new RedeemCallback(this, dlg), code);
	}
	}

	/** The user's e-cards: amount and balance (view_ecard_footer below them). */
	static class ECardAdapter extends BaseAdapter {
		final ECardFragment fragment;

		ECardAdapter(ECardFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public int getCount() {
			return fragment.items.size();
		}

		@Override
		public Object getItem(int position) {
			return fragment.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
					.inflate(android.R.layout.simple_list_item_2, parent, false);
			// Each row uses the platform's two-line item: the amount on the first line, and the
			// balance and card number (empty when null) on the second.
			Discount card = (Discount) fragment.items.get(position);
			// The amount string is used when set; otherwise the numeric value is formatted with up
			// to two decimals, so 50.0 reads 50 and 49.5 reads 49.5.
			String amount = StringUtils.isNotEmpty(card.getAmount()) ? card.getAmount()
					: new DecimalFormat("0.##").format(card.getValue());
			((TextView) view.findViewById(android.R.id.text1)).setText("礼品卡 " + amount + "元");
			((TextView) view.findViewById(android.R.id.text2)).setText("余额：" + new DecimalFormat("0.##")
					.format(card.getBalance()) + "元    卡号：" + (card.getCardId() == null ? "" : card.getCardId()));
			return view;
		}
	}

	/** The cards of the user: listed, the footer offers a redeem code; none shows the hint. */
	static class ECardLoadCallback extends ApiCallback {
		final ECardFragment fragment;

		ECardLoadCallback(ECardFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void success(Object obj) {
			if (fragment.getActivity() == null || fragment.getView() == null) {
				return;
			}
			// Items are cleared before refilling, so a reload after redeeming replaces the cards
			// rather than duplicating them; an answer without cards leaves the list empty.
			fragment.items.clear();
			if (obj instanceof EcardData && ((EcardData) obj).getCards() != null) {
				fragment.items.addAll(((EcardData) obj).getCards());
			}
			fragment.adapter.notifyDataSetChanged();
			// The header doubles as the empty hint and is shown only when there are no cards.
			fragment.headerText.setText(fragment.items.size() == 0 ? "暂无礼品卡" : "");
			fragment.headerText.setVisibility(fragment.items.size() == 0 ? View.VISIBLE : View.GONE);
			fragment.footerText.setText("使用兑换码");
			// The footer becomes the redeem link only after a successful load, and its listener is
			// replaced on each load.
			fragment.footerText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.showRedeemDialog();
				}
			});
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() != null) {
				fragment.showToast(msg);
			}
		}
	}

	/**
	 * Closes the redeem dialog without sending anything.
	 */
	static class DismissClickListener implements View.OnClickListener {
		final ECardFragment fragment;
		final Dialog dialog;

		DismissClickListener(ECardFragment fragment, Dialog dialog) {
			this.fragment = fragment;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/** Redeem codes read in capitals, whatever the keyboard typed. */
	static class MaskTransformation extends ReplacementTransformationMethod {
		final ECardFragment fragment;
		/**
		 * Paired by index: each lowercase letter maps to the capital at the same position, and
		 * other characters display unchanged.
		 */
		private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
		private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

		MaskTransformation(ECardFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		protected char[] getOriginal() {
			return LOWER;
		}

		@Override
		protected char[] getReplacement() {
			return UPPER;
		}
	}

	/** The code was taken: the dialog closes and the cards load again. */
	static class RedeemCallback extends ApiCallback {
		final ECardFragment fragment;
		final Dialog dialog;

		RedeemCallback(ECardFragment fragment, Dialog dialog) {
			this.fragment = fragment;
			this.dialog = dialog;
		}

		@Override
		public void onStart() {
			// The progress dialog is only shown while the fragment is attached.
			if (fragment.getActivity() != null) {
				fragment.showProgressDialog("正在兑换...");
			}
		}

		@Override
		public void success(Object obj) {
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.dismissProgressDialog();
			// The redeem dialog closes only on success.
			dialog.dismiss();
			fragment.showToast("兑换成功");
			fragment.loadCardCode();
		}

		@Override
		public void failure(int errorCode, String msg) {
			if (fragment.getActivity() == null) {
				return;
			}
			fragment.dismissProgressDialog();
			// On failure the redeem dialog stays open with the typed code.
			fragment.showToast(msg);
		}
	}

	/** Redeems the typed code, read in capitals as shown. */
	static class RedeemClickListener implements View.OnClickListener {
		final ECardFragment fragment;
		final EditText editText;
		final Dialog dialog;

		RedeemClickListener(ECardFragment fragment, EditText editText, Dialog dialog) {
			this.fragment = fragment;
			this.editText = editText;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Trimmed and upper-cased with Locale.US, so " ab12cd " is sent as AB12CD whatever the
			// device language.
			fragment.redeem(editText.getText().toString().trim().toUpperCase(Locale.US), dialog);
		}
	}

	/** Gives the code field the focus and the keyboard. */
	static class ShowKeyboardRunnable implements Runnable {
		final ECardFragment fragment;
		final EditText editText;

		ShowKeyboardRunnable(ECardFragment fragment, EditText editText) {
			this.fragment = fragment;
			this.editText = editText;
		}

		@Override
		public void run() {
			// Skipped if the fragment left its activity during the delay.
			if (fragment.getActivity() == null) {
				return;
			}
			editText.requestFocus();
			InputMethodManager imm = (InputMethodManager) fragment.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_IMPLICIT asks for the keyboard without forcing it.
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
