/*
 * One day cell of the date picker calendar. It inflates the cell layout into itself and shows the
 * day number, with the month and a slash when asked. It keeps its own copy of the date it shows.
 */
package jp.co.privivik.busnavi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.privivik.busnavi.R;

/**
 * 日付選択のカレンダーの1日分のセル（DatePickerFragment）
 */
public class CalendarDateView extends LinearLayout {

	TextView day;
	TextView month;
	TextView monthSlash;
	private Calendar calendar;

	public CalendarDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_calendar_date, this, true);
		day = (TextView) findViewById(R.id.day);
		month = (TextView) findViewById(R.id.month);
		monthSlash = (TextView) findViewById(R.id.month_slash);
	}

	public void setVisibleMonth(boolean visibleMonth) {
		month.setVisibility(visibleMonth ? VISIBLE : GONE);
		monthSlash.setVisibility(visibleMonth ? VISIBLE : GONE);
	}

	/**
	 * 呼び出し元は同じCalendarを1日ずつ進めながら渡すので、コピーを保持する
	 */
	public void setCalendar(Calendar calendar) {
		this.calendar = (Calendar) calendar.clone();
		// Calendar.MONTH counts from 0, so a date in March reads 2 and is shown as "3".
		month.setText(String.valueOf(this.calendar.get(Calendar.MONTH) + 1));
		day.setText(String.valueOf(this.calendar.get(Calendar.DATE)));
	}

	/**
	 * This is the copy made in setCalendar, so later changes to the caller's calendar do not move
	 * it; it is null until setCalendar is called.
	 */
	public Calendar getCalendar() {
		return calendar;
	}

	/**
	 * 選択できない日は文字も無効の色にする
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		day.setEnabled(enabled);
		month.setEnabled(enabled);
		monthSlash.setEnabled(enabled);
	}
}
