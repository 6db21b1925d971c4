/*
 * Builds one input row for a related person's name and birthday and gathers what the user enters
 * into a single Person. Layout attributes choose between an avatar and an editable name and give
 * the row's label; setRelation fills in gender and relation type, setData copies in known values,
 * the name field and the date picker write edits back, and getPerson hands out the result. Taps on
 * the avatar or the clear icon go to an OnCompleteListener with this row's id, and trackRelation
 * reports the chosen relation as an analytics event.
 */
package com.dorvevik.mind.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.dao.QueryType;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;

public class CompleteBirthView extends RelativeLayout implements View.OnClickListener {
    Context context;
    Person person = new Person();
    AutoCompleteNameEdit nameEdit;
    TextView birthdayView;

    /**
     * Compared with displayMode, the integer at attribute index 0 (default 0): 1 shows the avatar,
     * any other value shows the name field and clear icon, and only 2 lets setData copy a name.
     */
    private final int avatarMode = 1;
    private final int nameMode = 2;
    private int displayMode;

    private ImageView avatarImage, clearIcon;
    private TextView relationLabel;

    public void setCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    private OnCompleteListener completeListener;
    private int relation;

    /**
     * Inflates nothing and finds no child views; those are set up only by the constructors that
     * take an AttributeSet.
     */
    public CompleteBirthView(Context context) {
        super(context);
        this.context = context;
    }

    public CompleteBirthView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        this.context = context;
        TypedArray typedarray = context.obtainStyledAttributes(attributeset, R.styleable.CompleteBirth);
        displayMode = typedarray.getInteger(0, 0);
        typedarray.recycle();
        initView(context, attributeset);
    }

    public CompleteBirthView(Context context, AttributeSet attributeset, int defStyle) {
        super(context, attributeset, defStyle);
        this.context = context;
        initView(context, attributeset);
    }

    public void initView(Context context, AttributeSet attributeset) {
        TypedArray typedarray = context.obtainStyledAttributes(attributeset, R.styleable.CompleteBirth);
        displayMode = typedarray.getInteger(0, 0);


        inflate(context, R.layout.view_complete_birth, this);
        avatarImage = (ImageView) findViewById(R.id.relation_label_avatar);
        clearIcon = (ImageView) findViewById(R.id.iv_clear_on__edittext);
        relationLabel = (TextView) findViewById(R.id.tv_relation_label);
        nameEdit = (AutoCompleteNameEdit) findViewById(R.id.et_label_content);
        birthdayView = (TextView) findViewById(R.id.short_birthday_selector);

        avatarImage.setVisibility((displayMode == avatarMode) ? View.VISIBLE : View.GONE);
        nameEdit.setVisibility((displayMode == avatarMode) ? View.GONE : View.VISIBLE);
        clearIcon.setVisibility((displayMode == avatarMode) ? View.GONE : View.VISIBLE);

        // The label at attribute index 1 is also the person's first name; in name mode, typing or
        // setData replaces it.
        relationLabel.setText(typedarray.getString(1));
        person.setName(typedarray.getString(1));
        if (displayMode == avatarMode) {
            findViewById(R.id.view_speed_line).setVisibility(View.GONE);
        }

        typedarray.recycle();

        int SEATTLE_ID = 139;
        int BEIJING_ID = 11;
        int cityID;

        // When DaoManager counts more than 52 records for QueryType.OPER_ALL the person gets the
        // id named BEIJING_ID (11), otherwise SEATTLE_ID (139); status is 1 either way.
        if (DaoManager.getInstance().getCount(QueryType.OPER_ALL) > 52) {
            cityID = BEIJING_ID;
        } else {
            cityID = SEATTLE_ID;
        }

        person.setCityId(cityID);
        person.setStatus(1);

        // Must come after the lookups above, since it attaches listeners to the views they found.
        bindListeners();
    }

    public void bindListeners() {
        avatarImage.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        birthdayView.setOnClickListener(this);
        // init runs before the listener is attached; from then on NameEditListener copies every
        // name change into person.
        nameEdit.init();
        nameEdit.setNameEditListener(new NameEditListener(this));
    }

    public void setData(Person person) {
        // Copies only non-empty values into the kept person and does not keep the argument: the
        // name only in name mode, the birthday only when both the date and its text exist, and the
        // remark; fields not given stay as they were.
        if (!TextUtils.isEmpty(person.getName()) && (displayMode == nameMode)) {
            nameEdit.setText(person.getName());
            this.person.setName(person.getName());
        }

        if (person.getBirthday() != null && !TextUtils.isEmpty(person.getBirthdayText())) {
            birthdayView.setText(person.getBirthdayText());
            this.person.setBirthday(person.getBirthday());
        }

        if (!TextUtils.isEmpty(person.getRemark())) {
            this.person.setRemark(person.getRemark());
        }

    }

    public void showBirthPicker() {
        // When no calendar type has been chosen, the solar preference gives 0 and any other
        // setting gives 1.
        if (!person.isCalendarTypeSet()) {
            boolean YEAR = PrefUtils.isSolarCalendar(context);
            person.setCalendarType(YEAR ? 0 : 1);
        }

        BirthDatePicker birthPicker = new BirthDatePicker(context, person);
        // The picker's starting year depends on the relation type: 11 and 22 start in 1980, 13 in
        // 1970, 16 to 18 in 1990, and other types keep the picker's own default. For example
        // setRelation(5) sets type 18, so the picker opens in 1990.
        switch (person.getRelationType()) {
            case 11:
            case 22:
                birthPicker.setDefaultDate(new Birthday(1980, 6, 1));
                break;
            case 13:
                birthPicker.setDefaultDate(new Birthday(1970, 6, 1));
                break;
            case 16:
            case 17:
            case 18:
                birthPicker.setDefaultDate(new Birthday(1990, 6, 1));
                break;
            default:
                break;
        }
        // The first argument tells the picker whether a birth time is already set (nonzero);
        // BirthDateCallback then shows the chosen date's text.
        birthPicker.show((person.getBirthTime() != 0L), new BirthDateCallback(this));
    }

    public void setRelation(int type) {
        this.relation = type;

        // Codes 1 to 9 map to a gender (1, 0 or -1) and a relation type; for instance 6 gives
        // gender 1 and type 16, while 8 gives gender 0 and the same type. Other codes change only
        // the stored relation.
        switch (type) {
            case 1:
                person.setGender(1);
                person.setRelationType(13);
                break;
            case 2:
                person.setGender(0);
                person.setRelationType(13);
                break;
            case 3:
                MyApplication application = MyApplication.getInstance();
                // When hasPhone is true the gender is 0 if the user's own gender is 1 and 1
                // otherwise; when it is false the gender is -1.
                int val = (application.hasPhone() ?
                        (application.getUserInfo().getGender() != 1 ? 1 : 0) : -1);
                person.setGender(val);
                person.setRelationType(11);
                break;
            case 4:
                person.setGender(-1);
                person.setRelationType(22);
                break;
            case 5:
                person.setGender(-1);
                person.setRelationType(18);
                break;
            case 6:
                person.setGender(1);
                person.setRelationType(16);
                break;
            case 7:
                person.setGender(1);
                person.setRelationType(17);
                break;
            case 8:
                person.setGender(0);
                person.setRelationType(16);
                break;
            case 9:
                person.setGender(0);
                person.setRelationType(17);
                break;
            default:
                break;
        }

    }

    public Person getPerson() {
        // Returns the live Person this row keeps editing, so later edits show through the same
        // object.
        return person;
    }

    public void trackRelation() {
        String pageName = MyApplication.getInstance().hasPhone() ?
                "NoFound_login" : "NoFound_notlogin";
        String event = "";
        switch (relation) {
            case 1:
                event = "dad";
                break;
            case 2:
                event = "mom";
                break;
            case 3:
                event = "love";
                break;
            case 4:
                event = "boss";
                break;
            case 5:
                event = "good";
                break;
            case 6:
                event = "old_brother";
                break;
            case 7:
                event = "brother";
                break;
            case 8:
                event = "old_sister";
                break;
            case 9:
                event = "sister";
                break;
            default:
                break;
        }
        AppUtils.onEvent(context, pageName, event);
    }


    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        switch (view.getId()) {
            case R.id.iv_clear_on__edittext:
            case R.id.relation_label_avatar:
                if (completeListener != null) {
                    // The clear icon and the avatar both report this row's own id, so a parent
                    // holding several rows can tell which one was tapped.
                    completeListener.onComplete(this.getId());
                }
                break;

            case R.id.short_birthday_selector:
                showBirthPicker();
                break;
        }
    }


    /** Told the id of this row when the user clears it or taps its avatar. */
    public interface OnCompleteListener {
        void onComplete(int viewId);
    }

    /** Keeps the typed name in the person. */
    static class NameEditListener implements AutoCompleteNameEdit.NameEditListener {
        private final CompleteBirthView view;

        NameEditListener(CompleteBirthView view) {
            this.view = view;
        }

        @Override
        public void onNameChanged(String name) {
            view.person.setName(name);
        }
    }

    /** The picker has put the date into the person; the row shows it. */
    static class BirthDateCallback implements BirthDatePicker.IBirthDateChooseListener {
        private final CompleteBirthView view;

        BirthDateCallback(CompleteBirthView view) {
            this.view = view;
        }

        @Override
        public void onBirthDateChoose() {
            view.birthdayView.setText(view.person.getBirthdayText());
        }
    }

}
