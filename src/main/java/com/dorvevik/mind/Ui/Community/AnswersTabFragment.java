/*
 * Two-tab container of AnswersListFragment pages with a scrolling indicator. Its titles and
 * analytics events depend on tabType: 1 gives the recent/hottest pair, 2 gives the asked-by-me /
 * viewed-by-me pair. setTabType must be called before the activity is created. onActivityCreated
 * restores a saved tabType, then runs setupTabs before registerTabListener, because the listener
 * is attached to the viewPagerHelper that setupTabs creates. Switching tabs and hiding this
 * fragment call stopPlaying on the child pages.
 */
package com.dorvevik.mind.Ui.Community;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dorvevik.mind.R;
import com.dorvevik.mind.Ui.BaseUi.SupportBaseFragment;
import com.dorvevik.mind.Ui.goods.CustomViewPager;
import com.dorvevik.mind.util.AppUtils;
import com.dorvevik.mind.util.Logger;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorScrollBar;
import com.dorvevik.mind.widget.ViewPagerIndicator.ColorTransitionFactory;
import com.dorvevik.mind.widget.ViewPagerIndicator.IndicatorViewPager;
import com.dorvevik.mind.widget.ViewPagerIndicator.ScrollIndicatorListeners;
import com.dorvevik.mind.widget.ViewPagerIndicator.ScrollIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class AnswersTabFragment extends SupportBaseFragment implements View.OnClickListener {

	/**
	 * The adapter returns these instances by position instead of creating new ones, and the
	 * indicator listener indexes this list by the previously selected tab.
	 */
	public List<AnswersListFragment> fragments = new ArrayList<AnswersListFragment>();
	private LayoutInflater layoutInflater;
	private ScrollIndicatorView indicatorView;
	private IndicatorViewPager viewPagerHelper;
	private ImageView backButton;
	/**
	 * Stays 0 until setTabType is called. With 0, the adapter has no titles and shows no pages.
	 */
	private int tabType = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.community_fra, container, false);
	}

	private void setupTabs() {

			// Positions 0 and 1, matching the fixed count of 2 in the adapter.
			fragments.add(new AnswersListFragment());
			fragments.add(new AnswersListFragment());

		// findViewSafely returns null if the view is missing, so these ids must exist in
		// community_fra or the following calls throw.
		backButton = (ImageView)findViewSafely(R.id.back);
		backButton.setOnClickListener(this);
		CustomViewPager viewPager = (CustomViewPager)findViewSafely(R.id.moretab_viewPager);
		indicatorView = (ScrollIndicatorView)findViewSafely(R.id.moretab_indicator);
		indicatorView.setOnTransitionListener(

				new ColorTransitionFactory().

						setColorId(getActivity(), R.color.tab_top_text_2, R.color.tab_top_text_1));

		// The selection bar is 1dp high and, after setWidth, 60dp wide.
		ColorScrollBar colorScrollBar = new ColorScrollBar(getActivity(), getResources().

				getColor(R.color.ScrollIndicatorView_selected), AppUtils.dpToPx(1, getActivity()));

		colorScrollBar.setWidth(AppUtils.dpToPx(60, getActivity()));

		indicatorView.setScrollBar(colorScrollBar);

		viewPagerHelper = new IndicatorViewPager(indicatorView, viewPager);

		layoutInflater = LayoutInflater.from(getActivity());

		AnswersPagerAdapter adapter = new AnswersPagerAdapter(getChildFragmentManager());

		adapter.setTabType(tabType);


		viewPagerHelper.setAdapter(adapter);

		indicatorView.setOnItemSelectListener(new ScrollIndicatorListeners.OnItemSelectListener() {
			@Override
			public void onItemSelected(View selectItemView, int select, int preSelect) {

				if (fragments != null) {
					// Stops playback on the tab being left before switching the pager to the new
					// one.
					fragments.get(preSelect).stopPlaying();

					viewPagerHelper.setCurrentItem(select, true);
				}

			}
		});
	}
	private void registerTabListener() {

		viewPagerHelper.setOnIndicatorPageChangeListener(new IndicatorViewPager.OnIndicatorPageChangeListener() {


			@Override
			public void onIndicatorPageChange(int preItem, int currentItem) {
				// Logs an analytics event that depends on both tabType and the page shown; tabType
				// 0 logs nothing.
				if(tabType==1){
					if(currentItem==0){
						MobclickAgent.onEvent(getContext(), "answers_tab1_click");
					}else{
						MobclickAgent.onEvent(getContext(), "answers_tab2_click");
					}
				}else if(tabType==2){
					if(currentItem==0){
						MobclickAgent.onEvent(getContext(), "answers_mytab1_click");
					}else{
						MobclickAgent.onEvent(getContext(), "answers_mytab2_click");
					}

				}



			}

		});


	}

	public void setTabType(int tabType) {
		this.tabType = tabType;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so that onActivityCreated can rebuild the same tab set after the fragment is
		// recreated.
		outState.putInt("tabType", tabType);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null) {
			// Keeps the current value if the key is absent.
			tabType = savedInstanceState.getInt("tabType", tabType);
		}
		setupTabs();
		registerTabListener();
	}

	private class AnswersPagerAdapter extends IndicatorViewPager.IndicatorAdapter {

		private String[] titles = null;
		private int tabType = 0;


		public AnswersPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}
		@Override

		public int getCount() {

			// Titles stay null unless the tab type was 1 or 2, and then the pager shows nothing.
			if (titles == null || titles.length == 0)
				return 0;

			return 2;
		}

		@Override
		public View getTabView(int position, View convertView, ViewGroup container) {

			View tabView = convertView;
			if (tabView == null) {
				// The tab_top root must be a TextView, because it is cast to one below.
				tabView = layoutInflater.inflate(R.layout.tab_top, container, false);
			}
			TextView text = (TextView)tabView;
			//使用自定义的字体
			text.setTypeface(AppUtils.getTypeface(container.getContext()));
			text.setText(titles[position]);
			text.setPadding(20, 0, 20, 0);



			return tabView;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed on each data-set
			// notification, so the pages are fetched again rather than kept at cached positions.
			return FragmentPagerAdapter.POSITION_NONE;
		}

		@Override
		public Fragment getItem(int position) {

			Logger.debug("------------fuck-----------------------");
			AnswersListFragment fragment = fragments.get(position);
			// Gives the page its tab type and position, then returns the same instance held in
			// fragments.
			fragment.setTab(tabType,position);
			return fragment;
		}

		public void setTabType(int tabType) {
			this.tabType = tabType;

			// Any value other than 1 or 2 leaves titles null, so getCount returns 0.
			if (tabType == 1) {

				titles = new String[] {"最近", "最热" };

			} else if (tabType == 2) {

				titles = new String[] {"我问的", "我查看过的", };
			}

		}

	}

	@Override
	public void onClick(View v) {
		if(backButton==v){
			getActivity().finish();
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding this fragment stops playback in every page, including the one not on screen.
		if (fragments != null)
			for (int i = 0; i < fragments.size(); i++) {
				fragments.get(i).stopPlaying();
			}
	}
}
