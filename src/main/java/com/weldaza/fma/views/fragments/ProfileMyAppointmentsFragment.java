/*
 * Lists visits that start after now and that VisitsFilter counts as appointments; the list itself
 * comes from ProfileVisitsListFragment.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.model.Visit;
import com.weldaza.fma.server.api.xml.helpers.VisitsFilter;

import java.util.Date;

/**
 * The client's upcoming appointments.
 */
public class ProfileMyAppointmentsFragment extends ProfileVisitsListFragment {

	@Override
	protected boolean shows(Visit visit, Date now) {
		return visit.getStartDateTime().after(now) && VisitsFilter.isAppointment(visit);
	}
}
