package com.weldaza.fma.stub;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;

public class StandInServerTest {
	private static final String SOURCE = "<SourceCredentials><SourceName>FmaStandIn</SourceName><Password>%s</Password>"
			+ "<SiteIDs><int>-99</int></SiteIDs></SourceCredentials>";

	@Before
	public void setUp() {
		StandInServer.reset();
	}

	@Test
	public void validateLoginChecksSourceCredentialsThenPassword() throws Exception {
		String login = "<Username>jane@example.com</Username><Password>%s</Password>";
		assertTrue(validateLogin(String.format(SOURCE, "guessed") + String.format(login, "secret123"))
				.contains("<Status>InvalidCredentials</Status><ErrorCode>101</ErrorCode>"));
		assertTrue(validateLogin(String.format(SOURCE, "standin-secret") + String.format(login, "wrong"))
				.contains("<Status>FailedAction</Status><ErrorCode>201</ErrorCode>"));
		assertTrue(validateLogin(String.format(SOURCE, "standin-secret") + String.format(login, "secret123"))
				.contains("<Status>Success</Status><ErrorCode>200</ErrorCode><Message></Message><GUID>"));
	}

	private static String validateLogin(String request) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.base + "/soap/0_5/ClientService.asmx").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("SOAPAction", "http://clients.mindbodyonline.com/api/0_5/ValidateLogin");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><ValidateLogin xmlns=\"http://clients.mindbodyonline.com/api/0_5\">"
					+ "<Request>" + request + "</Request></ValidateLogin></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
