package com.dorvevik.mind;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvevik.mind.entity.Person;
import com.dorvevik.mind.utils.AlarmType;
import com.dorvevik.mind.view.AlarmDialog;

import java.util.ArrayList;

public class BatchAlarmSettingActivity extends BaseActivity {
	
	ListView listView;
	
	ArrayList<Person> selectedItems = new ArrayList<Person>();
	
	BatchAlarmAdapter adapter = new BatchAlarmAdapter(this);
	
	ImageView addButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.batch_alarm_set);
		
		addButton = (ImageView) findViewById(R.id.item_add);
		
		setTitle("批量提醒设置");
		
		listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
	    addButton.setOnClickListener(new AddClickListener(this));
		
		LoadAlarmTask task = new LoadAlarmTask(this);
		task.execute();
		
		updateTabs();
	}
	
	public String getRangeLabel(Person p) {
		int daysLeft = p.getDaysLeft();
		
		if (daysLeft < 7) {
			return "一周内";
		} else if (daysLeft < 30) {
			return "一个月内";
		} 
		
		return "很久";
	}
	
	final void updateTabs() {
		
		boolean hasProcessItems = selectedItems.size() != 0;
		
		TextView item1 = (TextView) findViewById(R.id.item_1);
		TextView item2 = (TextView) findViewById(R.id.item_2);
		
		item1.setTextColor(getResources().getColor(R.color.top_menu_text_color));
		item1.setBackgroundResource(hasProcessItems ? R.drawable.tab_selected_background : R.drawable.tab_background); 
		
		item2.setTextColor(getResources().getColor(R.color.top_menu_text_color));
		item2.setBackgroundResource(hasProcessItems ? R.drawable.tab_selected_background : R.drawable.tab_background); 
		
		item1.setOnClickListener(new FirstTabClickListener(this));
		item2.setOnClickListener(new SecondTabClickListener(this));
	}
	
	private void applyAlarm(boolean clear) {
		Person person = new Person();
		
		person.setYear(2011);
		person.setMonth(10);
		person.setDay(6);
		person.setHour(11);
		
		if (clear) {
			ApplyAlarmTask task = new ApplyAlarmTask(this, AlarmType.ALARM_NONE.ordinal(), true);			
			task.execute();
		} else {
			AlarmDialog dialog = new AlarmDialog(this, person, false);
			dialog.show(new AlarmDialogCallback(this));
		}
	}
}
