/*
 * Shows the user's coupons under two top tabs, coupons and gift cards, with the coupons split over
 * a three-page ViewPager of CouponFragments (unused, used, expired). Without a phone on the
 * account, the pager holds placeholder EmptyFragments and login is started for a result; RESULT_OK
 * builds the real pages and tab handlers, and any other result closes the activity. Entering a
 * code in the redeem dialog calls ApiClient.exchangeCoupon, and a success closes the dialog and
 * reloads the first coupon page. Gift cards are shown by an ECardFragment created on the first
 * switch to that tab.
 */
package com.dorvevik.mind;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;
import com.dorvevik.mind.api.ApiClient;
import com.dorvevik.mind.entity.CouponTab;
import com.dorvevik.mind.fragement.CouponFragment;
import com.dorvevik.mind.fragement.ECardFragment;
import com.dorvevik.mind.fragement.EmptyFragment;
import com.dorvevik.mind.view.FontTab;

import java.util.ArrayList;

/**
 * 优惠券页面
 */
public class CouponsActivity extends BaseFragmentActivity {

	/**
	 * Static, so it keeps the value from an earlier launch unless a launch carries a data Uri; a
	 * Uri without an "r" parameter sets it to null.
	 */
	public static String referrer = "";
    ViewPager viewPager;
    TabPageIndicator tabIndicator;

    ECardFragment eCardFragment;

    boolean refreshPending;

    private final int loginRequestCode = 1;
    private final int initialTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to be called before setContentView, which is why it comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
        setTitle("优惠券");

        Intent intent = getIntent();
        Uri data = intent.getData();
        if (data != null) {
            referrer = data.getQueryParameter("r");
        }
		// Switches off Umeng's automatic activity tracking, so this page is counted only through
		// onPageStart and onPageEnd in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
		setContentView(R.layout.activity_coupon_viewpager);

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager)findViewById(R.id.pager);

        // Three placeholders give the pager the same page count as tabTitles before login;
        // getPageTitle indexes tabTitles, so the list must never hold more than three fragments.
        fragments.add(new EmptyFragment());
        fragments.add(new EmptyFragment());
        fragments.add(new EmptyFragment());

        viewPager.setAdapter(new CouponPagerAdapter(this, getSupportFragmentManager()));
        tabIndicator.setViewPager(viewPager);

		if (!MyApplication.getInstance().hasPhone()) {
			Toast toast = Toast.makeText(getApplicationContext(), "请先登录", Toast.LENGTH_SHORT);
			// For any non-null toast the instanceof test holds, so the toast is shown through
			// VdsAgent.
			if (!(toast instanceof Toast)) {
				toast.show();
			} else {
				VdsAgent.showToast(toast);
			}
			
			Intent openLogin = new Intent();
			openLogin.setClass(this, LoginActivity.class);
			openLogin.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
			openLogin.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(openLogin, loginRequestCode);
		} else {
			MyApplication.getInstance().clearDot(4);
			FontTab tabView = (FontTab) findViewById(R.id.tab_coupon_layout);
			setupPager();
			TextView exchange = (TextView) findViewById(R.id.exchange_coupon);
			tabView.setOnItemClickLitener(new TabItemClickListener(this, exchange));
			tabView.setTabs(buildTabItems(), this);
			// Runs after setTabs has filled the tab view, then clicks its second child so the page
			// opens on the gift cards.
			if (intent.getBooleanExtra("isEcard", false)) tabView.getChildAt(1).performClick();
			exchange.setOnClickListener(new CouponsViewClickListener(this));
			findViewById(R.id.coupon_redeem_tv).setOnClickListener(new ExchangeClickListener(this));
		}
	}

	public ArrayList<CouponTab> buildTabItems() {
		ArrayList<CouponTab> items = new ArrayList<CouponTab>();
        for (int i=0; i<2; i++) {
        	CouponTab item = new CouponTab();
        	// Example: initialTab is 0, so tab 0 ("优惠券") starts selected and tab 1 ("礼品卡") does
        	// not; both start with no dot and a count of -1.
        	item.setSelected(i == initialTab);
			item.setTitle(i == 0 ? "优惠券" : "礼品卡");
			item.setShowDot(false);
			item.setDotCount(-1);
			items.add(item);
        }
        return items;
	}
	
	String pageName = "CouponsActivity";
	
	/**
	 * Index i matches the argument given to CouponFragment.newInstance(i) in setupPager.
	 */
	String[] tabTitles = {"未使用", "已使用", "已过期"}; //  0, 1, 2

	public void setupPager(){
        // A new list replaces the placeholders, and a new adapter is set so the pager drops the
        // EmptyFragment pages; couponFragment keeps page 0 for reloading after a redemption.
        fragments = new ArrayList<Fragment>();
        couponFragment = CouponFragment.newInstance(0);
        fragments.add(couponFragment);
        fragments.add(CouponFragment.newInstance(1));
        fragments.add(CouponFragment.newInstance(2));
        viewPager.setAdapter(new CouponPagerAdapter(this, getSupportFragmentManager()));
        tabIndicator.setViewPager(viewPager);
    	// Hides the gift-card container, so the coupon pages are what shows after setup.
    	findViewById(R.id.layout_throughout).setVisibility(View.GONE);
	}

    ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public void showRedeemDialog() {
    	LayoutInflater inflater = getLayoutInflater();
		View redeemLayout = inflater.inflate(R.layout.pop_coupon_redeem_layout, null);
		final EditText couponView = (EditText) redeemLayout.findViewById(R.id.coupon_redeem_et);
		couponView.requestFocus();
		Button confirmBtn = (Button) redeemLayout.findViewById(R.id.redeem_confirm);
		// A full-screen translucent dialog with a 0.5 dim behind it; a touch outside the content
		// cancels it.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
 		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		lp.x = 0;
		lp.y = 0; 
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0.5f;
		dialog.getWindow().setAttributes(lp);
	    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		dialog.setContentView(redeemLayout);
		dialog.setCanceledOnTouchOutside(true);
		confirmBtn.setOnClickListener(new RedeemConfirmListener(this, couponView, dialog));
		if (!(dialog instanceof Dialog)) {
			dialog.show();
		} else {
			VdsAgent.showDialog(dialog);
		}
    }

    CouponFragment couponFragment;

	public void redeemCoupon(String code, Dialog dialog) {
		// Only a success closes the dialog, in RedeemCallback, so after a failure the entered code
		// stays in place for another try.
		ApiClient.exchangeCoupon(code, "0", "0", new RedeemCallback(this, dialog));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After login, this repeats the setup done in onCreate for a signed-in user, without
		// clearDot and without the isEcard tab switch.
		if (requestCode == loginRequestCode) {
			if (resultCode == RESULT_OK) {
				FontTab tabView = (FontTab) findViewById(R.id.tab_coupon_layout);
				setupPager();
				TextView exchange = (TextView) findViewById(R.id.exchange_coupon);
				tabView.setOnItemClickLitener(new TabItemClickListener(this, exchange));
				tabView.setTabs(buildTabItems(), this);
				exchange.setOnClickListener(new CouponsViewClickListener(this));
				findViewById(R.id.coupon_redeem_tv).setOnClickListener(new ExchangeClickListener(this));
			} else {
				finish();
			}
		}
		// A second, independent check: RESULT_OK for request code 0 calls the first coupon page's
		// onResume by hand.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				if (couponFragment != null) {
					couponFragment.onResume();
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart(pageName);
		MyApplication.getInstance().setLoggedIn(false);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd(pageName);
	}
	

	/** The three coupon pages: unused, used, expired. */
	static class CouponPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {
		final CouponsActivity a;

		CouponPagerAdapter(CouponsActivity a, android.support.v4.app.FragmentManager fm) {
			super(fm);
			this.a = a;
		}

		@Override
		public Fragment getItem(int position) {
			// Reads a.fragments on each call, so it always follows whichever list setupPager last
			// installed.
			return a.fragments.get(position);
		}

		@Override
		public int getCount() {
			return a.fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return a.tabTitles[position];
		}
	}

	/** Tab 0 shows the coupon pages, tab 1 the gift cards in place of them. */
	static class TabItemClickListener implements FontTab.OnItemClickLitener {
		final CouponsActivity a;
		final TextView exchange;

		TabItemClickListener(CouponsActivity a, TextView exchange) {
			this.a = a;
			this.exchange = exchange;
		}

		@Override
		public void onItemClick(int position, CouponTab tab) {
			// Position 1 hides the pager and its indicator, shows the gift-card container and
			// changes the button text; any other position does the reverse.
			boolean cards = position == 1;
			a.viewPager.setVisibility(cards ? View.GONE : View.VISIBLE);
			a.tabIndicator.setVisibility(cards ? View.GONE : View.VISIBLE);
			View cardLayout = a.findViewById(R.id.layout_throughout);
			cardLayout.setVisibility(cards ? View.VISIBLE : View.GONE);
			exchange.setText(cards ? "绑定礼品卡" : "兑换优惠券");
			// Created only once: after switching back to tab 0 and then to tab 1 again, the same
			// ECardFragment is shown, because hiding the container keeps it attached.
			if (cards && a.eCardFragment == null) {
				a.eCardFragment = new ECardFragment();
				a.getSupportFragmentManager().beginTransaction().replace(R.id.layout_throughout, a.eCardFragment)
						.commitAllowingStateLoss();
			}
		}
	}

	static class CouponsViewClickListener implements View.OnClickListener {
		final CouponsActivity a;

		CouponsViewClickListener(CouponsActivity a) {
			this.a = a;
		}

		/** On the gift-card tab ("绑定礼品卡") a card's code is bound; otherwise a coupon code is redeemed. */
		@Override
		public void onClick(View v) {
			// Both checks are needed because eCardFragment stays set after switching back to tab
			// 0; the container's visibility, set by TabItemClickListener, tells which tab is
			// active.
			if (a.eCardFragment != null && a.findViewById(R.id.layout_throughout).getVisibility() == View.VISIBLE) {
				a.eCardFragment.showRedeemDialog();
			} else {
				a.showRedeemDialog();
			}
		}
	}

	static class ExchangeClickListener implements View.OnClickListener {
		final CouponsActivity a;

		ExchangeClickListener(CouponsActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// Always the coupon dialog, whichever tab is active.
			a.showRedeemDialog();
		}
	}

	static class RedeemConfirmListener implements View.OnClickListener {
		final CouponsActivity a;
		final EditText input;
		final Dialog dialog;

		RedeemConfirmListener(CouponsActivity a, EditText input, Dialog dialog) {
			this.a = a;
			this.input = input;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			String code = input.getText().toString().trim();
			// Trimming makes a code of only spaces count as empty; the toast is shown and the
			// dialog stays open.
			if (code.length() == 0) {
				a.showToast("请输入兑换码");
				return;
			}
			a.redeemCoupon(code, dialog);
		}
	}

	/** The coupon is redeemed: the dialog closes and the unused page is read again. */
	static class RedeemCallback extends com.dorvevik.mind.api.ApiCallback {
		final CouponsActivity a;
		final Dialog dialog;

		RedeemCallback(CouponsActivity a, Dialog dialog) {
			this.a = a;
			this.dialog = dialog;
		}

		@Override
		public void success(Object obj) {
			dialog.dismiss();
			a.showToast("兑换成功");
			if (a.couponFragment != null) {
				a.couponFragment.loadCoupons(0);
			}
		}

		@Override
		public void failure(int errorCode, String msg) {
			// The server's message is shown as given, and the dialog is left open.
			a.showToast(msg);
		}
	}
}
