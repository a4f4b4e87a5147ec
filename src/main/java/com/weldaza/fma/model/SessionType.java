/*
 * Holds an appointment type together with its program's id and name, so session types can be
 * grouped by programID directly.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A kind of appointment, grouped under its program.
 */
public class SessionType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id and programID are primitive ints that read 0 when never set, so a real 0 cannot be told
	 * apart from an unset value.
	 */
	private int id;
	private String name;
	private String description;
	private int programID;
	private String programName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getProgramID() {
		return programID;
	}

	public void setProgramID(int programID) {
		this.programID = programID;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}
}
