/*
 * Shows the details of one festival passed in the starting intent: a header image loaded by Glide,
 * its name and date, a countdown in days, a lunar date line and several text sections. onCreate
 * must run initViews before bindFestival, because bindFestival writes into the views that
 * initViews finds.
 */
package com.dorvevik.mind;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dorvevik.mind.date.BirthDate;
import com.dorvevik.mind.date.DateUtils;
import com.dorvevik.mind.date.LunarDate;
import com.dorvevik.mind.entity.FestivalInfo;

public class FestivalDetailActivity extends BaseActivity {
	private ImageView headerImage;
	private TextView titleView;
	private TextView dateView;
	private TextView countdownView;
	private TextView lunarView;
	private TextView descriptionView;
	private TextView summaryView;
	private TextView noteView;
	private TextView extraView;
	private ImageView imageView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_festival_detail);
		initViews();
		bindFestival();
	}
	
	public void initViews(){
		imageView = (ImageView)findViewById(R.id.back);
		titleView = (TextView)findViewById(R.id.subtitle);
		headerImage = (ImageView)findViewById(R.id.picture);
		dateView = (TextView)findViewById(R.id.date);
		countdownView = (TextView)findViewById(R.id.countdown);
		lunarView = (TextView)findViewById(R.id.lunar);
		descriptionView = (TextView)findViewById(R.id.thought);
		summaryView = (TextView)findViewById(R.id.thoughtSummary);
		noteView = (TextView)findViewById(R.id.festivalNote);
		extraView = (TextView)findViewById(R.id.festivalExtra);
		imageView.setOnClickListener(new FestivalBackClickListener(this));
	}
	
	public void bindFestival(){
		// The festival arrives as the serializable extra "festivalInfo"; its date is used for both
		// the countdown and the lunar line.
		FestivalInfo festival = (FestivalInfo)getIntent().getSerializableExtra("festivalInfo");
		BirthDate birthDate = festival.getDate();
		LunarDate lunarDate = birthDate.getLunarDate();
		// The placeholder shows until the image loads, and the image is cropped to fill the view.
		Glide.with(this)
			.load(festival.getImageUrl())
			.placeholder(R.drawable.festival_placeholder)
			.centerCrop()
			.into(headerImage);
		
		titleView.setText(festival.getName());
		dateView.setText(birthDate.formatDate());
		StringBuilder countDownBuilder = new StringBuilder();
		// Offsets 0, 1 and 2 have their own words; any other offset is shown as its absolute
		// value, so -5 and 5 both read as five days.
		int offset = birthDate.daysFrom(BirthDate.today());
		if(offset == 0){
			countDownBuilder.append("今天");
		} else if(offset == 1){
			countDownBuilder.append("明天");
		} else if(offset == 2){
			countDownBuilder.append("后天");
		} else {
			countDownBuilder.append("还有" + Math.abs(offset) + "天");
		}
		countdownView.setText(countDownBuilder.toString());
		// The year name is looked up from the absolute year value and followed by the lunar month
		// and day names.
		lunarView.setText(birthDate.formatDate() + "|"
				+ DateUtils.yearName(Math.abs(birthDate.getYear())) + "年"
				+ lunarDate.getMonthName() + lunarDate.getDayName());
		descriptionView.setText(festival.getThought());
		summaryView.setText(festival.getThoughtSummary());
		noteView.setText(festival.getNote());
		extraView.setText(festival.getExtra());
	}

	static class FestivalBackClickListener implements android.view.View.OnClickListener {
		final FestivalDetailActivity a;

		FestivalBackClickListener(FestivalDetailActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(android.view.View v) {
			// The back image only finishes this screen.
			a.finish();
		}
	}
}
