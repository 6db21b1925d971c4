/*
 * Shows three preference switches and two read-only choice labels. Each switch change is written
 * straight to PrefUtils, except that turning a switch off can first ask for confirmation in a
 * dialog. The special-birthday and lunar switches also mirror their state into int flags (1 on, 0
 * off), whose starting values are snapshotted in initToggleButtons. onDestroy compares each flag
 * with its snapshot and, only if one differs, reloads the DaoManager cache and the application
 * data. The folder switch is saved but left out of that comparison, so changing it alone triggers
 * no reload.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.utils.ConfirmDialogListener;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.PrefUtils;
import com.dorvevik.mind.utils.ThemeUtils;

/**
 * 个人偏好
 */
public class PreferSettingActivity extends BaseActivity {

    /**
     * Body text of the confirmation dialog shown before special-birthday adjustment is turned off.
     */
    private final String closeSpecialBirthdayTip = "关闭特殊生日智能调整后,有可能出现您的好友一年内没有生日的情况哦,比如公历闰月2月29日,每4年才出现一次";
    TextView calendarTypeView;
    /**
     * Value of specialBirthday when the screen opened; onDestroy compares against it.
     */
    private int initialSpecialBirthday = 0;
    int specialBirthday = 0;
    /**
     * Same kind of snapshot for ageMode, which tracks the lunar-birthday adjustment switch.
     */
    private int initialAgeMode = 0;
    int ageMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int userTheme = ThemeUtils.getThemeId(getApplicationContext());
        setTheme(userTheme);// set theme before super.onCreate()
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_prefer);
        setTitle("个人偏好");
        initSettings();

    }

    /**
     * 初始化预设
     */
    private void initSettings() {
        initToggleButtons();
        initCalendarAndAgeItems();
    }

    private void initToggleButtons() {
        //////////////////调整特殊生日规则///////////////////
        ToggleButton t = (ToggleButton) findViewById(R.id.setting_p_switch_example);
        boolean useSpecialBirthdayRule = PrefUtils.isSpecialBirthdayAdjust(getApplicationContext());
        t.setChecked(useSpecialBirthdayRule);
        // Mirrors the stored flag as 1 or 0. The snapshot on the next line must come after this
        // assignment so that an unchanged switch compares equal in onDestroy.
        specialBirthday = useSpecialBirthdayRule ? 1 : 0;
        initialSpecialBirthday = specialBirthday;
        t.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Turning on is applied at once. Turning off is handed to the dialog, so the
                // preference and specialBirthday stay at true and 1 until the user confirms.
                if (isChecked) {
                    specialBirthday = 1;
                    // 标志位设置为true
                    PrefUtils.setSpecialBirthdayAdjust(getApplicationContext(), true);
                } else {
                    // 弹窗确认
                    confirmDisableSpecialBirthday(isChecked, (ToggleButton) buttonView);
                }

            }
        });

        //////////////////设置中心显示文件夹///////////////////
        boolean useFolder = PrefUtils.isFolderShown(this);
        // Declared final so the dialog callbacks below can flip this switch back on.
        final ToggleButton folderToggle = (ToggleButton) findViewById(R.id.setting_p_switch_example_2);
        folderToggle.setChecked(useFolder);
        folderToggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {


                // Turning the folder view on writes the preference immediately; turning it off is
                // written only from the dialog's second button.
                if (isChecked) {
                    PrefUtils.setFolderShown(PreferSettingActivity.this.getApplicationContext(), true);
                } else {
                    // 弹窗确认
                    DialogUtils.showDialog(
                            PreferSettingActivity.this,
                            "",
                            "若您的通讯录中同姓名有1个以上人数,且他们的生日日期在一20天内,打开后会将他们归并为一个文件夹",
                            "好的",
                            new ConfirmDialogListener() {

                                @Override
                                public void onEvent() {
                                    // Re-checking fires this listener again with isChecked true,
                                    // which writes true back and undoes the visual switch-off.
                                    folderToggle.setChecked(true);
                                }
                            }, "还是隐藏了", new ConfirmDialogListener() {

                                @Override
                                public void onEvent() {
                                    // The title changes to a refreshing message around the write
                                    // and returns to the screen title afterwards.
                                    setTitle("正在刷新中心...");
                                    PrefUtils.setFolderShown(getApplicationContext(), false);
                                    setTitle("个人偏好");
                                    showShortToast("中心文件夹已隐藏");
                                }
                            });
                }
            }
        });


        //////////////////农历生日智能调整///////////////////
        boolean useLunarRule = PrefUtils.isLunarBirthdayAdjust(getApplicationContext());
        ToggleButton t01 = (ToggleButton) findViewById(R.id.setting_p_switch_example_5);
        // ageMode holds this switch's state as 1 or 0 and is snapshotted right after.
        ageMode = useLunarRule ? 1 : 0;
        initialAgeMode = ageMode;
        t01.setChecked(useLunarRule);
        t01.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

                // Unlike the other two switches, this one writes both directions immediately, with
                // no confirmation.
                if (isChecked) {
                    // 标志位设置为true
                    ageMode = 1;
                    PrefUtils.setLunarBirthdayAdjust(getApplicationContext(), true);
                } else {
                    ageMode = 0;
                    PrefUtils.setLunarBirthdayAdjust(getApplicationContext(), false);
                }

            }
        });

    }

    public void confirmDisableSpecialBirthday(boolean isChecked,
                                              final ToggleButton t) {
        // Only the off direction shows the dialog; called with true, the method does nothing.
        if (!isChecked) {
            DialogUtils.showDialog(PreferSettingActivity.this, "", closeSpecialBirthdayTip, "还是开着吧", new ConfirmDialogListener() {

                @Override
                public void onEvent() {
                    // Keeping it on re-checks the switch, and its listener then restores
                    // specialBirthday to 1 and writes true.
                    t.setChecked(true);
                }

            }, "确定关闭", new ConfirmDialogListener() {

                @Override
                public void onEvent() {
                    // Only this branch clears the flag, so a cancelled switch-off leaves
                    // onDestroy's comparison unchanged.
                    specialBirthday = 0;
                    PrefUtils.setSpecialBirthdayAdjust(getApplicationContext(), false);
                }

            });
        }
    }

    private void initCalendarAndAgeItems() {
        //交互-1:历法（立春 vs. 春节）
        LinearLayout ll = (LinearLayout) findViewById(R.id.setting_p_2);
        calendarTypeView = (TextView) findViewById(R.id.setting_p_2_tips);
        boolean isLichunUse = PrefUtils.isLichunUse(getApplicationContext());
        // The label shows the stored year-boundary rule: by 立春 when isLichunUse is true, otherwise
        // by 春节.
        calendarTypeView.setText(isLichunUse ? "按立春" : "按春节");
        ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        // 虚岁 / 周岁
        final TextView ageTypeView = (TextView) findViewById(R.id.setting_p_3_tips);
        // Same pattern for age counting: 虚岁 when isNominalAge is true, otherwise 周岁.
        ageTypeView.setText(PrefUtils.isNominalAge(getApplicationContext()) ? "按虚岁" : "按周岁");
        LinearLayout ll1 = (LinearLayout) findViewById(R.id.setting_p_3);
        ll1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 首页农历 && 特殊规则调整标识位,任一项发生变化则刷新文案数据
        if (initialSpecialBirthday != specialBirthday || initialAgeMode != ageMode) {
            // Runs after super.onDestroy, reloading the DAO cache before MyApplication reloads its
            // data. For example, opening with special-birthday on and leaving with it off compares
            // 1 with 0 and triggers both calls.
            DaoManager dao = DaoManager.getInstance();
            dao.reloadCache();
            MyApplication.getInstance().loadData();
        }
    }
}
