package com.dorvevik.mind.dao;

import android.database.sqlite.SQLiteDatabase;

import com.dorvevik.mind.AppTest;
import com.dorvevik.mind.model.DatabaseManager;
import com.dorvevik.mind.model.IDatabaseManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The stored-login rules that every B request rests on, and the rows the screens keep locally. */
public class StoredUserRulesTest extends AppTest {

    private IDatabaseManager db;

    @Before
    public void openDatabase() {
        db = DatabaseManager.getInstance(app());
    }

    @Test
    public void aNewTokenReplacesTheStoredOneAndAnExpiredLoginDeletesTheUser() throws Exception {
        DBUser user = new DBUser();
        user.setId(7L);
        user.setName("old-token");
        db.insertUser(user);

        AuthUtil.saveTokenFromResponse(app(), new JSONObject("{\"status\":300,\"data\":{\"token\":\"x\"}}"), user);
        assertEquals("old-token", db.listUsers().get(0).getToken());
        AuthUtil.saveTokenFromResponse(app(), new JSONObject("{\"status\":200,\"data\":{\"token\":\"new-token\"}}"), user);
        assertEquals("new-token", db.listUsers().get(0).getToken());

        AuthUtil.logoutIfExpired(app(), new JSONObject("{\"status\":200}"));
        assertEquals(1, db.listUsers().size());
        AuthUtil.logoutIfExpired(app(), new JSONObject("{\"status\":400,\"msg\":\"\"}"));
        assertTrue(db.listUsers().isEmpty());
    }

    @Test
    public void addressAndBasketRowsComeBackAsStored() {
        DBAddress address = new DBAddress();
        address.setId(3L);
        address.setName("张三");
        address.setProvince("北京");
        db.insertOrUpdateAddress(address);
        assertEquals("张三", db.getAddressById(3L).getName());
        db.deleteAddressById(3L);
        assertEquals(null, db.getAddressById(3L));

        DBGoods goods = new DBGoods();
        goods.setGoodsId("12");
        goods.setGoodsSubId("0");
        goods.setGoodsName("花");
        goods.setGoodsNum("2");
        db.addOrUpdateCart(goods);
        assertEquals(1, db.getCartList().size());
        assertEquals("花", db.getDBGoodsDetailByGoodsId("12").getGoodsName());
    }

    @Test
    public void aVoiceSavedAfterAnUpgradeFromAnOlderSchemaComesBack() {
        SQLiteDatabase old = app().openOrCreateDatabase("mind-database", 0, null);
        DBUserDao.createTable(old, false);
        old.setVersion(MindDaoMaster.SCHEMA_VERSION - 1);
        old.close();

        UserInfo2 voice = new UserInfo2();
        voice.setId(5L);
        voice.setToken("/sdcard/voice/5.amr");
        db.saveOrUpdateVoice(voice);
        assertEquals("/sdcard/voice/5.amr", db.getVoiceById(5L).getToken());
    }
}
