/*
 * Lets the signed-in client replace the credit card kept on their account. Setup fills the name
 * and address from the stored client and fetches the card currently on file to show its summary.
 * Pressing update first checks the form locally, then validates the entered password with a login
 * request. Only when that request returns without error does it send an add-or-update request that
 * carries just the client ID and the new card. After the success dialog is dismissed, the form is
 * reset and the stored card is fetched again. Three request fields track the tasks in flight, so
 * that repeated starts and onPause can cancel them.
 */
package com.weldaza.fma.views.fragments;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateClientRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.util.CreditCardHelper;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.util.FMAButtonHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

public class ProfileUpdateCCFragment extends ProfileAbstractFragment {

	private static final String TAG = ProfileUpdateCCFragment.class.getSimpleName();

	// Models
	private final SimpleDateFormat formatterYYYYMM = new SimpleDateFormat("MM/yyyy");
	/**
	 * Hold the chosen expiry as plain strings for the update request. The month is one-based
	 * without padding, so March is "3". They are set only when a valid date is picked.
	 */
	private String selectedExpDateMonth;
	private String selectedExpDateYear;

	// Requests
	private AsyncGetClientsRequest asyncGetClientsRequest;
	private AsyncValidateLoginRequest asyncValidateLoginRequest;
	private AsyncAddOrUpdateClientRequest asyncAddOrUpdateClientsRequest;

	// UI
	private TextView storedCCInfo;
	private Button updateButton;	
	private EditText cardNumber;
	private EditText cardHolderName;
	private EditText cardExpirationDate;
	private EditText billingAddress;
	private EditText city;
	private EditText postalCode;
	private EditText password;

	// Dialogs
	private DialogHelper dialogHelper;
	/**
	 * The picker reports a zero-based month, which changeDate turns into the one-based stored
	 * value.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			changeDate(dayOfMonth, monthOfYear, year);

		}

	};	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dialogHelper = new DialogHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_update_cc, container, false);

		storedCCInfo = (TextView) v.findViewById(R.id.stored_cc_info);
		updateButton = (Button) v.findViewById(R.id.update);
		cardNumber = (EditText) v.findViewById(R.id.card_number);
		cardHolderName = (EditText) v.findViewById(R.id.cardholder_name);
		cardExpirationDate = (EditText) v.findViewById(R.id.expiration_date);
		billingAddress = (EditText) v.findViewById(R.id.billing_address);
		city = (EditText) v.findViewById(R.id.city);
		postalCode = (EditText) v.findViewById(R.id.postal_code);
		password = (EditText) v.findViewById(R.id.password);
		
		//Disable keyboard input when pressing on the date field.
		cardExpirationDate.setFocusable(false);

		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				updateCCOnFile();
			}
		});

		// The field is not focusable, so tapping it opens the expiry picker instead of the
		// keyboard, and only the picker can fill it.
		cardExpirationDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialogHelper.showExpDatePickerDialog(R.string.checkout_hint_cc_expiration, mDateSetListener);
			}
		});

		int color = getResources().getColor(R.color.successAction);
		FMAButtonHelper.setButtonBackgroundColor(updateButton, color);

		return v;
	}

	/**
	 * The name is built as first name, a space, then last name. It comes from the client cached in
	 * the credentials manager, not from a server call.
	 */
	private void updateFieldsWithMBOClientData() {
		CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();

		Client mboClient = credentialsManager.getClient();
		cardHolderName.setText(String.format("%1$s %2$s", mboClient.getFirstName(), mboClient.getLastName()));
		billingAddress.setText(mboClient.getAddressLine1());
		city.setText(mboClient.getCity());
		postalCode.setText(mboClient.getPostalCode());

		//Clear fields that will be set by the user
		cardNumber.setText(null);
		cardExpirationDate.setText(null);
		password.setText(null);
	}

	@Override
	public void initialSetup() {

		updateFieldsWithMBOClientData();
		// The fields are filled before the fetch starts, so the form is populated even if the
		// stored-card request fails.
		asyncGetClientStoredCard();
	}

	/**
	 * All three chained requests are cancelled and their fields cleared, so no callback touches
	 * the form after the screen pauses.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (asyncGetClientsRequest != null) {
			asyncGetClientsRequest.cancel();
			asyncGetClientsRequest = null;
		}
		if (asyncValidateLoginRequest != null) {
			asyncValidateLoginRequest.cancel();
			asyncValidateLoginRequest = null;
		}
		if (asyncAddOrUpdateClientsRequest != null) {
			asyncAddOrUpdateClientsRequest.cancel();
			asyncAddOrUpdateClientsRequest = null;
		}
		dialogHelper.hideModalProgressDialog();
	}

	//This method is used to display the string in the correct format in the textbox
	private void changeDate(int day, int month, int year) {

		// Today is rebuilt at midnight so that the time of day does not affect the comparison
		// below.
		Date today = new GregorianCalendar(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).getTime();
		// The picked month is given today's day of month. Choosing the current month therefore
		// compares equal to today and is accepted, while any earlier month is rejected.
		Date selectedExpDate = new GregorianCalendar(year,month,Calendar.getInstance().get(Calendar.DAY_OF_MONTH)).getTime();

		if (selectedExpDate.compareTo(today)<0) {
			dialogHelper.showAlertDialog(android.R.string.dialog_alert_title, R.string.dialog_expiration_date_invalid);
		}
		else {
			// The text shows the first of the picked month. For example, year Y with month index
			// 11 displays 12/Y and stores the month as "12".
			cardExpirationDate.setText(formatterYYYYMM.format(new GregorianCalendar(year, month, 1).getTime()));

			selectedExpDateMonth = ""+(month+1);
			selectedExpDateYear = ""+year;
		}
	}

	protected void updateCCOnFile() {
		// All checks are gathered rather than stopping at the first one, and their messages are
		// joined by newlines. An empty password plus a card number failing the Luhn checksum
		// produce one dialog with two lines.
		StringBuilder errorStringBuilder = new StringBuilder();

		// Check empty password
		if( password.getText().toString().trim().length() == 0){
			errorStringBuilder.append(getString(R.string.profile_update_cc_password_error));
		}

		// Check empty card number
		if (cardNumber.getText().toString().trim().length() == 0){
			if(errorStringBuilder.length()>0){
				errorStringBuilder.append("\n");
			}
			errorStringBuilder.append(getString(R.string.profile_update_cc_card_error));
		} 
		// Check valid card number
		else if(!CreditCardHelper.luhnTest(cardNumber.getText().toString().trim())){
			if(errorStringBuilder.length()>0){
				errorStringBuilder.append("\n");
			}
			errorStringBuilder.append(getString(R.string.checkout_cc_number_invalid));
		}

		// Check empty expiration date
		if (cardExpirationDate.getText().toString().trim().length() == 0){
			if(errorStringBuilder.length()>0){
				errorStringBuilder.append("\n");
			}
			errorStringBuilder.append(getString(R.string.dialog_expiration_date_invalid));
		}

		// Only a form that passes every check moves on to password validation; otherwise nothing
		// is sent to the server.
		if (errorStringBuilder.length()>0) {
			ApplicationException e = new ApplicationException(errorStringBuilder.toString());
			dialogHelper.showErrorDialog(getString(R.string.dialog_validation_error_title), e);
		} else {
			asyncValidateLogin();
		}
	}

	private void asyncGetClientStoredCard() {
		CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
		String clientID = credentialsManager.getClient().getId();

		if (asyncGetClientsRequest != null) {
			asyncGetClientsRequest.cancel();
		}
		// Any earlier fetch is cancelled first, so a reload after an update does not race an older
		// response.
		asyncGetClientsRequest = new AsyncGetClientsRequest("GetClientsRequest", credentialsManager, clientID, true);
		dialogHelper.showModalProgressDialog(R.string.checkout_retrieving_user_info);
		asyncGetClientsRequest.execute(createAsyncGetClientsRequestListener());
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GetClientsResponse> createAsyncGetClientsRequestListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<GetClientsResponse>() {

			@Override
			public void onServerRequestTaskComplete(GetClientsResponse response, String taskTag) {
				dialogHelper.hideModalProgressDialog();
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetClientsRequest response=" + response);
				}
				asyncGetClientsRequest = null;
				
				// An unsuccessful response falls through with null, so the no-card message is
				// shown instead of earlier data.
				ClientCreditCard clientCC = null;
				if (response.isSuccess()) {
					clientCC = response.getClient().getClientCreditCard();
				} 
				
				updateStoredCCInfo(clientCC);
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetClientsRequest error=" + exception);
				}

				//Show that no card is stored, then report the error
				updateStoredCCInfo(null);
				
				asyncGetClientsRequest = null;
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showErrorDialog(exception);

			}

		};
	}

	/**
	 * With a card, the first line shows the holder name and the second shows type, last four
	 * digits and expiry. Null shows the no-card text.
	 */
	protected void updateStoredCCInfo(ClientCreditCard clientCC) {
		if (clientCC != null) {
			String nameOnCard = getString(R.string.stored_cc_info_name_on_card, clientCC.getCardHolder());
			String ccInfo = getString(R.string.stored_cc_info, clientCC.getCardType(), clientCC.getLastFour(), clientCC.getExpMonth(), clientCC.getExpYear()); 
			storedCCInfo.setText(nameOnCard + "\n" + ccInfo);
		} else {
			storedCCInfo.setText(R.string.profile_update_cc_no_card);
		}
	}

	/**
	 * Checks the password the user typed against the server before the card is changed. The next
	 * step is chained from the completion callback, so it runs only after this request returns
	 * without an error.
	 */
	protected void asyncValidateLogin() {
		if (asyncValidateLoginRequest != null) {
			asyncValidateLoginRequest.cancel();
		}
		CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();

		//Get the client username
		Client client = credentialsManager.getClient();
		String username = credentialsManager.getClientUsername();
		//If no username was stored, fall back to the client's e-mail
		if (username == null || "".equals(username)) {
			username = client.getEmail();
		}

		// The password is sent as typed, untrimmed, although the emptiness check used the trimmed
		// text.
		asyncValidateLoginRequest = new AsyncValidateLoginRequest("ValidateLogin", credentialsManager, username, password.getText().toString());
		asyncValidateLoginRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<ValidateLoginResponse>() {

			@Override
			public void onServerRequestTaskComplete(ValidateLoginResponse response, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "ValidateLogin response=" + response);
				}
				asyncValidateLoginRequest = null;
				dialogHelper.hideModalProgressDialog();

				execAsyncAddOrUpdateClientRequest();

			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "ValidateLogin error=" + exception);
				}
				asyncValidateLoginRequest = null;
				dialogHelper.hideModalProgressDialog();

				// An ApplicationException is shown as an invalid login; any other exception is
				// treated as a connection problem.
				if (exception instanceof ApplicationException) {
					dialogHelper.showErrorDialog(getString(R.string.dialog_invalid_login_title), exception);
				} else {
					dialogHelper.showConnectionErrorDialog();
				}
			}

		});

		// The progress dialog is shown after the task is started, and both callbacks hide it.
		dialogHelper.showModalProgressDialog(R.string.checkout_validating);
	}

	/**
	 * Builds and sends the card update. It reads the expiry strings set by changeDate, so a date
	 * must have been picked first, which updateCCOnFile enforces by requiring a non-empty expiry
	 * field.
	 */
	public void execAsyncAddOrUpdateClientRequest() {
		if (asyncAddOrUpdateClientsRequest != null) {
			asyncAddOrUpdateClientsRequest.cancel();
		}

		CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
		Client mboClient = credentialsManager.getClient();
		
		// Create a client object with just the ID and the user editable data.
		Client updateClientCC = new Client();
		// Only the ID and the credit card are filled in, so the other client properties are left
		// unset in the request.
		updateClientCC.setId(mboClient.getId());
		ClientCreditCard ccInfo = new ClientCreditCard();
		ccInfo.setExpMonth(selectedExpDateMonth);
		ccInfo.setExpYear(selectedExpDateYear);
		ccInfo.setLastFour(cardNumber.getText().toString());
		ccInfo.setCardHolder(cardHolderName.getText().toString());
		ccInfo.setAddress(billingAddress.getText().toString());
		ccInfo.setCity(city.getText().toString());
		ccInfo.setPostalCode(postalCode.getText().toString());
		updateClientCC.setClientCreditCard(ccInfo);
		
		// List of fields the user is allowed to edit
		Map<String, String> params = new HashMap<String, String>();
		// The single key names the card as the field being updated, and its value is left empty.
		params.put("ClientCreditCard", "");

		// Execute the request for this single client
		asyncAddOrUpdateClientsRequest = new AsyncAddOrUpdateClientRequest(
				"AddOrUpdateClientRequest", credentialsManager, updateClientCC, params);
		asyncAddOrUpdateClientsRequest.execute(createAsyncAddOrUpdateClientRequestListener());
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<AddOrUpdateClientResponse> createAsyncAddOrUpdateClientRequestListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<AddOrUpdateClientResponse>() {

			@Override
			public void onServerRequestTaskComplete(AddOrUpdateClientResponse response, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "AddOrUpdateClientRequest response=" + response);
				}

				// The form reset and the reload wait until the user dismisses the success dialog,
				// so the refreshed summary appears after confirmation.
				dialogHelper.showSuccessDialog(getString(R.string.profile_updatemyinfo_success), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//Update the UI with the newly client info
						updateFieldsWithMBOClientData();
						//Reload the stored card from the server
						asyncGetClientStoredCard();
					}

				});

				// Cleared once the dialog is shown, so a later onPause does not try to cancel the
				// finished request.
				asyncAddOrUpdateClientsRequest = null;
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "AddOrUpdateClientRequest error=" + exception);
				}
				asyncAddOrUpdateClientsRequest = null;
				// No progress dialog needs hiding here, because none is opened for this request;
				// the login step already hid its own.
				dialogHelper.showErrorDialog(exception);
			}

		};
	}
}
