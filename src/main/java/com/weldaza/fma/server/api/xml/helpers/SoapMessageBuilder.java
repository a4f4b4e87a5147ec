package com.weldaza.fma.server.api.xml.helpers;

import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.Visit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SoapMessageBuilder {

	// TEMPORARY in branch wire2: the envelope helpers below stand for wire1's (same names and meaning,
	// see /work/notes/contract-wire2.md); the merger keeps wire1's and the wire2 block at the end.

	public static String buildSoapMessage(GymCredentials credentials, String action, String params) {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + action + " xmlns=\"http://clients.mindbodyonline.com/api/0_5\"><Request><SourceCredentials>"
				+ "<SourceName>" + escape(credentials.getSourceName()) + "</SourceName>"
				+ "<Password>" + escape(credentials.getPassword()) + "</Password>"
				+ "<SiteIDs><int>" + credentials.getSiteId() + "</int></SiteIDs></SourceCredentials>"
				+ params + "</Request></" + action + "></soap:Body></soap:Envelope>";
	}

	public static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
	}

	// --- schedule, visits, purchases ---

	/**
	 * Classes of the days from start to end (inclusive), of the given programs (all when empty); with
	 * a client id the platform also tells which classes the client is in.
	 */
	public static class GetClassesParam {
		private final Date start;
		private final Date end;
		private final List<Integer> programIDs;
		private final String clientId;

		public GetClassesParam(Date start, Date end, List<Integer> programIDs, String clientId) {
			this.start = start;
			this.end = end;
			this.programIDs = programIDs;
			this.clientId = clientId;
		}
	}

	public static class GetEnrollmentsParam {
		private final Date start;
		private final Date end;

		public GetEnrollmentsParam(Date start, Date end) {
			this.start = start;
			this.end = end;
		}
	}

	public static class GetPurchasesParam {
		private final String clientId;
		private final Date start;
		private final Date end;

		public GetPurchasesParam(String clientId, Date start, Date end) {
			this.clientId = clientId;
			this.start = start;
			this.end = end;
		}
	}

	/** The data service query of a client's waitlist entries; its one parameter is the client id. */
	public static final String WAITLIST_ENTRIES_SQL = "SELECT WaitlistID, ClassID, ClientID, RequestDateTime FROM tblWaitlist WHERE ClientID = ?";

	public static String buildGetClassesSoapMessage(GymCredentials credentials, GetClassesParam param) {
		StringBuilder params = new StringBuilder();
		params.append(xmlElement("StartDateTime", formatDate(param.start))).append(xmlElement("EndDateTime", formatDate(param.end)));
		if (param.programIDs != null && !param.programIDs.isEmpty()) {
			params.append("<ProgramIDs>");
			for (Integer programID : param.programIDs) {
				params.append(xmlElement("int", String.valueOf(programID)));
			}
			params.append("</ProgramIDs>");
		}
		if (param.clientId != null) {
			params.append(xmlElement("ClientID", param.clientId));
		}
		return buildSoapMessage(credentials, "GetClasses", params.toString());
	}

	public static String buildGetWaitlistEntriesSoapMessage(GymCredentials credentials, String clientId) {
		return buildSoapMessage(credentials, "SelectDataXml", xmlElement("SelectSql", WAITLIST_ENTRIES_SQL)
				+ "<Parameters><Parameter><Type>String</Type>" + xmlElement("Value", clientId) + "</Parameter></Parameters>");
	}

	public static String buildGetSessionTypesSoapMessage(GymCredentials credentials, Void param) {
		return buildSoapMessage(credentials, "GetSessionTypes", "<OnlineOnly>true</OnlineOnly>");
	}

	public static String buildGetEnrollmentsSoapMessage(GymCredentials credentials, GetEnrollmentsParam param) {
		return buildSoapMessage(credentials, "GetEnrollments", xmlElement("StartDate", formatDate(param.start)) + xmlElement("EndDate", formatDate(param.end)));
	}

	public static String buildGetPurchasesSoapMessage(GymCredentials credentials, GetPurchasesParam param) {
		return buildSoapMessage(credentials, "GetClientPurchases", xmlElement("ClientID", param.clientId)
				+ xmlElement("StartDate", formatDate(param.start)) + xmlElement("EndDate", formatDate(param.end)));
	}

	public static String buildGetClientAccountBalancesSoapMessage(GymCredentials credentials, String clientId) {
		return buildSoapMessage(credentials, "GetClientAccountBalances", "<ClientIDs>" + xmlElement("string", clientId) + "</ClientIDs>");
	}

	/** Signs the client into the visit. */
	public static String buildCheckInClientSoapMessage(GymCredentials credentials, Visit visit) {
		return buildSoapMessage(credentials, "UpdateClientVisits", "<Visits><Visit>" + xmlElement("ID", String.valueOf(visit.getId()))
				+ "<SignedIn>true</SignedIn></Visit></Visits><SendEmail>false</SendEmail>");
	}

	private static String xmlElement(String name, String text) {
		return "<" + name + ">" + escape(text) + "</" + name + ">";
	}
}
