/*
 * Shows the new user's birthday profile fetched from the server. In onCreate, the stored gender
 * and birthday settings from "usersetting" are posted to the tag_list endpoint. The reply fills a
 * keyword cloud, a title, a day text, three name/value pairs and an optional celebrity line. The
 * reply's data object is read into the inner TagsInfo, whose comma-joined strings are split on
 * commas for the cloud and the pairs. The next button ends the flow with OK, and an OK from a 2008
 * child is passed up the same way.
 */
package com.dorvevik.mind.Ui.NewUser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.BaseFragmentActivity;
import com.dorvevik.mind.net.ApiClient;
import com.dorvevik.mind.net.RequestCallback;
import com.dorvevik.mind.net.RequestError;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.KeywordsFlowView.KeywordsFlow;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewUserTags extends BaseFragmentActivity implements View.OnClickListener {
    private ImageButton backBtn;
    private View titleDivider;
    private Button nextBtn;
    /**
     * Receives keywords only after the server answers, and is empty until then.
     */
    KeywordsFlow keywordsflow;
    private ImageView titleBackIV;
    private SharedPreferences userSetting;
    private TextView constellation, dayNum, flowerTitle, flowerText, phraseTitle, phraseText, colorTitle, colorText, students, studentsNum;
    private LinearLayout namesLayout;

    /**
     * Null until a successful reply arrives. initFlowView must not run earlier, because
     * feedKeywordsFlow reads the array's length.
     */
    public String[] keywords = null;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2008:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_1:
                finish();
                break;
            case R.id.newuser_tags_next:
                // Reports OK, the result the earlier screens pass up when they receive it.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_newuser_tags);
        initTitle();
        initViews();
        initData();
        initListener();
    }

    private void initTitle() {
        find(R.id.title_divider).setVisibility(View.GONE);
        backBtn = (ImageButton) find(R.id.title_left_1);
        backBtn.setOnClickListener(this);
        titleBackIV = (ImageView) find(R.id.newuser_tags_title_back);
        titleDivider = find(R.id.title_divider);
        titleDivider.setVisibility(View.GONE);
        int screenWidth = AppUtils.getScreenWidth(this);
        if (screenWidth > 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleBackIV.getLayoutParams();
            // Same 828:180 scaling as in NewUserSetGender. For example, 720 / 828 * 180 ≈ 156.5,
            // which the cast makes 156.
            layoutParams.height = (int) ((double) screenWidth / 828 * 180);
            titleBackIV.setLayoutParams(layoutParams);
        }
        constellation = (TextView) find(R.id.constellation);
        dayNum = (TextView) find(R.id.day_num);
        flowerTitle = (TextView) find(R.id.flower_title);
        flowerText = (TextView) find(R.id.flower_text);
        namesLayout = (LinearLayout) find(R.id.names_layout);
        phraseTitle = (TextView) find(R.id.phrase_title);
        phraseText = (TextView) find(R.id.phrase_text);
        colorTitle = (TextView) find(R.id.color_title);
        colorText = (TextView) find(R.id.color_text);
        students = (TextView) find(R.id.students);
        studentsNum = (TextView) find(R.id.students_num);
    }

    private void initViews() {
        nextBtn = (Button) find(R.id.newuser_tags_next);
        keywordsflow = (KeywordsFlow) find(R.id.keywordsflow);
    }

    private void initData() {
        userSetting = getSharedPreferences("usersetting", Context.MODE_PRIVATE);
        requestData();

    }

    private void initListener() {
        nextBtn.setOnClickListener(this);
    }

    private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arr) {
        for (int i = 0; i < arr.length; i++) {
            keywordsFlow.addKeyword(arr[i]);
        }
    }

    private void initFlowView() {
        // Called only from requestSuccess, after keywords has been split from the reply.
        keywordsflow.setDuration(1000L);
        feedKeywordsFlow(keywordsflow, keywords);
        keywordsflow.showKeywords(1);
        keywordsflow.setOnItemClickListener(this);
    }

    TagsInfo tags;

    private void requestData() {
        showProgressBar();
        Map<String, String> params = new HashMap<String, String>();
        // Missing settings fall back to 0 for gender and birthday type. The stored birthday string
        // is sent with " 00:00:00" appended.
        params.put("gender", userSetting.getInt("gender", 0) + "");
        params.put("date_type", userSetting.getInt("birthday_type", 0) + "");
        params.put("date", userSetting.getString("birthday", "") + " 00:00:00");
        ApiClient.post2(this, "v1/birthday/tag_list", false, "v1/birthday/tag_list", params, new RequestCallback() {
            @Override
            public void requestSuccess(JSONObject response) {
                // The progress bar is hidden first, whatever the status. A status other than "200"
                // then leaves the page unfilled without any message.
                hideProgressBar();
                try {
                    if (response.getString("status").equals("200")) {
                        JSONObject jsonObject1 = (JSONObject) response.get("data");
                        tags = new TagsInfo().parse(jsonObject1);
                        // For example, "a,b,c" gives three keywords for the cloud.
                        keywords = tags.getTags().split(",");
                        initFlowView();
                        constellation.setText(tags.getTitle());
                        dayNum.setText(tags.getDayContent());
                        String[] keywordNames = tags.getKeywordNames().split(",");
                        String[] keywordValues = tags.getKeywordValues().split(",");
                        // The first three name/value pairs are used, matched by position. A reply
                        // with fewer than three comma-separated entries throws
                        // ArrayIndexOutOfBoundsException. The catch below turns that into the
                        // network error toast, and the fields set before the throw keep their
                        // text.
                        flowerTitle.setText(keywordNames[0]);
                        flowerText.setText(keywordValues[0]);
                        phraseTitle.setText(keywordNames[1]);
                        phraseText.setText(keywordValues[1]);
                        colorTitle.setText(keywordNames[2]);
                        colorText.setText(keywordValues[2]);
                        // Without a celebrity name, the whole names row is hidden. It is set
                        // INVISIBLE, so it still takes up its space.
                        if (!TextUtils.isEmpty(tags.getCelebrityName())) {
                            students.setText(tags.getCelebrityName());
                            studentsNum.setText(tags.getCelebrityContent());
                        } else {
                            namesLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while reading the reply ends here, from a missing "data" object
                    // to an index past the split arrays.
                    e.printStackTrace();
                    hideProgressBar();
                    showToast(R.string.network_error);
                }

            }

            @Override
            public void requestError(RequestError error) {
                showToast(error.toString());
                // The guard avoids hiding a bar that isn't shown.
                if (isProgressBarShown()) {
                    hideProgressBar();
                }
            }
        });
    }

    /**
     * Holder for the reply's data object. Its fields stay comma-joined strings until
     * requestSuccess splits them.
     */
    private class TagsInfo {
        private String celebrityContent;
        private String celebrityName;
        private String dayContent;
        private String keywordNames;
        private String keywordValues;
        private String tags;
        private String title;

        /**
         * Builds and returns a new TagsInfo instead of filling this one, so the instance it is
         * called on stays empty. optString never returns null, so the returned object's getters
         * are non-null.
         */
        public TagsInfo parse(JSONObject jsonObject) {
            TagsInfo tagsInfo = new TagsInfo();
            tagsInfo.setCelebrityContent(jsonObject.optString("celebrity_content"));
            tagsInfo.setCelebrityName(jsonObject.optString("celebrity_name"));
            tagsInfo.setDayContent(jsonObject.optString("day_content"));
            tagsInfo.setKeywordNames(jsonObject.optString("keyword_names"));
            tagsInfo.setKeywordValues(jsonObject.optString("keyword_values"));
            tagsInfo.setTags(jsonObject.optString("tags"));
            tagsInfo.setTitle(jsonObject.optString("title"));
            return tagsInfo;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public String getCelebrityContent() {
            return celebrityContent;
        }

        public void setCelebrityContent(String celebrityContent) {
            this.celebrityContent = celebrityContent;
        }

        public String getCelebrityName() {
            return celebrityName;
        }

        public void setCelebrityName(String celebrityName) {
            this.celebrityName = celebrityName;
        }

        public String getDayContent() {
            return dayContent;
        }

        public void setDayContent(String dayContent) {
            this.dayContent = dayContent;
        }

        public String getKeywordNames() {
            return keywordNames;
        }

        public void setKeywordNames(String keywordNames) {
            this.keywordNames = keywordNames;
        }

        public String getKeywordValues() {
            return keywordValues;
        }

        public void setKeywordValues(String keywordValues) {
            this.keywordValues = keywordValues;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public String toString() {
            return "Tags{" +
                    "celebrityContent='" + celebrityContent + '\'' +
                    ", celebrityName='" + celebrityName + '\'' +
                    ", dayContent='" + dayContent + '\'' +
                    ", keywordNames='" + keywordNames + '\'' +
                    ", keywordValues='" + keywordValues + '\'' +
                    ", tags='" + tags + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }
    }

}
