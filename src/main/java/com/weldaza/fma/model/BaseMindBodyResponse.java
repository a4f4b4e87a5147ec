package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * Status, error code and message every studio platform result carries; Status "Success" is success.
 */
public class BaseMindBodyResponse implements Serializable {

	private String status;
	private Integer errorCode;
	private String message;

	public boolean isSuccess() {
		// This is an exact, case-sensitive match, so a null status or "success" counts as failure.
		return "Success".equals(status);
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
