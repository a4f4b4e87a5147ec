/*
 * Links a waitlist place to a class by classID and keeps the time it was requested; both are boxed
 * and stay null until set.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A client's place on the waitlist of one class.
 */
public class WaitlistEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer classID;
	private Date requestDateTime;

	public Integer getClassID() {
		return classID;
	}

	public void setClassID(Integer classID) {
		this.classID = classID;
	}

	public Date getRequestDateTime() {
		return requestDateTime;
	}

	public void setRequestDateTime(Date requestDateTime) {
		this.requestDateTime = requestDateTime;
	}
}
