/*
 * Holds the workshops of an enrollments answer as ClassData records; with no setter, callers fill
 * the returned list itself.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of GetEnrollments: the workshops of a date range.
 */
public class GetEnrollmentsResponse extends BaseMindBodyResponse {

	private static final long serialVersionUID = 1L;

	private List<ClassData> enrollments = new ArrayList<ClassData>();

	public List<ClassData> getEnrollments() {
		return enrollments;
	}

	@Override
	public String toString() {
		return super.toString() + " enrollments=" + enrollments;
	}
}
