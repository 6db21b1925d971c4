/*
 * Lets a logged-in user rate a restaurant and write about it, or, in photo-only mode, just add
 * photos. onCreate opens LoginActivity when needed, and loadPage runs once the user is logged in,
 * reading the id, title and mode from the intent JSON. On submit the form is checked and
 * EvaluateReporter uploads the chosen photos. ReportCallback then posts the ratings, text and
 * photo names through ApiClient and closes with RESULT_OK on success.
 */
package com.dorvevik.mind;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.adapter.PhotoGridAdapter;
import com.dorvevik.mind.utils.EvaluateReporter;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.ColoredRatingBar;
import com.dorvevik.mind.view.MyGridView;

import org.json.JSONObject;

public class AddRestaurantEvaluate extends BaseActivity {
    /**
     * Request code for the login screen, which onActivityResult tells apart from photo results.
     */
    private final int loginRequestCode = 1;

    @BindView(R.id.input)
    EditText input;
    @BindView(R.id.input_pic_hint)
    TextView inputHint;
    @BindView(R.id.add_img_grid)
    MyGridView imgGv;
    @BindView(R.id.rating_bar)
    ColoredRatingBar allRating;
    @BindView(R.id.taste_rating_bar)
    ColoredRatingBar tasteRating;
    @BindView(R.id.env_rating_bar)
    ColoredRatingBar enviRating;
    @BindView(R.id.ser_rating_bar)
    ColoredRatingBar serRating;
    @BindView(R.id.hide_name)
    CheckBox hideName;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.container)
    LinearLayout container;

    /**
     * Stays 0 unless the intent JSON carries an id.
     */
    int restaurantId;
    PhotoGridAdapter photoAdapter;
    /**
     * True when the JSON's onlyPic is 1: only the photo grid shows and only photos are required.
     */
    boolean onlyPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_evaluate);
        ButterKnife.bind(this);
        // photoAdapter stays null until loadPage runs, which is why onActivityResult checks it.
        if (isLoggedIn()) {
            loadPage();
        } else {
            Intent lg = new Intent(this, LoginActivity.class);
            lg.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(lg, loginRequestCode);
        }
    }

    private void loadPage() {
        photoAdapter = new PhotoGridAdapter(this, getScreenWidth());
        imgGv.setAdapter(photoAdapter);
        photoAdapter.reset();
        bindInput();
        JSONObject j = getIntentJson();
        if (j != null) {
            onlyPic = j.optInt("onlyPic") == 1;
            restaurantId = j.optInt("id");
            setTitle(j.optString("title"));
        }
        // Called after the JSON is read so the mode is known; in normal mode the layout is left as
        // inflated.
        applyOnlyPicLayout(onlyPic);
        loadEvaluate(restaurantId);
    }

    private void loadEvaluate(int restId) {
        ApiClient.loadEvaluateInfo(restId, new EvaluateInfoCallback(this));
    }

    private void bindInput() {
        input.addTextChangedListener(new InputWatcher(this));
    }

    @OnClick(R.id.submit)
    public void report() {
        if (!isFormValid()) {
            showShortToast("信息未填写全哦！");
            return;
        }
        EvaluateReporter reporter = new EvaluateReporter(photoAdapter.getSelectedPaths(), this);
        reporter.send(new ReportCallback(this));
    }

    /**
     * Photo-only mode needs at least one selected photo. Otherwise the text must be non-blank and
     * all four ratings non-zero. Blank text gets its own toast before report shows the general
     * one.
     */
    private boolean isFormValid() {
        boolean valid = true;
        if (onlyPic) {
            if (photoAdapter.getSelectedPaths().size() == 0) {
                valid = false;
            }
        } else {
            if (StringUtils.isBlank(input.getText().toString())) {
                showShortToast("评价还没填写哦!");
                valid = false;
            } else if (allRating.getRating() == 0
                    || tasteRating.getRating() == 0
                    || enviRating.getRating() == 0
                    || serRating.getRating() == 0) {
                valid = false;
            }
        }

        return valid;
    }

    private void applyOnlyPicLayout(final boolean onlyPic) {
        if (onlyPic) {
            int c = container.getChildCount();
            for (int i = 0; i < c; ++i) {
                // Every child except the photo grid is hidden; this never makes views visible
                // again.
                View child = container.getChildAt(i);
                child.setVisibility(child.getId() == R.id.add_img_grid
                        ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the photo adapter first, the login result included.
        if (photoAdapter != null) {
            photoAdapter.handleResult(requestCode, resultCode, data);
        }
        if (requestCode == loginRequestCode) {
            // A cancelled login closes the screen, and a successful one builds the page now.
            if (resultCode != RESULT_OK) {
                showShortToast("请先登录");
                finish();
            } else {
                loadPage();
            }
        }
    }

    /** The restaurant's evaluation items: how many have evaluated it so far. */
    static class EvaluateInfoCallback extends com.dorvevik.mind.api.ApiCallback {
        final AddRestaurantEvaluate a;

        EvaluateInfoCallback(AddRestaurantEvaluate a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            // The hint changes only outside photo-only mode and only when someone has already
            // evaluated.
            if (obj instanceof com.dorvevik.mind.entity.ItemInfo && !a.onlyPic) {
                int count = ((com.dorvevik.mind.entity.ItemInfo) obj).getNumberCount();
                if (count > 0) {
                    a.input.setHint("已有" + count + "人评价，说说你的感受吧");
                }
            }
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.showShortToast(msg);
        }
    }

    /** The photo hint shows only while nothing is written. */
    static class InputWatcher implements android.text.TextWatcher {
        final AddRestaurantEvaluate a;

        InputWatcher(AddRestaurantEvaluate a) {
            this.a = a;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            a.inputHint.setVisibility(s.length() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** Once the photos are uploaded, the evaluation is posted with their names; then the screen closes. */
    static class ReportCallback implements EvaluateReporter.Callback {
        final AddRestaurantEvaluate a;

        ReportCallback(AddRestaurantEvaluate a) {
            this.a = a;
        }

        @Override
        public void onPhotosUploaded(java.util.ArrayList<String> names) {
            JSONObject evaluation = new JSONObject();
            try {
                // Sub-ratings go in as the bars' values, while the overall rating is cast to int,
                // dropping any fraction.
                evaluation.put("taste", a.tasteRating.getRating());
                evaluation.put("environment", a.enviRating.getRating());
                evaluation.put("service", a.serRating.getRating());
                evaluation.put("anonymous", a.hideName.isChecked() ? 1 : 0);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
            // Disabled while the comment posts, to stop a second submit; it is re-enabled only on
            // failure.
            a.submit.setEnabled(false);
            ApiClient.submitComment(a.restaurantId, null, 0, a.input.getText().toString().trim(), evaluation,
                    (int) a.allRating.getRating(), names, new com.dorvevik.mind.api.ApiCallback() {
                        @Override
                        public void success(Object obj) {
                            a.showShortToast("评价成功");
                            a.setResult(RESULT_OK);
                            a.finish();
                        }

                        @Override
                        public void failure(int errorCode, String msg) {
                            a.submit.setEnabled(true);
                            a.showShortToast(msg);
                        }
                    });
        }

        @Override
        public void onFailed(String msg) {
            // An upload failure only shows the message and leaves the form as it is for another
            // try.
            a.showShortToast(msg);
        }
    }
}
