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

}
