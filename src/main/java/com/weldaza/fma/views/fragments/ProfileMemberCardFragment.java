/*
 * Fills the member card with the stored client's full name and id, each time the base class calls
 * initialSetup on resume.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.Client;

/**
 * The client's member card: name and client id.
 */
public class ProfileMemberCardFragment extends ProfileAbstractFragment {

	/**
	 * Bound in onCreateView; initialSetup runs from onResume, after they are set.
	 */
	private TextView name;
	private TextView clientId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_member_card, container, false);
		name = (TextView) v.findViewById(R.id.member_card_name);
		clientId = (TextView) v.findViewById(R.id.member_card_id);
		return v;
	}

	@Override
	public void initialSetup() {
		Client client = getFMAApplication().getCredentialsManager().getClient();
		// First and last name are joined by one space.
		name.setText(client.getFirstName() + " " + client.getLastName());
		clientId.setText(getString(R.string.profile_member_card_id, client.getId()));
	}
}
