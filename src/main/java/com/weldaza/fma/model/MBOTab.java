package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A schedule tab; scheduleType DropIn (classes), Appointment or Enrollment (workshops); no program ids = all programs.
 */
public class MBOTab implements Serializable {

	private String scheduleType;
	/**
	 * Starts empty, meaning all programs. The setter stores the list as given, including null.
	 */
	private List<Integer> programIDs = new ArrayList<Integer>();

	public String getScheduleType() {
		return scheduleType;
	}

	public void setScheduleType(String scheduleType) {
		this.scheduleType = scheduleType;
	}

	public List<Integer> getProgramIDs() {
		return programIDs;
	}

	public void setProgramIDs(List<Integer> programIDs) {
		this.programIDs = programIDs;
	}
}
