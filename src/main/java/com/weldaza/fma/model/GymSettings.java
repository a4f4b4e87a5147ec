/*
 * Holds the switches read from the gym info answer. AsyncGetGymInfoRequest sets every field,
 * reading the flags with optBoolean, so a flag the server leaves out reads false. A number the
 * server leaves out or sends as JSON null stays null. The flags are plain booleans with
 * get-prefixed getters, so an object built by hand also starts with every flag off.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * The gym's settings from its gym info: which screens and actions are on (create account, schedule kinds, profile
 * actions), the self check-in radius and alarm minutes, the classes' days ahead and the liability release (null or
 * empty means none).
 */
public class GymSettings implements Serializable {

	private boolean forceWebPayments;
	/**
	 * Off by default, so account creation stays unavailable until the answer turns it on.
	 */
	private boolean enableCreateAccount;
	private boolean enableAppointments;
	private boolean enableMyInfoAppointments;
	private boolean enableClasses;
	private boolean enableWorkshops;
	/**
	 * The hide flags work the other way round from the enable flags: false, the default, means the
	 * item is shown.
	 */
	private boolean hideMyPurchases;
	private boolean hideMyAccount;
	private boolean hideMyAttendance;
	private boolean hideIdCard;
	private boolean hideUserPhoto;
	private boolean allowEditProfile;
	/**
	 * Boxed so that a missing value stays null rather than 0; an answer value that is not a number
	 * becomes 0 through optInt.
	 */
	private Integer selfCheckinRadius;
	/**
	 * Null when the answer has none; unboxing it to int without a check would throw
	 * NullPointerException.
	 */
	private Integer selfCheckinAlarmMin;
	/**
	 * Same null rule as the other numbers: an answer of 7 is stored as 7, and a missing key as
	 * null.
	 */
	private Integer classesDaysAhead;
	/**
	 * Stored as the answer's text; a JSON number arrives here in its string form through
	 * optString.
	 */
	private String liabilityRelease;

	public boolean getForceWebPayments() {
		return forceWebPayments;
	}

	public void setForceWebPayments(boolean forceWebPayments) {
		this.forceWebPayments = forceWebPayments;
	}

	public boolean getEnableCreateAccount() {
		return enableCreateAccount;
	}

	public void setEnableCreateAccount(boolean enableCreateAccount) {
		this.enableCreateAccount = enableCreateAccount;
	}

	public boolean getEnableAppointments() {
		return enableAppointments;
	}

	public void setEnableAppointments(boolean enableAppointments) {
		this.enableAppointments = enableAppointments;
	}

	public boolean getEnableMyInfoAppointments() {
		return enableMyInfoAppointments;
	}

	public void setEnableMyInfoAppointments(boolean enableMyInfoAppointments) {
		this.enableMyInfoAppointments = enableMyInfoAppointments;
	}

	public boolean getEnableClasses() {
		return enableClasses;
	}

	public void setEnableClasses(boolean enableClasses) {
		this.enableClasses = enableClasses;
	}

	public boolean getEnableWorkshops() {
		return enableWorkshops;
	}

	public void setEnableWorkshops(boolean enableWorkshops) {
		this.enableWorkshops = enableWorkshops;
	}

	public boolean getHideMyPurchases() {
		return hideMyPurchases;
	}

	public void setHideMyPurchases(boolean hideMyPurchases) {
		this.hideMyPurchases = hideMyPurchases;
	}

	public boolean getHideMyAccount() {
		return hideMyAccount;
	}

	public void setHideMyAccount(boolean hideMyAccount) {
		this.hideMyAccount = hideMyAccount;
	}

	public boolean getHideMyAttendance() {
		return hideMyAttendance;
	}

	public void setHideMyAttendance(boolean hideMyAttendance) {
		this.hideMyAttendance = hideMyAttendance;
	}

	public boolean getHideIdCard() {
		return hideIdCard;
	}

	public void setHideIdCard(boolean hideIdCard) {
		this.hideIdCard = hideIdCard;
	}

	public boolean getHideUserPhoto() {
		return hideUserPhoto;
	}

	public void setHideUserPhoto(boolean hideUserPhoto) {
		this.hideUserPhoto = hideUserPhoto;
	}

	public boolean getAllowEditProfile() {
		return allowEditProfile;
	}

	public void setAllowEditProfile(boolean allowEditProfile) {
		this.allowEditProfile = allowEditProfile;
	}

	public Integer getSelfCheckinRadius() {
		return selfCheckinRadius;
	}

	public void setSelfCheckinRadius(Integer selfCheckinRadius) {
		this.selfCheckinRadius = selfCheckinRadius;
	}

	public Integer getSelfCheckinAlarmMin() {
		return selfCheckinAlarmMin;
	}

	public void setSelfCheckinAlarmMin(Integer selfCheckinAlarmMin) {
		this.selfCheckinAlarmMin = selfCheckinAlarmMin;
	}

	public Integer getClassesDaysAhead() {
		return classesDaysAhead;
	}

	public void setClassesDaysAhead(Integer classesDaysAhead) {
		this.classesDaysAhead = classesDaysAhead;
	}

	public String getLiabilityRelease() {
		return liabilityRelease;
	}

	public void setLiabilityRelease(String liabilityRelease) {
		this.liabilityRelease = liabilityRelease;
	}
}
