/*
 * Holds a client's visits and a comparator that sorts them by start time, earliest first.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Result of GetClientSchedule: a client's visits.
 */
public class GetVisitsResponse extends BaseMindBodyResponse {

	private static final long serialVersionUID = 1L;

	private List<Visit> visits = new ArrayList<Visit>();

	public List<Visit> getVisits() {
		return visits;
	}

	/**
	 * Earliest start first.
	 */
	public static Comparator<Visit> getVisitComparatorByDate() {
		// Each call builds a new comparator, and a null start throws NullPointerException. A visit
		// whose time is to be decided starts at midnight, so it sorts before the other visits of
		// that day.
		return new Comparator<Visit>() {
			@Override
			public int compare(Visit lhs, Visit rhs) {
				return lhs.getStartDateTime().compareTo(rhs.getStartDateTime());
			}
		};
	}

	@Override
	public String toString() {
		return super.toString() + " visits=" + visits;
	}
}
