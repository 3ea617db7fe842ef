/*
 * Runs the calendar widget under Robolectric and steps it back one month through its "<" label. It
 * then clicks the last day of that month by its number text and checks that the listener gets that
 * day at midnight with its flag false.
 */
package com.pellerex.zoobii.view.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CalendarViewTest {

	/**
	 * Set by the item listener so the test can read what the view reported after the clicks.
	 */
	private Date picked;
	private boolean dclick;

	// The track screen reads the picked date as that day; a wrong month or offset shows another day's track.
	@Test
	public void previousMonthDayIsAnsweredAsItsDate() {
		CalendarView view = new CalendarView(RuntimeEnvironment.getApplication());
		view.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date date, boolean d) {
				picked = date;
				dclick = d;
			}
		});
		// The expected day is the last of the previous month. The code goes to day 1, steps back
		// one month, then takes that month's actual maximum, such as 29 for a leap-year February.
		Calendar expected = Calendar.getInstance();
		expected.set(Calendar.DAY_OF_MONTH, 1);
		expected.add(Calendar.MONTH, -1);
		expected.set(Calendar.DAY_OF_MONTH, expected.getActualMaximum(Calendar.DAY_OF_MONTH));
		find(view, "<").performClick();
		find(view, String.valueOf(expected.get(Calendar.DAY_OF_MONTH))).performClick();

		Calendar got = Calendar.getInstance();
		got.setTime(picked);
		assertEquals(expected.get(Calendar.YEAR), got.get(Calendar.YEAR));
		assertEquals(expected.get(Calendar.MONTH), got.get(Calendar.MONTH));
		assertEquals(expected.get(Calendar.DAY_OF_MONTH), got.get(Calendar.DAY_OF_MONTH));
		assertEquals(0, got.get(Calendar.HOUR_OF_DAY));
		assertFalse(dclick);
	}

	/**
	 * Depth-first search that returns the first TextView whose text equals the string, or null. A
	 * null result makes the following performClick throw, which fails the test.
	 */
	private static View find(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
