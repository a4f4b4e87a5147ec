package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.views.fragments.adapters.listeners.AsyncListProviderListener;

import java.util.Date;

public abstract class AsyncListAdapterProvider<K, T extends BaseMindBodyResponse> implements AsyncServerRequestTask.ServerRequestTaskListener<T> {
	private String TAG = getClass().getSimpleName();

	private AsyncSoapServerRequestTask<K, T> request;
	private AsyncListProviderListener listener;
	private ListAdapter adapter;
	protected K params;
	/**
	 * The handler is bound to the looper of the thread that builds the provider, so the provider
	 * must be created on a thread with a looper.
	 */
	protected Handler mHandler = new Handler();
	protected Date startDate;
	private Context context;
	private MBOTab mboTab;

    /**
     * Creates a new AsyncListAdapterProvider with the current mboTab
     *
     * @param ctx      context of the applaction
     * @param mboTab   parent tab
     */
	public AsyncListAdapterProvider(Context ctx, MBOTab mboTab) {
        this.context = ctx;
        this.mboTab = mboTab;
    }

    /**
     * Sets up and starts an async request
     */
	public void startRequest() {
        if (request != null) { request.cancel(); }
		// Any running request is cancelled first, so only the newest request reports back to this
		// provider.
		request = createRequest();
		request.execute(this);
	}

    /**
     * Cancels a request that is currently running
     */
	public void cancelRequest() {
		if (request != null) {
			request.cancel();
			// Clearing the field keeps a later cancel from acting on a finished request.
			request = null;
		}
	}
	
	/**
     * Implementing methods will determine what data needs to be fetched and create the AsyncRequest
     * @return the request to run
     */
	protected abstract AsyncSoapServerRequestTask<K, T> createRequest();
	
	/**
     * We need to make sure that the thread has some time to finish other requests. However, there may not be any other requests.
     */
	protected void waitForOtherThreads() {}
	
	/** 
     * Implementing method will merge combine old data with new responses
     * @param response new response from this request
     * @return the adapter to be set to the view
     */
	protected abstract BaseAdapter createListAdapter(T response);
	
	/**
     * Implementing method is called when an exception is caught.
     * @param exception the exception caught
     * @return a pretty message 
     */
	protected abstract String getErrorMessageFromException(Exception exception);

	public AsyncListProviderListener getAsyncListAdapterListener() {
		return listener;
	}

    /**
     * An Async listener needs to be set so that this AsyncListAdapterProvider can notify the listener
     * when results are sent back.
     * @param listener
     */
	public void setAsyncListAdapterListener(AsyncListProviderListener listener) {
		this.listener = listener;
	}

    /**
     * This is the implementation of the onServerRequestTaskComplete from the ServerRequestTaskListener.
     * We are, effectively, taking the result from the response and calling the createListAdapter method
     * which should be a simple implementation of creating an adapter from the response of the Async request.
     * @param response response from the request; expecting a T type
     * @param taskTag a tag on the task; ignored for this implementation
     */
	@Override
	public void onServerRequestTaskComplete(T response, String taskTag) {
		if (LogConstants.DEBUG) Log.d(TAG, response.getClass().getSimpleName() + " response=" + response);
		
		// With no listener the response is dropped and no adapter is built.
		if (listener != null) {
            // The merge waits on a background thread so that waitForOtherThreads can block without
            // stalling the main thread.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    waitForOtherThreads();

                    // The adapter is built and handed to the listener through the handler, so this
                    // runs on the thread that created the provider, normally the main thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter = createListAdapter(response);
                            listener.onAsyncCallSuccess(AsyncListAdapterProvider.this, (ArrayAdapter<?>) adapter);
                        }
                    });
                }
            });
            t.start();
		}
	}

    /**
     * This is the implementation of the onServerTaskError from the ServerRequest TaskListener.
     * @param exception exception from the Async request
     * @param taskTag a tag on the task; ignored for this implementation
     */
	@Override
	public void onServerRequestTaskError(Exception exception, String taskTag) {
		if (LogConstants.DEBUG) Log.d(TAG, "GetClasses error=" + exception);
		
		if (listener != null) {
            // Subclasses turn the exception into the message shown to the listener.
            listener.onAsyncCallError(this, getErrorMessageFromException(exception));
		}
	}

    /**
     * Sets a context on this provider.
     * @param context
     */
	public void setContext(Context context) {
		this.context = context;
	}

    /**
     * @return the context of this object
     */
    protected Context getContext() {
        return context;
    }

    /**
     * Sets a date that we can send to our request.
     * @param date the date
     */
    public void setDateParam(Date date) {
        // Subclasses read startDate when building requests, so it must be set before startRequest.
        startDate = date;
    }

    /**
     * This could be used for something like refreshing to set the adapter on the provider after
     * doing something else with the adapter
     * @param adapter adapter this provider is providing for
     */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Getter for the protected adapter
     * @return the adapter of this object
     */
    protected ListAdapter getAdapter() {
        return adapter;
    }

    /**
     * Fragment to be shown in navigation activity when a list item is clicked. Expandable list implementation
     * @param l the expandable list that was clicked
     * @param groupPosition position of the group in the list
     * @param childPosition position of the child in the list
     * @return the fragment to show
     */
    public Fragment getFragmentFromListPosition(ExpandableListView l, int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Fragment to be shown in navigation activity when a list item is clicked
     * @param listView listview that was clicked
     * @param position position of the list item clicked
     * @return the fragment to show
     */
	public abstract Fragment getFragmentFromListPosition(ListView listView, int position);

    /**
     * Getter for mboTab
     * @return getter for mbo tab
     */
    public MBOTab getMboTab() {
        return mboTab;
    }

    /**
     * Setter for mboTab
     * @param mboTab parent tab for this provider
     */
    public void setMboTab(MBOTab mboTab) {
        this.mboTab = mboTab;
    }

    /**
     * @param scheduleType the tab's kind: DropIn (classes), Appointment or Enrollment (workshops)
     * @return the gym's schedule tab of that kind, or a tab of all programs when there is none
     */
    protected static MBOTab getScheduleTab(CredentialsManager credentialsManager, String scheduleType) {
        if (credentialsManager.getScheduleTabs() != null) {
            for (MBOTab tab : credentialsManager.getScheduleTabs()) {
                if (scheduleType.equals(tab.getScheduleType())) return tab;
            }
        }
        return new MBOTab();
    }

    /** @return true when the program is one of this provider's tab (every program when the tab names none) */
    protected boolean isInTab(Integer programID) {
        return getMboTab().getProgramIDs().isEmpty() || getMboTab().getProgramIDs().contains(programID);
    }

    /** @return the string resource shown when the list is empty */
    public abstract int getEmptyMessage();

    /** @return true while the list shows a level below its first one */
    public boolean isStacked() {
        return false;
    }

    /** @return true when Back was used to leave a lower level of the list */
    public boolean backKeyPressed() {
        return false;
    }

    /** Keeps the state a provider needs after a configuration change (none by default). */
    public void onSaveInstance(Bundle outState) {}

    public void onRestoreInstance(Bundle savedInstanceState) {}

}
