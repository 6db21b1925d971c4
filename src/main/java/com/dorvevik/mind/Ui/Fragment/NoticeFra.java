/*
 * Runs a reminder screen: a five-page tab pager of notice lists, a floating add button that opens
 * a blurred overlay with two actions (type a reminder, or import from contacts), and a dismissible
 * hint bar that also leads to contact import. On activity creation it finds the views, opens the
 * preference store and binds listeners, in that order, because the listeners and popups
 * dereference those fields. Clicks go through onClick, which checks login state, the user's notice
 * status and whether the contacts provider returns any phone number. It then starts the editor
 * (request 2007) or the import screen (request 2008), or shows a login, choice or permission
 * popup. The add panel's state lives in two flags shared between toggleAddPanel and the animation
 * listeners.
 */
package com.dorvevik.mind.Ui.Fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.Ui.Gift.GiftEditNoticeActivity3;
import com.dorvevik.mind.Ui.Gift.GiftImportLinkManResultActivity;
import com.dorvevik.mind.Ui.NewUser.NewUserNoContact;
import com.dorvevik.mind.Ui.Notice.FindFriendsBirthdayActivity;
import com.dorvevik.mind.Ui.PassPort.LoginActivity;
import com.dorvevik.mind.Ui.PassPort.LoginHelper;
import com.dorvevik.mind.Ui.storage.PrefStore;
import com.dorvevik.mind.Ui.popup.ContactAuthPopup;
import com.dorvevik.mind.Ui.popup.GenderPopup;
import com.dorvevik.mind.Ui.popup.NoticeImportPopup;
import com.dorvevik.mind.Ui.popup.NoticeLoginPopup;
import com.dorvevik.mind.model.GiftNoticeModel;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.BitmapHelper;
import com.dorvevik.mind.widget.OverrideViewPager.NoTouchViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment that hosts the reminder tabs and acts as the single click listener for every button it
 * binds.
 */
public class NoticeFra extends SupportBaseFragment implements View.OnClickListener {

    /**
     * Counter-rotation for the add button when the panel closes; loaded lazily together with the
     * other animations in toggleAddPanel.
     */
    private Animation rotateOutAnim;
    private GenderPopup contactDialog;
    private ContactAuthPopup permissionDialog;

    /**
     * Builds the five pages shown under the tab strip; the titles list alone decides the page
     * count, so adding a title adds a page.
     */
    private final class NoticePagerAdapter extends FragmentPagerAdapter {

        private List<String> titles = new ArrayList<>();

        public NoticePagerAdapter(FragmentManager fm) {
            super(fm);
            titles.add("最近");
            titles.add("重要");
            titles.add("生日");
            titles.add("节日");
            titles.add("纪念日");
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        /**
         * Position 1 yields the important-notice page with no arguments. Every other position
         * yields a list page whose "type" argument skips that slot: 0→0, 2→1, 3→2, 4→3. Each list
         * page also gets a toggle listener wired to the important page.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = new GiftNoticeFragment();

            Bundle bundle = new Bundle();
            // 第二页是重要提醒，其余页按类型展示提醒列表
            if (position == 1) {
                // Kept in the outer field so the list pages' listeners can reach the important
                // page later.
                importantFragment = new ImportantNoticeFragment();
                fragment = importantFragment;
            } else {
                // Worked example: the fourth tab (position 3) gets type 3 - 1 = 2, so list types
                // run 0..3 without a gap for the important page.
                if (position == 0) {
                    bundle.putInt("type", position);
                } else {
                    bundle.putInt("type", position - 1);
                }

                fragment.setArguments(bundle);
                ((GiftNoticeFragment) fragment).setOnNoticeStateListener(new PanelToggleListener() {

                    // Reads importantFragment when the toggle fires, not when the page is built,
                    // so it works whichever page was created first; before the important page
                    // exists the toggle is dropped.
                    @Override
                    public void onToggle(boolean collaped) {
                        if (importantFragment != null) {
                            importantFragment.setRefreshRequested(collaped);
                        }
                    }
                });
            }

            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Returns an empty title for an out-of-range position instead of throwing.
            return position < titles.size() ? titles.get(position) : "";
        }
    }

    /**
     * 底部添加区域
     */
    private View addButtonLayout;
    /**
     * 模糊背景
     */
    private View addBackView;
    /**
     * 加号按钮
     */
    private ImageButton addButton;
    /**
     * First of the two actions revealed when the add panel expands; shown and hidden by the panel
     * animations.
     */
    private TextView addInputView;
    private TextView addContactsView;

    /**
     * 头部导航
     */
    private TabLayout tabLayout;
    private ImageView rightIcon;

    /**
     * 内容区域
     */
    private NoTouchViewPager noticeViewPager;
    /**
     * Built once in initViews on the child fragment manager, so the pages are nested in this
     * fragment.
     */
    private NoticePagerAdapter pagerAdapter;
    private LinearLayout contentLayout;
    private ImageButton backButton;


    /**
     * 消息提示弹出框
     */
    private View hintLayout;
    private Button scanButton;
    private Button ignoreButton;

    /**
     * 加号旋转动画
     */
    private Animation rotateAnim;

    private Animation inAnim;
    private Animation outAnim;

    private PrefStore prefs;

    private final int defaultType = 0;

    /**
     * Set by setDadMomStatus and passed as extras to the contact-import and no-contact screens;
     * the remind popup instead takes the values given to showRemindDialog.
     */
    private boolean dadStatus = false;
    private boolean momStatus = false;

    public String currentOption = null;

    /**
     * Must run before bindListeners, which calls methods on every view looked up here.
     */
    private void initViews() {
        noticeViewPager = (NoTouchViewPager) findViewSafely(R.id.notice_viewpager);
        tabLayout = (TabLayout) findViewSafely(R.id.notice_tab);

        // The tab strip takes its labels from getPageTitle through setupWithViewPager, so the
        // adapter must be set on the pager first.
        pagerAdapter = new NoticePagerAdapter(getChildFragmentManager());
        noticeViewPager.setAdapter(pagerAdapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        tabLayout.setupWithViewPager(noticeViewPager);
        // With five pages and a limit of 4, every other page is within four of any current page,
        // so all five page fragments stay alive while switching tabs.
        noticeViewPager.setOffscreenPageLimit(4);

        hintLayout = findViewSafely(R.id.notice_hint_layout);
        scanButton = (Button) findViewSafely(R.id.notice_scan);
        ignoreButton = (Button) findViewSafely(R.id.notice_ignore);
        // The hint bar starts hidden and appears only when showHintLayout is called.
        hintLayout.setVisibility(View.GONE);

        addButtonLayout = findViewSafely(R.id.notice_add_button_layout);
        addBackView = findViewSafely(R.id.notice_add_back);
        addButton = (ImageButton) findViewSafely(R.id.notice_add_button);
        addInputView = (TextView) findViewSafely(R.id.notice_add_input);
        addContactsView = (TextView) findViewSafely(R.id.notice_add_contacts);

        rightIcon = (ImageView) findViewSafely(R.id.iv_right);

        contentLayout = (LinearLayout) findViewSafely(R.id.notice_content);

        backButton = (ImageButton) findViewSafely(R.id.ib_back);
        // The right icon is hidden here but still gets a click listener in bindListeners.
        rightIcon.setVisibility(View.GONE);

        // The overlay is half transparent, so the blurred snapshot set as its background lets the
        // content show through dimmed.
        addBackView.setAlpha(0.5f);
    }

    /**
     * Preferences hold the once-only flags read by showRemindDialog and the login popup listener.
     */
    private void initPrefs() {
        prefs = new PrefStore(getActivity());
    }

    /**
     * True while the add actions are hidden; flipped only in the in/out animation end callbacks,
     * not when a toggle starts.
     */
    private boolean panelCollapsed = true;
    /**
     * True from an in/out animation's start to its end; toggleAddPanel ignores requests while it
     * is set.
     */
    private boolean animating = false;

    /**
     * The overlay, the hint bar and its buttons, the right icon and the back button all route to
     * onClick, which switches on view id.
     */
    private void bindListeners() {
        addButton.setOnClickListener(this);
        addInputView.setOnClickListener(this);
        addContactsView.setOnClickListener(this);
        addBackView.setOnClickListener(this);

        hintLayout.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);

        rightIcon.setOnClickListener(this);

        backButton.setOnClickListener(this);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only positions 0 to 3 add a "title" entry to the analytics event; position 4
                // sends an empty map.
                Map<String, String> map = new HashMap<String, String>();
                if (tab.getPosition() == 0) {
                    map.put("title", "全部");
                } else if (tab.getPosition() == 1) {
                    map.put("title", "生日");
                } else if (tab.getPosition() == 2) {
                    map.put("title", "节日");
                } else if (tab.getPosition() == 3) {
                    map.put("title", "纪念日");
                }
                MobclickAgent.onEvent(getActivity(), "remind_tab_click", map);

                // Moves the pager to the tapped tab from within this listener.
                noticeViewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Blurs the snapshot on a background thread and sets the result as the overlay background on
     * the main thread when done.
     */
    private void blurBackground(Bitmap bitmap) {
        new AsyncTask<Bitmap, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Bitmap... params) {
                Bitmap source = params[0];
                // The radius of 25 is passed straight to the helper; getContext is read on the
                // worker thread.
                return BitmapHelper.getInstance().blur(getContext(), source, 25);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showBlurred(bitmap);
            }

            protected void showBlurred(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // The overlay is already visible from the in-animation start, so the blurred image
                // shows up on it when the task finishes.
                addBackView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        }.execute(bitmap);
    }

    /**
     * Expands or collapses the add panel, depending on panelCollapsed, by animating the two action
     * views and rotating the plus button. A call made while an animation runs starts nothing.
     */
    private void toggleAddPanel() {
        // The snapshot is taken on every call, but the blur runs only when the panel is about to
        // open; a null capture skips the blur and leaves the overlay plain.
        Bitmap bitmap = BitmapHelper.getInstance().captureView(contentLayout);
        if (bitmap != null && panelCollapsed) {
            blurBackground(bitmap);
        }
        // The four animations and their listeners are created together on first use and reused; if
        // any one is missing, all four are rebuilt.
        if (inAnim == null || outAnim == null || rotateAnim == null) {
            inAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.notice_in);
            outAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.notice_out);

            rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.notice_rotate);
            rotateOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.notice_rotate_out);

            // Fill-after holds the rotated frame until the end callback replaces it with a real
            // rotation.
            rotateAnim.setFillAfter(true);
            rotateAnim.setFillBefore(false);

            rotateOutAnim.setFillAfter(true);
            rotateOutAnim.setFillBefore(false);

            // Both action views share this animation, so its callbacks set the panel state for
            // both at once.
            inAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    // Disabling the two actions and the plus button for the animation's length
                    // blocks taps that would start a second toggle midway.
                    animating = true;

                    addInputView.setVisibility(View.VISIBLE);
                    addContactsView.setVisibility(View.VISIBLE);

                    addInputView.setEnabled(false);
                    addContactsView.setEnabled(false);
                    addButton.setEnabled(false);

                    addBackView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only here does the panel count as open, so taps on the overlay or the
                    // actions during the in-animation do not collapse it.
                    panelCollapsed = false;
                    animating = false;
                    addInputView.setVisibility(View.VISIBLE);
                    addContactsView.setVisibility(View.VISIBLE);

                    addInputView.setEnabled(true);
                    addContactsView.setEnabled(true);
                    addButton.setEnabled(true);

                }
            });

            // Mirror of the in-animation: it blocks taps while running and marks the panel
            // collapsed at the end.
            outAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    animating = true;

                    addInputView.setVisibility(View.VISIBLE);
                    addContactsView.setVisibility(View.VISIBLE);

                    addInputView.setEnabled(false);
                    addContactsView.setEnabled(false);
                    addButton.setEnabled(false);

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    panelCollapsed = true;
                    animating = false;

                    addInputView.setVisibility(View.GONE);
                    addContactsView.setVisibility(View.GONE);

                    addInputView.setEnabled(true);
                    addContactsView.setEnabled(true);
                    addButton.setEnabled(true);

                    // Hiding the overlay and dropping its background frees the blurred bitmap; the
                    // next open takes a fresh snapshot.
                    addBackView.setVisibility(View.GONE);
                    addBackView.setBackgroundDrawable(null);
                }
            });

            // After the plus button turns, the view animation is cleared and the same angle is set
            // as the view's own rotation, so the button stays at 45 degrees without an animation
            // attached.
            rotateAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {


                    // Posting defers the clear and rotate until this end callback has returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            addButton.clearAnimation();
                            ViewCompat.setRotation(addButton, 45);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // Same pattern as the open rotation, returning the button to 0 degrees.
            rotateOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {


                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            addButton.clearAnimation();
                            ViewCompat.setRotation(addButton, 0);
                        }
                    });
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        // Example: panel collapsed and idle → in-animation plus rotation to 45; panel open and
        // idle → out-animation plus rotation back to 0.
        if (!animating) {
            if (panelCollapsed) {
                addInputView.startAnimation(inAnim);
                addContactsView.startAnimation(inAnim);
                addButton.startAnimation(rotateAnim);
            } else {
                addInputView.startAnimation(outAnim);
                addContactsView.startAnimation(outAnim);
                addButton.startAnimation(rotateOutAnim);
            }
        }
    }

    /**
     * Returns true only when the phone-number query returns at least one row. Any exception, such
     * as the query being refused without contacts permission, is swallowed and gives false.
     * Callers then show the permission popup.
     */
    private boolean hasContacts() {
        Cursor cursor = null;
        try {
            String[] PHONES_PROJECTION = new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER};
            ContentResolver resolver = getActivity().getContentResolver();
            // 获取手机联系人
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
            // A null cursor and an empty one are treated alike; each cursor that comes back is
            // closed before returning.
            if (cursor == null || cursor.getCount() <= 0) {
                if (cursor != null) {
                    cursor.close();
                }
                return false;
            } else {
                cursor.close();
                return true;
            }
        } catch (Exception e) {
        }

        // Reached only after an exception in the query.
        return false;
    }

    /**
     * The setup order matters: views first, then preferences, then listeners that use both.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
        initPrefs();
        bindListeners();
    }

    /**
     * Handles results from every screen started here, whatever the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result sends a broadcast with this action so listeners can reload notice
        // data.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().sendBroadcast(new Intent("cn.dorvevik.mind.broadcastreceiverregister" +
                    ".NOTICEDATA"));
        } else if (resultCode == 10000) {
            // Result code 10000 chains to the no-contact screen, passing the stored parent flags,
            // and waits for it as request 2008.
            Intent intent1 = new Intent(getActivity(), NewUserNoContact.class);
            intent1.putExtra("dad_status", dadStatus);
            intent1.putExtra("mom_status", momStatus);
            startActivityForResultWithAnim(intent1, 2008);
        }
    }

    /**
     * Set by the pager adapter when the important page is built; stays null until then.
     */
    ImportantNoticeFragment importantFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fra_notice, container, false);
    }

    /**
     * Stores the flags later sent with the contact-import and no-contact intents.
     */
    public void setDadMomStatus(boolean dadStatus, boolean momStatus) {
        this.dadStatus = dadStatus;
        this.momStatus = momStatus;
    }

    /**
     * Shows the import popup at most once per install. It needs a visible fragment, a logged-in
     * user with user info and a nonzero notice status, a time stored under the current version
     * name, and more than 30 days since that time. The parameters go to the popup, not to the
     * fields.
     */
    public void showRemindDialog(boolean dadStatus, boolean momStatus) {
        if (!isHidden() && isUserLoggedIn()) {
            // Missing user info ends here, before getNoticeStatus is called on it.
            if (getDbUser2().getUserInfo() == null) {
                return;
            }
            if (getDbUser2().getUserInfo().getNoticeStatus() == 0) {
                return;
            }
            // The key is the app's version name string; -1 means no time has been stored under it,
            // and the popup is skipped.
            long time = prefs.getLong(AppUtils.getVersionName(getActivity()), -1L);
            boolean hasShow = prefs.getBoolean("hasShow30DayHint", false);
            // Thirty days in milliseconds is 30×24×60×60×1000 = 2,592,000,000, more than the
            // largest int (2,147,483,647), so the L suffixes keep the product in long arithmetic.
            if (-1 == time || System.currentTimeMillis() - time <= 30L * 24L * 60L * 60L * 1000L || hasShow) {
                return;
            }
            // Skips a popup already on screen; otherwise the single popup is reused with fresh
            // flags.
            if (remindDialog != null && remindDialog.isShowing() && !isHidden()) {
                return;
            }
            if (remindDialog == null) {
                remindDialog = new NoticeImportPopup(getActivity());
            }
            remindDialog.setDadDisabled(dadStatus);
            remindDialog.setMomDisabled(momStatus);
            remindDialog.setListener(remindListener);
            remindDialog.showAtCenter(getView());
            // Once this flag is set, every later call returns early at the check above.
            prefs.putBoolean("hasShow30DayHint", true);
        }
    }

    /**
     * On close it sets a preference flag; on a result it opens the login screen, adding a "type"
     * extra of 2 only for result type 2.
     */
    NoticeLoginPopup.NoticeLoginListener loginListener = new NoticeLoginPopup.NoticeLoginListener() {
        @Override
        public void onClose() {
            prefs.putBoolean("share_has_show_import_hint", true);
        }

        @Override
        public void onResult(int type, String option) {
            // For both types, option "add" goes through startActivityWithAnimation with its extra
            // arguments, and any other option uses startActivityWithRequestCode with 8.
            if (type == 2) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("type", 2);
                if ("add".equals(option)) {
                    startActivityWithAnimation(intent, 1230, 8);
                } else {
                    startActivityWithRequestCode(intent, 8);
                }
            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                if ("add".equals(option)) {
                    startActivityWithAnimation(intent, 1230, 8);
                } else {
                    startActivityWithRequestCode(intent, 8);
                }

            }
        }
    };

    /**
     * Shows the login dialog whatever the option and always returns true.
     */
    public boolean loginIfNeeded(String option) {
        LoginHelper.getInstance().showLoginDialog(getContext());
        return true;
    }

    /**
     * Receives the choice made in the choice popup opened by showContactDialog and starts the
     * matching screen.
     */
    GenderPopup.GenderCallback contactListener = new GenderPopup.GenderCallback() {

        @Override
        public void onGenderSaved(String value) {
            // A switch on a String throws NullPointerException for null, so value must not be
            // null; any value other than the four cases does nothing.
            switch (value) {
                case "add":
                    startActivityForResultWithAnim(new Intent(getActivity(), GiftEditNoticeActivity3.class), 2007);
                    break;
                case "contact":
                    startActivityForResultWithAnim(new Intent(getActivity(), GiftImportLinkManResultActivity.class), 2008);
                    break;
                case "mom":
                    MobclickAgent.onEvent(getActivity(), "remind_monther_click");
                    Intent intent = new Intent(getActivity(), GiftEditNoticeActivity3.class);
                    GiftNoticeModel gnm = new GiftNoticeModel();
                    // The editor opens with a prefilled model: scene 1, relation 2, gender 2 and
                    // period slots 0 and 3 set. The dad case differs only in relation 1 and gender
                    // 1.
                    gnm.setScene(1);
                    gnm.setRelation(2);
                    gnm.setGender(2);
                    gnm.setPeriodWithIndex(true, 0);
                    gnm.setPeriodWithIndex(true, 3);
                    intent.putExtra("model", gnm);
                    startActivityForResultWithAnim(intent, 2007);
                    break;
                case "dad":
                    MobclickAgent.onEvent(getActivity(), "remind_father_click");
                    Intent it = new Intent(getActivity(), GiftEditNoticeActivity3.class);
                    GiftNoticeModel gm = new GiftNoticeModel();
                    gm.setScene(1);
                    gm.setRelation(1);
                    gm.setGender(1);
                    gm.setPeriodWithIndex(true, 0);
                    gm.setPeriodWithIndex(true, 3);
                    it.putExtra("model", gm);
                    startActivityForResultWithAnim(it, 2007);
                    break;
            }
        }

        @Override
        public void onDismiss() {

        }
    };

    /**
     * Does nothing while the popup is showing or the fragment is hidden. Otherwise it reuses the
     * single popup, passes the option to it and shows it on this fragment's view.
     */
    public void showContactDialog(String option) {
        if (contactDialog != null && contactDialog.isShowing()) {
            return;
        }
        if (isHidden()) {
            return;
        }
        if (contactDialog == null) {
            contactDialog = new GenderPopup(getActivity());
        }
        contactDialog.setCallback(contactListener);
        contactDialog.setValue(option);
        contactDialog.showAt(getView());
    }

    /**
     * Callbacks from the import popup: a non-null model opens the editor prefilled with it, and an
     * import request goes to the contact screen or the permission popup.
     */
    NoticeImportPopup.NoticeImportListener remindListener =
            new NoticeImportPopup.NoticeImportListener() {
                @Override
                public void onModelImported(GiftNoticeModel model) {
                    if (model != null) {
                        Intent intent = new Intent(getActivity(), GiftEditNoticeActivity3.class);
                        intent.putExtra("model", model);
                        startActivityForResultWithAnim(intent, 2007);
                    }
                }

                @Override
                public void onImportRequested() {
                    // Unlike the add-panel path, this intent carries no parent flags.
                    if (hasContacts()) {
                        Intent intent = new Intent(getActivity(), GiftImportLinkManResultActivity.class);
                        startActivityForResultWithAnim(intent, 2008);
                    } else {
                        showPermissionDialog();
                    }
                }

            };
    /**
     * Created on first use in showRemindDialog and reused afterwards.
     */
    private NoticeImportPopup remindDialog;

    /**
     * The add area has no hide method here; once shown it stays visible.
     */
    public void showAddButtonLayout() {
        addButtonLayout.setVisibility(View.VISIBLE);
    }

    public void showHintLayout() {
        hintLayout.setVisibility(View.VISIBLE);
    }

    public void hideHintLayout() {
        hintLayout.setVisibility(View.GONE);
    }

    /**
     * Same effect as loginIfNeeded: shows the login dialog and returns true.
     */
    public boolean requireLogin() {
        LoginHelper.getInstance().showLoginDialog(getContext());
        return true;
    }

    /**
     * Dispatches by view id; both add actions first collapse an open panel so the overlay is gone
     * before another screen or popup appears.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.notice_add_button:
                toggleAddPanel();
                MobclickAgent.onEvent(getContext(), "remind_new_click");
                break;
            case R.id.notice_add_back:
                // Tapping the blurred overlay closes an open panel; while it is collapsed the tap
                // does nothing.
                if (!panelCollapsed) {
                    toggleAddPanel();
                }
                break;
            case R.id.notice_add_input:
                if (!panelCollapsed) {
                    toggleAddPanel();
                }
                // A logged-out user gets the login dialog instead of the editor.
                if (isUserLoggedIn()) {
                    // Notice status 0 sends the user through the choice popup instead of straight
                    // to the editor; showRemindDialog returns at the same status, so the two paths
                    // never overlap.
                    if (getDbUser2().getUserInfo().getNoticeStatus() == 0) {
                        showContactDialog("add");
                    } else {
                        startActivityForResultWithAnim(new Intent(getActivity(), GiftEditNoticeActivity3.class), 2007);
                        MobclickAgent.onEvent(getActivity(), "remind_add_click");
                    }
                } else {
                    loginIfNeeded("add");
                }


                break;
            case R.id.notice_add_contacts:
                if (!panelCollapsed) {
                    toggleAddPanel();
                }
                if (isUserLoggedIn()) {
                    if (getDbUser2().getUserInfo().getNoticeStatus() == 0) {
                        showContactDialog("contact");
                    } else {
                        // With no phone numbers found (or the query failing), the permission popup
                        // is shown and nothing is started.
                        if (hasContacts()) {
                            Intent intent = new Intent(getActivity(), GiftImportLinkManResultActivity.class);
                            intent.putExtra("dad_status", dadStatus);
                            intent.putExtra("mom_status", momStatus);
                            startActivityForResultWithAnim(intent, 2008);
                            MobclickAgent.onEvent(getActivity(), "remind_import_click");
                        } else {
                            showPermissionDialog();
                        }
                    }
                } else {
                    loginIfNeeded("contact");
                }
                break;

            // Ignoring only hides the hint bar; nothing is stored, so a later showHintLayout shows
            // it again.
            case R.id.notice_ignore:
                hintLayout.setVisibility(View.GONE);
                break;

            case R.id.notice_scan:
                // The scan path does not check notice status; the hint bar is hidden only after
                // the import screen has been started.
                if (isUserLoggedIn()) {
                    if (hasContacts()) {
                        Intent intent = new Intent(getActivity(), GiftImportLinkManResultActivity.class);
                        intent.putExtra("dad_status", dadStatus);
                        intent.putExtra("mom_status", momStatus);
                        startActivityForResultWithAnim(intent, 2008);
                        hideHintLayout();
                    } else {
                        showPermissionDialog();
                    }
                } else {
                    requireLogin();
                }

                break;

            // Opens the friends-birthday screen, with the same login and contacts checks as the
            // scan button.
            case R.id.iv_right:
                if (isUserLoggedIn()) {
                    if (hasContacts()) {
                        Intent intent = new Intent(getContext(),
                                FindFriendsBirthdayActivity.class);
                        startActivityWithAnim(intent);
                    } else {
                        showPermissionDialog();
                    }
                } else {
                    requireLogin();
                }

                break;

            // Closes the whole host activity, not only this fragment.
            case R.id.ib_back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Callback the list pages use to report the add panel toggling; the adapter forwards the flag
     * to the important page's setRefreshRequested.
     */
    public interface PanelToggleListener {
        void onToggle(boolean collapsed);
    }

    /**
     * Creates the permission popup once, with a button that opens system settings, and shows it
     * centered unless it is already showing.
     */
    public void showPermissionDialog() {
        if (permissionDialog == null) {
            permissionDialog = new ContactAuthPopup(getContext());
            permissionDialog.setOnSettingClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    permissionDialog.dismiss();
                    Intent settings = new Intent(Settings.ACTION_SETTINGS);
                    // Settings opens with request code 0; its result still goes through
                    // onActivityResult, which acts only on RESULT_OK or 10000.
                    startActivityForResultWithAnim(settings, 0);
                }
            });
        }
        if (!permissionDialog.isShowing()) {
            permissionDialog.showAtLocation(getView(), Gravity.CENTER, 0, 0);
        }
    }
}
