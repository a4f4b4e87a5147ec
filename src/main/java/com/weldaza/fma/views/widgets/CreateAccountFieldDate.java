/*
 * Builds a labelled button for a date field of the create-account form. The button shows the
 * stored value in the default date style, or a select-date hint. Tapping it opens a date picker
 * through the DialogHelper, and a chosen date is stored in the field as yyyy-MM-dd'T'HH:mm:ss
 * text. setDialogHelper must be called before the first tap.
 */
package com.weldaza.fma.views.widgets;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;
import com.weldaza.fma.util.DialogHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A date (the birth date) picked in a date picker; the value is in the platform's date format.
 */
public class CreateAccountFieldDate extends LinearLayout {

	/**
	 * The fixed US locale makes the stored text the same on every device locale.
	 */
	private static final SimpleDateFormat VALUE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

	private final Button button;
	private DialogHelper dialogHelper;

	public CreateAccountFieldDate(Context context, final CreateAccountFields field) {
		super(context);
		setOrientation(VERTICAL);
		inflate(context, R.layout.create_account_field_date, this);
		((TextView) findViewById(R.id.label)).setText(field.getLabelRes());
		button = (Button) findViewById(R.id.widget);
		// Shared by the picker and its callback, so the dialog opens on the last chosen or
		// restored date, or else on now.
		final Calendar date = Calendar.getInstance();
		button.setText(R.string.create_account_select_date);
		try {
			// A restored value is shown; none (or "null") keeps the hint.
			date.setTime(VALUE_FORMAT.parse(String.valueOf(field.getInfo().getValue())));
			button.setText(DateFormat.getDateInstance().format(date.getTime()));
		} catch (ParseException e) {
		}
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// dialogHelper stays null until setDialogHelper is called, so a tap before that
				// throws.
				dialogHelper.showDatePickerDialog(field.getLabelRes(), date, new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// clear drops the time fields, so the value is at midnight: picking 5
						// March 1990 stores 1990-03-05T00:00:00.
						date.clear();
						date.set(year, monthOfYear, dayOfMonth);
						field.getInfo().setValue(VALUE_FORMAT.format(date.getTime()));
						button.setText(DateFormat.getDateInstance().format(date.getTime()));
					}
				});
			}
		});
	}

	public void setDialogHelper(DialogHelper dialogHelper) {
		this.dialogHelper = dialogHelper;
	}
}
