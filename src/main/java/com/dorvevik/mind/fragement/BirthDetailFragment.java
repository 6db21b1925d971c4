/*
 * Shows one person's birthday: days until the next one, a title with the birthday type and
 * sometimes the age, and the birth date as text. onCreateView binds the views. onActivityCreated
 * reads the Person and the isLunar flag from the arguments and fills the views, counting days by
 * the lunar or solar calendar. A ChangeFlag filled by the day count decides whether the badge
 * shows, and an info button opens an explanatory popup for lunar birthdays far off. onResume and
 * onPause report page start and end.
 */
package com.dorvevik.mind.fragement;

import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.MyApplication;
import com.dorvevik.mind.R;
import com.dorvevik.mind.calendar.BirthDate;
import com.dorvevik.mind.calendar.LunarDate;
import com.dorvevik.mind.entity.ChangeFlag;
import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.PrefUtils;

@Instrumented
public class BirthDetailFragment extends Fragment {
    TextView titleView;
    TextView dayCountView;
    TextView subtitleView;
    TextView detailView;
    TextView vipBadge;

    TextView infoButton;

    Typeface typeface;

    @Override
    public void onResume() {
        VdsAgent.onFragmentResume(this);
        super.onResume();
        MobclickAgent.onPageStart("birthDetailFragment");
    }

    @Override
    public void onPause() {
        VdsAgent.onFragmentPause(this);
        super.onPause();
        MobclickAgent.onPageEnd("birthDetailFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_birth_detail, null);
        titleView = (TextView) view.findViewById(R.id.title);
        vipBadge = (TextView) view.findViewById(R.id.vipBadge);
        detailView = (TextView) view.findViewById(R.id.detail);
        dayCountView = (TextView) view.findViewById(R.id.dayCount);
        infoButton = (TextView) view.findViewById(R.id.infoButton);
        subtitleView = (TextView) view.findViewById(R.id.subtitle);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        typeface = MyApplication.getInstance().getHelveticaFont();
        dayCountView.setTypeface(typeface);
        Bundle bundle = getArguments();
        // Arguments must carry a Serializable Person under person; with no arguments at all,
        // bundle is null and this line throws.
        Person person = (Person) bundle.getSerializable("person");
        boolean lunar = bundle.getBoolean("isLunar", false);


        if (person != null) {
            int days = 0;
            StringBuilder sb = new StringBuilder();
            ChangeFlag flag = new ChangeFlag();
            // Fixed-date persons count days by their own calendar, lunar-based or solar, and the
            // title gets no age. Others follow the isLunar argument and add the age.
            if (person.isFixedDate()) {
                if (person.isLunarBased()) {
                    days = person.getLunarDays(flag);
                } else {
                    days = person.getSolarDays(flag);
                }

                // 0, 1 and 2 days show a single character (today, tomorrow, the day after); larger
                // counts show the number, and the title starts with 距离.
                if (days == 0) {
                    dayCountView.setText("今");
                } else if (days == 1) {
                    dayCountView.setText("明");
                } else if (days == 2) {
                    dayCountView.setText("后");
                } else {
                    dayCountView.setText(days + "");
                    sb.append("距离");
                }

                sb.append("下个");
            } else {
                if (lunar) {
                    days = person.getLunarDays(flag);
                } else {
                    days = person.getSolarDays(flag);
                }

                if (days == 0) {
                    dayCountView.setText("今");
                } else if (days == 1) {
                    dayCountView.setText("明");
                } else if (days == 2) {
                    dayCountView.setText("后");
                } else {
                    dayCountView.setText(days + "");
                    sb.append("距离");
                }


                // Virtual age adds one year: a computed age of 30 shows as 31 followed by 虚岁.
                boolean isVirtualAge = PrefUtils.isVirtualAge(MyApplication.getInstance().getApplicationContext());
                int age = 0;
                if (lunar) {
                    age = person.getLunarAge();
                } else {
                    age = person.getSolarAge();
                }
                if (isVirtualAge) {
                    age = age + 1;
                    sb.append(age + "虚岁");
                } else {
                    sb.append(age + "岁");
                }
            }

            // The info button appears only for lunar birthdays more than 355 days away; 356 days
            // shows it, 355 does not.
            if (lunar && days > 355) {
                infoButton.setVisibility(View.VISIBLE);
                infoButton.setOnClickListener(new BirthDetailClickListener(this));
            }
            // The title ends with the lunar or solar label, chosen by the isLunar argument even
            // for fixed-date persons.
            sb.append(lunar ? "农历生日" : "公历生日");
            titleView.setText(sb.toString());
            // The badge shows only when the day count marked the flag as changed.
            vipBadge.setVisibility(flag.isChanged() ? View.VISIBLE : View.GONE);
            sb = new StringBuilder();
            // Lunar detail shows the lunar text, then the matching solar date and weekday when
            // known, joined by |; solar detail shows the date and weekday.
            if (lunar) {
                LunarDate ld = person.getLunarBirthDate();
                if (ld != null) {
                    sb.append(ld.getDisplayText());
                    BirthDate birthDate = ld.getBirthDate();
                    if (birthDate != null) {
                        sb.append(" | " + birthDate.getDateText());
                        sb.append(" | " + birthDate.getWeekText());
                    }
                }
            } else {
                BirthDate birthDate = person.getSolarBirthDate();
                if (birthDate != null) {
                    sb.append(birthDate.getDateText());
                    sb.append(" | " + birthDate.getWeekText());
                }
            }
            detailView.setText(sb.toString());

        }
    }

    public void showInfoPopup() {
        View contentView = View.inflate(getActivity(), R.layout.popup_content, null);
        // The popup takes focus (last argument true). It gets a background drawable so that
        // touches outside dismiss it on older platforms.
        PopupWindow pw = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw.setAnimationStyle(R.style.PopupAnimationOverlay);
        pw.setBackgroundDrawable(new BitmapDrawable());
        // Shown below the info button, shifted 175dp left and 3dp down, through VdsAgent.
        VdsAgent.showAsDropDown(pw, infoButton, AppUtils.dpToPx(getActivity(), -175.0F), AppUtils.dpToPx(getActivity(), 3.0F));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        VdsAgent.onFragmentHiddenChanged(this, hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
    }

    /** The info button explains the lunar date in a popup. */
    static class BirthDetailClickListener implements View.OnClickListener {
        final BirthDetailFragment fragment;

        BirthDetailClickListener(BirthDetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.showInfoPopup();
        }
    }
}
