/*
 * Provides the Enrollment tab's list of workshops. createRequest asks for enrollments from
 * startDate over the gym's days-ahead window. createListAdapter keeps those whose program is in
 * the tab and sorts them by date. It derives one day title per distinct day in that order and
 * hands the titles, then the workshops, to a ClassArrayAdapter. Tapping a workshop opens its class
 * detail; day titles open nothing.
 */
package com.weldaza.fma.views.fragments.adapters.providers;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.AsyncGetEnrollmentsRequest;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.util.NavigationActivityHelper;
import com.weldaza.fma.views.fragments.adapters.ClassArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Workshops: the enrollments of the gym's Enrollment tab over the coming days, under their days.
 */
public class AsyncWorkshopsAdapterProvider extends AsyncListAdapterProvider<SoapMessageBuilder.GetEnrollmentsParam, GetEnrollmentsResponse> {
    private final CredentialsManager credentialsManager;

    public AsyncWorkshopsAdapterProvider(Context ctx, CredentialsManager credentialsMgr) {
        super(ctx, getScheduleTab(credentialsMgr, "Enrollment"));
        credentialsManager = credentialsMgr;
    }

    @Override
    protected AsyncSoapServerRequestTask<SoapMessageBuilder.GetEnrollmentsParam, GetEnrollmentsResponse> createRequest() {
        Calendar end = Calendar.getInstance();
        // end keeps startDate's time of day.
        end.setTime(startDate);
        // the gym's days-ahead window, as for classes
        GymSettings settings = credentialsManager.getGymInfo() != null ? credentialsManager.getGymInfo().getSettings() : null;
        // startDate counts as day one: with 7 days ahead, end is startDate plus 6 days. The value
        // falls back to 7 when gym info, its settings or the value is missing.
        end.add(Calendar.DAY_OF_YEAR, (settings != null && settings.getClassesDaysAhead() != null ? settings.getClassesDaysAhead() : 7) - 1);
        return new AsyncGetEnrollmentsRequest("GetEnrollments", credentialsManager, startDate, end.getTime());
    }

    @Override
    protected BaseAdapter createListAdapter(GetEnrollmentsResponse response) {
        ArrayList<ClassData> workshops = new ArrayList<ClassData>();
        for (ClassData workshop : response.getEnrollments()) {
            if (isInTab(workshop.getProgramId())) workshops.add(workshop);
        }
        // Sorting first puts the day titles in date order and each day's rows in time order, since
        // addAllItems appends in the given order.
        Collections.sort(workshops, GetClassesResponse.getClassDataComparatorByDate());
        // Must be the adapter's SECTION_FORMAT, or addAllItems would find no matching title.
        SimpleDateFormat formatter = new SimpleDateFormat(ClassArrayAdapter.SECTION_FORMAT);
        ArrayList<String> days = new ArrayList<String>();
        for (ClassData workshop : workshops) {
            String day = formatter.format(workshop.getStartDateTime());
            // Keeps first-seen order, which after the sort is date order.
            if (!days.contains(day)) days.add(day);
        }
        // No gym settings, and no substitute tinting for workshops.
        ClassArrayAdapter adapter = new ClassArrayAdapter(getContext(), new ArrayList<Object>(), null, false);
        adapter.addSections(days.toArray(new String[days.size()]));
        adapter.addAllItems(workshops);
        return adapter;
    }

    @Override
    protected String getErrorMessageFromException(Exception exception) {
        return exception.getMessage();
    }

    @Override
    public Fragment getFragmentFromListPosition(ListView listView, int position) {
        Object item = listView.getAdapter().getItem(position);
        // position counts title rows too, since it is the list position.
        return item instanceof ClassData ? NavigationActivityHelper.getClassDetailFragment((ClassData) item, position) : null;
    }

    @Override
    public int getEmptyMessage() {
        return R.string.schedule_empty_workshops;
    }
}
