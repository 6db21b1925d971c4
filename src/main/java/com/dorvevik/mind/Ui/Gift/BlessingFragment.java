/*
 * Lets the user write a blessing message and, depending on the mode, pick a recipient from the
 * system contacts. The hosting gift activity supplies the blessing templates in onCreateView.
 * Views are bound and listeners attached in onActivityCreated, so setMode must be called before
 * then for the section visibility to follow it. The previous/next buttons cycle through the
 * templates and ask for confirmation in a popup when the text has been edited. The contact icon
 * opens the system picker, and onActivityResult reads the chosen contact's numbers. A text watcher
 * keeps the remaining-character counter current, and public getters and setters let the host read
 * or preset the phone, name, text and index.
 */
package com.dorvevik.mind.Ui.Gift;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.model.BlessModel;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.widget.SimplePopupWindow;

import java.util.ArrayList;
import java.util.List;

// 送祝福 祝福填写
public class BlessingFragment extends SupportBaseFragment implements View.OnClickListener {

    private ImageView contactImage;  // 添加联系人按钮
    private TextView nameView;       // 联系人名字
    private EditText phoneEdit;             // 联系人电话
    private TextView wordCount;      // 字数剩余
    private TextView wordCountPrefix; // 字数剩余message
    private TextView wordCountSuffix; // 字数剩余message
    private EditText blessEdit;             // 输入祝福语的输入框
    private TextView lastBtn;        // 向前翻按钮
    private TextView nextBtn;        // 向后翻按钮
    /**
     * Replaced by a new popup on every confirmation request; its listeners refer to this field, so
     * they always act on the latest one.
     */
    private SimplePopupWindow popup; // 切换模板确认弹出窗
    /**
     * Holds the valid numbers of the most recently picked contact only, because it is cleared at
     * the start of every fill; duplicate numbers are kept as they come.
     */
    private List<String> phoneNumers = new ArrayList<>(); // 电话列表
    /**
     * Set to -1 or 1 just before the confirmation popup opens, and added to blessIndex only if the
     * user confirms.
     */
    private int direction = 0;  // 翻页方向

    // 模式
    // 0 默认，隐藏联系人和短信区域
    // 非0 显示联系人和短信区域
    private int mode = 0x0000;
    /**
     * Index into blessings of the template currently shown; it wraps to the other end when moved
     * past either end.
     */
    private int blessIndex = 0x0000;


    /**
     * Replaced by the host activity's own list in loadBlessings, not a copy; it stays this empty
     * list if the host is neither gift activity.
     */
    ArrayList<BlessModel> blessings = new ArrayList<BlessModel>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_send_blessing, container, false);
        // Templates are loaded here so that bindViews, which runs later in onActivityCreated, can
        // show the first one.
        loadBlessings();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getView() returns the root inflated in onCreateView, so mode must already be set when
        // this runs.
        bindViews(getView());
        bindListeners();
    }

    /**
     * 读取系统联系人的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent phoneIntent) {

        // 获取联系人
        super.onActivityResult(requestCode, resultCode, phoneIntent);
        // 2004 is the request code that onClick uses to launch the contact picker, so only that
        // result is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 2004) {

            Uri uriContact = phoneIntent.getData();
            // The picked contact URI is queried with all columns; its first row gives the display
            // name and the contact id.
            Cursor cursor = getActivity().getContentResolver().query(uriContact, null, null, null,
                    null);
            // A null or empty cursor is closed if present, a toast is shown and the current fields
            // are left unchanged.
            if (cursor == null || cursor.getCount() == 0) {
                if (cursor != null) {
                    cursor.close();
                }
                showToast("无法读取通讯录");
                return;
            }
            // 联系人获取
            cursor.moveToFirst();
            String name = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

            // fillPhoneFromContact takes over the cursor and closes it on both branches.
            fillPhoneFromContact(cursor, name);
        }
    }

    /**
     * 读取所选联系人的电话号码并填入输入框
     */
    private void fillPhoneFromContact(Cursor cursor, String name) {

        // A null name becomes an empty string, so the name view is cleared instead of showing
        // "null".
        String fixedName = (name != null) ? name.trim() : "";
        phoneNumers.clear(); // 添加新电话之前清空
        // Phone rows are queried only when HAS_PHONE_NUMBER is positive; the contact cursor is
        // closed first because only its id is still needed.
        if (cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {
            String sidString = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            if (!cursor.isClosed()) {
                cursor.close();
            }

            Cursor phoneCur = getActivity().getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + sidString,
                    null, null);
            if (phoneCur.moveToFirst()) {
                while (!phoneCur.isAfterLast()) {
                    String phoneTmp = phoneCur
                            .getString(phoneCur
                                    .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (!TextUtils.isEmpty(phoneTmp)) {
                        // Spaces and hyphens are removed, then only the last 11 characters are
                        // kept; for example "+12 345-6789-0123" becomes "+1234567890123" (14
                        // characters) and then "34567890123".
                        phoneTmp = phoneTmp.replaceAll(" ", "").replaceAll("-", "");

                        if (phoneTmp.length() > 11) { // 有些电话号码前面会有地区码等，去除多余的
                            phoneTmp = phoneTmp.substring(phoneTmp.length() - 11,
                                    phoneTmp.length());
                        }

                        // A number that fails AppUtils.isPhoneOrLandline is dropped silently; only
                        // numbers that pass are offered.
                        if (AppUtils.isPhoneOrLandline(phoneTmp)) { // 判断是否是正确的号码格式
                            phoneNumers.add(phoneTmp);
                        }
                    }
                    phoneCur.moveToNext();
                }
            }

            if (!phoneCur.isClosed()) {
                phoneCur.close();
            }
        } else if (!cursor.isClosed()) {
            cursor.close();
        }

        // With several numbers a chooser is shown; the list is copied, so a tapped index still
        // maps to the array shown even if phoneNumers is cleared by a later pick.
        if (phoneNumers.size() > 1) { // 有多个电话号码，提示用户进行选择
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final List<String> phones = new ArrayList<>();
            phones.addAll(phoneNumers);
            builder.setTitle("请选择一个号码")
                    .setItems(phones.toArray(new String[phones.size()]), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String selected = phones.get(which);
                            // Name and phone change only when an item is tapped; closing the
                            // chooser keeps the previous values.
                            nameView.setText(fixedName);
                            phoneEdit.setText(selected);
                        }
                    })
                    .create()
                    .show();

        } else if (phoneNumers.size() == 0) { // 没有找到正确格式的电话号码
            // This also covers contacts that have no phone number at all; the fields keep their
            // previous values.
            AppUtils.showToast("该手机号码格式不正确，请重新选择");
        } else {  // 刚好一个电话号码，直接展示
            nameView.setText(fixedName);
            String phone = phoneNumers.get(0);
            phoneEdit.setText(phone);
        }
    }

    /**
     * 淡入动画
     */
    private void fadeIn(View textView) {
        // Opacity rises from fully transparent to opaque over 1000 ms.
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(1000);
        textView.startAnimation(animation);
    }

    private void bindViews(final View view) {
        RelativeLayout header = (RelativeLayout) view.findViewById(R.id.contact_layout);
        contactImage = (ImageView) view.findViewById(R.id.contact_img);
        nameView = (TextView) view.findViewById(R.id.contact_name);
        phoneEdit = (EditText) view.findViewById(R.id.contact_phone);
        wordCount = (TextView) view.findViewById(R.id.words_num);
        wordCountPrefix = (TextView) view.findViewById(R.id.words_num_first);
        wordCountSuffix = (TextView) view.findViewById(R.id.words_num_last);
        blessEdit = (EditText) view.findViewById(R.id.blessing_msg);
        LinearLayout msgLayout = (LinearLayout)view.findViewById(R.id.msg_layout);
        lastBtn = (TextView) view.findViewById(R.id.last);
        nextBtn = (TextView) view.findViewById(R.id.next);
        // Mode 0 hides both sections. A non-zero mode in the holiday activity hides only the
        // header, leaving the message section as the layout defines it; any other host shows both.
        if (mode == 0) { // 当前模式下，隐藏联系人和短信区域
            header.setVisibility(View.GONE);
            msgLayout.setVisibility(View.GONE);
        } else {
            if (getActivity() instanceof GiftHolidayMindBlessingActivity) {
                header.setVisibility(View.GONE);
            } else {
                header.setVisibility(View.VISIBLE);
                msgLayout.setVisibility(View.VISIBLE);
            }
        }
        // Always pre-fills template 0, whatever blessIndex holds at this point.
        if (blessings!=null && blessings.size()>0) {
            blessEdit.setText(blessings.get(0).getContne());
        }
    }

    /**
     * 弹出切换模板的确认框
     *
     * @param tips 提示文字
     */
    private void showTemplatePopup(String tips) {

        popup = new SimplePopupWindow(getActivity(), tips, null, null);
        // A background drawable plus focusable lets a touch outside the popup or the back key
        // dismiss it, which leaves the template unchanged.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);
        popup.setPrimaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.setFocusable(false);
                popup.dismiss(); // 取消切换模板
            }
        });
        popup.setSecondaryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选中了确定按钮
                blessIndex += direction;
                // The stored direction is applied with wrap-around; with 5 templates, index 0 and
                // direction -1 gives -1, which becomes 4, and index 4 with direction 1 gives 5,
                // which becomes 0.
                if (blessIndex < 0) {
                    blessIndex = blessings.size() - 1;
                } else if (blessIndex > blessings.size() - 1) {
                    blessIndex = 0;
                }
                // Replacing the text discards the user's edits; the text watcher then recomputes
                // the counter.
                blessEdit.setText(blessings.get(blessIndex).getContne());
                fadeIn(blessEdit);

                popup.setFocusable(false);
                popup.dismiss();
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popup.setFocusable(false);
                popup.dismiss();
            }
        });

        // Anchored to the window of lastBtn, at the bottom and centred horizontally.
        popup.showAtLocation(lastBtn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 读取祝福语
    private void loadBlessings() {
        // Both checks run, and blessData is read straight from the host activity's field.
        if (getActivity() instanceof GiftLinkManMindBlessingActivity) {
            // 给联系人送礼物
            blessings = ((GiftLinkManMindBlessingActivity) getActivity()).blessData;
        }
        if (getActivity() instanceof GiftHolidayMindBlessingActivity) {
            blessings = ((GiftHolidayMindBlessingActivity) getActivity()).blessData;
        }
    }

    // 绑定所有监听的控件
    private void bindListeners() {

        contactImage.setOnClickListener(this);
        lastBtn.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        // 监听祝福语输入框
        blessEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 有中文则以70字为一条，否则以140字为一条短信
                if (s.toString().length() == s.toString().getBytes().length) {
                    // If the character length equals the default-charset byte length, the text is
                    // treated as single-byte and limited to 140 per SMS, otherwise to 70. For
                    // example, 150 ASCII characters show "exceeded 10" and (150+139)/140 = 2
                    // messages, and 71 Chinese characters show "exceeded 1" and (71+69)/70 = 2
                    // messages.
                    if (s.length() <= 140) {
                        wordCount.setText("" + (140 - s.length()));
                        wordCountPrefix.setText("还可以写");
                        wordCountSuffix.setText("字");
                    } else {
                        wordCount.setText("" + Math.abs(140 - s.length()));
                        wordCountPrefix.setText("已超出");
                        wordCountSuffix.setText("字，将拆分成" + (s.length() + 139) / 140 + "条短信发送。");
                    }
                } else {
                    if (s.length() <= 70) {
                        wordCount.setText("" + (70 - s.length()));
                        wordCountPrefix.setText("还可以写");
                        wordCountSuffix.setText("字");
                    } else {
                        wordCount.setText("" + Math.abs(70 - s.length()));
                        wordCountPrefix.setText("已超出");
                        wordCountSuffix.setText("字，将拆分成" + (s.length() + 69) / 70 + "条短信发送。");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The clicked view is matched by reference against each button in turn.
        if (contactImage == v) {
            try {
                // The picker's result comes back through onActivityResult with request code 2004;
                // a failure to launch only shows a toast.
                startActivityForResult(new Intent(Intent.ACTION_PICK,
                                ContactsContract.Contacts.CONTENT_URI),
                        2004);

            } catch (Exception e) {
                showToast("读取联系人失败");
            }
        }

        if (lastBtn == v) {
            // If the shown text still equals the current template, it switches at once, wrapping
            // to the last template. Otherwise it stores direction -1 and lets the confirmation
            // popup do the move.
            if (blessings.get(blessIndex).getContne().equals(blessEdit.getText().toString())) {
                blessIndex -= 1;
                if (blessIndex < 0) {
                    blessIndex = blessings.size() - 1;
                    blessEdit.setText(blessings.get(blessIndex).getContne());
                } else {
                    blessEdit.setText(blessings.get(blessIndex).getContne());
                }
                fadeIn(blessEdit);
            } else {
                direction = -1;
                showTemplatePopup("切换到别的祝福语模板，会丢失之前编辑的内容，是否确定要切换？");

            }
        }

        if (nextBtn == v) {
            // This mirrors the previous button, wrapping from the last template back to 0 or
            // storing direction 1 for the popup when the text was edited.
            if (blessings.get(blessIndex).getContne().equals(blessEdit.getText().toString())) {
                blessIndex += 1;
                if (blessIndex > blessings.size() - 1) {
                    blessIndex = 0;
                    blessEdit.setText(blessings.get(blessIndex).getContne());
                } else {
                    blessEdit.setText(blessings.get(blessIndex).getContne());
                }
                fadeIn(blessEdit);
            } else {
                direction = 1;
                showTemplatePopup("切换到别的祝福语模板，会丢失之前编辑的内容，是否确定要切换？");
            }
        }
    }

    // 对外接口
    public String getPhone() {
        // Before the views are bound the getters return "" and the setters do nothing.
        return phoneEdit != null ? phoneEdit.getText().toString() : "";
    }
    public void setPhone(String phone) {

        if (phoneEdit!=null) phoneEdit.setText(phone);
    }

    public void setBlessIndex(int index) {
        // Only the index changes; the shown text is not updated, but the next previous/next click
        // compares against this index's template.
        blessIndex = index;
    }

    public void setContactName(String name) {

        if (nameView != null) nameView.setText(name);
    }
    public void setMode(int m) {

        // Takes effect only if called before onActivityCreated binds the views.
        mode = m;
    }
    public void setBlessingText(String text) {
        if (blessEdit!=null) blessEdit.setText(text);
    }
    public String getBlessingText() {
        return blessEdit!=null ? blessEdit.getText().toString() : "";
    }
    public int getBlessIndex() {
        return blessIndex;
    }
}
