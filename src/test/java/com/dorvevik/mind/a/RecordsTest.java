package com.dorvevik.mind.a;

import android.app.Activity;
import android.widget.ListView;

import com.dorvevik.mind.AppHost;
import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.R;
import com.dorvevik.mind.RecycleActivity;
import com.google.gson.JsonObject;

import org.junit.Test;

import apistub.AHandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A03: birthday records. */
public class RecordsTest extends AppTest {

    @Test
    public void aRecordPickedInTheRecycleBinIsRestored() {
        CartTest.login("records1");
        long uid = OrderTest.uid("records1");
        JsonObject rec = new JsonObject();
        rec.addProperty("name", "张三");
        rec.addProperty("birthday", "1990-05-20");
        rec.addProperty("deleted", true);
        JsonObject row = AHandlers.insert(server().store(), "a_records", uid, rec);
        Activity bin = AppHost.launch(intent(RecycleActivity.class));
        ListView list = (ListView) bin.findViewById(R.id.lv_person_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(AppHost.texts(list.getAdapter().getView(0, null, list)).contains("张三"));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        bin.findViewById(R.id.btn_recover).performClick();
        AppHost.settle(bin);
        assertTrue(server().calls().contains("POST a/v1/recycle/recover"));
        JsonObject stored = server().store().json("a_records", uid).get(0).getAsJsonObject();
        assertEquals(row.get("id"), stored.get("id"));
        assertFalse(stored.get("deleted").getAsBoolean());
        assertEquals(0, list.getAdapter().getCount());
    }
}
