/*
 * Collects an invoice header typed by the user and posts it to "v1/user_invoice/add" when the
 * title-bar confirm text is tapped. onCreate first reads the isInvoiceEmpty extra and then builds
 * the title bar and input field. onClick checks that the text is not empty and passes it to
 * sendAddInvoiceRequest. On a 200 status the activity returns RESULT_OK. When isInvoiceEmpty was
 * set, it first replaces the user's stored invoices with the new header through insertInvoice and
 * puts the returned id in the result under "id".
 */
package com.dorvevik.mind.Ui.UserCenter.activity.invoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.dao.DBInvoice;
import com.dorvevik.mind.dao.DBUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新增发票抬头
 */
public class AddInvoiceHeadActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ImageButton backBtn;
    private TextView confirmTV;
    private EditText input;
    /**
     * Set only from the launching intent's "isInvoiceEmpty" extra and false when that extra is
     * absent; it decides whether a successful add also writes the header to the local database.
     */
    boolean isInvoiceEmpty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_invoice);
        Intent intent = getIntent();
        if (intent != null)
        {
            isInvoiceEmpty = intent.getBooleanExtra("isInvoiceEmpty", false);
            Log.d("isInvoiceEmpty", "isInvoiceEmpty=" + isInvoiceEmpty);
        }
        // initTitle wires the confirm text to this activity's onClick, and initViews assigns the
        // input field that onClick reads.
        initTitle();
        initViews();
        initData();
        initListener();
    }

    private void initData() {

    }

    private void initListener() {
    }

    private void initTitle() {
        View title_bar = find(R.id.title_bar);
        title_bar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setCustomTitle("新增发票抬头");
        backBtn = (ImageButton) find(R.id.title_left_1);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmTV = (TextView) find(R.id.title_right_text_1);
        confirmTV.setText("确定");
        confirmTV.setVisibility(View.VISIBLE);
        // The activity itself handles the confirm tap; onClick picks it out by the id
        // title_right_text_1.
        confirmTV.setOnClickListener(this);
    }

    private void initViews() {
        input = (EditText) find(R.id.add_invoice_text);
    }

    /**
     * Returns the id of the first entry in user.getDetails().getInvoices() after the rewrite, or 0
     * when that list is empty.
     */
    private Long insertInvoice(String invoice_head) {
        DBUser user = getDbUser();
        long details_id = user.getDetailsId();
        DBInvoice dbInvoice = new DBInvoice();
        dbInvoice.setInvoiceHead(invoice_head);
        dbInvoice.setUserId(details_id);
        List<DBInvoice> list = new ArrayList<DBInvoice>();
        list.add(dbInvoice);
        // Deleting first means the insert replaces, rather than adds to, the stored invoices for
        // this details id.
        databaseManager.deleteInvoiceByDetailId(details_id);
        databaseManager.bulkInsertInvoice(list);
        List<DBInvoice> invoiceList = user.getDetails().getInvoices();
        if (invoiceList.size() > 0)
        {
            DBInvoice invoice = invoiceList.get(0);
            return invoice.getId();
        }
        return 0L;

    }

    private void sendAddInvoiceRequest(final String invoice_head) {

        // Does nothing when the user is not logged in or the header is empty, so the method keeps
        // onClick's empty check even when called on its own.
        if (isLogin() && !TextUtils.isEmpty(invoice_head)) {

            Map<String, String> params = new HashMap<>();
            DBUser dbUser = getDbUser();
            // The logged-in user's name is sent as the token.
            params.put("token", dbUser.getName());
            params.put("invoice_head", invoice_head);
            ApiClient.post2(getApplicationContext(), "v1/user_invoice/add", false, "v1/user_invoice/add", params, new RequestCallback() {
                @Override
                public void requestError(RequestError error) {
                    showToast(error.toString());
                }

                @Override
                public void requestSuccess(JSONObject jsonObject) {
                    try {
                        // Any status other than 200 only shows the server's msg, and the activity
                        // stays open with no result set.
                        if (200 == jsonObject.optInt("status")) {
                            Intent data = new Intent();
                            if (isInvoiceEmpty) {
                                // Unboxes the Long from insertInvoice, so the caller receives 0
                                // when no invoice could be read back.
                                data.putExtra("id", insertInvoice(invoice_head).longValue());
                            }
                            setResult(Activity.RESULT_OK, data);
                            finish();
                            showToast(jsonObject.optString("msg"));
                        }else{
                            showToast(jsonObject.optString("msg"));
                        }
                    } catch (Exception e) {
                        showToast("添加失败");
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_right_text_1:
                String invoice_head = input.getText().toString();
                // TextUtils.isEmpty only rejects zero-length text, so a header made only of spaces
                // is still sent.
                if (TextUtils.isEmpty(invoice_head)) {
                    showToast("请输入个人或公司全称");
                } else {
                    sendAddInvoiceRequest(invoice_head);
                }
                break;

            default:
                break;
        }
    }
}
