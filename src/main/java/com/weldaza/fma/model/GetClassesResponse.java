/*
 * Holds the class list of a GetClasses answer on top of the shared response fields, and supplies a
 * comparator that orders classes by start time.
 */
package com.weldaza.fma.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Result of GetClasses.
 */
public class GetClassesResponse extends BaseMindBodyResponse {

	private static final long serialVersionUID = 1L;

	private List<ClassData> classes = new ArrayList<ClassData>();

	public List<ClassData> getClasses() {
		return classes;
	}

	/**
	 * Earliest start first.
	 */
	public static Comparator<ClassData> getClassDataComparatorByDate() {
		// Each call builds a new comparator, and both start dates must be set because a null one
		// throws NullPointerException.
		return new Comparator<ClassData>() {
			@Override
			public int compare(ClassData lhs, ClassData rhs) {
				return lhs.getStartDateTime().compareTo(rhs.getStartDateTime());
			}
		};
	}

	@Override
	public String toString() {
		return super.toString() + " classes=" + classes;
	}
}
