/*
 * Lets the user choose an after-sale reason from one of four fixed lists, picked by the
 * "reason_type" extra (1 to 4). A reason passed in "reason" is preselected, and tapping an item
 * returns that string as "reason" with RESULT_OK and closes the screen.
 */
package com.dorvevik.mind.Ui.UserCenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.UserCenter.OnItemChildClickListener;
import com.dorvevik.mind.adapter.ReferBottomAdapter;

/**
 * This is a ServiceReasonActivity class
 */

public class ServiceReasonActivity extends BaseFragmentActivity {
    private ReferBottomAdapter.ServiceReasonAdapter adapter;
    /**
     * Lists used for reason_type 1, 2, 3 and 4 respectively; the returned value is the text of the
     * tapped entry.
     */
    private String[] change = {"我买错了", "收到商品破损", "收到商品不符", "商品质量问题", "七天无理由退货"};
    private String[] back = {"我不想要了", "收到商品破损", "收到商品不符", "商品质量问题", "七天无理由退货"};
    private String[] repair = {"我不小心弄坏了", "商品质量问题", "保修期内申请维修"};
    private String[] repay = {"商品漏发", "未收到货"};
    private String reason;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_reason);
        setCustomTitle("申请售后原因");
        find(R.id.title_bar).setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServiceReasonActivity.this.finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.lv_service_reason);
        Intent intent = getIntent();
        if (intent != null) {
            // Any other reason_type leaves adapter null, so the list stays empty and no result is
            // returned.
            int reasonType = intent.getIntExtra("reason_type", 0);
            reason = intent.getStringExtra("reason");
            if (reasonType == 1) {
                adapter = new ReferBottomAdapter.ServiceReasonAdapter(change);
            } else if (reasonType == 2) {
                adapter = new ReferBottomAdapter.ServiceReasonAdapter(back);
            } else if (reasonType == 3) {
                adapter = new ReferBottomAdapter.ServiceReasonAdapter(repair);
            } else if (reasonType == 4) {
                adapter = new ReferBottomAdapter.ServiceReasonAdapter(repay);
            }

            // Marks the earlier choice in the list; a null or empty reason skips this.
            if (adapter != null && !TextUtils.isEmpty(reason)) {
                adapter.selectValue(reason);
            }
            if (adapter != null) {
                listView.setAdapter(adapter);
                adapter.setListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(View v, int pos, Object object) {
                        // The tapped row's string becomes the result, e.g. position 1 with
                        // reason_type 4 returns the second entry of repay.
                        String currentReason = (String) adapter.getItem(pos);
                        Intent intent = new Intent(ServiceReasonActivity.this, OrderServiceActivity.class);
                        intent.putExtra("reason", currentReason);
                        // The caller receives the chosen reason in its onActivityResult.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        }
    }

}
