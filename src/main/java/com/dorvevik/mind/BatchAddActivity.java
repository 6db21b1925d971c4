/*
 * Shows the birthdays of one order so the user can store some of them locally. onCreate reads the
 * order id from the "intent" query parameter of the launching URI and fetches the order, and
 * OrderCallback turns it into Person rows, pre-checking every one not already stored. Rows found
 * in existingList are marked and disabled; the submit button saves the checked ones through
 * DaoManager and closes with RESULT_OK.
 */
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
    /**
     * Persons of the fetched order, in server order; the adapter draws from this list.
     */
    ArrayList<Person> addedList = new ArrayList<Person>();
    /**
     * Checked rows; holds the same Person objects as addedList.
     */
    ArrayList<Person> selectedList = new ArrayList<Person>();
    /**
     * Persons already stored, compared through Person.equals to mark rows as added.
     */
    ArrayList<Person> existingList = new ArrayList<Person>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate for it to apply to this screen's views.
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
            // The parameter holds a JSON object whose "id" is the order id; a parse failure is
            // only logged and leaves orderId null.
            String itemJson = uri.getQueryParameter("intent");

            try {
                if (StringUtils.isNotEmpty(itemJson)) {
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
        // A null id shows a toast and closes the screen before any request.
        if (orderId == null) {
            showShortToast("未知错误");
            finish();
            return;
        }
        ApiClient.fetchOrder(orderId, new OrderCallback(this));
    } 


    public ArrayList<Person> toPersonList(MessageList list) {
        ArrayList<Person> mList = new ArrayList<Person>();

        // A null list or item list gives an empty result.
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
            // The items are changed in place: each gets a key from buildItemName and a sort time.
            message.setUniqueKey(buildItemName(i));
            // Pre-increment gives each item its own time one millisecond apart, keeping server
            // order: with now at 1000, three items get 1001, 1002 and 1003.
            message.setSortTime(++time);
            mList.add(message);
        }

        return mList;
    }

    private String buildItemName(int i) {
        // Last six characters of the order id plus the index: id "A1234567890" and index 2 give
        // "5678902". Ids shorter than six characters give "".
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
    

    /** The birthdays of the order, each with a check box; already kept ones are marked. */
    static class BatchAddAdapter extends android.widget.BaseAdapter {
        final BatchAddActivity a;

        BatchAddAdapter(BatchAddActivity a) {
            this.a = a;
        }

        @Override
        public int getCount() {
            return a.addedList.size();
        }

        @Override
        public Object getItem(int position) {
            return a.addedList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
            if (convertView == null) {
                convertView = a.getLayoutInflater().inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
            }
            final Person p = a.addedList.get(position);
            final android.widget.CheckedTextView text = (android.widget.CheckedTextView) convertView;
            boolean kept = a.existingList.contains(p);
            text.setText(p.getName() + "  " + p.getBirthdayText() + (kept ? "（已添加）" : ""));
            // Stored rows are disabled so they cannot be checked again.
            text.setEnabled(!kept);
            text.setChecked(a.selectedList.contains(p));
            text.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // remove returns false when the row was not checked, and then it is added; the
                    // row is redrawn directly rather than through notifyDataSetChanged.
                    if (!a.selectedList.remove(p)) {
                        a.selectedList.add(p);
                    }
                    text.setChecked(a.selectedList.contains(p));
                }
            });
            return convertView;
        }
    }

    /** The order's birthdays: every one not kept yet is checked. */
    static class OrderCallback extends com.dorvevik.mind.api.ApiCallback {
        final BatchAddActivity a;

        OrderCallback(BatchAddActivity a) {
            this.a = a;
        }

        @Override
        public void onStart() {
            a.showLoading();
        }

        @Override
        public void success(Object obj) {
            a.dismissLoadingDialog();
            // Replacing the list and rebuilding the selection from scratch drops checks left from
            // an earlier answer.
            a.addedList = a.toPersonList((MessageList) obj);
            a.selectedList.clear();
            for (Person p : a.addedList) {
                if (!a.existingList.contains(p)) {
                    a.selectedList.add(p);
                }
            }
            a.adapter.notifyDataSetChanged();
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.dismissLoadingDialog();
            // A failure leaves the list as it was.
            a.showShortToast(msg);
        }
    }

    /** Keeps the checked birthdays and closes. */
    static class SubmitClickListener implements android.view.View.OnClickListener {
        final BatchAddActivity a;

        SubmitClickListener(BatchAddActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(android.view.View v) {
            // Nothing checked keeps the screen open with a hint.
            if (a.selectedList.isEmpty()) {
                a.showShortToast("请至少选择一个生日");
                return;
            }
            DaoManager.getInstance().saveAll(a.selectedList);
            a.showShortToast("已添加" + a.selectedList.size() + "个生日");
            // RESULT_OK tells the caller birthdays were added.
            a.setResult(RESULT_OK);
            a.finish();
        }
    }
}
