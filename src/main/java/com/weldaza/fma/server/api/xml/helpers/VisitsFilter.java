package com.weldaza.fma.server.api.xml.helpers;

import com.weldaza.fma.model.Visit;

public class VisitsFilter {

	/**
	 * The platform gives an appointment visit its appointment id and a class visit 0.
	 */
	public static boolean isAppointment(Visit visit) {
		// The null check comes first because unboxing a null AppointmentID would throw. A missing
		// id or 0 counts as a class visit.
		return visit.getAppointmentID() != null && visit.getAppointmentID() > 0;
	}
}
