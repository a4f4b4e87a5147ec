package com.weldaza.fma.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A client's booking in a class or an appointment. Equality and hash come from the visit's id and
 * start, so a copy read back from an Intent keeps the alarm and notification id of the original.
 */
public class Visit implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer appointmentID;
	private String name;
	private Date startDateTime;
	private Boolean signedIn;

	/**
	 * A start at midnight is how the platform marks a visit whose time is to be decided.
	 */
	public boolean isVisitTimeTBD() {
		// Reads the time in the device's default time zone, and a null start throws
		// NullPointerException. Example: 00:00:00 counts as TBD, 00:00:01 does not. Milliseconds
		// are not checked.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startDateTime);
		return calendar.get(Calendar.HOUR_OF_DAY) == 0 && calendar.get(Calendar.MINUTE) == 0 && calendar.get(Calendar.SECOND) == 0;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getAppointmentID() {
		return appointmentID;
	}

	public void setAppointmentID(Integer appointmentID) {
		this.appointmentID = appointmentID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getStartDateTime() {
		return startDateTime;
	}

	public void setStartDateTime(Date startDateTime) {
		this.startDateTime = startDateTime;
	}

	public Boolean getSignedIn() {
		return signedIn;
	}

	public void setSignedIn(Boolean signedIn) {
		this.signedIn = signedIn;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so equals(null) is false.
		if (!(o instanceof Visit)) {
			return false;
		}
		Visit other = (Visit) o;
		// Only id and startDateTime take part, so two visits can be equal while their name or
		// signedIn differ.
		return (id == null ? other.id == null : id.equals(other.id))
				&& (startDateTime == null ? other.startDateTime == null : startDateTime.equals(other.startDateTime));
	}

	@Override
	public int hashCode() {
		// Consistent with equals: the same id and start give the same hash. Example: id 5 with a
		// null start gives 31 * 5 = 155.
		return 31 * (id == null ? 0 : id.hashCode()) + (startDateTime == null ? 0 : startDateTime.hashCode());
	}

	@Override
	public String toString() {
		return "Visit[" + id + " " + name + " " + startDateTime + " signedIn=" + signedIn + "]";
	}
}
