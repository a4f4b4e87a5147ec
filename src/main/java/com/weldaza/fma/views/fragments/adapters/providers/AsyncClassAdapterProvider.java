/*
 * Loads the gym's class schedule for a window of days and turns it into a sectioned list adapter,
 * attaching the client's waitlist entries to matching classes. createRequest starts a waitlist
 * fetch and builds the classes request for startDate plus daysOffset across daysAhead days. When
 * classes arrive, the base provider waits on the waitlist latch off the main thread, then calls
 * createListAdapter on its handler. setDateParam resets the window and marks the adapter for
 * clearing, while addMoreDays shifts the window so the next request appends later days. daysAhead
 * comes from gym settings and defaults to 7.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.MBOTab;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetWaitlistEntriesSQLRequest;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.adapters.ClassArrayAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsyncClassAdapterProvider extends AsyncListAdapterProvider<SoapMessageBuilder.GetClassesParam, GetClassesResponse> {
    private String TAG = getClass().getSimpleName();

    // Async Data to update
    private AsyncGetWaitlistEntriesSQLRequest asyncGetWaitlistEntriesRequest;
    /**
     * Cleared at the start of every waitlist fetch, filled by that fetch's listener, and read by
     * createListAdapter once the latch opens.
     */
    private List<WaitlistEntry> clientWaitlist = new ArrayList<WaitlistEntry>();
    /**
     * Each waitlist request gets a new latch at one, released when that request finishes or
     * fails, so a wait holds until the newest waitlist request is done.
     */
    private CountDownLatch countdown = new CountDownLatch(1);

    // store values for request
    private int daysOffset = 0;
    /**
     * setDateParam sets this again, and the first merge resets it, so responses fetched after
     * addMoreDays append to the existing rows.
     */
    private boolean shouldClearList = true; // This indicates that on the merge, we should clear old data

    // Shared resources
    private DateFormat formatter = new SimpleDateFormat("EEEE / MMMM dd");
    private CredentialsManager credentialsManager;
    /**
     * Read once at construction and handed only to a newly created adapter; the other methods
     * re-read settings from credentialsManager on each call.
     */
    private GymSettings gymSettings;

    public AsyncClassAdapterProvider(Context ctx, CredentialsManager credentialsMgr, MBOTab mboTab) {
        super(ctx, mboTab);
        credentialsManager = credentialsMgr;
        // Null when the credentials hold no gym info.
        gymSettings = credentialsMgr.getGymInfo() != null ? credentialsMgr.getGymInfo().getSettings() : null;
    }

    /** Takes the gym's classes (DropIn) tab, all programs when there is none. */
    public AsyncClassAdapterProvider(Context ctx, CredentialsManager credentialsMgr) {
        // getScheduleTab is static because no instance exists yet while the constructor chain
        // runs.
        this(ctx, credentialsMgr, getScheduleTab(credentialsMgr, "DropIn"));
    }

    @Override
    public int getEmptyMessage() {
        return R.string.schedule_empty_classes;
    }

    @Override
    protected String getErrorMessageFromException(Exception exception) {
        return exception.getMessage();
    }

    /**
    * Wait for any other threads to finish
    */
    @Override
    protected void waitForOtherThreads() {
        try {
            // The timed wait gives up after 10 seconds and ignores the result, so classes still
            // appear, only without waitlist entries, if the waitlist never finishes.
            countdown.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
    * We are overriding the merge function to account for the daysOffset that we use when loading.
    */
    @Override
    protected BaseAdapter createListAdapter(GetClassesResponse response) {
        ArrayList<ClassData> newSetOfClasses = new ArrayList<ClassData>(response.getClasses());
        // Orders the classes by date before they are added under the day sections.
        Collections.sort(newSetOfClasses, GetClassesResponse.getClassDataComparatorByDate());

        // Falls back to false when no MBO settings are present.
        Boolean isSubsInRed = credentialsManager.getMBOSettings() != null ? credentialsManager.getMBOSettings().getSubsInRed() : false;
        GymSettings settings = null;
        if (credentialsManager.getGymInfo() != null) {
            settings = credentialsManager.getGymInfo().getSettings();
        }
        int daysAhead = 7;
        if (settings != null && settings.getClassesDaysAhead() != null) {
            daysAhead = settings.getClassesDaysAhead();
        }

        // update the classes with the waitlists
        for (WaitlistEntry waitlistEntry: clientWaitlist) {
            Integer visitID = waitlistEntry.getClassID();
            for (ClassData classData : newSetOfClasses) {
                // found it! set on the classData. otherwise, continue to next waitlist entry.
                if (visitID.equals(classData.getId())) {
                    classData.setWaitlistEntry(waitlistEntry);
                    break;
                }
            }
        }

        ClassArrayAdapter listAdapter = (ClassArrayAdapter) getAdapter();
        // The first merge creates the adapter; later merges reuse the one the base class stored
        // after the previous success.
        if (listAdapter == null) { listAdapter = new ClassArrayAdapter(getContext(), new ArrayList<Object>(), gymSettings, isSubsInRed); }

        // if this is our first time loading, then we shouldn't have anything in the adapter, we should clear our classes.
        if (shouldClearList) {
            listAdapter.clear();
            shouldClearList = false;
        }

        // get the date
        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(startDate);
        // The section days start from the same offset createRequest used, so headers line up with
        // the fetched classes.
        startDateCalendar.add(Calendar.DAY_OF_YEAR, daysOffset);

        // With daysAhead 7 and daysOffset 7, this makes seven headers for the second week after
        // startDate, one per day, each formatted as weekday / month day.
        String[] sections = new String[daysAhead];
        for (int i =0; i <sections.length; i++) {
            sections[i] = formatter.format(startDateCalendar.getTime());
            startDateCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        listAdapter.addSections(sections);
        listAdapter.addAllItems(newSetOfClasses);
        return listAdapter;
    }

    public void addMoreDays() {
        GymSettings gymSettings = null;
        if (credentialsManager.getGymInfo() != null) {
            gymSettings = credentialsManager.getGymInfo().getSettings();
        }
        Integer daysAhead = gymSettings != null ? gymSettings.getClassesDaysAhead() : null;
        // With daysAhead 14, the offset goes 0 → 14, so the next createRequest asks for days 14
        // through 27.
        daysOffset += daysAhead != null ? daysAhead : 7;
    }

    @Override
    public void setDateParam(Date date) {
        super.setDateParam(date);
        shouldClearList = true;
        // A new date starts again at offset zero and replaces the list instead of appending.
        daysOffset = 0;
    }


    @Override
    protected AsyncSoapServerRequestTask<SoapMessageBuilder.GetClassesParam, GetClassesResponse> createRequest() {
        // The waitlist fetch runs first so a fresh latch is in place before the classes response
        // can reach waitForOtherThreads.
        asyncGetWaitlist();
        GymSettings gymSettings = null;
        if (credentialsManager.getGymInfo() != null) {
            gymSettings = credentialsManager.getGymInfo().getSettings();
        }
        int daysAhead = 7;
        if (gymSettings != null && gymSettings.getClassesDaysAhead() != null) {
            daysAhead = gymSettings.getClassesDaysAhead();
        }

        Calendar startDateCalendar = Calendar.getInstance();
        startDateCalendar.setTime(startDate);
        startDateCalendar.add(Calendar.DAY_OF_YEAR, daysOffset);

        Calendar endDateCalendar = Calendar.getInstance();
        endDateCalendar.setTime(startDateCalendar.getTime());
        // The end date is inclusive: with offset 0 and daysAhead 7, the range is startDate through
        // startDate+6, which matches the seven sections.
        endDateCalendar.add(Calendar.DAY_OF_YEAR, daysAhead - 1);

        // Limits the classes to the programs of this provider's tab.
        return new AsyncGetClassesRequest("GetClasses", credentialsManager, startDateCalendar.getTime(), endDateCalendar.getTime(),getMboTab().getProgramIDs());
    }

    /**
    * Async Calls
    */
    private void asyncGetWaitlist() {
        // Cancels any earlier waitlist fetch so its results are not added to the list cleared
        // below.
        if (asyncGetWaitlistEntriesRequest != null) {
            asyncGetWaitlistEntriesRequest.cancel();
        }

        // clean up our waitlist
        clientWaitlist.clear();
        countdown = new CountDownLatch(1);
        // Without a client ID there is no waitlist to fetch, so the latch is released at once and
        // the wait does not block.
        if (credentialsManager.getClientId() != null) {
            asyncGetWaitlistEntriesRequest = new AsyncGetWaitlistEntriesSQLRequest("GetWaitlistEntries", credentialsManager);
            asyncGetWaitlistEntriesRequest.execute(createAysncWaitlistListener());
        } else {
            asyncGetWaitlistDone();
        }
    }

    private AsyncServerRequestTask.ServerRequestTaskListener<GetWaitlistEntriesResponse> createAysncWaitlistListener() {
        return new AsyncServerRequestTask.ServerRequestTaskListener<GetWaitlistEntriesResponse>() {
            @Override
            public void onServerRequestTaskComplete(GetWaitlistEntriesResponse response, String taskTag) {
            if (LogConstants.DEBUG)
                Log.d(TAG, "GetWaitlistEntries response=" + response);

            // Entries are appended to the list that asyncGetWaitlist cleared before starting this
            // request.
            clientWaitlist.addAll(response.getWaitlistEntries());

            asyncGetWaitlistDone();

            }

            @Override
            public void onServerRequestTaskError(Exception exception, String taskTag) {
            // A failed fetch still releases the latch, so classes load with no waitlist entries
            // instead of waiting out the timeout.
            asyncGetWaitlistDone();
            }
        };
    }

    private void asyncGetWaitlistDone() {
        countdown.countDown();
    }

    @Override
    public Fragment getFragmentFromListPosition(ListView listView, int position) {
        Object itemObj = listView.getAdapter().getItem(position);
        // Rows that are not ClassData, such as section headers, fall through to null and open
        // nothing.
        if (itemObj instanceof ClassData) {
            ClassData item = (ClassData) itemObj;
            ClassData.ClassRowState classState = item.getClassState();
            boolean classCanceled = ClassData.ClassRowState.CANCELED == classState;
            // Only canceled and not-available classes are refused; every other state opens the
            // detail fragment.
            boolean isValid = !(classCanceled || ClassData.ClassRowState.NOT_AVAILABLE == classState);

            if (isValid) {
                return NavigationActivityHelper.getClassDetailFragment(item, 0);
            }
        }
        return null;
    }

    @Override
    public void setContext(Context context) {
        super.setContext(context);
        // Fetches the credentials manager again for the new context; gymSettings keeps its value
        // from construction.
        credentialsManager = CredentialsManager.getInstance(context);
    }
}
