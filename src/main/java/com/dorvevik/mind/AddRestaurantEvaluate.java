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

/**
 * Screen for posting a restaurant evaluation. It needs a logged-in user and has a photo-only mode.
 */
public class AddRestaurantEvaluate extends BaseActivity {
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

    int restaurantId;
    PhotoGridAdapter photoAdapter;
    boolean onlyPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_evaluate);
        ButterKnife.bind(this);
        // Page loading is deferred until login; onActivityResult calls loadPage when the login
        // succeeds.
        if (isLoggedIn()) {
            loadPage();
        } else {
            Intent lg = new Intent(this, LoginActivity.class);
            // NO_USER_ACTION keeps this activity from getting onUserLeaveHint when the login
            // screen starts.
            lg.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            startActivityForResult(lg, loginRequestCode);
        }
    }

    /**
     * The photo adapter is built before the intent is read. Without intent JSON, onlyPic stays
     * false and restaurantId stays 0.
     */
    private void loadPage() {
        photoAdapter = new PhotoGridAdapter(this, getScreenWidth());
        imgGv.setAdapter(photoAdapter);
        photoAdapter.reset();
        bindInput();
        JSONObject j = getIntentJson();
        if (j != null) {
            // Photo-only mode is on only for a value of exactly 1.
            onlyPic = j.optInt("onlyPic") == 1;
            restaurantId = j.optInt("id");
            setTitle(j.optString("title"));
        }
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
     * Photo-only mode needs at least one selected photo. Otherwise it needs non-blank text and all
     * four ratings non-zero. Blank text gets its own toast on top of the caller's.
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

    /**
     * Hides every child of the container except the photo grid. false leaves the layout as
     * inflated.
     */
    private void applyOnlyPicLayout(final boolean onlyPic) {
        if (onlyPic) {
            int c = container.getChildCount();
            for (int i = 0; i < c; ++i) {
                View child = container.getChildAt(i);
                child.setVisibility(child.getId() == R.id.add_img_grid
                        ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (photoAdapter != null) {
            photoAdapter.handleResult(requestCode, resultCode, data);
        }
        if (requestCode == loginRequestCode) {
            // A cancelled or failed login closes the screen.
            if (resultCode != RESULT_OK) {
                showShortToast("请先登录");
                finish();
            } else {
                loadPage();
            }
        }
    }

}
