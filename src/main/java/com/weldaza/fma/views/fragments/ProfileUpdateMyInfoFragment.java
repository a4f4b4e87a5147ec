/*
 * Binds nine EditText fields and fills them from the stored client on each resume. The update
 * button sends every field's current text, with the client id, in one add-or-update request. A
 * modal progress dialog covers the request; success shows a success dialog and failure shows the
 * error. onPause cancels a pending request and hides the progress dialog.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateClientRequest;
import com.weldaza.fma.util.DialogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Edits the client's name, e-mail, phones and address and sends them to the server.
 */
public class ProfileUpdateMyInfoFragment extends ProfileAbstractFragment {

	/** Client element names of the edited fields, in the order of FIELD_IDS. */
	private static final String[] FIELD_NAMES = {"FirstName", "LastName", "Email", "MobilePhone", "HomePhone",
			"WorkPhone", "AddressLine1", "City", "PostalCode"};
	/**
	 * Index i here, in FIELD_NAMES and in the values array of initialSetup must name the same
	 * field. Adding a field means adding it to all three in the same place.
	 */
	private static final int[] FIELD_IDS = {R.id.first_name, R.id.last_name, R.id.email, R.id.mobile_phone,
			R.id.home_phone, R.id.work_phone, R.id.address, R.id.city, R.id.postal_code};

	/**
	 * Sized from FIELD_IDS and filled in onCreateView, before initialSetup runs on resume.
	 */
	private final EditText[] fields = new EditText[FIELD_IDS.length];
	private DialogHelper dialogHelper;
	private AsyncAddOrUpdateClientRequest asyncAddOrUpdateClientRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_update_my_info, container, false);
		for (int i = 0; i < FIELD_IDS.length; i++) {
			fields[i] = (EditText) v.findViewById(FIELD_IDS[i]);
		}
		v.findViewById(R.id.update).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateMyInfo();
			}
		});
		// Created with the view, so onPause can always hide the progress dialog.
		dialogHelper = new DialogHelper(getActivity());
		return v;
	}

	@Override
	public void initialSetup() {
		Client client = getFMAApplication().getCredentialsManager().getClient();
		String[] values = {client.getFirstName(), client.getLastName(), client.getEmail(), client.getMobilePhone(),
				client.getHomePhone(), client.getWorkPhone(), client.getAddressLine1(), client.getCity(), client.getPostalCode()};
		for (int i = 0; i < fields.length; i++) {
			// Runs on every resume, so edits not yet sent are replaced by the stored client's
			// values.
			fields[i].setText(values[i]);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (asyncAddOrUpdateClientRequest != null) {
			asyncAddOrUpdateClientRequest.cancel();
			asyncAddOrUpdateClientRequest = null;
		}
		dialogHelper.hideModalProgressDialog();
	}

	private void updateMyInfo() {
		CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
		// The request takes each edited value from the map; the client carries only the id.
		Client client = new Client();
		client.setId(credentialsManager.getClient().getId());
		Map<String, String> fieldsToUpdate = new HashMap<String, String>();
		for (int i = 0; i < fields.length; i++) {
			// Every field is sent, changed or not, and an empty field goes as an empty string.
			fieldsToUpdate.put(FIELD_NAMES[i], fields[i].getText().toString());
		}
		// Shown before the request starts; both callbacks hide it again.
		dialogHelper.showModalProgressDialog();
		asyncAddOrUpdateClientRequest = new AsyncAddOrUpdateClientRequest("AddOrUpdateClientRequest", credentialsManager, client, fieldsToUpdate);
		asyncAddOrUpdateClientRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<AddOrUpdateClientResponse>() {

			@Override
			public void onServerRequestTaskComplete(AddOrUpdateClientResponse response, String taskTag) {
				// Cleared so onPause does not cancel a finished request.
				asyncAddOrUpdateClientRequest = null;
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showSuccessDialog(getString(R.string.profile_updatemyinfo_success), null);
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				asyncAddOrUpdateClientRequest = null;
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showErrorDialog(exception);
			}
		});
	}
}
