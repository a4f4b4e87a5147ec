/*
 * Field values live in the FieldInfo of each enum constant, so every instance in the process
 * shares them and they outlast a single screen. fetchCreateAccountInfo runs two requests in a
 * chain: it marks which constants are required and collects them in fields, then loads the
 * referral options, and only then calls the listener. validateFields and
 * execAsyncAddOrUpdateClientRequest read only that list, plus the liability release, which is
 * handled on its own. A successful add is followed by a login with the e-mail and password, and
 * the credentials are stored before the listener hears of it.
 */
package com.weldaza.fma.domain.view;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.AsyncServerRequestTask.ServerRequestTaskListener;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateClientRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientReferralTypesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetRequiredClientFieldsRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.CreateAccountFieldSpinner;
import com.weldaza.fma.views.widgets.CreateAccountFieldText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Create account: fetches the fields the studio requires and its referral types, checks the values
 * typed and adds the client; the new client is then logged in (stored in CredentialsManager).
 */
public class CreateAccountViewDomain extends ViewDomain {

	/**
	 * requiredFieldsFetched comes only after both fetches succeed, and either one failing goes to
	 * requiredFieldsEndedWithErrors. asyncAddOrUpdateClientsRequestFinished also receives a
	 * refused add, so it must check isSuccess.
	 */
	public interface CreateAccountViewListener {
		void requiredFieldsFetched(List<CreateAccountFields> fields);

		void requiredFieldsEndedWithErrors(Exception exception);

		void asyncAddOrUpdateClientsRequestFinished(AddOrUpdateClientResponse response);

		void asyncAddOrUpdateClientsRequestFinishedWithErrors(Exception exception);
	}

	/** The value of one field; required is set for the fields shown. */
	public static class FieldInfo {
		/**
		 * Null until setValue is called; readers trim it, so whitespace alone counts as empty.
		 */
		private String value;
		/**
		 * Set only by fetchCreateAccountInfo; the domain reads it directly because FieldInfo is
		 * nested here.
		 */
		private boolean required;

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	public static class LiabilityInfo {
		private final String liabilityCopy;

		LiabilityInfo(String liabilityCopy) {
			this.liabilityCopy = liabilityCopy;
		}

		/**
		 * Null or empty text disables the release; any other text, even spaces alone, enables it.
		 */
		public boolean isEnabled() {
			return liabilityCopy != null && liabilityCopy.length() > 0;
		}

		public String getLiabilityCopy() {
			return liabilityCopy;
		}
	}

	/**
	 * Counted after trimming: "abc12" fails and "abc123" passes.
	 */
	public static final int MIN_PASSWORD_LENGTH = 6;

	/** Names are the platform's client fields (GetRequiredClientFields); the first four are always asked. */
	public enum CreateAccountFields {
		FirstName(R.string.create_account_field_first_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS),
		LastName(R.string.create_account_field_last_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS),
		Email(R.string.create_account_field_email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
		Password(R.string.create_account_field_password, InputType.TYPE_TEXT_VARIATION_PASSWORD),
		MobilePhone(R.string.create_account_field_mobile_phone, InputType.TYPE_CLASS_PHONE),
		HomePhone(R.string.create_account_field_home_phone, InputType.TYPE_CLASS_PHONE),
		WorkPhone(R.string.create_account_field_work_phone, InputType.TYPE_CLASS_PHONE),
		AddressLine1(R.string.create_account_field_address, InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS),
		City(R.string.create_account_field_city, InputType.TYPE_TEXT_FLAG_CAP_WORDS),
		State(R.string.create_account_field_state, InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS),
		PostalCode(R.string.create_account_field_postal_code, InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS),
		Country(R.string.create_account_field_country, InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS),
		Gender(R.string.create_account_field_gender, InputType.TYPE_TEXT_FLAG_CAP_WORDS),
		BirthDate(R.string.create_account_field_birth_date, 0),
		ReferredBy(R.string.create_account_field_referred_by, 0),
		EmergencyContactInfoName(R.string.create_account_field_emergency_name, InputType.TYPE_TEXT_FLAG_CAP_WORDS),
		EmergencyContactInfoRelationship(R.string.create_account_field_emergency_relationship, InputType.TYPE_TEXT_FLAG_CAP_WORDS),
		EmergencyContactInfoPhone(R.string.create_account_field_emergency_phone, InputType.TYPE_CLASS_PHONE),
		EmergencyContactInfoEmail(R.string.create_account_field_emergency_email, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
		LiabilityRelease(R.string.create_account_label_liability_release, 0);

		private final int labelRes;
		/**
		 * Extra input flags, OR'd with TYPE_CLASS_TEXT for text widgets; 0 where the field gets a
		 * spinner, a date picker or no widget.
		 */
		private final int inputType;
		/**
		 * Created with the constant and never replaced; a new fetch resets only required, not
		 * value.
		 */
		private final FieldInfo info = new FieldInfo();

		CreateAccountFields(int labelRes, int inputType) {
			this.labelRes = labelRes;
			this.inputType = inputType;
		}

		public FieldInfo getInfo() {
			return info;
		}

		public int getLabelRes() {
			return labelRes;
		}

		/** A required field needs a value; an e-mail needs an @ and a password MIN_PASSWORD_LENGTH characters. */
		public boolean isValid() {
			String value = info.getValue() != null ? info.getValue().trim() : "";
			if (value.length() == 0) {
				// Empty passes only for an optional field, such as a blank HomePhone that the
				// studio does not list.
				return !info.required;
			}
			if (this == Email || this == EmergencyContactInfoEmail) {
				return value.contains("@");
			}
			// Other fields pass once they are non-blank; a 5-character password fails.
			return this != Password || value.length() >= MIN_PASSWORD_LENGTH;
		}

		/** The widget of the field, tagged with it; the liability release has none (it is a dialog). */
		public View createWidgetView(Context context) {
			View view;
			if (this == LiabilityRelease) {
				return null;
			} else if (this == ReferredBy) {
				view = new CreateAccountFieldSpinner(context, this);
			} else if (this == BirthDate) {
				view = new CreateAccountFieldDate(context, this);
			} else {
				// Email, for example, gets TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_EMAIL_ADDRESS.
				view = new CreateAccountFieldText(context, this, InputType.TYPE_CLASS_TEXT | inputType);
			}
			// The tag maps a view back to its field through getTag().
			view.setTag(this);
			return view;
		}
	}

	private static final String TAG = CreateAccountViewDomain.class.getSimpleName();

	private final CredentialsManager credentialsManager;
	private final CreateAccountViewListener listener;
	/**
	 * The fields shown, in enum order; rebuilt on each successful required-fields fetch.
	 */
	private final List<CreateAccountFields> fields = new ArrayList<CreateAccountFields>();
	/**
	 * Empty until the referral types arrive, then the list from the response.
	 */
	private List<String> referralOptions = new ArrayList<String>();

	/**
	 * Handles are kept so that cancelRequests can cancel whatever is running.
	 */
	private AsyncGetRequiredClientFieldsRequest requiredFieldsRequest;
	private AsyncGetClientReferralTypesRequest referralTypesRequest;
	private AsyncAddOrUpdateClientRequest addOrUpdateClientRequest;
	private AsyncValidateLoginRequest validateLoginRequest;

	public CreateAccountViewDomain(CredentialsManager credentialsManager, CreateAccountViewListener listener) {
		this.credentialsManager = credentialsManager;
		this.listener = listener;
	}

	/** Required fields first, then the referral types; the listener gets the fields in enum order. */
	public void fetchCreateAccountInfo() {
		// Cancels anything still held, including an add or login, before starting over.
		cancelRequests();
		requiredFieldsRequest = new AsyncGetRequiredClientFieldsRequest(TAG, credentialsManager);
		requiredFieldsRequest.execute(new ServerRequestTaskListener<GetRequiredClientFieldsResponse>() {

			public void onServerRequestTaskComplete(GetRequiredClientFieldsResponse response, String tag) {
				fields.clear();
				for (CreateAccountFields field : CreateAccountFields.values()) {
					// Ordinals 0 to 3 (FirstName to Password) are always required, and
					// LiabilityRelease never is through this list. For example, a response listing
					// MobilePhone and LiabilityRelease yields FirstName, LastName, Email,
					// Password, MobilePhone. Every constant is reset, so a field listed last time
					// drops out if it is not listed now.
					field.info.required = field.ordinal() <= CreateAccountFields.Password.ordinal()
							|| (field != CreateAccountFields.LiabilityRelease && response.getRequiredFields().contains(field.name()));
					if (field.info.required) {
						fields.add(field);
					}
				}
				// Chained so the listener is called once, with the referral options already
				// loaded.
				fetchReferralTypes();
			}

			public void onServerRequestTaskError(Exception exception, String tag) {
				listener.requiredFieldsEndedWithErrors(exception);
			}
		});
	}

	private void fetchReferralTypes() {
		referralTypesRequest = new AsyncGetClientReferralTypesRequest(TAG, credentialsManager);
		referralTypesRequest.execute(new ServerRequestTaskListener<GetClientReferralTypesResponse>() {

			public void onServerRequestTaskComplete(GetClientReferralTypesResponse response, String tag) {
				referralOptions = response.getReferralTypes();
				listener.requiredFieldsFetched(fields);
			}

			public void onServerRequestTaskError(Exception exception, String tag) {
				listener.requiredFieldsEndedWithErrors(exception);
			}
		});
	}

	public void cancelRequests() {
		if (requiredFieldsRequest != null) {
			requiredFieldsRequest.cancel();
		}
		if (referralTypesRequest != null) {
			referralTypesRequest.cancel();
		}
		if (addOrUpdateClientRequest != null) {
			addOrUpdateClientRequest.cancel();
		}
		if (validateLoginRequest != null) {
			validateLoginRequest.cancel();
		}
	}

	public boolean validateFields() {
		boolean valid = true;
		// Uses &= rather than && so that every field's isValid runs even after one fails.
		for (CreateAccountFields field : fields) {
			valid &= field.isValid();
		}
		return valid;
	}

	public LiabilityInfo getLiabilityInfo() {
		// Missing gym info or settings gives a LiabilityInfo with null text, which is disabled.
		boolean hasSettings = credentialsManager.getGymInfo() != null && credentialsManager.getGymInfo().getSettings() != null;
		return new LiabilityInfo(hasSettings ? credentialsManager.getGymInfo().getSettings().getLiabilityRelease() : null);
	}

	public List<String> getReferralOptions() {
		return referralOptions;
	}

	/** Adds the client with the values shown (the e-mail is its username) and the release when agreed to, then logs it in. */
	public void execAsyncAddOrUpdateClientRequest() {
		Map<String, String> values = new HashMap<String, String>();
		for (CreateAccountFields field : fields) {
			// Blank values are left out; the rest are sent trimmed, keyed by the enum name.
			if (field.info.getValue() != null && field.info.getValue().trim().length() > 0) {
				values.put(field.name(), field.info.getValue().trim());
			}
		}
		// LiabilityRelease is never in fields, so it is added here, and only when its value is
		// exactly "true".
		if ("true".equals(CreateAccountFields.LiabilityRelease.info.getValue())) {
			values.put(CreateAccountFields.LiabilityRelease.name(), "true");
		}
		// Email and Password are always in fields; each is null here only if it was left blank.
		final String username = values.get(CreateAccountFields.Email.name());
		final String password = values.get(CreateAccountFields.Password.name());
		// The e-mail is sent again as Username and is used below for the login.
		values.put("Username", username);
		addOrUpdateClientRequest = new AsyncAddOrUpdateClientRequest(TAG, credentialsManager, new Client(), values);
		addOrUpdateClientRequest.execute(new ServerRequestTaskListener<AddOrUpdateClientResponse>() {

			public void onServerRequestTaskComplete(AddOrUpdateClientResponse response, String tag) {
				// A refused add skips the login and reports the response as it came.
				if (response.isSuccess()) {
					logIn(response, username, password);
				} else {
					listener.asyncAddOrUpdateClientsRequestFinished(response);
				}
			}

			public void onServerRequestTaskError(Exception exception, String tag) {
				listener.asyncAddOrUpdateClientsRequestFinishedWithErrors(exception);
			}
		});
	}

	/**
	 * Logs in with the credentials just sent. On success it stores client, username and password,
	 * then reports the add response, not the login one. A login error goes to the add error
	 * callback even though the client was created.
	 */
	private void logIn(final AddOrUpdateClientResponse addResponse, final String username, final String password) {
		validateLoginRequest = new AsyncValidateLoginRequest(TAG, credentialsManager, username, password);
		validateLoginRequest.execute(new ServerRequestTaskListener<ValidateLoginResponse>() {

			public void onServerRequestTaskComplete(ValidateLoginResponse response, String tag) {
				credentialsManager.setClient(response.getClient());
				credentialsManager.setClientUsername(username);
				credentialsManager.setClientPassword(password);
				listener.asyncAddOrUpdateClientsRequestFinished(addResponse);
			}

			public void onServerRequestTaskError(Exception exception, String tag) {
				listener.asyncAddOrUpdateClientsRequestFinishedWithErrors(exception);
			}
		});
	}
}
