/*
 * Shows one stored person as a card: the name with a year count, the number of days until their
 * date, and the date text. The person id travels in the arguments set by newInstance. onCreateView
 * inflates the card and keeps rootView, which onActivityCreated then fills with data loaded from
 * DaoManager. The remaining overrides only pass lifecycle and visibility changes on to VdsAgent.
 */
package com.dorvevik.mind.fragement;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.R;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Person;

@Instrumented
public class MemoryDetailFragment extends Fragment {

	View rootView;
	
	
	public static MemoryDetailFragment newInstance(long personId) {
		MemoryDetailFragment f = new MemoryDetailFragment();
		Bundle args = new Bundle();
		
		args.putLong("id", personId);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);
		
		Bundle b = getArguments();
		long id = b.getLong("id");
		
		Person entity = DaoManager.getInstance().getPersonById(id);
		
		TextView name = (TextView) rootView.findViewById(R.id.group_name);
		TextView days = (TextView) rootView.findViewById(R.id.days);
		TextView date = (TextView) rootView.findViewById(R.id.day);
		
		// Lunar entries use the lunar year count. Below 1 there is no suffix: 5 gives the name
		// followed by 5周年, and 0 gives the name alone.
		int years = entity.isLunar() ? entity.getLunarYears() : entity.getYears();
		name.setText(entity.getName() + 
				(years >= 1 ? (years + "周年") : ""));
		
		int daysDiff = entity.getDaysUntil();
		String dayText;
		// 0, 1 and 2 show single characters for today, tomorrow and the day after, and 0 also
		// hides the day_text label. Any other count, such as 12, shows as 12.
		if (daysDiff == 0) {
			dayText = "今";
			rootView.findViewById(R.id.day_text).setVisibility(View.INVISIBLE);
		} else if (daysDiff == 1) {
			dayText = "明";
		} else if (daysDiff == 2) {
			dayText = "后";
		} else {
			dayText = "" + daysDiff;
		}

		days.setText(dayText);
		date.setText(entity.getDateText());
	}
	
	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		rootView = paramLayoutInflater.inflate(R.layout.fragment_grid_cell1, null);
		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		VdsAgent.onFragmentHiddenChanged(this, hidden);
	}

	@Override
	public void onPause() {
		super.onPause();
		VdsAgent.onFragmentPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		VdsAgent.onFragmentResume(this);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		VdsAgent.setFragmentUserVisibleHint(this, isVisibleToUser);
	}
}
