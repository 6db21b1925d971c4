/*
 * Walks a user through recovering an account inside one content area that is swapped per step: a
 * phone or email receives a code, a nickname is picked, a birthday is checked, accounts are
 * picked, then a new password is set. Each show method inflates its layout once, rewires its
 * buttons to small static listeners and calls resetView; each server reply lands in a callback
 * class that chooses the next screen or a dialog. Later steps read fields set earlier (account,
 * selectedNicknames, accountName), so the order matters. Some failures offer to copy a QQ group
 * number and open QQ after a countdown.
 */
package com.dorvevik.mind;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.growingio.android.sdk.agent.VdsAgent;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.Birthday;
import com.dorvevik.mind.entity.NicknameItem;
import com.dorvevik.mind.utils.AppUtils;
import com.dorvevik.mind.utils.DialogUtils;
import com.dorvevik.mind.utils.StringUtils;
import com.dorvevik.mind.view.BirthDatePicker;
import com.dorvevik.mind.view.MyListView;

import java.util.ArrayList;

public class FindbackUserActivity extends BaseActivity {
	/**
	 * Filled by ButterKnife.bind in onCreate; every show method writes to tvStep and root, so none
	 * may run before that call.
	 */
	@BindView(R.id.layout_home_back)
	LinearLayout homeBack;
	@BindView(R.id.tv_title)
	TextView tvStep;
	@BindView(R.id.root)
	LinearLayout root;
	/**
	 * Trimmed phone or email typed in step one; every later request sends it, and the load and
	 * submit methods send nothing while it is empty.
	 */
	String account;
    /**
     * Step number 1 to 4 shown in the title and used by goBack to name its log event; the password
     * and login-hint screens leave it at 4.
     */
    private int step;
    Birthday userInfo;
    /**
     * Created on the first showSelectDialog call and reused afterwards.
     */
    private BirthDatePicker selectDialog;
    private View step3View;
    /**
     * Single-choice adapter of step two, replaced by a new one each time showStep2 runs;
     * NicknameListCallback fills it through setItems.
     */
    NicknameAdapter listAdapter;
    /**
     * Multiple-choice adapter of step four; StepFourListener reads its chosen names.
     */
    NicknameAdapter groupListAdapter;
    TextView tipView;
    private View step4View;
    private View phoneStepView;
    
	/**
	 * Step two's layout; like the other step views it is inflated at most once and reattached by
	 * resetView.
	 */
	View contentView;
    private View loginHintView;
    private View passwordView;
    /**
     * Set from the server reply in SelectionSubmitCallback and shown by showLoginHint.
     */
    String accountName;
    /**
     * Non-null only while a copied-number countdown runs; CountdownRunnable sets it back to null
     * at the end, so the next copy builds a fresh dialog.
     */
    Dialog copyDialog;
    private TextView dialogTitle;
    private TextView dialogMessage;
    /**
     * Countdown line of copyDialog, rewritten each second by CountdownRunnable.
     */
    TextView dialogHint;
    
    /**
     * Package whose launch intent CountdownRunnable asks for when the countdown ends.
     */
    String qqPackage = "com.tencent.mobileqq";
    /**
     * Text handed to clip by CopyGroupListener before the copied dialog appears.
     */
    String qqGroup = "123456789";
    /**
     * The tip strings hold HTML line-break and underline tags and are passed unchanged to
     * DialogUtils.showDialog.
     */
    private String qqGroupTip = "该账号存在异常,无法找回,请加入<br/>QQ群:<caption align=center><u>123456789</u></caption><br/>联系管理员,我们会为您处理的";
    private String tooManyErrorsTip = "您输入的错误次数过多<br/>请明天再来找回密码吧";
    private String notMatchedTip = "您没有选对！建议加入心意点点QQ<br/>群:123456789,联系管理员处理!";
	/**
	 * Seconds left before QQ opens; CountdownRunnable resets it to 3 after each countdown.
	 */
	int countdown = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findback_user);
		// Binding needs the layout set on the line above, and showStep1 on the next line needs
		// tvStep and root filled here.
		ButterKnife.bind(this);
		showStep1();
	}
	
	/**
	 * Logs which step the user left from, then closes the whole screen rather than going back one
	 * step; any step value outside 1 to 4 logs nothing.
	 */
	@OnClick
	public void goBack(){
		switch (step) {
		case 1:
			logClickEvent("first_back");
			break;
		case 2:
			logClickEvent("second_back");
			break;
		case 3:
			logClickEvent("third_back");
			break;
		case 4:
			logClickEvent("fourth_back");
			break;

		default:
			break;
		}
		FindbackUserActivity.this.finish();
	}
	
	/**
	 * Keeps exactly one step view in root by removing everything before adding v, which also lets
	 * a cached view already in root be re-added; with a null root or view nothing changes.
	 */
	public void resetView(View v){
		if(root!=null && v!=null){
			root.removeAllViews();
			root.addView(v);
		}
    }

    /**
     * 第1步
     */
    public void showStep1(){
    	step = 1;
        // Title reads step n of 4 with n in red, rendered through Html.fromHtml.
        tvStep.setText(Html.fromHtml("第<font color='red'>"+step+"</font>/4步"));

        // Inflated once and kept, so text already typed stays when this step is shown again.
        if(phoneStepView==null){
        	phoneStepView = View.inflate(this,R.layout.find_back_user_1,null);
        }
        final EditText etPhone = (EditText) phoneStepView.findViewById(R.id.et_phone);
        
        // Each call replaces the button's listener with a new one holding the same EditText.
        phoneStepView.findViewById(R.id.btn_next).setOnClickListener(new PhoneSubmitListener(this, etPhone));
        resetView(phoneStepView);
    }
    
    /**
     * 发送验证码
     * @param account
     */
    public void sendVerifyCode(String account){
    	// Empty input and input that is neither phone nor email only get a toast; valid input goes
    	// to the server, whose answer VerifyCodeCallback turns into step two or a dialog.
    	if(TextUtils.isEmpty(account)){
    		showShortToast("请先输入手机号或邮箱号");
    	}else if(StringUtils.isPhone(account) || StringUtils.isEmail(account)){
    		ApiClient.sendVerifyCode(account, new VerifyCodeCallback(this));
    	}else{
    		showShortToast("请输入正确的手机号或邮箱号");
    	}
    }

    /**
     * 第2步
     */
    public void showStep2(){
    	step = 2;
    	tvStep.setText(Html.fromHtml("第<font color='red'>"+step+"</font>/4步"));
        
    	if(contentView==null){
    		contentView = View.inflate(this,R.layout.find_back_user_2,null);
    	}
    	MyListView list = (MyListView) contentView.findViewById(R.id.lv_list);
		// The list view is reused but gets a new empty adapter, so a return from step three shows
		// no checked row until loadNicknameList refills it.
		listAdapter = new NicknameAdapter(this, false);
		list.setAdapter(listAdapter);
		
		contentView.findViewById(R.id.btn_next).setOnClickListener(new StepTwoBackListener(this));
        resetView(contentView);
        loadNicknameList();
    }
    
    /**
     * 获取群成员昵称列表
     */
    public void loadNicknameList(){
    	// Without an account no request is sent and the list stays empty.
    	if(!TextUtils.isEmpty(account)){
    		ApiClient.getNicknameList(account, new NicknameListCallback(this));
    	}
    }
    
    /**
     * 提交所选的所属群成员
     */
    public void submitNickname(){
    	// selectedNicknames holds at most one item because step two's adapter is single-choice, so
    	// only index 0 is sent; with nothing chosen only a toast appears.
    	if(selectedNicknames.size() == 0){
    		showShortToast("请至少选择一个昵称");
    	}else{
    		ApiClient.submitNickname(account, ((NicknameItem) selectedNicknames.get(0)).getName(), new NicknameSubmitCallback(this));
    	}
    }
    
    /**
     * Row objects picked in step two; submitNickname casts the first to NicknameItem, so step
     * two's list must hold NicknameItem objects. NicknameListCallback clears it on each reload.
     */
    ArrayList selectedNicknames = new ArrayList();

    /**
     * 第3步
     */
    public void showStep3(){
    	step = 3;
    	tvStep.setText(Html.fromHtml("第<font color='red'>"+step+"</font>/4步"));
        if(step3View==null){
        	step3View = View.inflate(this,R.layout.find_back_user_2_1,null);
        }
        tipView = (TextView) step3View.findViewById(R.id.tv_tip);
        tipView.setOnClickListener(new ForgotLinkListener(this));
        
        // btn_next returns to step two and btn_submit opens the birthday picker.
        step3View.findViewById(R.id.btn_next).setOnClickListener(new StepThreeBackListener(this));
        step3View.findViewById(R.id.btn_submit).setOnClickListener(new StepThreeNextListener(this));
        
        resetView(step3View);
    }

    /**
     * Created once and reused; each call registers a new SelectDialogListener for the chosen date.
     */
    public void showSelectDialog(){
    	if(selectDialog==null){
    		selectDialog = new BirthDatePicker(this);
    	}
    	selectDialog.show(false, new SelectDialogListener(this));
    }

    /**
     * Sends the four answers for the account, with age also handed to CaptchaCallback; without an
     * account nothing is sent and the screen stays on step three.
     */
    public void submitCaptcha(int age, int gender, int star, int career){
    	if(!TextUtils.isEmpty(account)){
    		ApiClient.submitCaptcha(account, age, gender, star, career, new CaptchaCallback(this, age));
    	}
    }

    /**
     * 第4步
     */
    public void showStep4(){
    	step = 4;
    	tvStep.setText(Html.fromHtml("第<font color='red'>"+step+"</font>/4步"));
    	if(step4View==null){
    		step4View = View.inflate(this, R.layout.find_back_user_3_1, null);
    	}
    	MyListView groupList = (MyListView) step4View.findViewById(R.id.lv_group);
    	// Multiple-choice adapter, so step four collects names in its chosen list rather than in
    	// selectedNicknames.
    	groupListAdapter = new NicknameAdapter(this, true);
    	groupList.setAdapter(groupListAdapter);
    	
    	step4View.findViewById(R.id.tv_ok_btn).setOnClickListener(new StepFourListener(this));
    	step4View.findViewById(R.id.btn_submit).setOnClickListener(new StepFourBackListener(this));
        resetView(step4View);
        loadAccountList();
    }
    
    /**
     * 获取账号列表
     */
    public void loadAccountList(){
    	if(!TextUtils.isEmpty(account)){
    		ApiClient.getAccountList(account, new AccountListCallback(this));
    	}
    }
    
    /**
     * 提交选择的账号并获取密码提示
     * @param nicknames
     */
    public void submitNicknames(final ArrayList nicknames){
    	// nicknames is the copy of checked names made by StepFourListener; SelectionSubmitCallback
    	// keeps it to fall back on its first name.
    	if(!TextUtils.isEmpty(account)){
        	ApiClient.submitNicknames(account, nicknames, new SelectionSubmitCallback(this, nicknames));
    	}
    }
    
    /**
     * Hides the step title for the password screen and ties the confirm button to the accountId
     * taken from the server reply.
     */
    public void showPasswordStep(final String accountId){
    	tvStep.setVisibility(View.GONE);
    	if(passwordView==null){
    		passwordView = View.inflate(this,R.layout.reset_password,null);
    	}
    	final EditText etPassword = (EditText) passwordView.findViewById(R.id.et_pwd);
    	final EditText etVerifyCode = (EditText) passwordView.findViewById(R.id.et_verify_code);
    	passwordView.findViewById(R.id.tv_confirm_btn).setOnClickListener(new PasswordSubmitListener(this, etPassword, etVerifyCode, accountId));
    	resetView(passwordView);
    }
    
    public void resetPassword(final String accountId, final String password, final String code){
    	// Argument order follows ApiClient.resetPassword: the verification code comes after the
    	// callback.
    	ApiClient.resetPassword(account, accountId, password, new ResetPasswordCallback(this), code);
    }
    
    public void showLoginHint(){
    	tvStep.setVisibility(View.GONE);
    	if(loginHintView==null){
    		loginHintView = View.inflate(this,R.layout.succ_login_hint,null);
    	}
    	TextView tvHint = ((TextView) loginHintView.findViewById(R.id.tv_hint));
    	// accountName is the server's account_name, or the first checked name when the reply had
    	// none.
    	tvHint.setText("1、请用账户"+accountName+"登录，密码是您刚设置的新密码。");
    	loginHintView.findViewById(R.id.tv_ok_btn).setOnClickListener(new LoginHintListener(this));
    	resetView(loginHintView);
    }
    
    /**
     * A null or empty message shows nothing.
     */
    public void showMessageDialog(String message){
		if(!TextUtils.isEmpty(message)){
			DialogUtils.showDialog(FindbackUserActivity.this, "温馨提示", message, "知道了");
		}
    }
    
    /**
     * Its single button copies the group number and starts the countdown through
     * CopyGroupListener.
     */
    public void showCopyGroupDialog(){
		DialogUtils.showDialog(FindbackUserActivity.this, "温馨提示", qqGroupTip, "复制群号并打开QQ", new CopyGroupListener(this));
    }
    
    /**
     * Its only button closes the screen through SorryListener.
     */
    public void showSorryDialog(){
		DialogUtils.showDialog(FindbackUserActivity.this, "很抱歉", tooManyErrorsTip, "知道了", new SorryListener(this));
    }
    
    /**
     * First button only dismisses; the second copies the number and counts down like the group
     * dialog.
     */
    public void showNoMatchDialog(){
		DialogUtils.showDialog(FindbackUserActivity.this, "温馨提示", notMatchedTip, "知道了", new NoMatchListener(this), "复制群号", new CopyGroupNoMatchListener(this));
    }
    
    /**
     * Every event goes under one event id, with the step-specific label as its value.
     */
    public void logClickEvent(String event){
    	AppUtils.logEvent(FindbackUserActivity.this, "click_phone_change", event);
    }
    
    public void showCopiedDialog(){
	    	// The dialog is built only when none is running; a call during a countdown skips the
	    	// build but still decrements countdown and posts another tick.
	    	if(copyDialog==null){
	    		copyDialog = new Dialog(FindbackUserActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
					LayoutInflater inflater = getLayoutInflater();
					View view = inflater.inflate(R.layout.my_dialog, null);
					dialogTitle = (TextView)view.findViewById(R.id.tv_dialog_title);
					dialogMessage =(TextView)view.findViewById(R.id.tv_dialog_msg);
					dialogHint = (TextView)view.findViewById(R.id.tv_dialog_bottom);
					// Title hidden, so only the message and the countdown line show.
					dialogTitle.setVisibility(View.GONE);
					dialogMessage.setText("QQ群号已经成功复制");
					dialogHint.setText("3秒后打开QQ");
					
					WindowManager.LayoutParams p = copyDialog.getWindow().getAttributes(); // 获取对话框当前的参数值

					p.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度设置为全屏
					p.height = WindowManager.LayoutParams.MATCH_PARENT;
					p.x = 0;
					p.y = 0;
					p.gravity = Gravity.CENTER;
					// Dims the content behind the dialog halfway, in effect together with
					// FLAG_DIM_BEHIND added below.
					p.dimAmount = 0.5f;
					copyDialog.getWindow().setAttributes(p); 
					copyDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

					copyDialog.setContentView(view);
					copyDialog.setCanceledOnTouchOutside(true);

					Dialog dialog = copyDialog;
					if (!(dialog instanceof Dialog)) {
						dialog.show();
					} else {
						VdsAgent.showDialog(dialog);
					}
	    	}
	    	// Trace: 3 becomes 2 here, ticks show 2 and then 1, and the third tick opens QQ, about
	    	// three seconds after the copy.
	    	countdown--;
        
	        // The Handler is bound to the calling thread's Looper, and CountdownRunnable runs
	        // 1000 ms later.
	        new Handler().postDelayed(new CountdownRunnable(this), 1000);
    }

    /** Step 1: the phone or email to find the account by; a code is sent to it. */
    static class PhoneSubmitListener implements View.OnClickListener {
        final FindbackUserActivity a;
        final EditText input;

        PhoneSubmitListener(FindbackUserActivity a, EditText input) {
            this.a = a;
            this.input = input;
        }

        @Override
        public void onClick(View v) {
            a.logClickEvent("first_next");
            // The trimmed text becomes account before sending, and each click sets it again from
            // the field.
            a.account = input.getText().toString().trim();
            a.sendVerifyCode(a.account);
        }
    }

    /** The account exists: on to picking its nicknames. Status 403: it can't be found back here. */
    static class VerifyCodeCallback extends com.dorvevik.mind.api.ApiCallback {
        final FindbackUserActivity a;

        VerifyCodeCallback(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
            // The reply body is not read; success alone moves on.
            a.showStep2();
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (errorCode == ApiClient.STATUS_NOT_MEET) {
                a.showCopyGroupDialog();
            } else {
                a.showShortToast(msg);
            }
        }
    }

    /** Names to choose from: one for step 2 (the nickname), several for step 4 (the accounts). */
    static class NicknameAdapter extends android.widget.BaseAdapter {
        final FindbackUserActivity a;
        /**
         * Picks the row layout and whether a tap replaces the single pick or toggles one name
         * among many.
         */
        final boolean multiple;
        ArrayList items = new ArrayList();
        /**
         * Checks are tracked by name, so rows with equal names check and uncheck together.
         */
        final ArrayList<String> chosen = new ArrayList<>();

        NicknameAdapter(FindbackUserActivity a, boolean multiple) {
            this.a = a;
            this.multiple = multiple;
        }

        final void setItems(ArrayList items) {
            // Null becomes an empty list, and old checks are cleared so no row of the new list
            // starts checked.
            this.items = items == null ? new ArrayList() : items;
            chosen.clear();
            notifyDataSetChanged();
        }

        static String nameOf(Object item) {
            // Items that are not NicknameItem are cast to Person, so any other type throws
            // ClassCastException.
            return item instanceof NicknameItem ? ((NicknameItem) item).getName()
                    : ((com.dorvevik.mind.entity.Person) item).getName();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change whenever setItems replaces the list.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, android.view.ViewGroup parent) {
            if (convertView == null) {
                // Both framework row layouts have a CheckedTextView as root, which the cast below
                // relies on.
                convertView = a.getLayoutInflater().inflate(multiple ? android.R.layout.simple_list_item_multiple_choice
                        : android.R.layout.simple_list_item_single_choice, parent, false);
            }
            final Object item = items.get(position);
            final String name = nameOf(item);
            android.widget.CheckedTextView text = (android.widget.CheckedTextView) convertView;
            text.setText(name);
            // Check state is set on every bind because converted views are reused for other rows.
            text.setChecked(chosen.contains(name));
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single mode: a tap always selects, even on the checked row, and the row
                    // object also goes to selectedNicknames for submitNickname. Multiple mode:
                    // remove returns false when the name was absent, which adds it instead; only
                    // chosen changes.
                    if (!multiple) {
                        chosen.clear();
                        a.selectedNicknames.clear();
                        chosen.add(name);
                        a.selectedNicknames.add(item);
                    } else if (!chosen.remove(name)) {
                        chosen.add(name);
                    }
                    // Redraws so every visible row picks up the new check state.
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    /**
     * Fills step two's list from the server result, which must be an ArrayList; failures only
     * toast the message.
     */
    static class NicknameListCallback extends com.dorvevik.mind.api.ApiCallback {
        final FindbackUserActivity a;

        NicknameListCallback(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            // The previous pick is cleared first so submitNickname cannot send an item from an
            // earlier list.
            a.selectedNicknames.clear();
            a.listAdapter.setItems((ArrayList) obj);
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.showShortToast(msg);
        }
    }

    /** Step 2's next: the chosen nickname is checked. */
    static class StepTwoBackListener implements View.OnClickListener {
        final FindbackUserActivity a;

        StepTwoBackListener(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.logClickEvent("second_next");
            a.submitNickname();
        }
    }

    /** Right nickname: step 3. Wrong: too many tries ends it (403), otherwise the group is offered. */
    static class NicknameSubmitCallback extends com.dorvevik.mind.api.ApiCallback {
        final FindbackUserActivity a;

        NicknameSubmitCallback(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
            a.showStep3();
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (errorCode == ApiClient.STATUS_NOT_MEET) {
                a.showSorryDialog();
            } else {
                a.showNoMatchDialog();
            }
        }
    }

    /** "Forgot?" on step 3: the admins' group. */
    static class ForgotLinkListener implements View.OnClickListener {
        final FindbackUserActivity a;

        ForgotLinkListener(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.showCopyGroupDialog();
        }
    }

    /** Step 3's back: to step 2. */
    static class StepThreeBackListener implements View.OnClickListener {
        final FindbackUserActivity a;

        StepThreeBackListener(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.logClickEvent("third_back");
            a.showStep2();
        }
    }

    /** Step 3's next: the account's birthday is asked. */
    static class StepThreeNextListener implements View.OnClickListener {
        final FindbackUserActivity a;

        StepThreeNextListener(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.logClickEvent("third_next");
            a.showSelectDialog();
        }
    }

    /** The birthday given: its age and star sign are the answers checked. */
    static class SelectDialogListener implements BirthDatePicker.IBirthDateChooseListener {
        final FindbackUserActivity a;

        SelectDialogListener(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void onBirthDateChoose(Birthday birthday) {
            if (birthday == null) {
                return;
            }
            a.userInfo = birthday;
            // Age is the plain difference of calendar years; month and day are ignored.
            int age = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - birthday.getYear();
            // Star signs from Capricorn (0) on: each starts on the day below, in its month.
            int[] starts = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
            int m = birthday.getMonth();
            // On or after the month's start day gives month mod 12, earlier days month minus one:
            // 25 March gives 3 since 25 is at least 21, 10 March gives 2, and 22 December gives 0.
            // Months outside 1 to 12 fail the array index.
            int star = birthday.getDay() >= starts[m - 1] ? m % 12 : m - 1;
            // Gender and career are sent as 0; only age and sign come from the picker.
            a.submitCaptcha(age, 0, star, 0);
        }
    }

    /**
     * Answers accepted: step four. Rejected with the not-met status: the sorry dialog that closes
     * the screen; any other error: the no-match dialog.
     */
    static class CaptchaCallback extends com.dorvevik.mind.api.ApiCallback {
        final FindbackUserActivity a;
        final int age;

        CaptchaCallback(FindbackUserActivity a, int age) {
            this.a = a;
            this.age = age;
        }

        @Override
        public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
            a.showStep4();
        }

        @Override
        public void failure(int errorCode, String msg) {
            if (errorCode == ApiClient.STATUS_NOT_MEET) {
                a.showSorryDialog();
            } else {
                a.showNoMatchDialog();
            }
        }
    }

    /** Step 4: the accounts that may be the user's. */
    static class AccountListCallback extends com.dorvevik.mind.api.ApiCallback {
        final FindbackUserActivity a;

        AccountListCallback(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void success(Object obj) {
            // Replaces step four's list and clears its checks through setItems.
            a.groupListAdapter.setItems((ArrayList) obj);
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.showShortToast(msg);
        }
    }

    /** Step 4's OK: the accounts picked are checked. */
    static class StepFourListener implements View.OnClickListener {
        final FindbackUserActivity a;

        StepFourListener(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.logClickEvent("fourth_next");
            if (a.groupListAdapter.chosen.isEmpty()) {
                a.showShortToast("请至少选择一个");
                return;
            }
            // A copy of the checked names is sent, so later taps on the list do not change the
            // list held by SelectionSubmitCallback.
            a.submitNicknames(new ArrayList(a.groupListAdapter.chosen));
        }
    }

    /**
     * Step four's back button returns to step three, where the birthday must be picked again to
     * move on.
     */
    static class StepFourBackListener implements View.OnClickListener {
        final FindbackUserActivity a;

        StepFourBackListener(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.logClickEvent("fourth_back");
            a.showStep3();
        }
    }

    /** Found: {"account_id", "account_name"}; a new password is set for it next. */
    static class SelectionSubmitCallback extends com.dorvevik.mind.api.ApiCallback {
        final FindbackUserActivity a;
        final ArrayList nicknames;

        SelectionSubmitCallback(FindbackUserActivity a, ArrayList nicknames) {
            this.a = a;
            this.nicknames = nicknames;
        }

        @Override
        public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
            a.accountName = data.optString("account_name", String.valueOf(nicknames.get(0)));
            // A missing account_id gives an empty string, which is then sent with the new
            // password.
            a.showPasswordStep(data.optString("account_id"));
        }

        @Override
        public void failure(int errorCode, String msg) {
            // Any failure, whatever its code, shows the no-match dialog.
            a.showNoMatchDialog();
        }
    }

    /** The new password (6 to 16 characters) with the code sent in step 1. */
    static class PasswordSubmitListener implements View.OnClickListener {
        final FindbackUserActivity a;
        final EditText password, code;
        final String accountId;

        PasswordSubmitListener(FindbackUserActivity a, EditText password, EditText code, String accountId) {
            this.a = a;
            this.password = password;
            this.code = code;
            this.accountId = accountId;
        }

        @Override
        public void onClick(View v) {
            String pwd = password.getText().toString().trim();
            // Length counts after trimming: six characters with spaces around still pass, while 17
            // or more give the toast.
            if (pwd.length() < 6 || pwd.length() > 16) {
                a.showShortToast("密码为6-16位");
                return;
            }
            if (TextUtils.isEmpty(code.getText().toString().trim())) {
                a.showShortToast("验证码为空");
                return;
            }
            // The code is trimmed again the same way before sending.
            a.resetPassword(accountId, pwd, code.getText().toString().trim());
        }
    }

    /**
     * New password accepted: the login hint replaces the form; otherwise the server's message is
     * toasted and the form stays.
     */
    static class ResetPasswordCallback extends com.dorvevik.mind.api.ApiCallback {
        final FindbackUserActivity a;

        ResetPasswordCallback(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void success(int code, org.json.JSONObject data, org.json.JSONObject rawJson) {
            a.showLoginHint();
        }

        @Override
        public void failure(int errorCode, String msg) {
            a.showShortToast(msg);
        }
    }

    /** Done: on to signing in with the account found. */
    static class LoginHintListener implements View.OnClickListener {
        final FindbackUserActivity a;

        LoginHintListener(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(View v) {
            a.startActivity(new android.content.Intent(a, LoginActivity.class));
            // Finishing after starting the login screen keeps back from returning to this flow.
            a.finish();
        }
    }

    /** Copies the admins' group number, then opens QQ after a countdown. */
    static class CopyGroupListener implements android.content.DialogInterface.OnClickListener {
        final FindbackUserActivity a;

        CopyGroupListener(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            a.clip(a.qqGroup);
            a.showCopiedDialog();
        }
    }

    /**
     * Same copy-and-countdown behaviour, used as the second button of the no-match dialog.
     */
    static class CopyGroupNoMatchListener extends CopyGroupListener {
        CopyGroupNoMatchListener(FindbackUserActivity a) {
            super(a);
        }
    }

    /** Too many tries: the screen closes. */
    static class SorryListener implements android.content.DialogInterface.OnClickListener {
        final FindbackUserActivity a;

        SorryListener(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            a.finish();
        }
    }

    /**
     * First button of the no-match dialog: only closes it, leaving the user on the current step.
     */
    static class NoMatchListener implements android.content.DialogInterface.OnClickListener {
        final FindbackUserActivity a;

        NoMatchListener(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    /** "n seconds to QQ": at zero the dialog closes and QQ opens. */
    static class CountdownRunnable implements Runnable {
        final FindbackUserActivity a;

        CountdownRunnable(FindbackUserActivity a) {
            this.a = a;
        }

        @Override
        public void run() {
            // A tick that arrives after the screen started finishing, or after the dialog was
            // cleared, does nothing.
            if (a.isFinishing() || a.copyDialog == null) {
                return;
            }
            if (a.countdown > 0) {
                a.dialogHint.setText(a.countdown + "秒后打开QQ");
                a.countdown--;
                // Posts itself again each second while countdown is positive.
                new Handler().postDelayed(this, 1000);
                return;
            }
            a.copyDialog.dismiss();
            a.copyDialog = null;
            // Clearing the dialog and resetting to 3 lets the next copy start a fresh countdown.
            a.countdown = 3;
            // The launch intent is null when QQ is not installed, which only shows a toast.
            android.content.Intent qq = a.getPackageManager().getLaunchIntentForPackage(a.qqPackage);
            if (qq != null) {
                a.startActivity(qq);
            } else {
                a.showShortToast("尚未安装QQ");
            }
        }
    }
}
