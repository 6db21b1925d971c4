package com.dorvevik.mind.Ui.UserCenter.activity.invoice;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;
import com.dorvevik.mind.Ui.UserCenter.activity.OrderDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invoice heads and an invoice for a finished order. */
public class InvoiceTest extends AppTest {

    /** A finished order of the goods on sale (手工巧克力礼盒, 128 listed, 99 paid). */
    private long finishedOrder() {
        long address = LoggedIn.post("v1/address/add", "token=" + LoggedIn.token() + "&name=Li&mobile=13912345678"
                + "&province_id=1&city_id=101&area_id=10101&address=x&is_default=1").getAsJsonObject("data").get("id").getAsLong();
        long oid = LoggedIn.post("v1/order", "token=" + LoggedIn.token() + "&address_id=" + address + "&goods_num=1&goods_id=3")
                .getAsJsonObject("data").get("id").getAsLong();
        server().setPaid(oid);
        server().advanceOrder(oid);
        server().advanceOrder(oid);
        return oid;
    }

    /** Hands the result of the activity that the intent started back to the screen that asked. */
    private static void handBack(Activity screen, Intent asked, Activity child) {
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, shadowOf(child).getResultIntent());
    }

    @Test
    public void addAHeadPickItInvoiceAnOrderThenDeleteTheHead() {
        long uid = LoggedIn.login("13800000141");
        long oid = finishedOrder();
        Activity detail = AppHost.launch(intent(OrderDetailActivity.class).putExtra("order_id", oid));
        String shown = AppHost.texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("¥99.00元") && !shown.contains("¥128.00元"));   // the goods at the price paid
        detail.findViewById(R.id.invoice_add).performClick();                                  // a new invoice
        Activity invoice = AppHost.launch(shadowOf(detail).getNextStartedActivity());

        invoice.findViewById(R.id.invoice_head_layout).performClick();
        Intent toAdd = shadowOf(invoice).getNextStartedActivity();
        Activity add = AppHost.launch(toAdd);
        ((EditText) add.findViewById(R.id.add_invoice_text)).setText("某某科技有限公司");
        add.findViewById(R.id.title_right_text_1).performClick();
        AppHost.settle(add);
        assertEquals(1, server().store().json("invoices", uid).size());
        handBack(invoice, toAdd, add);

        invoice.findViewById(R.id.invoice_address_layout).performClick();
        Intent toPick = shadowOf(invoice).getNextStartedActivity();
        Activity pick = AppHost.launch(toPick);
        ListView addresses = pick.findViewById(R.id.lv_address);
        addresses.getAdapter().getView(0, null, addresses).findViewById(R.id.iv_manager_address_item).performClick();
        handBack(invoice, toPick, pick);

        ((RadioButton) invoice.findViewById(R.id.invoice_type_detail)).setChecked(true);
        invoice.findViewById(R.id.invoice_confirm_button).performClick();
        AppHost.settle(invoice);
        JsonObject order = server().store().json("orders", uid).get(0).getAsJsonObject();
        assertEquals("某某科技有限公司", order.get("Invoice_head").getAsString());
        assertEquals(CompleteInvoiceActivity.class.getName(),
                shadowOf(invoice).getNextStartedActivity().getComponent().getClassName());
        Activity invoiced = AppHost.launch(intent(OrderDetailActivity.class).putExtra("order_id", oid));
        shown = AppHost.texts(invoiced.getWindow().getDecorView());
        assertTrue(shown, shown.contains("某某科技有限公司") && shown.contains("明细"));
        assertEquals(View.GONE, invoiced.findViewById(R.id.invoice_add).getVisibility());

        Activity heads = AppHost.launch(intent(PickInvoiceActivity.class));
        ListView list = heads.findViewById(R.id.pick_invoice_list_view);
        list.getAdapter().getView(0, null, list).findViewById(R.id.item_pick_invoice_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle(heads);
        assertEquals(0, server().store().json("invoices", uid).size());
    }

    @Test
    public void anInvoiceWithoutAnAddressIsRefusedBeforeAnythingIsSent() {
        LoggedIn.login("13800000142");
        long oid = finishedOrder();
        JsonObject address = LoggedIn.post("v1/address/list", "token=" + LoggedIn.token())
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        LoggedIn.post("v1/address/del", "token=" + LoggedIn.token() + "&id=" + address.get("Id").getAsLong());   // none left
        int sent = Collections.frequency(server().calls(), "POST v1/user_invoice/make");
        Activity invoice = AppHost.launch(intent(InvoiceActivity.class).putExtra("order_id", "" + oid));
        invoice.findViewById(R.id.invoice_confirm_button).performClick();
        assertEquals("请填写发票寄送地址", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, Collections.frequency(server().calls(), "POST v1/user_invoice/make"));
    }

    @Test
    public void theDefaultAddressOnTheServerIsPreselected() {
        LoggedIn.login("13800000143");
        long oid = finishedOrder();
        Activity invoice = AppHost.launch(intent(InvoiceActivity.class).putExtra("order_id", "" + oid));
        String shown = AppHost.texts(invoice.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Li") && shown.contains("13912345678") && !shown.contains("请填写发票寄送地址"));
    }
}
