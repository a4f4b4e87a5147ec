/*
 * Each resume sends a new account balance request for the stored client. On success it shows the
 * balance in the currency format from ProfileMyPurchasesAdapter; on failure it shows the
 * connection error dialog. onPause cancels the request if it has not yet answered. The update-card
 * button pushes ProfileUpdateCCFragment onto the main tab stack.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClientAccountBalancesRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.adapters.ProfileMyPurchasesAdapter;

/**
 * The client's account balance, and the way to update the card on file.
 */
public class ProfileMyAccountFragment extends ProfileAbstractFragment {

	private TextView accountBalance;
	/**
	 * Non-null only while a request is pending; both callbacks and onPause set it back to null.
	 */
	private AsyncGetClientAccountBalancesRequest asyncGetClientAccountBalancesRequest;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_my_account, container, false);
		accountBalance = (TextView) v.findViewById(R.id.account_balance);
		// The click casts the host to MainTabActivity, so this fragment must be shown in that
		// activity.
		v.findViewById(R.id.update_cc).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainTabActivity) getActivity()).addFragmentToStack(new ProfileUpdateCCFragment());
			}
		});
		return v;
	}

	@Override
	public void initialSetup() {
		final CredentialsManager credentialsManager = getFMAApplication().getCredentialsManager();
		asyncGetClientAccountBalancesRequest = new AsyncGetClientAccountBalancesRequest("GetClientAccountBalancesRequest",
				credentialsManager, credentialsManager.getClientId());
		asyncGetClientAccountBalancesRequest.execute(new AsyncServerRequestTask.ServerRequestTaskListener<GetClientAccountBalancesResponse>() {

			@Override
			public void onServerRequestTaskComplete(GetClientAccountBalancesResponse response, String taskTag) {
				// Cleared first so onPause does not cancel a request that has already answered.
				asyncGetClientAccountBalancesRequest = null;
				accountBalance.setText(getString(R.string.profile_account_balance,
						ProfileMyPurchasesAdapter.getCurrencyFormat(credentialsManager).format(response.getAccountBalance())));
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				asyncGetClientAccountBalancesRequest = null;
				new DialogHelper(getActivity()).showConnectionErrorDialog();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a pending request is cancelled; the next resume sends a new one.
		if (asyncGetClientAccountBalancesRequest != null) {
			asyncGetClientAccountBalancesRequest.cancel();
			asyncGetClientAccountBalancesRequest = null;
		}
	}
}
