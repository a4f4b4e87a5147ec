package com.weldaza.fma.model;

import java.io.Serializable;

// TEMPORARY COPY in branch wire2 only, so wire2's files compile: the real class is wire1's.
public class BaseMindBodyResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String status;
	private String errorCode;
	private String message;

	public boolean isSuccess() { return "Success".equals(status); }
	public String getStatus() { return status; }
	public void setStatus(String status) { this.status = status; }
	public String getErrorCode() { return errorCode; }
	public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
	public String getMessage() { return message; }
	public void setMessage(String message) { this.message = message; }
}
