/*
 * Shows one stored person's name, their date text, and the number of days between that date and
 * today. newInstance puts the person id in the arguments. onCreateView keeps the three text views,
 * which onActivityCreated fills after loading the person from DaoManager. The other overrides
 * forward lifecycle and visibility changes to VdsAgent.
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
import com.dorvevik.mind.calendar.BirthDate;
import com.dorvevik.mind.dao.DaoManager;
import com.dorvevik.mind.entity.Person;

@Instrumented
public class MemoryNumFragment extends Fragment {
	
	public static MemoryNumFragment newInstance(long personId) {
		MemoryNumFragment f = new MemoryNumFragment();
		Bundle args = new Bundle();
		args.putLong("id", personId);
		f.setArguments(args);
		return f;
	}

	/**
	 * Kept from onCreateView so that onActivityCreated can fill them.
	 */
	TextView nameView;
	TextView daysView;
	TextView dateView;

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		View view = paramLayoutInflater.inflate(R.layout.fragment_anniversary,
				null);
		nameView = (TextView) view.findViewById(R.id.group_name);
		daysView = (TextView) view.findViewById(R.id.days);
		dateView = (TextView) view.findViewById(R.id.day);
		return view;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle b = getArguments();
		long id = b.getLong("id");

		Person entity = DaoManager.getInstance().getPersonById(id);

		// Math.abs makes the count positive on either side of today, so a difference of -120 or of
		// 120 both show 120.
		int days = Math.abs(entity.getDate().daysBetween(BirthDate.today()));
		daysView.setText(days + "");

		dateView.setText(entity.getDateText());
		nameView.setText(entity.getName());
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
