package com.dorvevik.mind;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.MessageList;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.utils.ThemeUtils;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 批量添加
 * 
 */

public class BatchAddActivity extends BaseActivity {
	ListView listView;
    
    BatchAddAdapter adapter;
    String pageName = "BatchAddActivity";
    String orderId;
    ArrayList<Person> addedList = new ArrayList<Person>();
    ArrayList<Person> selectedList = new ArrayList<Person>();
    ArrayList<Person> existingList = new ArrayList<Person>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(ThemeUtils.getTheme(getApplicationContext()));
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_batch_add);
        setTitle("批量添加");
        
        listView = (ListView) findViewById(R.id.list_view);
        adapter = new BatchAddAdapter(this);
        listView.setAdapter(adapter);
        
        existingList = DaoManager.getInstance().getAllPersons();
        
        TextView submitView = (TextView) findViewById(R.id.item_submit);
	    submitView.setOnClickListener(new SubmitClickListener(this));

        Intent intent = getIntent();
        Uri uri = intent.getData();

        if (uri != null) {
            String itemJson = uri.getQueryParameter("intent");

            try {
                if (StringUtils.isNotEmpty(itemJson)) {
                    itemJson = URLDecoder.decode(itemJson, "utf-8");
                    if (StringUtils.isNotEmpty(itemJson)) {
                    	JSONObject obj = new JSONObject(itemJson);
                    	orderId = obj.optString("id");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadOrder(orderId);
    }
    

    public void loadOrder(String orderId) {
        if (orderId == null) {
            showShortToast("未知错误");
            finish();
            return;
        }
        ApiClient.fetchOrder(orderId, new OrderCallback(this));
    } 


    public ArrayList<Person> toPersonList(MessageList list) {
        ArrayList<Person> mList = new ArrayList<Person>();

        if (list == null || list.getItems() == null) {
            return mList;
        }

        if (list.getItems().size() == 0) {
            return mList;
        }

        int length = list.getItems().size();
        long time = System.currentTimeMillis();
        for (int i = 0; i < length; i++) {
            Person message = (Person) list.getItems().get(i);
            message.setUniqueKey(buildItemName(i));
            message.setSortTime(++time);
            mList.add(message);
        }

        return mList;
    }

    private String buildItemName(int i) {
        if (!StringUtils.isEmpty(orderId) && orderId.length() >= 6) {
            return orderId.substring(orderId.length() - 6, orderId.length()) + i;
        }
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(pageName);
    }
    
}
