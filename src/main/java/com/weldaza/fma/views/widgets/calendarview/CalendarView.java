/*
 * A subclass of the platform CalendarView with only the inflation constructor, so layouts such as
 * dialog_calendar can name it.
 */
package com.weldaza.fma.views.widgets.calendarview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The month calendar shown by CalendarDatePickerDialog.
 */
public class CalendarView extends android.widget.CalendarView {
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
