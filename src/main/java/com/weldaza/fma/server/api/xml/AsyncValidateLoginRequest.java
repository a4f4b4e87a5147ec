/*
 * Sends ValidateLogin with a username and password and parses ValidateLoginResult into a
 * ValidateLoginResponse. Both values are bundled in a ValidateLoginParam at construction. They are
 * written, escaped for XML, as Username and Password after the source credentials, whose own
 * Password element is a separate one.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.ValidateLoginResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder.ValidateLoginParam;
import com.weldaza.fma.server.api.xml.parsers.ValidateLoginResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Checks a client's username and password; a refused login becomes an ApplicationException.
 */
public class AsyncValidateLoginRequest extends AsyncSoapServerRequestTask<ValidateLoginParam, ValidateLoginResponse> {

	public AsyncValidateLoginRequest(String tag, CredentialsManager credentialsManager, String username, String password) {
		// Unlike the Facebook and new-password requests, this constructor does not call
		// setThrowExceptionIfNoSuccess(false).
		super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/ValidateLogin", credentialsManager, new ValidateLoginParam(username, password));
	}

	@Override
	protected ValidateLoginResponse parseResponse(Reader responseReader) throws Exception {
		return XmlDataExtractor.extract(responseReader, "ValidateLoginResult", ValidateLoginResponseParser.getParser());
	}

	@Override
	protected String buildSoapMessage(GymCredentials gymCredentials, ValidateLoginParam param) {
		return SoapMessageBuilder.buildValidateLoginSoapMessage(gymCredentials, param);
	}
}
