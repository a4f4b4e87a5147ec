package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

/** For results with nothing but status, error code and message (e.g. SendUserNewPassword). */
public class BaseMindBodyResponseParser extends BaseResultParser<BaseMindBodyResponse> {

	/**
	 * Returns a new instance on every call.
	 */
	public static XmlDataParser<BaseMindBodyResponse> getParser() {
		return new BaseMindBodyResponseParser();
	}

	@Override
	protected BaseMindBodyResponse createResponse() {
		// No parseElement override, so every payload child is skipped.
		return new BaseMindBodyResponse();
	}
}
