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

/**
 * E-card list with a footer and a redeem-code dialog.
 */
public class ECardFragment extends BaseFragment {
	private ListView listView;
	ECardAdapter adapter = new ECardAdapter(this);
	TextView headerText, footerText;
	ScrollView scrollView;


	ArrayList items = new ArrayList<>();


	private final String cardType = "lipinka";
      private final int layoutType = 1;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView is non-null here because onCreateView has already returned a view.
		listView = (ListView) getView().findViewById(R.id.listView);

		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		View footerView = layoutInflater.inflate(R.layout.view_ecard_footer, null);
		footerText = (TextView) footerView.findViewById(R.id.text);
		// Both texts use the id text: headerText from the fragment view, footerText from the
		// footer view.
		headerText = (TextView) getView().findViewById(R.id.text);
		// The footer is added before the adapter is set, which ListView requires on older platform
		// versions.
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);

		scrollView = (ScrollView) getView().findViewById(R.id.scrollView);
		// Cards load only when the user has a phone number.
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
		// Assumes a city is stored; a null city throws here.
		City city = PrefUtils.getCity(MyApplication.getInstance().getApplicationContext());
		ApiClient.fetchECards(city.getId(), "", "", new ECardLoadCallback(this));
	}

	public void showRedeemDialog() {

		View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_card_input, null);
		final EditText editText = (EditText) view.findViewById(R.id.et_redeem_code);
		editText.setTransformationMethod(new MaskTransformation(this));
		final Button redeemButton = (Button) view.findViewById(R.id.id_btn_redeem);
		final Dialog dlg = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);


		view.findViewById(R.id.close).setOnClickListener(new DismissClickListener(this, dlg));

		WindowManager.LayoutParams params = dlg.getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		params.x = 0;
		params.y = 0;
		params.gravity = Gravity.CENTER;
		// Half-dims the screen behind the dialog; the FLAG_DIM_BEHIND added below makes dimAmount
		// take effect.
		params.dimAmount = 0.5f;
		dlg.getWindow().setAttributes(params);
		dlg.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dlg.setContentView(view);
		dlg.setCanceledOnTouchOutside(true);

		redeemButton.setOnClickListener(new RedeemClickListener(this, editText, dlg));

		if (!(dlg instanceof Dialog)) {
			dlg.show();
		} else {
			VdsAgent.showDialog((Dialog) dlg);
		}
		// The keyboard request waits 500 ms so the dialog window is showing when the EditText asks
		// for input.
		new Handler().postDelayed(new ShowKeyboardRunnable(this, editText), 500);
	}

	public void redeem(String code, Dialog dlg) {
		// An empty code shows a toast and sends no request.
		if(StringUtils.isEmpty(code)){
			this.showToast("兑换码为空");
		}else{
		ApiClient.redeemCode(new RedeemCallback(this, dlg), code);
	}
	}

}
