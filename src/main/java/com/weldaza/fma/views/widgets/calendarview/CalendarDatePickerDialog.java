/*
 * Shows a CalendarView in an alert dialog, starting on the given date. Only the OK button is set.
 * Its click reads the view's selected date and passes the year, zero-based month and day to the
 * listener.
 */
package com.weldaza.fma.views.widgets.calendarview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.weldaza.fma.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A dialog with a month calendar; OK reports the chosen day to the listener.
 */
public class CalendarDatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateSetListener {
		/** monthOfYear is zero-based, like Calendar.MONTH. */
		void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth);
	}

	private final CalendarView calendarView;
	private final OnDateSetListener listener;

	public CalendarDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int day) {
		super(context);
		this.listener = listener;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_calendar, null);
		calendarView = (CalendarView) view.findViewById(R.id.calendar);
		// GregorianCalendar uses the default time zone at midnight, the same zone the OK handler
		// reads in.
		calendarView.setDate(new GregorianCalendar(year, month, day).getTimeInMillis());
		setView(view);
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reading the fields in the default zone, as when the start was set, gives back the day
		// shown.
		Calendar chosen = Calendar.getInstance();
		chosen.setTimeInMillis(calendarView.getDate());
		// Dismissing without OK reports nothing.
		listener.onDateSet(calendarView, chosen.get(Calendar.YEAR), chosen.get(Calendar.MONTH), chosen.get(Calendar.DAY_OF_MONTH));
	}
}
