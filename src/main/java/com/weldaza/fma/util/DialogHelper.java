/*
 * Wraps dialog creation for one activity: every dialog is built with that activity and its string
 * resources. The class keeps a single progress dialog reference, so at most one modal progress
 * dialog from it shows at a time. Alert, info, success and error dialogs all end in an OK button.
 * Error text is chosen from the exception, and date pickers open on a given date or on today's
 * date.
 */
package com.weldaza.fma.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.weldaza.fma.R;
import com.weldaza.fma.exception.ApplicationException;

import java.util.Calendar;

/**
 * Shows the app's dialogs on one activity: a single modal progress dialog, alerts and pickers.
 */
public class DialogHelper {

	private final Activity activity;
	/**
	 * Set by showModalProgressDialog and cleared by hideModalProgressDialog.
	 */
	private ProgressDialog progressDialog;

	public DialogHelper(Activity activity) {
		this.activity = activity;
	}

	public void showModalProgressDialog() {
		showModalProgressDialog(R.string.dialog_please_wait);
	}

	public void showModalProgressDialog(int messageRes) {
		// Hiding first drops any earlier dialog, so two show calls in a row leave one visible.
		// setCancelable(false) means only hideModalProgressDialog closes it.
		hideModalProgressDialog();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(messageRes));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void hideModalProgressDialog() {
		// Works with no dialog or with one already dismissed, and nulls the field in every case.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	public void showAlertDialog(int titleRes, int messageRes) {
		showAlertDialog(activity.getString(titleRes), activity.getString(messageRes));
	}

	public void showAlertDialog(String title, String message) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public void showConnectionErrorDialog() {
		showAlertDialog(R.string.dialog_connection_error_title, R.string.dialog_connection_error_message);
	}

	public void showErrorDialog(Exception exception) {
		showErrorDialog(activity.getString(R.string.dialog_error_title), exception);
	}

	/** An ApplicationException shows the server's error message when it has one. */
	public void showErrorDialog(String title, Exception exception) {
		String message = exception.getMessage();
		// For example, an ApplicationException whose error message is "Card declined" shows that
		// text, while a plain exception whose getMessage is null shows the connection error
		// message.
		if (exception instanceof ApplicationException && ((ApplicationException) exception).getErrorMessage() != null) {
			message = ((ApplicationException) exception).getErrorMessage();
		}
		showAlertDialog(title, message != null ? message : activity.getString(R.string.dialog_connection_error_message));
	}

	public void showInfoDialog(int titleRes, int messageRes) {
		showInfoDialog(titleRes, messageRes, null);
	}

	public void showInfoDialog(int titleRes, int messageRes, DialogInterface.OnDismissListener dismissListener) {
		showInfoDialog(activity.getString(titleRes), activity.getString(messageRes), dismissListener);
	}

	public void showInfoDialog(String title, String message, DialogInterface.OnDismissListener dismissListener) {
		AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create();
		// The listener fires on any dismissal, not just on OK; a null listener means none.
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
	}

	public void showSuccessDialog(String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity).setTitle(R.string.dialog_success_title).setMessage(message)
				.setPositiveButton(android.R.string.ok, listener).show();
	}

	public void showExpDatePickerDialog(int titleRes, DatePickerDialog.OnDateSetListener listener) {
		// An expiry picker starts on the current date.
		showDatePickerDialog(titleRes, Calendar.getInstance(), listener);
	}

	/** A date picker opened on the given date. */
	public void showDatePickerDialog(int titleRes, Calendar date, DatePickerDialog.OnDateSetListener listener) {
		// Calendar.MONTH is 0-based, the same convention DatePickerDialog takes, so the month
		// passes through unchanged.
		DatePickerDialog dialog = new DatePickerDialog(activity, listener, date.get(Calendar.YEAR),
				date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.setTitle(titleRes);
		dialog.show();
	}
}
