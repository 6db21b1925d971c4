/*
 * Edits an invoice header and an invoice type and returns them to the activity that started it.
 * The "header" and "text" extras of the starting intent prefill the text field and select one of
 * three radio buttons. Radio changes set invoiceText to 1, 2 or 3. The confirm button writes the
 * header and type back onto that same intent under the same keys, sets RESULT_OK and finishes.
 */
package com.dorvevik.mind.Ui.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.util.AppUtils;

/**
 * 发票信息
 * 
 */
public class InvoiceActivity extends BaseFragmentActivity implements TextWatcher, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	private EditText etHeader;
	/**
	 * Type code 1, 2 or 3, changed only by onCheckedChanged; it stays 1 when no radio is checked.
	 */
	private int invoiceText = 1;
	/**
	 * The starting intent, reused as the result intent in onClick.
	 */
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill);
		AppUtils.applyTypeface(InvoiceActivity.this, (ViewGroup) getWindow().getDecorView());
		find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		setCustomTitle("发票信息");
		setLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller gets RESULT_CANCELED.
				finish();
			}
		});
		intent = getIntent();
		etHeader = (EditText) findViewById(R.id.et_bill_content);
		etHeader.addTextChangedListener(this);
		Button btnComfirm = (Button) findViewById(R.id.btn_bill_comfirm);
		RadioGroup rgInvoice = (RadioGroup) findViewById(R.id.rg_bill);
		btnComfirm.setOnClickListener(this);
		rgInvoice.setOnCheckedChangeListener(this);
		if (null != intent) {
			if (null != intent.getExtras()) {
				String header = intent.getStringExtra("header");
				// A missing "text" extra defaults to 1, and values other than 1 to 3 check
				// nothing. The listener was added above, so check() also fires onCheckedChanged
				// and syncs invoiceText.
				int text = intent.getIntExtra("text", 1);
				etHeader.setText(header);
				if (text == 1) {
					rgInvoice.check(R.id.rb_bill_detail);
				} else if (text == 2) {
					rgInvoice.check(R.id.rb_bill_computer);
				} else if (text == 3) {
					rgInvoice.check(R.id.rb_bill_office);
				}
			}
		}

	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// The toast fires only when the length is exactly 100; nothing here limits the length
		// itself.
		if(editable.toString().length() == 100){
			AppUtils.showToast("发票抬头不可超过100个字符");
		}
	}

	@Override
	public void onClick(View view) {
		String invoiceHeader = etHeader.getText().toString();
		if (null != intent) {
			// Writes back under the same keys onCreate reads, so the caller can pass them in again
			// next time.
			intent.putExtra("header", invoiceHeader);
			intent.putExtra("text", invoiceText);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onCheckedChanged(RadioGroup radioGroup, int viewId) {
		if (viewId == R.id.rb_bill_detail) {
			invoiceText = 1;
		} else if (viewId == R.id.rb_bill_computer) {
			invoiceText = 2;
		} else if (viewId == R.id.rb_bill_office) {
			invoiceText = 3;
		}
	}
}
