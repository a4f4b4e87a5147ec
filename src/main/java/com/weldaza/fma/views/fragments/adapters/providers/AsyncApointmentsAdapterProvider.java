/*
 * Provides the Appointment tab's list. It requests all session types, keeps those whose program
 * belongs to the tab, and groups them by program, each group led by a header row. One
 * SessionTypesArrayAdapter holds every row, and a filter string picks what is visible:
 * FILTER_BY_HEADERS while programs are listed, or a program id once one is chosen. programID is
 * the only navigation state: tapping a row sets it and Back clears it. Both re-filter the existing
 * adapter instead of rebuilding it, and programID is saved to and restored from the instance
 * Bundle.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.SessionType;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetSessionTypesRequest;
import com.weldaza.fma.views.fragments.adapters.SessionTypesArrayAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Appointments: the programs of the gym's Appointment tab; tapping one shows its session types, Back returns.
 */
public class AsyncApointmentsAdapterProvider extends AsyncListAdapterProvider<Void, GetSessionTypesResponse> {

    /** One row of SessionTypesArrayAdapter: a program header or one of its session types. */
    public static class SessionTypesWrapper {
        /**
         * For a header, the first session type seen for its program, which supplies the program
         * id.
         */
        private final SessionType sessionType;
        private final boolean header;

        public SessionTypesWrapper(SessionType sessionType, boolean isHeader) {
            this.sessionType = sessionType;
            this.header = isHeader;
        }

        public SessionType getSessionType() {
            return sessionType;
        }

        public boolean isHeader() {
            return header;
        }
    }

    private final CredentialsManager credentialsManager;
    /** The program whose session types are shown, FILTER_NONE while the programs are listed. */
    private int programID = SessionTypesArrayAdapter.FILTER_NONE;

    public AsyncApointmentsAdapterProvider(Context ctx, CredentialsManager credentialsMgr) {
        // The tab is looked up by its name, Appointment.
        super(ctx, getScheduleTab(credentialsMgr, "Appointment"));
        credentialsManager = credentialsMgr;
    }

    @Override
    protected AsyncSoapServerRequestTask<Void, GetSessionTypesResponse> createRequest() {
        return new AsyncGetSessionTypesRequest("GetSessionTypes", credentialsManager);
    }

    /** Each program of the tab as a header followed by its session types, filtered to the current level. */
    @Override
    protected BaseAdapter createListAdapter(GetSessionTypesResponse response) {
        // LinkedHashMap keeps programs in the order of their first session type, so groups follow
        // the response order.
        Map<Integer, List<SessionTypesWrapper>> programs = new LinkedHashMap<Integer, List<SessionTypesWrapper>>();
        for (SessionType sessionType : response.getSessionTypes()) {
            if (!isInTab(sessionType.getProgramID())) continue;
            List<SessionTypesWrapper> program = programs.get(sessionType.getProgramID());
            if (program == null) {
                program = new ArrayList<SessionTypesWrapper>();
                // A program's first session type also makes the header, so it appears twice.
                // Example: A1, B1, A2 give [header A, A1, A2, header B, B1].
                program.add(new SessionTypesWrapper(sessionType, true));
                programs.put(sessionType.getProgramID(), program);
            }
            program.add(new SessionTypesWrapper(sessionType, false));
        }
        List<SessionTypesWrapper> items = new ArrayList<SessionTypesWrapper>();
        for (List<SessionTypesWrapper> program : programs.values()) {
            items.addAll(program);
        }
        SessionTypesArrayAdapter adapter = new SessionTypesArrayAdapter(getContext(), items, 2);
        // Filters at once with the current programID, so a new adapter shows the level already
        // chosen.
        filter(adapter);
        return adapter;
    }

    private void filter(SessionTypesArrayAdapter adapter) {
        // The filter takes a string: the chosen program id, or FILTER_BY_HEADERS when none is
        // chosen. Android's Filter applies it asynchronously.
        adapter.getFilter().filter(String.valueOf(isStacked() ? programID : SessionTypesArrayAdapter.FILTER_BY_HEADERS));
    }

    @Override
    protected String getErrorMessageFromException(Exception exception) {
        return exception.getMessage();
    }

    /** A program row shows that program's session types; a session type opens nothing. */
    @Override
    public Fragment getFragmentFromListPosition(ListView listView, int position) {
        Object item = listView.getAdapter().getItem(position);
        // Acts only while programs are listed; once a program is shown, taps change nothing.
        if (!isStacked() && item instanceof SessionTypesWrapper) {
            programID = ((SessionTypesWrapper) item).getSessionType().getProgramID();
            filter((SessionTypesArrayAdapter) getAdapter());
        }
        // Always null, because this provider navigates by filtering in place, not by opening a
        // fragment.
        return null;
    }

    @Override
    public boolean isStacked() {
        return programID != SessionTypesArrayAdapter.FILTER_NONE;
    }

    @Override
    public boolean backKeyPressed() {
        if (!isStacked()) {
            // false leaves Back unconsumed.
            return false;
        }
        programID = SessionTypesArrayAdapter.FILTER_NONE;
        filter((SessionTypesArrayAdapter) getAdapter());
        return true;
    }

    @Override
    public int getEmptyMessage() {
        return R.string.schedule_empty_appointments;
    }

    @Override
    public void onSaveInstance(Bundle outState) {
        outState.putInt("programID", programID);
    }

    @Override
    public void onRestoreInstance(Bundle savedInstanceState) {
        // getInt gives 0 when the key is absent.
        programID = savedInstanceState.getInt("programID");
    }
}
