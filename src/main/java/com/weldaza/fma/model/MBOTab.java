package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A schedule tab; scheduleType DropIn (classes), Appointment or Enrollment (workshops); no program ids = all programs.
 */
public class MBOTab implements Serializable {

	private Integer id;
	private String name;
	private String scheduleType;
	private List<Integer> programIDs = new ArrayList<Integer>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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
