/*
 * Plain serializable holder for one class of the schedule. The capacity, booking, waitlist,
 * availability, cancel and enrollment fields have only setters and are read only by getClassState,
 * which turns them into one ClassRowState by a fixed priority. toString prints that derived state.
 */
package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Date;

/**
 * A class (or a workshop) of the schedule, with the state its row shows.
 */
public class ClassData implements Serializable {

	/**
	 * Fixed so that serialized instances still match this class after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	public enum ClassRowState {
		AVAILABLE, FULL, WAITLIST, WAITLISTED, SIGNED_IN, CANCELED, NOT_AVAILABLE
	}

	private Integer id;
	private String name;
	private String description;
	private Date startDateTime;
	private Date endDateTime;
	private Integer maxCapacity;
	private Integer totalBooked;
	private boolean waitlistAvailable;
	/**
	 * Defaults to true, so a class is NOT_AVAILABLE only after setAvailable(false).
	 */
	private boolean available = true;
	private boolean canceled;
	private boolean enrolled;
	private boolean substitute;
	private Integer programId;
	private String staffName;
	private String locationName;
	/**
	 * Non-null means the client is on the waitlist; its contents are not read here.
	 */
	private WaitlistEntry waitlistEntry;

	/**
	 * Canceled and unavailable come first; a full class offers its waitlist when it has one.
	 */
	public ClassRowState getClassState() {
		// The order decides overlaps: a canceled class the client is enrolled in shows CANCELED,
		// and an enrolled class with a waitlist entry shows SIGNED_IN.
		if (canceled) {
			return ClassRowState.CANCELED;
		} else if (!available) {
			return ClassRowState.NOT_AVAILABLE;
		} else if (enrolled) {
			return ClassRowState.SIGNED_IN;
		} else if (waitlistEntry != null) {
			return ClassRowState.WAITLISTED;
		} else if (maxCapacity != null && totalBooked != null && totalBooked >= maxCapacity) {
			return waitlistAvailable ? ClassRowState.WAITLIST : ClassRowState.FULL;
		}
		return ClassRowState.AVAILABLE;
	}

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Date getEndDateTime() {
		return endDateTime;
	}

	public void setEndDateTime(Date endDateTime) {
		this.endDateTime = endDateTime;
	}

	public void setMaxCapacity(Integer maxCapacity) {
		this.maxCapacity = maxCapacity;
	}

	public void setTotalBooked(Integer totalBooked) {
		this.totalBooked = totalBooked;
	}

	public void setWaitlistAvailable(boolean waitlistAvailable) {
		this.waitlistAvailable = waitlistAvailable;
	}

	public void setAvailable(boolean available) {
		this.available = available;
	}

	public void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	public void setEnrolled(boolean enrolled) {
		this.enrolled = enrolled;
	}

	public boolean isSubstitute() {
		return substitute;
	}

	public void setSubstitute(boolean substitute) {
		this.substitute = substitute;
	}

	public Integer getProgramId() {
		return programId;
	}

	public void setProgramId(Integer programId) {
		this.programId = programId;
	}

	public String getStaffName() {
		return staffName;
	}

	public void setStaffName(String staffName) {
		this.staffName = staffName;
	}

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public void setWaitlistEntry(WaitlistEntry waitlistEntry) {
		this.waitlistEntry = waitlistEntry;
	}

	@Override
	public String toString() {
		return "ClassData[" + id + " " + name + " " + startDateTime + " " + getClassState() + "]";
	}
}
