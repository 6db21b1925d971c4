/*
 * Shows filter groups as an expandable list in which each group has one chosen option, and returns
 * the choices to the host activity. onActivityCreated reads the groups (data) and earlier choices
 * (given) from the arguments, marks options through applyGivenFilters, and hands the result to
 * FilterAdapter, which reads filterData directly. Tapping an option selects it alone in its group.
 * OK sends one key and value for each group that has a chosen option. The host must implement
 * FilterSelectorListener, which onAttach checks.
 */
package com.dorvevik.mind.fragement;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.dorvevik.mind.R;
import com.dorvevik.mind.entity.FilterGroup2;
import com.dorvevik.mind.entity.FilterItem;
import com.dorvevik.mind.entity.FilterSelected;

import java.util.ArrayList;
import android.graphics.Color;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;
import com.dorvevik.mind.utils.StringUtils;

/**
 * 筛选菜单
 * **/
@Instrumented
public class MenuFragment extends Fragment {
	/**
	 * FilterGroup2 entries after applyGivenFilters. The adapter and the OK handler both read it,
	 * and each tap changes its selected flags in place.
	 */
	ArrayList filterData;

	private View rootView;
	ExpandableListView listView;
	FilterAdapter adapter;
	FilterSelectorListener listener;

	/**
	 * Marks options in place and returns the same list. With no given choices, every group gets
	 * its first option. Otherwise, a group whose trimmed key matches a given entry gets the
	 * options with that exact value selected, and a group that no entry names gets its first
	 * option. Every option's index is set to its position.
	 */
	public ArrayList applyGivenFilters(ArrayList filters, ArrayList given) {
		for (int i = 0; i < filters.size(); i++) {
			FilterGroup2 filterGroup2 = (FilterGroup2) filters.get(i);
			if (given != null && given.size() > 0) {
				for (int j = 0; j < given.size(); j++) {
					FilterSelected filterSelected2 = (FilterSelected) given
							.get(j);
					if (filterSelected2.getKey().trim()
							.equals(filterGroup2.getKey().trim())) {
						for (int k = 0; k < filterGroup2.getItems().size(); k++) {
							FilterItem filterItem2 = (FilterItem) filterGroup2
									.getItems().get(k);
							if (filterItem2.getValue()
									.equals(filterSelected2.getValue())) {
								// Options whose value differs are left as they were, not cleared.
								// If none matches, the group can end with no option chosen, and OK
								// then sends nothing for it.
								filterItem2.setSelected(true);
							}
							filterItem2.setIndex(k);
						}
					} else if (!hasGivenKey(given, filterGroup2.getKey())) {
						for (int k = 0; k < filterGroup2.getItems().size(); k++) {
							FilterItem filterItem2 = (FilterItem) filterGroup2
									.getItems().get(k);
							filterItem2.setSelected(k == 0);
							filterItem2.setIndex(k);
						}
					}
				}
			} else {
				for (int j = 0; j < filterGroup2.getItems().size(); j++) {
					FilterItem filterItem2 = (FilterItem) filterGroup2.getItems()
							.get(j);
					filterItem2.setIndex(j);
					filterItem2.setSelected(j == 0);
				}
			}
		}
		return filters;
	}

	/**
	 * Linear search with both keys trimmed, as in the match above.
	 */
	private static boolean hasGivenKey(ArrayList given, String key) {
		for (int j = 0; j < given.size(); j++) {
			if (((FilterSelected) given.get(j)).getKey().trim().equals(key.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Header backgrounds alternate by position: group 0 takes the first colour, and group 3 takes
	 * the second (3 % 2 = 1).
	 */
	String[] groupColors = { "#2a2928", "#282726" };

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater,
			ViewGroup paramViewGroup, Bundle paramBundle) {
		this.rootView = paramLayoutInflater.inflate(
				R.layout.fragment_filter_menu, null);
		return this.rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A fragment that is no longer added has nothing to bind to.
		if (!this.isAdded()) {
			return;
		}

		this.listView = (ExpandableListView) rootView
				.findViewById(R.id.filter_list);
		Bundle b = getArguments();

		// Both lists arrive serialized in the arguments; given may be null or empty, and
		// applyGivenFilters treats the two cases alike.
		ArrayList data = (ArrayList) b.getSerializable("data");
		ArrayList given = (ArrayList) b.getSerializable("given");
		filterData = this.applyGivenFilters(data, given);
		adapter = new FilterAdapter(this);
		listView.setAdapter(adapter);

		listView.setOnGroupClickListener(new FilterGroupClickListener(this));
		Button btn = (Button) rootView
				.findViewById(R.id.filter_ok);
		btn.setOnClickListener(new FilterOkClickListener(this));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails for a host without the interface, and the rethrown exception names
			// what is missing.
			listener = (FilterSelectorListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement onFilterSelectorListener");
		}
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

	/** Implemented by the host: told the filters chosen, one key and value per group. */
	public interface FilterSelectorListener {
		void onFilterSelected(ArrayList<FilterSelected> selected);
	}

	/** The filter groups and their options; a tap chooses one option of its group. */
	static class FilterAdapter extends BaseExpandableListAdapter {
		final MenuFragment fragment;

		FilterAdapter(MenuFragment fragment) {
			this.fragment = fragment;
		}

		FilterGroup2 group(int groupPosition) {
			return (FilterGroup2) fragment.filterData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			// A null filterData gives an empty list instead of a crash.
			return fragment.filterData == null ? 0 : fragment.filterData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return group(groupPosition).getItems() == null ? 0 : group(groupPosition).getItems().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return group(groupPosition);
		}

		@Override
		public FilterItem getChild(int groupPosition, int childPosition) {
			return (FilterItem) group(groupPosition).getItems().get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * Ids are plain positions, not tied to the items, hence false.
		 */
		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Reuses convertView only when it is already a TextView; otherwise it inflates the
			// platform's single-line item.
			TextView view = convertView instanceof TextView ? (TextView) convertView
					: (TextView) LayoutInflater.from(parent.getContext())
					.inflate(android.R.layout.simple_list_item_1, parent, false);
			FilterGroup2 group = group(groupPosition);
			// Falls back to the key when the group has no name.
			view.setText(StringUtils.isNotEmpty(group.getName()) ? group.getName() : group.getKey());
			view.setTextColor(Color.WHITE);
			view.setBackgroundColor(Color.parseColor(fragment.groupColors[groupPosition % fragment.groupColors.length]));
			return view;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			// Same reuse rule, with the platform's single-choice row, which draws the check mark.
			CheckedTextView view = convertView instanceof CheckedTextView ? (CheckedTextView) convertView
					: (CheckedTextView) LayoutInflater.from(parent.getContext())
					.inflate(android.R.layout.simple_list_item_single_choice, parent, false);
			FilterItem item = getChild(groupPosition, childPosition);
			// Falls back to the value when the item has no name.
			view.setText(StringUtils.isNotEmpty(item.getName()) ? item.getName() : item.getValue());
			view.setChecked(item.isSelected());
			// The row's own click listener does the choosing, in place of the list's child click,
			// and it reads the group again on each tap.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ArrayList items = group(groupPosition).getItems();
					// Only the tapped position stays selected: tapping index 2 of 4 leaves the
					// flags false, false, true, false. notifyDataSetChanged then redraws the
					// checks.
					for (int i = 0; i < items.size(); i++) {
						((FilterItem) items.get(i)).setSelected(i == childPosition);
					}
					notifyDataSetChanged();
				}
			});
			return view;
		}
	}

	/** A group's header opens or closes it. */
	static class FilterGroupClickListener implements ExpandableListView.OnGroupClickListener {
		final MenuFragment fragment;

		FilterGroupClickListener(MenuFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			if (parent.isGroupExpanded(groupPosition)) {
				parent.collapseGroup(groupPosition);
			} else {
				parent.expandGroup(groupPosition);
			}
			// Returning true marks the click as handled, so the list doesn't toggle the group a
			// second time.
			return true;
		}
	}

	/** "OK": the chosen option of every group goes to the host. */
	static class FilterOkClickListener implements View.OnClickListener {
		final MenuFragment fragment;

		FilterOkClickListener(MenuFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View v) {
			// Only the first selected option of each group is taken, and a group with none adds no
			// entry, so the result can be shorter than the list of groups.
			ArrayList<FilterSelected> selected = new ArrayList<FilterSelected>();
			for (Object o : fragment.filterData) {
				FilterGroup2 group = (FilterGroup2) o;
				for (Object i : group.getItems()) {
					FilterItem item = (FilterItem) i;
					if (item.isSelected()) {
						FilterSelected choice = new FilterSelected();
						choice.setKey(group.getKey());
						choice.setValue(item.getValue());
						selected.add(choice);
						break;
					}
				}
			}
			// listener is set in onAttach, so it is null only while the fragment is not attached.
			if (fragment.listener != null) {
				fragment.listener.onFilterSelected(selected);
			}
		}
	}
}
