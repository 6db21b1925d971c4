/*
 * Confirms a submitted after-sales request and shows the order id, read from the "order_id" extra
 * and 0 when absent, in a coloured message. Back and the title's left button both open
 * OrderDetailActivity for that order with need_reflush true. The remaining button goes to
 * MainActivity with "from" set to "homefra".
 */
package com.dorvevik.mind.Ui.UserCenter.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.Ui.MainActivity;
import com.dorvevik.mind.util.AppUtils;

public class PaySuccessActivity extends BaseFragmentActivity implements View.OnClickListener {
    private long orderId;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        intent.putExtra("need_reflush", true);
        startAnimatedActivity(intent);
        // Starts the order detail screen first, then leaves through the shared return helper.
        AppUtils.returnToMainOrFinish(this);
    }

    @Override
    public void onClick(View arg0) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("from", "homefra");
        startAnimatedActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sellover_service_last);
        AppUtils.applyTypeface(this, (ViewGroup) getWindow().getDecorView());
        setCustomTitle("申请售后");
        setLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaySuccessActivity.this, OrderDetailActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("need_reflush", true);
                startAnimatedActivity(intent);
                finish();
            }
        });
        TextView tvNumber = (TextView) this.findViewById(R.id.tv_gift_number);
        findViewById(R.id.tv_gift_go_look).setOnClickListener(this);
        Intent intent = getIntent();
        if (null != intent) {
            orderId = intent.getLongExtra("order_id", 0);
        }
        // The message begins with the four-character prefix before the id, so with orderId 12345
        // the id sits at indices 4 to 8.
        String str = "您的订单" + orderId + "已成功提交，示例商城将在72小时内对售后订单做出处理，请耐心等待！谢谢！";
        int length = str.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
        ForegroundColorSpan greySpan = new ForegroundColorSpan(Color.GRAY);
        // Grey over indices 0 to 2, black from index 4 to 4 plus the id length (4 to 9 for 12345),
        // and grey from there to the end.
        builder.setSpan(greySpan, 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 文字
        builder.setSpan(colorSpan, 3 + 1, ("" + orderId).length() + 3 + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.GRAY), ("" + orderId).length() + 3 + 1, length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 文字
        tvNumber.setText(builder);

    }
}
