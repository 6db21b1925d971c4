package com.dorvevik.mind.widget;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.os.Looper;

import com.dorvevik.mind.widget.Flowlayout.FlowLayout;
import com.dorvevik.mind.widget.WheelView.DateSelectorWheelView;
import com.dorvevik.mind.widget.WheelView.LunarDateSelectorWheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The custom views' own rules that B's screens rest on: tag rows, birthday wheels, the SMS code count-down. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = Config.NONE)
public class WidgetRulesTest {

	private Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void flowLayoutWraps() {
		Activity a = activity();
		FlowLayout flow = new FlowLayout(a);
		for (int i = 0; i < 5; i++) {
			View v = new View(a);
			v.setLayoutParams(new FlowLayout.LayoutParams(100, 40));
			flow.addView(v);
		}
		flow.measure(View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		flow.layout(0, 0, 250, flow.getMeasuredHeight());
		assertEquals(120, flow.getMeasuredHeight());
		assertEquals(100, flow.getChildAt(1).getLeft());
		assertEquals(40, flow.getChildAt(2).getTop());
		assertEquals(0, flow.getChildAt(2).getLeft());
	}

	@Test
	public void dateWheels() {
		Activity a = activity();
		DateSelectorWheelView solar = new DateSelectorWheelView(a);
		solar.setDate("2000-02-29");
		assertEquals("2000-02-29", solar.getSelectedDate());
		solar.setDate("2001-03-31");
		assertEquals("2001-03-31", solar.getSelectedDate());
		solar.setYearEnable(false);
		assertEquals("1600-03-31", solar.getSelectedDate());

		LunarDateSelectorWheelView lunar = new LunarDateSelectorWheelView(a);
		lunar.setDate("2017-01-28");
		assertEquals("2017-01-01", lunar.getSelectedDate());
		assertEquals("2017-01-28", lunar.getSelectedDateInSolar());
		lunar.setDate("2020-05-23");
		assertTrue(lunar.isSelectedLeapMonth());
		assertEquals(4, lunar.getSelectedMonth());
		assertEquals("2020-05-23", lunar.getSelectedDateInSolar());
		assertFalse(lunar.isEmpty());
	}

	@Test
	public void countDown() {
		Activity a = activity();
		Button b = new Button(a);
		final boolean[] done = { false };
		CountDownButton c = new CountDownButton(a, b, "again", 3, 1);
		c.setCountDownListener(new CountDownButton.CountDownListener() {
			@Override
			public void onFinish() {
				done[0] = true;
			}
		});
		c.start();
		assertFalse(b.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(done[0]);
		assertEquals("again", b.getText().toString());
		assertTrue(b.isEnabled());
	}
}
