/*
 * Checked exception for app failures; errorCode and errorMessage stay null unless the
 * three-argument constructor sets them beside the usual message.
 */
package com.weldaza.fma.exception;

public class ApplicationException extends Exception {

	private String errorCode;
	private String errorMessage;

	public ApplicationException() {
		super();
	}

	public ApplicationException(String message) {
		super(message);
	}

	public ApplicationException(String message, Throwable cause) {
		super(message, cause);
	}

	public ApplicationException(String message, String errorCode, String errorMessage) {
		super(message);
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
