package com.dorvevik.mind;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.dao.BirthdayDao;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.QueryType;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.entity.ShareContent;
import com.dorvevik.mind.utils.ShareHelper;
import com.dorvevik.mind.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;
import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ArrayAdapter;
import java.util.Collections;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.api.ApiCallback;

/**
 * 寿星人气排行榜
 */
public class PopularityRankingActivity extends BaseActivity {

    /**
     * Number of entries in each page that pageList steps through.
     */
    private final int pageSize = 300;

    private int pageIndex = 0;
    private int pageNum = 0;
    private LinearLayout contentLayout;
    private RelativeLayout loadingLayout;
    private LinearLayout emptyLayout;
    private ListView listView;
    private Button openButton;

    ArrayList rankedNames = new ArrayList();
    ArrayList birthdayList = new ArrayList();
    ArrayList pendingList = new ArrayList();
    RankingLoader dataLoader;
    private HashMap recordMap = new HashMap();

    private final int[] shareTargets = {1, 0, 2};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_popularity_ranking);
        setTitle("生日记录排行榜");

        // Birthdays load in the background while initViews starts the ranking fetch, so the two
        // tasks run side by side.
        new BirthdayLoadTask(this).execute();
        initViews();
    }

    public void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.ranking_content_layout);
        loadingLayout = ((RelativeLayout) findViewById(R.id.loading_layout));
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        listView = ((ListView) findViewById(R.id.ranking_list));

        emptyLayout = ((LinearLayout) findViewById(R.id.ranking_empty_layout));
        openButton = ((Button) findViewById(R.id.ranking_open_button));
        openButton.setOnClickListener(new OpenButtonClickListener(this));
        loadRanking();
    }

    //显示引导授权的提示窗
    public void showPermissionPrompt() {
        if (getLayoutInflater() != null) {
            LayoutInflater layoutInflater = getLayoutInflater();
            View permissionPrompt = layoutInflater
                    .inflate(R.layout.permission_prompt_layout, null);
            TextView titleText = (TextView) permissionPrompt.findViewById(R.id.title_hint_text);
            TextView contentText = (TextView) permissionPrompt.findViewById(R.id.content_hint_text);
            Button openBt = (Button) permissionPrompt.findViewById(R.id.permissiion_confirm_button);
            contentText.setText("开启通讯录授权才能看到生日记录排行榜哦");
            titleText.setText("开启通讯录授权，即享三大特权");
            openBt.setText("立即开启");

            openBt.setOnClickListener(new PermissionButtonClickListener(this));

            // The prompt replaces everything in the content area and hides the loading view.
            contentLayout.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            if (contentLayout != null) {
                contentLayout.removeAllViews();
                contentLayout.addView(permissionPrompt);
            }
        }
    }

    public void loadRanking() {
        new RankingFetchTask(this).execute();
    }

    public void shareRecord(Person entity) {
        if (entity != null) {
            String returnUrl = "https://m.app-host.example/inquiry/share?params=";
            JSONObject json = new JSONObject();
            if (entity != null) {
                try {

                    json.put("avatar", entity.getAvatar());
                    json.put("cnt", entity.getCount());
                    json.put("name", entity.getName());
                } catch (Exception e) {
                }
            }

            // NO_WRAP keeps the Base64 text on one line so it can be appended to the link.
            returnUrl = returnUrl + (!StringUtils.isEmpty(json.toString()) ? android.util.Base64
                    .encodeToString(json.toString().getBytes(), android.util.Base64.NO_WRAP) : "");

            ShareHelper shareHelper = new ShareHelper();
            ShareContent shareContent = new ShareContent();
            shareContent.setTitle("竟然有" + entity.getCount() + "个人在心意点点记录了" + entity.getName() + "的生日~");
            shareContent.setContent("友谊与爱,不可辜负~\n" + "加入心意点点,不再错过好友生日>>");
            shareContent.setLink(returnUrl);
            shareContent.setChannel("friendRanking");
            shareContent.setIconRes(R.drawable.bg_share_icon);
            shareHelper.share(this, shareContent, shareTargets, null, null);
        }
    }

    public int saveEntity(Person person) {
        BirthdayDao dao = BirthdayDao.getInstance();
        return dao.insert(person);
    }

    public boolean isSaved(Person person) {
        return DaoManager.getInstance().exists(person);
    }

    private void normalizeEntity(Person entity) {
        int year = entity.getBirthYear();
        // Years outside 1901–2049 get status 1112. A zero month, day or year sets 3333 afterwards,
        // so year 0 ends up as 3333.
        if (year < 1901 || year > 2049) {
            entity.setStatusCode(1112);
        }
        int month = entity.getBirthMonth();
        int day = entity.getBirthDay();

        if (month == 0 || day == 0 || year == 0) {
            entity.setStatusCode(3333);
        }
        // A key that StringUtils reports as empty is stored as "".
        if (StringUtils.isEmpty(entity.getKey())) {
            entity.setKey("");
        }
    }

    public void saveNewEntity(Person person) {
        // People whose key appears in the ranking, or who are already stored, are skipped.
        if (!rankedNames.contains(person.getKey()) && !isSaved(person)) {
            // The count includes the person being added. With 20 records already stored, count is
            // 21 and the type becomes 3; with 19 it is 20 and the type stays 11.
            int count = DaoManager.getInstance().count(QueryType.OPER_ALL) + 1;
            int type = 11;
            if (count > 20) {
                type = 3;
            }
            person.setType(type);
            normalizeEntity(person);
            person.setCreateTime(System.currentTimeMillis());
            person.setSource("who");
            DaoManager.getInstance().save(person, false);
        }
    }

    //重置分页条件，加载首页
    private void resetPaging(ArrayList allList) {
        //重置页码
        pageNum = 0;
        // Starts again from page 0.
        pageList(allList);
    }

    //分页加载
    public void pageList(ArrayList allList) {
        // Page n covers indexes [n*300, (n+1)*300), clipped to the list size. For 450 items, page
        // 0 is 0–300 and page 1 is 300–450.
        int toIndex = (pageNum + 1) * pageSize;
        int fromIndex = pageNum * pageSize;

        if (toIndex > allList.size()) {
            toIndex = allList.size();
        }
        // Past the end, fromIndex moves back to toIndex - 1 so the range is not empty. An empty
        // list gives -1, and pageNum does not advance.
        if (fromIndex >= toIndex) {
            fromIndex = toIndex - 1;
        }
        if (fromIndex >= 0) {
            pageNum = pageNum + 1;
            allList.subList(fromIndex, toIndex);
        }
    }

    /** Loads the locally stored birthdays (to tell stored people from new ones). */
    static class BirthdayLoadTask extends AsyncTask<Void, Void, ArrayList<Person>> {
        final PopularityRankingActivity a;

        BirthdayLoadTask(PopularityRankingActivity a) {
            this.a = a;
        }

        @Override
        protected ArrayList<Person> doInBackground(Void... params) {
            return DaoManager.getInstance().getAll();
        }

        @Override
        protected void onPostExecute(ArrayList<Person> persons) {
            a.birthdayList.clear();
            if (persons != null) {
                a.birthdayList.addAll(persons);
            }
        }
    }

    /** Loads the ranking; the task that runs it is kept so a new load can replace it. */
    abstract static class RankingLoader extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {
    }

    /**
     * Reads the address book (without its permission the prompt shows instead), then asks the
     * server how many people recorded each contact's birthday and shows them, most first.
     */
    static class RankingFetchTask extends RankingLoader {
        final PopularityRankingActivity a;

        RankingFetchTask(PopularityRankingActivity a) {
            this.a = a;
            if (a.dataLoader != null) {
                a.dataLoader.cancel(true);
            }
            a.dataLoader = this;
        }

        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
            if (ContextCompat.checkSelfPermission(a, Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            ArrayList<HashMap<String, String>> contacts = new ArrayList<HashMap<String, String>>();
            Cursor cursor = null;
            try {
                cursor = a.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER }, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    HashMap<String, String> contact = new HashMap<String, String>();
                    contact.put("name", cursor.getString(0));
                    contact.put("phone", cursor.getString(1));
                    contacts.add(contact);
                }
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return contacts;
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> contacts) {
            if (a.isFinishing()) {
                return;
            }
            if (contacts == null) {
                a.showPermissionPrompt();
                return;
            }
            a.pendingList.clear();
            a.pendingList.addAll(contacts);
            ApiClient.matchContacts(contacts, "ranking", new ApiCallback() {
                @Override
                public void success(Object obj) {
                    if (!a.isFinishing()) {
                        a.showRanking(obj instanceof ArrayList ? (ArrayList<Person>) obj : new ArrayList<Person>());
                    }
                }

                @Override
                public void failure(int errorCode, String msg) {
                    if (!a.isFinishing()) {
                        a.showShortToast(msg);
                        a.showRanking(new ArrayList<Person>());
                    }
                }
            });
        }
    }

    /** The ranked people, most recorded first: a tap shares the record, a long press stores the birthday. */
    final void showRanking(final ArrayList<Person> persons) {
        Collections.sort(persons, new java.util.Comparator<Person>() {
            @Override
            public int compare(Person p1, Person p2) {
                return p2.getCount() - p1.getCount();
            }
        });
        rankedNames.clear();
        recordMap.clear();
        for (Person person : persons) {
            rankedNames.add(person.getKey());
            recordMap.put(person.getKey(), person);
        }
        loadingLayout.setVisibility(View.GONE);
        if (persons.isEmpty()) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        resetPaging(persons);
        ArrayList<String> rows = new ArrayList<String>();
        for (int i = 0; i < persons.size(); i++) {
            rows.add((i + 1) + ". " + persons.get(i).getName() + "  " + persons.get(i).getCount() + "人记录了Ta的生日");
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                shareRecord(persons.get(position));
            }
        });
        listView.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                Person person = persons.get(position);
                if (isSaved(person)) {
                    showShortToast("已在生日列表中");
                } else {
                    saveEntity(person);
                    showShortToast("已添加");
                }
                return true;
            }
        });
    }

    /** Loads the ranking again (after the address book was opened up). */
    static class OpenButtonClickListener implements View.OnClickListener {
        final PopularityRankingActivity a;

        OpenButtonClickListener(PopularityRankingActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.loadRanking();
        }
    }

    /** Asks for the address book; once asked before, opens the app's settings to allow it there. */
    static class PermissionButtonClickListener implements View.OnClickListener {
        final PopularityRankingActivity a;

        PermissionButtonClickListener(PopularityRankingActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(a, Manifest.permission.READ_CONTACTS)
                    || v.getTag() != null) {
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", a.getPackageName(), null));
                a.startActivity(intent);
            } else {
                v.setTag(Boolean.TRUE);
                ActivityCompat.requestPermissions(a, new String[] { Manifest.permission.READ_CONTACTS }, 1);
            }
        }
    }
}
