package com.dorvevik.mind.Ui.UserCenter.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.UserCenter.LoggedIn;
import com.dorvevik.mind.widget.WheelView.WheelView;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Delivery addresses. */
public class AddressTest extends AppTest {

    private Activity openNewAddressForm() {
        Activity list = AppHost.launch(intent(ManagerAddressActivity.class));
        list.findViewById(R.id.btn_address_new).performClick();
        return AppHost.launch(shadowOf(list).getNextStartedActivity());
    }

    private void fillAndSave(Activity form, String name, String phone, boolean pickRegion) {
        ((EditText) form.findViewById(R.id.et_edite_address_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_edite_address_phone)).setText(phone);
        ((EditText) form.findViewById(R.id.et_edite_address_local)).setText("中山路1号");
        if (pickRegion) {
            form.findViewById(R.id.rl_add_address).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            LoggedIn.click(picker.getWindow().getDecorView(), "确定");
        }
        LoggedIn.click(form.findViewById(R.id.title_bar), "保存");
        AppHost.settle(form);
    }

    private static View row(Activity list, int position) {
        ListView lv = list.findViewById(R.id.lv_address);
        return lv.getAdapter().getView(position, null, lv);
    }

    @Test
    public void addListEditMakeDefaultAndDelete() {
        long uid = LoggedIn.login("13800000151");
        Activity form = openNewAddressForm();
        fillAndSave(form, "张三", "13912345678", true);
        JsonArray saved = server().store().json("addresses", uid);
        assertEquals(1, saved.size());
        assertTrue(form.isFinishing());
        fillAndSave(openNewAddressForm(), "李四", "13912345679", true);

        Activity list = AppHost.launch(intent(ManagerAddressActivity.class));
        String shown = AppHost.texts(row(list, 0)) + AppHost.texts(row(list, 1));
        assertTrue(shown, shown.contains("张三") && shown.contains("李四"));

        row(list, 0).findViewById(R.id.tv_address_edit).performClick();
        Activity edit = AppHost.launch(shadowOf(list).getNextStartedActivity());
        fillAndSave(edit, "王五", "13912345678", false);
        assertTrue(server().store().json("addresses", uid).toString().contains("王五"));

        list = AppHost.launch(intent(ManagerAddressActivity.class));
        row(list, 1).findViewById(R.id.iv_address_default).performClick();
        AppHost.settle(list);
        assertTrue(server().calls().contains("POST v1/address/default"));

        row(list, 0).findViewById(R.id.tv_address_delete).performClick();
        PopupWindow confirm = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        LoggedIn.click(confirm.getContentView(), "确定");
        AppHost.settle(list);
        assertEquals(1, server().store().json("addresses", uid).size());
    }

    @Test
    public void theServersAddressesAreListedAndDeletedOnAPhoneThatHoldsNone() {
        long uid = LoggedIn.login("13800000154");
        LoggedIn.post("v1/address/add", "token=" + LoggedIn.token() + "&name=" + LoggedIn.enc("赵六")
                + "&mobile=13912345670&province_id=110000&city_id=110100&area_id=110105&address=x&is_default=1");
        Activity list = AppHost.launch(intent(ManagerAddressActivity.class));
        String shown = AppHost.texts(row(list, 0));
        assertTrue(shown, shown.contains("赵六"));

        row(list, 0).findViewById(R.id.tv_address_delete).performClick();
        PopupWindow confirm = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        LoggedIn.click(confirm.getContentView(), "确定");
        AppHost.settle(list);
        assertEquals(0, server().store().json("addresses", uid).size());
    }

    @Test
    public void theRegionTurnedToInThePickerIsStoredAndListedByName() {
        long uid = LoggedIn.login("13800000153");
        Activity form = openNewAddressForm();
        ((EditText) form.findViewById(R.id.et_edite_address_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_edite_address_phone)).setText("13912345678");
        ((EditText) form.findViewById(R.id.et_edite_address_local)).setText("中山路1号");
        form.findViewById(R.id.rl_add_address).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        wheels = (ViewGroup) wheels.getChildAt(1);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(2);
        ((WheelView) wheels.getChildAt(1)).setCurrentItem(1);
        ((WheelView) wheels.getChildAt(2)).setCurrentItem(2);
        LoggedIn.click(picker.getWindow().getDecorView(), "确定");
        LoggedIn.click(form.findViewById(R.id.title_bar), "保存");
        AppHost.settle(form);
        assertEquals("深圳市", server().store().json("addresses", uid).get(0).getAsJsonObject().get("City").getAsString());

        String shown = AppHost.texts(row(AppHost.launch(intent(ManagerAddressActivity.class)), 0));
        assertTrue(shown, shown.contains("广东省深圳市南山区中山路1号"));
    }

    @Test
    public void anAddressWithoutAPhoneNumberIsRefusedBeforeAnythingIsSent() {
        LoggedIn.login("13800000152");
        int sent = java.util.Collections.frequency(server().calls(), "POST v1/address/add");
        Activity form = openNewAddressForm();
        fillAndSave(form, "张三", "", true);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, java.util.Collections.frequency(server().calls(), "POST v1/address/add"));
    }

    @Test
    public void backFromATypedNewAddressAsksBeforeDroppingIt() {
        LoggedIn.login("13800000155");
        Activity form = openNewAddressForm();
        ((EditText) form.findViewById(R.id.et_edite_address_name)).setText("张三");
        ((EditText) form.findViewById(R.id.et_edite_address_phone)).setText("13912345678");
        form.onBackPressed();
        assertTrue(!form.isFinishing());
        PopupWindow ask = shadowOf((android.app.Application) app()).getLatestPopupWindow();
        assertTrue(ask.isShowing());
        LoggedIn.click(ask.getContentView(), "放弃填写");
        assertTrue(form.isFinishing());
    }
}
