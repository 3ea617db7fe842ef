/*
 * Builds the whole month grid in code from nested horizontal rows. A single Calendar field holds
 * the shown month, and showMonth repaints every cell from it. The shared day click listener turns
 * a cell's tag back into a date for the listener. The arrows only move that field and repaint, so
 * the grid cells are created once and reused for every month.
 */
package com.pellerex.zoobii.view.calendar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Month calendar: a title with previous/next month arrows, the week days and six rows of days.
 * A tapped day is answered at 00:00 of that date; a second tap on the same day within half a
 * second is answered as a double click.
 */
public class CalendarView extends LinearLayout {

	public interface OnItemClickListener {
		void OnItemClick(Date date, boolean dclick);
	}

	private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};
	private static final long DOUBLE_CLICK_MS = 500;

	/**
	 * Holds the shown month at its first day, so DAY_OF_WEEK in showMonth gives the weekday of day
	 * 1 and adding months never clamps a day of month. Its time of day is the construction time,
	 * which is zeroed only in the picked copy.
	 */
	private final Calendar month = Calendar.getInstance();
	private final TextView tvTitle;
	/**
	 * Six rows of seven cells cover any month: a 31-day month that starts on a Saturday needs
	 * offset 6 plus 31 days, which is 37 cells.
	 */
	private final TextView[] days = new TextView[42];
	private OnItemClickListener listener;
	/**
	 * Holds the date and time of the previous answered tap, which the next tap is compared against
	 * to detect a double click.
	 */
	private Date lastDate;
	private long lastClickTime;

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		LinearLayout header = newRow();
		TextView tvPre = newCell(header, "<");
		tvTitle = newCell(header, "");
		TextView tvNext = newCell(header, ">");
		((LayoutParams) tvTitle.getLayoutParams()).weight = 5;
		tvPre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, -1);
				showMonth();
			}
		});
		tvNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				month.add(Calendar.MONTH, 1);
				showMonth();
			}
		});
		LinearLayout week = newRow();
		for (String w : WEEK) {
			newCell(week, w).setTextColor(Color.GRAY);
		}
		LinearLayout row = null;
		for (int i = 0; i < days.length; i++) {
			if (i % 7 == 0) {
				row = newRow();
			}
			days[i] = newCell(row, "");
			days[i].setOnClickListener(dayClick);
		}
		// This must come before the first showMonth, since the weekday offset is taken from this
		// date.
		month.set(Calendar.DAY_OF_MONTH, 1);
		showMonth();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		listener = onItemClickListener;
	}

	private LinearLayout newRow() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView newCell(LinearLayout row, String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.BLACK);
		tv.setPadding(0, 12, 0, 12);
		row.addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}

	private void showMonth() {
		tvTitle.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		// Counts the blank cells before day 1. If the month starts on a Wednesday, DAY_OF_WEEK is
		// 4 and the offset is 3, so cell 3 shows 1 and cells 0 to 2 stay empty.
		int offset = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int count = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		Calendar today = Calendar.getInstance();
		boolean thisMonth = today.get(Calendar.YEAR) == month.get(Calendar.YEAR)
				&& today.get(Calendar.MONTH) == month.get(Calendar.MONTH);
		for (int i = 0; i < days.length; i++) {
			int day = i - offset + 1;
			boolean inMonth = day >= 1 && day <= count;
			days[i].setText(inMonth ? String.valueOf(day) : "");
			// The tag carries the day number to dayClick. Cells outside the month get null and are
			// disabled, so they answer nothing.
			days[i].setTag(inMonth ? day : null);
			days[i].setEnabled(inMonth);
			// Only today's cell is blue, and only in the current month. Every other cell is reset
			// to black, since cells are reused across months.
			days[i].setTextColor(thisMonth && day == today.get(Calendar.DAY_OF_MONTH) ? Color.BLUE : Color.BLACK);
		}
	}

	private final OnClickListener dayClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() == null || listener == null) {
				return;
			}
			// Works on a copy so the shown month stays at day 1.
			Calendar picked = (Calendar) month.clone();
			picked.set(Calendar.DAY_OF_MONTH, (Integer) v.getTag());
			picked.set(Calendar.HOUR_OF_DAY, 0);
			picked.set(Calendar.MINUTE, 0);
			picked.set(Calendar.SECOND, 0);
			picked.set(Calendar.MILLISECOND, 0);
			Date date = picked.getTime();
			long now = System.currentTimeMillis();
			// The first tap on a day is answered with false, and a second tap on the same date
			// less than 500 ms later with true. lastDate starts null, so the very first tap can't
			// match, and a tap on another day starts over.
			boolean dclick = date.equals(lastDate) && now - lastClickTime < DOUBLE_CLICK_MS;
			lastDate = date;
			lastClickTime = now;
			listener.OnItemClick(date, dclick);
		}
	};
}
