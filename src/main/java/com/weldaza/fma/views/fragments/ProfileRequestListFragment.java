/*
 * On each resume, creates the subclass's request, runs it, and turns the response into list rows
 * through getRows. A failure shows the list area with its empty text and a connection error
 * dialog. onPause cancels a request that is still pending.
 */
package com.weldaza.fma.views.fragments;

import android.widget.ArrayAdapter;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.util.DialogHelper;

import java.util.List;

/**
 * A profile list filled with one row of text per item of a server response.
 */
public abstract class ProfileRequestListFragment<T> extends ProfileAbstractListFragment {

	private AsyncServerRequestTask<?, T> request;

	protected abstract AsyncServerRequestTask<?, T> createRequest(CredentialsManager credentialsManager);

	protected abstract List<String> getRows(T response);

	@Override
	public void initialSetup() {
		// Shown when the adapter has no rows, such as after an empty response.
		setEmptyText(getString(R.string.profile_list_empty));
		request = createRequest(getFMAApplication().getCredentialsManager());
		request.execute(new AsyncServerRequestTask.ServerRequestTaskListener<T>() {

			@Override
			public void onServerRequestTaskComplete(T response, String taskTag) {
				request = null;
				setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getRows(response)));
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				request = null;
				// With no adapter set, this replaces the progress indicator with the empty text.
				setListShown(true);
				new DialogHelper(getActivity()).showConnectionErrorDialog();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (request != null) {
			request.cancel();
			request = null;
		}
	}
}
