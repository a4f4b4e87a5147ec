/*
 * Lists visits whose start is not after now, so a visit starting exactly now counts as attended.
 */
package com.weldaza.fma.views.fragments;

import com.weldaza.fma.model.Visit;

import java.util.Date;

/**
 * The client's past visits.
 */
public class ProfileMyAttendanceFragment extends ProfileVisitsListFragment {

	@Override
	protected boolean shows(Visit visit, Date now) {
		return !visit.getStartDateTime().after(now);
	}
}
