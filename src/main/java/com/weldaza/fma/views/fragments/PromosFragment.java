/*
 * Loads promotional images for the signed-in user's gym and shows them in a Gallery with left and
 * right buttons and a position title. onCreateView wires the views and button handlers, and
 * onStart opens a Flurry session and starts an AsyncGetPromosRequest. On success, the request's
 * listener passes the list to onGetPromosRequestComplete, which fills the gallery and hooks up
 * selection and click handling. The request field is shared with that listener, which clears it
 * when the task ends, so onPause cancels only a request still pending. Moves from the buttons and
 * from swipes both go through updateControlText and updateControlsVisibility, keeping the title
 * and arrows matched to the selected item.
 */
package com.weldaza.fma.views.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.AsyncGetPromosRequest;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.ImageArrayAdapter;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Get Promos from the server and display them in a Gallery
 *
 * @see AsyncGetPromosRequest
 */
public class PromosFragment extends SherlockFragment {

	private static final String TAG = PromosFragment.class.getSimpleName();

	private AsyncGetPromosRequest asyncGetPromoRequest;

	private DialogHelper dialogHelper;

	protected Gallery mGallery;

	protected Button rightControl;

	protected Button leftControl;

	protected TextView emptyView;

	protected TextView titleControl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Built once per fragment; the request error handler uses it to show the connection error
		// dialog.
		dialogHelper = new DialogHelper(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_promo, container, false);

		mGallery = (Gallery) v.findViewById(R.id.gallery);
		leftControl = (Button) v.findViewById(R.id.navigation_left);
		rightControl = (Button) v.findViewById(R.id.navigation_right);

		// Both arrows stay hidden until promos arrive and updateControlsVisibility decides which
		// ones apply.
		leftControl.setVisibility(View.INVISIBLE);
		rightControl.setVisibility(View.INVISIBLE);

		titleControl = (TextView) v.findViewById(R.id.title);
		titleControl.setText("");
		emptyView = (TextView) v.findViewById(R.id.empty);

		leftControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mGallery.getSelectedItemPosition();
				// Steps back only when not already on the first item; for example, selection 2
				// becomes 1 and the title is formatted with 2.
				if (position > 0) {
					position--;
					updateControlText(position);
					mGallery.setSelection(position < 0 ? 0 : position, true);
					updateControlsVisibility();
				}
			}
		});

		rightControl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int position = mGallery.getSelectedItemPosition();
				// Stops at the last index, count - 1; with 3 promos, a press while item 2 is
				// selected does nothing.
				if (position < mGallery.getCount() - 1) {
					position++;
					updateControlText(position);
					mGallery.setSelection(position > mGallery.getCount() ? mGallery.getCount() : position, true);
					updateControlsVisibility();
				}
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		// start Flurry Analytics session
		FlurryAgent.onStartSession(getSherlockActivity(), ApplicationConstants.FLURRY_API_KEY);

		// The gym id from the stored credentials selects whose promos the server returns.
		CredentialsManager credentialsManager = ((Application) getActivity().getApplication()).getCredentialsManager();
		String gymId = credentialsManager.getGymId();

		// A fresh request is created on every start, so coming back to the fragment fetches the
		// promos again.
		asyncGetPromoRequest = new AsyncGetPromosRequest("getPromos", gymId);
		asyncGetPromoRequest.execute(createAysncGetPromostListener());

		// The empty message is hidden while loading and reappears only if the result has no
		// promos.
		emptyView.setVisibility(View.GONE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// end Flurry Analytics session
		FlurryAgent.onEndSession(getSherlockActivity());
	}

	@Override
	public void onResume() {
		super.onResume();

		ActionBar actionBar = getSherlockActivity().getSupportActionBar();

		actionBar.setHomeButtonEnabled(false);

		// hide the up indicator next to the top left icon
		actionBar.setDisplayHomeAsUpEnabled(false);
	}

	@Override
	public void onPause() {
		super.onPause();

		// The listener nulls this field when the task finishes or fails, so only an unfinished
		// request gets cancelled.
		if (asyncGetPromoRequest != null) {
			asyncGetPromoRequest.cancel();
		}
	}

	protected void onGetPromosRequestComplete(final List<Promo> promos) {

		// A null response is treated like an empty list; URLs keep the same order as promos, so
		// gallery positions index straight into promos on click.
		List<String> urls = new ArrayList<String>();
		if (promos != null) {
			for (Promo promo : promos) {
				urls.add(promo.getUrl());
			}
		}

		if (urls.size() > 0) {
			emptyView.setVisibility(View.GONE);
			mGallery.setVisibility(View.VISIBLE);

			// The title starts on the first item, so 4 promos format the string with 1 and 4.
			String text = String.format(getString(R.string.photos_navigation), 1, urls.size());
			titleControl.setText(text);
		}
		else {
			titleControl.setText("");
			mGallery.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}

		// The adapter is set even for an empty list, which makes getCount return 0 and hides both
		// arrows below.
		mGallery.setAdapter(new ImageArrayAdapter(getSherlockActivity(), urls));

		mGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						updateControlText(position);
						updateControlsVisibility();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The gallery has items only when promos was non-null and not empty, so this
				// lookup has a list to read.
				Promo selectedPromo = promos.get(position);
				String link = selectedPromo.getLink();

				// Promos with a null or empty link ignore clicks and log nothing.
				if (link != null && !"".equals(link)) {
					Map<String, String> parameters = ((Application) getSherlockActivity().getApplication())
							.getFlurryParameters();

					String flurryIdentifier = selectedPromo.getFlurryIdentifier();
					if (flurryIdentifier != null && !"".equals(flurryIdentifier)) {
						// The identifier is written into the map the Application returns, under
						// the key Identifier.
						parameters.put("Identifier", flurryIdentifier);
					}

					FlurryAgent.logEvent("PromoClick", parameters);

					// launch the link that is associated with the promo image
					Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
					getSherlockActivity().startActivity(linkIntent);
				}
			}
		});

		updateControlsVisibility();
	}

	/**
	 * Creates an {@link AsyncServerRequestTask.ServerRequestTaskListener} that handles the
	 * {@link AsyncGetPromosRequest} response and error.
	 * 
	 * @return ServerRequestTaskListener<List<Promo>> listener
	 */
	private AsyncServerRequestTask.ServerRequestTaskListener<List<Promo>> createAysncGetPromostListener() {
		return new AsyncServerRequestTask.ServerRequestTaskListener<List<Promo>>() {

			@Override
			public void onServerRequestTaskComplete(List<Promo> response, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetPromos response=" + response);
				}

				// Cleared before the result is handled, so a later onPause does not cancel a task
				// that has already finished.
				asyncGetPromoRequest = null;

				onGetPromosRequestComplete(response);
			}

			@Override
			public void onServerRequestTaskError(Exception exception, String taskTag) {
				if (LogConstants.DEBUG) {
					Log.d(TAG, "GetContact error=" + exception);
				}

				asyncGetPromoRequest = null;

				dialogHelper.showConnectionErrorDialog();
			}

		};
	}

	protected void updateControlText(int position) {
		// The position is zero-based, so it is shown plus one against the gallery's current item
		// count.
		String text = String.format(getString(R.string.photos_navigation), position + 1, mGallery.getCount());
		titleControl.setText(text);
	}

	protected void updateControlsVisibility() {
		// Starting at -1 hides both arrows on an empty gallery, because -1 > 0 and -1 < -1 are
		// both false; with 3 items, selection 0 shows only the right arrow and selection 2 only
		// the left.
		int position = -1;
		int count = mGallery.getCount();

		if (count > 0)
			position = mGallery.getSelectedItemPosition();

		setVisibility(leftControl, position > 0);
		setVisibility(rightControl, position < count - 1);
	}

	protected void setVisibility(View view, boolean visible) {
		if (visible) {
			view.setVisibility(View.VISIBLE);
		}
		else {
			// INVISIBLE rather than GONE keeps the button's space in the layout while it is
			// hidden.
			view.setVisibility(View.INVISIBLE);
		}
	}

}
