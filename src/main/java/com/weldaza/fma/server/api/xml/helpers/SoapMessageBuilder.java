/*
 * Builds the XML request bodies for the platform's SOAP actions as strings. Most public build
 * methods assemble their parameters with element(), which escapes text, formats dates and turns
 * null into an empty element. They then hand the result to buildSoapMessage, which wraps it with
 * the source credentials in the envelope. The two data-service queries go through
 * buildSelectDataXmlSoapMessage, which binds typed values to a fixed SQL string. The nested Param
 * classes only carry a request's inputs; their private fields are read directly by the builders of
 * the enclosing class.
 */
package com.weldaza.fma.server.api.xml.helpers;

import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.ClientCreditCard;
import com.weldaza.fma.model.Visit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Builds the SOAP messages of the studio platform API 0_5: the envelope, the source credentials from
 * GymCredentials, and one build...SoapMessage per action.
 */
public class SoapMessageBuilder {

	/**
	 * Used as the default xmlns of every action element. The request classes' SOAP action strings
	 * are this namespace followed by a slash and the action name.
	 */
	public static final String NAMESPACE = "http://clients.mindbodyonline.com/api/0_5";

	/**
	 * Gives a four-digit year, two-digit month and day, a literal T, then 24-hour time with
	 * seconds. It has no milliseconds and no zone.
	 */
	private static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/** The envelope around the action's Request: source credentials first, then the given parameters. */
	protected static String buildSoapMessage(String action, GymCredentials credentials, String parameters) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"");
		sb.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">");
		// The action is inserted unescaped as both the opening and the closing tag name, so it
		// must be a bare XML name.
		sb.append("<soap:Body><").append(action).append(" xmlns=\"").append(NAMESPACE).append("\"><Request>");
		sb.append("<SourceCredentials>");
		// Every call dereferences credentials, so a null GymCredentials throws a
		// NullPointerException before any body is returned.
		sb.append(element("SourceName", credentials.getSourceName()));
		sb.append(element("Password", credentials.getPassword()));
		// The site id goes into a one-entry SiteIDs list; a site id of 42 gives
		// <SiteIDs><int>42</int></SiteIDs>.
		sb.append("<SiteIDs>").append(element("int", credentials.getSiteId())).append("</SiteIDs>");
		sb.append("</SourceCredentials>");
		// Appended as is, so callers must pass well-formed XML fragments. An empty string leaves a
		// Request holding only the credentials.
		sb.append(parameters);
		sb.append("</Request></").append(action).append("></soap:Body></soap:Envelope>");
		return sb.toString();
	}

	/** One element with the escaped value (a Date in the platform's format); null gives an empty element. */
	protected static String element(String name, Object value) {
		// Dates skip escape because the formatted text holds no markup characters. Other values
		// use toString, so element("City", "A&B") gives <City>A&amp;B</City> and true gives
		// <X>true</X>.
		String text = value == null ? "" : value instanceof Date ? formatDate((Date) value) : escape(value.toString());
		return "<" + name + ">" + text + "</" + name + ">";
	}

	protected static String escape(String text) {
		// & is replaced first; if it came last, the & inside an already produced &lt; would turn
		// it into &amp;lt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	protected static String formatDate(Date date) {
		// A new formatter is made on each call, because SimpleDateFormat instances hold mutable
		// state that must not be shared across threads. It formats in the JVM's default time zone.
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(date);
	}

	/**
	 * The data service's SelectDataXml: the SQL with ? placeholders and its values in order, each typed
	 * Int, Bool, Date or String from its Java class.
	 */
	protected static String buildSelectDataXmlSoapMessage(GymCredentials credentials, String sql, Object... values) {
		// The SQL goes through element, so it is escaped like any text. One Parameter follows per
		// value, in the order given, which must match the ? placeholders from left to right.
		StringBuilder sb = new StringBuilder(element("SelectSql", sql)).append("<Parameters>");
		for (Object value : values) {
			// A null value is not an instance of any class, so it is typed String and gets an
			// empty Value. A Long or Double is also typed String; an Integer 7 gives Int.
			String type = value instanceof Integer ? "Int" : value instanceof Boolean ? "Bool" : value instanceof Date ? "Date" : "String";
			sb.append("<Parameter>").append(element("Type", type)).append(element("Value", value)).append("</Parameter>");
		}
		// An empty values array still yields an empty Parameters element.
		return buildSoapMessage("SelectDataXml", credentials, sb.append("</Parameters>").toString());
	}

	/**
	 * Inputs of the GetClientSchedule body; buildGetVisitsSoapMessage reads these private fields
	 * directly from the enclosing class.
	 */
	public static class GetVisitsParam {
		private final String clientId;
		private final Date start;
		private final Date end;

		public GetVisitsParam(String clientId, Date start, Date end) {
			this.clientId = clientId;
			this.start = start;
			this.end = end;
		}
	}

	/**
	 * Writes ClientID, StartDate and EndDate in that order; a null date gives an empty element.
	 */
	public static String buildGetVisitsSoapMessage(GymCredentials credentials, GetVisitsParam param) {
		return buildSoapMessage("GetClientSchedule", credentials,
				element("ClientID", param.clientId) + element("StartDate", param.start) + element("EndDate", param.end));
	}

	public static class ValidateLoginParam {
		private final String username;
		private final String password;

		public ValidateLoginParam(String username, String password) {
			this.username = username;
			this.password = password;
		}
	}

	public static String buildValidateLoginSoapMessage(GymCredentials credentials, ValidateLoginParam param) {
		// Both values pass through element, so characters such as < or & in a password are escaped
		// rather than breaking the XML.
		return buildSoapMessage("ValidateLogin", credentials, element("Username", param.username) + element("Password", param.password));
	}

	public static String buildGetClientFacebookIDSoapMessage(GymCredentials credentials, String facebookId) {
		return buildSoapMessage("GetClientFacebookID", credentials, element("FacebookID", facebookId));
	}

	public static class GetClientsParam {
		private final String clientId;
		private final boolean withCreditCard;

		public GetClientsParam(String clientId, boolean withCreditCard) {
			this.clientId = clientId;
			this.withCreditCard = withCreditCard;
		}
	}

	public static String buildGetClientsSoapMessage(GymCredentials credentials, GetClientsParam param) {
		// When withCreditCard is false no Fields element is sent at all. When it is true, a
		// one-entry list asks for Clients.ClientCreditCard.
		String fields = param.withCreditCard ? "<Fields>" + element("string", "Clients.ClientCreditCard") + "</Fields>" : "";
		// ClientIDs always holds exactly one entry; a null id gives an empty string element.
		return buildSoapMessage("GetClients", credentials, "<ClientIDs>" + element("string", param.clientId) + "</ClientIDs>" + fields);
	}

	/**
	 * The keys of fieldsToUpdate are used as XML element names. The map's iteration order decides
	 * the order of those elements in the body.
	 */
	public static class AddOrUpdateClientParam {
		private final Client client;
		private final Map<String, String> fieldsToUpdate;

		public AddOrUpdateClientParam(Client client, Map<String, String> fieldsToUpdate) {
			this.client = client;
			this.fieldsToUpdate = fieldsToUpdate;
		}
	}

	/**
	 * The client's ID (when it has one), then one element per field to update: the map's value when it is
	 * not empty, else the client's own value. "ClientCreditCard" writes the client's card.
	 */
	public static String buildAddOrUpdateClientsSoapMessage(GymCredentials credentials, AddOrUpdateClientParam param) {
		Client client = param.client;
		// UpdateAction AddNew and Test false are sent whether or not the client already has an ID.
		StringBuilder sb = new StringBuilder("<UpdateAction>AddNew</UpdateAction><Test>false</Test><Clients><Client>");
		// A null ID leaves the element out entirely instead of sending an empty one.
		if (client.getId() != null) {
			sb.append(element("ID", client.getId()));
		}
		for (Map.Entry<String, String> field : param.fieldsToUpdate.entrySet()) {
			String name = field.getKey();
			// For this key the map's value is ignored. The client must then have a card, since
			// getCardType is called on it without a null check.
			if ("ClientCreditCard".equals(name)) {
				ClientCreditCard card = client.getClientCreditCard();
				sb.append("<ClientCreditCard>").append(element("CardType", card.getCardType()));
				sb.append(element("CardNumber", card.getLastFour())).append(element("CardHolder", card.getCardHolder()));
				sb.append(element("ExpMonth", card.getExpMonth())).append(element("ExpYear", card.getExpYear()));
				sb.append(element("Address", card.getAddress())).append(element("City", card.getCity()));
				sb.append(element("PostalCode", card.getPostalCode())).append("</ClientCreditCard>");
			} else {
				String value = field.getValue();
				// With {"City": ""} the client's own city is sent. With {"City": "Oslo"}, Oslo is
				// sent. An unlisted name with an empty value gives an empty element, because
				// clientValue returns null.
				sb.append(element(name, value != null && value.length() > 0 ? value : clientValue(client, name)));
			}
		}
		return buildSoapMessage("AddOrUpdateClients", credentials, sb.append("</Client></Clients>").toString());
	}

	/**
	 * Names match case-sensitively against 14 fixed field names. Any other name returns null. A
	 * Date returned here, if BirthDate is one, is formatted by element.
	 */
	private static Object clientValue(Client client, String name) {
		if ("FirstName".equals(name)) return client.getFirstName();
		if ("LastName".equals(name)) return client.getLastName();
		if ("Email".equals(name)) return client.getEmail();
		if ("Username".equals(name)) return client.getUsername();
		if ("MobilePhone".equals(name)) return client.getMobilePhone();
		if ("HomePhone".equals(name)) return client.getHomePhone();
		if ("WorkPhone".equals(name)) return client.getWorkPhone();
		if ("AddressLine1".equals(name)) return client.getAddressLine1();
		if ("City".equals(name)) return client.getCity();
		if ("State".equals(name)) return client.getState();
		if ("PostalCode".equals(name)) return client.getPostalCode();
		if ("Country".equals(name)) return client.getCountry();
		if ("BirthDate".equals(name)) return client.getBirthDate();
		if ("ReferredBy".equals(name)) return client.getReferredBy();
		return null;
	}

	public static String buildSendUserNewPasswordSoapMessage(GymCredentials credentials, String email) {
		// The first and last names are sent as empty self-closing elements, leaving the e-mail as
		// the only value.
		return buildSoapMessage("SendUserNewPassword", credentials, element("UserEmail", email) + "<UserFirstName/><UserLastName/>");
	}

	/**
	 * The Void parameter is ignored. An empty parameter string gives a Request with only the
	 * credentials, the same as the other parameterless builders.
	 */
	public static String buildGetLocationsSoapMessage(GymCredentials credentials, Void param) {
		return buildSoapMessage("GetLocations", credentials, "");
	}

	/**
	 * Its one placeholder is bound to the site id. Rows come back ordered by LocationID.
	 */
	public static final String LOCATION_MBO_SETTINGS_SQL =
			"SELECT CountryCode, SubsInRed, StudioLocale, CurrencyID FROM tblLocationSettings WHERE SiteID = ? ORDER BY LocationID";

	public static String buildGetLocationMBOSettingsSoapMessage(GymCredentials credentials, Void param) {
		// The site id is the only bound value. Its Type is Int only if it boxes to an Integer, and
		// String otherwise.
		return buildSelectDataXmlSoapMessage(credentials, LOCATION_MBO_SETTINGS_SQL, credentials.getSiteId());
	}

	public static String buildGetClientModeTabSoapMessage(GymCredentials credentials, Void param) {
		return buildSoapMessage("GetClientModeTab", credentials, "");
	}

	public static String buildGetStudioBillingInfoRequiredSoapMessage(GymCredentials credentials, Void param) {
		return buildSoapMessage("GetStudioBillingInfoRequired", credentials, "");
	}

	public static String buildGetRequiredClientFieldsSoapMessage(GymCredentials credentials, Void param) {
		return buildSoapMessage("GetRequiredClientFields", credentials, "");
	}

	public static String buildGetClientReferralTypesSoapMessage(GymCredentials credentials, Void param) {
		return buildSoapMessage("GetClientReferralTypes", credentials, "");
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
	public static final String WAITLIST_ENTRIES_SQL = "SELECT ClassID, RequestDateTime FROM tblWaitlist WHERE ClientID = ?";

	public static String buildGetClassesSoapMessage(GymCredentials credentials, GetClassesParam param) {
		// The body order is StartDateTime, EndDateTime, then the optional ProgramIDs and ClientID.
		StringBuilder params = new StringBuilder(element("StartDateTime", param.start)).append(element("EndDateTime", param.end));
		// A null list and an empty list both leave ProgramIDs out, instead of sending an empty
		// list.
		if (param.programIDs != null && !param.programIDs.isEmpty()) {
			params.append("<ProgramIDs>");
			for (Integer programID : param.programIDs) {
				params.append(element("int", programID));
			}
			params.append("</ProgramIDs>");
		}
		// Only null omits ClientID; an empty string still sends an empty ClientID element.
		if (param.clientId != null) {
			params.append(element("ClientID", param.clientId));
		}
		return buildSoapMessage("GetClasses", credentials, params.toString());
	}

	public static String buildGetWaitlistEntriesSoapMessage(GymCredentials credentials, String clientId) {
		// The client id is a String, so it is typed String. A null id gives an empty Value.
		return buildSelectDataXmlSoapMessage(credentials, WAITLIST_ENTRIES_SQL, clientId);
	}

	public static String buildGetSessionTypesSoapMessage(GymCredentials credentials, Void param) {
		// Boolean true becomes the text true through toString, giving
		// <OnlineOnly>true</OnlineOnly>.
		return buildSoapMessage("GetSessionTypes", credentials, element("OnlineOnly", true));
	}

	public static String buildGetEnrollmentsSoapMessage(GymCredentials credentials, GetEnrollmentsParam param) {
		return buildSoapMessage("GetEnrollments", credentials, element("StartDate", param.start) + element("EndDate", param.end));
	}

	public static String buildGetPurchasesSoapMessage(GymCredentials credentials, GetPurchasesParam param) {
		return buildSoapMessage("GetClientPurchases", credentials,
				element("ClientID", param.clientId) + element("StartDate", param.start) + element("EndDate", param.end));
	}

	public static String buildGetClientAccountBalancesSoapMessage(GymCredentials credentials, String clientId) {
		// Uses the same one-entry ClientIDs list shape as GetClients.
		return buildSoapMessage("GetClientAccountBalances", credentials, "<ClientIDs>" + element("string", clientId) + "</ClientIDs>");
	}

	/** Signs the client into the visit. */
	public static String buildCheckInClientSoapMessage(GymCredentials credentials, Visit visit) {
		// A single Visit is sent, with its ID and SignedIn true. SendEmail false comes after the
		// Visits list inside the Request.
		return buildSoapMessage("UpdateClientVisits", credentials, "<Visits><Visit>" + element("ID", visit.getId())
				+ element("SignedIn", true) + "</Visit></Visits>" + element("SendEmail", false));
	}
}
