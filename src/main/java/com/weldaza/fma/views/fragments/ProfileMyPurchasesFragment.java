/*
 * Shows the client's purchases from the past year in a list, fetched by an asynchronous server
 * request that both the first setup and a swipe-to-refresh gesture start. Every load goes through
 * getAsyncGetPurchasesRequest, which cancels any earlier task and keeps the running one in a
 * field. The callbacks and onPause clear that field, so at most one request is tracked at a time.
 * A successful response replaces the shared purchases list and installs a new adapter over it. A
 * failure leaves the list as it was and shows a connection error dialog.
 */
package com.weldaza.fma.views.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetPurchasesRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.ProfileMyPurchasesAdapter;
import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ProfileMyPurchasesFragment extends ProfileAbstractListFragment {

	private static final String TAG = ProfileMyPurchasesFragment.class.getName();

	private CredentialsManager credentialsManager;
	
	private AsyncGetPurchasesRequest asyncGetPurchasesRequest;

	/**
	 * Reused across refreshes: a successful response clears and refills this same list, so the
	 * adapter built from it holds only the latest result.
	 */
	private List<SaleItem> purchases = new ArrayList<SaleItem>();

	protected DialogHelper dialogHelper;

	protected SwipeRefreshLayout refreshLayout;

	public ProfileMyPurchasesFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set in onCreate because the initial load and the refresh listener both read the client
		// ID from it.
		credentialsManager = getFMAApplication().getCredentialsManager();
		dialogHelper = new DialogHelper(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profile_mypurchases, container, false);

		refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		refreshLayout.setColorSchemeResources(R.color.primaryAction, R.color.navigationBarBackground, R.color.neutralAction, R.color.contactAction);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down reloads with the same client ID as the first load. The swipe spinner
				// is already showing, so no modal dialog is added.
				getAsyncGetPurchasesRequest(credentialsManager.getClientId());
			}
		});

		TextView emptyView = (TextView) v.findViewById(android.R.id.empty);
		IconDrawable emptyIcon = new IconDrawable(getActivity(), Iconify.IconValue.fa_exclamation_circle).colorRes(R.color.menuPrimaryText).sizeDp(150);
		emptyView.setCompoundDrawablesWithIntrinsicBounds(null, emptyIcon, null, null);
	
		return v;
	}

	@Override
	public void initialSetup() {
		getAsyncGetPurchasesRequest(credentialsManager.getClientId());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling and clearing the field keeps a late callback from touching a paused screen.
		// Both the spinner and the modal dialog are dismissed because either one may be showing.
		if (asyncGetPurchasesRequest != null) {
			asyncGetPurchasesRequest.cancel();
			asyncGetPurchasesRequest = null;
		}
		refreshLayout.setRefreshing(false);
		dialogHelper.hideModalProgressDialog();
	}

	private void getAsyncGetPurchasesRequest(String clientID) {
		if (asyncGetPurchasesRequest != null) {
			asyncGetPurchasesRequest.cancel();
		}
		// The modal dialog appears only for loads not started by a swipe, so a refresh shows just
		// the swipe spinner.
		if (!refreshLayout.isRefreshing()) {
			dialogHelper.showModalProgressDialog();
		}

		//Get the sales of the last year!
		Calendar c = new GregorianCalendar();
		c.add(Calendar.YEAR, -1);
		Date fromDate = c.getTime();
		// The window runs from one year before the current instant up to now, so each load asks
		// for the preceding twelve months.
		Date toDate = Calendar.getInstance().getTime();

		asyncGetPurchasesRequest = new AsyncGetPurchasesRequest("GetPurchasesRequest", credentialsManager, clientID, fromDate, toDate);
		asyncGetPurchasesRequest.execute(createAsyncGetPurchasesRequestListener());
	}

	private AsyncServerRequestTask.ServerRequestTaskListener<GetPurchasesResponse> createAsyncGetPurchasesRequestListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<GetPurchasesResponse>() {

			@Override
			public void onServerRequestTaskComplete(GetPurchasesResponse response, String taskTag) {
				dialogHelper.hideModalProgressDialog();
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetPurchasesRequest response=" + response);
				}
				// Clearing the field marks that no request is in flight, so a later onPause has
				// nothing to cancel.
				asyncGetPurchasesRequest = null;
				if (response.isSuccess()) {
					purchases.clear();
					purchases.addAll(response.getSaleItems());
					// Sorting with the response's comparator and then reversing gives the adapter
					// the items in the opposite of that comparator's order.
					Collections.sort(purchases, GetPurchasesResponse.getSaleItemComparatorByDate());
					Collections.reverse(purchases);
					
					setListAdapter(new ProfileMyPurchasesAdapter(getActivity(), credentialsManager, purchases));
				}
				// Runs on success and failure alike, so the swipe spinner never stays on after a
				// response arrives.
				refreshLayout.setRefreshing(false);
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetClientsRequest error=" + exception);
				}
				asyncGetPurchasesRequest = null;
				dialogHelper.hideModalProgressDialog();
				dialogHelper.showConnectionErrorDialog();
				refreshLayout.setRefreshing(false);
			}

		};
	}
}
