/*
 * Sends SendUserNewPassword with the e-mail given at construction and parses
 * SendUserNewPasswordResult with the shared BaseMindBodyResponse parser. The body holds UserEmail
 * plus empty UserFirstName and UserLastName elements, so the e-mail alone identifies the user.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.BaseMindBodyResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Asks the platform to e-mail a new password; an unknown e-mail comes back as a response whose isSuccess() is false.
 */
public class AsyncSendNewPasswordRequest extends AsyncSoapServerRequestTask<String, BaseMindBodyResponse> {

	public AsyncSendNewPasswordRequest(String tag, CredentialsManager credentialsManager, String email) {
		super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/SendUserNewPassword", credentialsManager, email);
		// With this flag off, a failed lookup reaches the caller as a response, so the caller must
		// read isSuccess() to tell the outcomes apart.
		setThrowExceptionIfNoSuccess(false);
	}

	@Override
	protected BaseMindBodyResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "SendUserNewPasswordResult", BaseMindBodyResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, String param) {
		return SoapMessageBuilder.buildSendUserNewPasswordSoapMessage(gymCredentials, param);
	}
}
