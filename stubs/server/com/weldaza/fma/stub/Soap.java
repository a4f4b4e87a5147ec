// Stand-in for the studio platform's SOAP API 0_5, which cannot be had here (test code only).
package com.weldaza.fma.stub;

import static com.weldaza.fma.stub.StandInServer.query;
import static com.weldaza.fma.stub.StandInServer.row;
import static com.weldaza.fma.stub.StandInServer.update;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The studio platform's SOAP API 0_5 as the app uses it: one method per
 * action, each a query on the stand-in's data. Payload columns are aliased with their element paths ("Staff/ID").
 */
class Soap {
	private static final String CLIENT = "SELECT id AS \"ID\", first_name AS \"FirstName\", last_name AS \"LastName\", email AS \"Email\","
			+ " username AS \"Username\", mobile_phone AS \"MobilePhone\", home_phone AS \"HomePhone\", work_phone AS \"WorkPhone\","
			+ " address_line1 AS \"AddressLine1\", city AS \"City\", state AS \"State\", postal_code AS \"PostalCode\", country AS \"Country\","
			+ " CAST(birth_date AS TIMESTAMP) AS \"BirthDate\", referred_by AS \"ReferredBy\", photo AS \"PhotoURL\","
			+ " inactive AS \"Inactive\"";
	private static final String CARD = ", cc_card_type AS \"ClientCreditCard/CardType\", cc_last_four AS \"ClientCreditCard/LastFour\","
			+ " cc_card_holder AS \"ClientCreditCard/CardHolder\", cc_exp_month AS \"ClientCreditCard/ExpMonth\","
			+ " cc_exp_year AS \"ClientCreditCard/ExpYear\", cc_address AS \"ClientCreditCard/Address\", cc_city AS \"ClientCreditCard/City\","
			+ " cc_postal_code AS \"ClientCreditCard/PostalCode\"";
	private static final String CLASS = "SELECT c.id AS \"ID\", c.start_time AS \"%1$s\", c.end_time AS \"%2$s\","
			+ " c.max_capacity AS \"MaxCapacity\", c.total_booked AS \"TotalBooked\", c.waitlist_available AS \"IsWaitlistAvailable\","
			+ " c.available AS \"IsAvailable\", c.canceled AS \"IsCanceled\","
			+ " EXISTS(SELECT 1 FROM visit v WHERE v.class_id = c.id AND v.client_id = ?) AS \"IsEnrolled\", c.substitute AS \"Substitute\","
			+ " d.name AS \"ClassDescription/Name\", d.description AS \"ClassDescription/Description\", p.id AS \"ClassDescription/Program/ID\","
			+ " s.first_name || ' ' || s.last_name AS \"Staff/Name\", l.name AS \"Location/Name\""
			+ " FROM class c JOIN class_description d ON d.id = c.description_id JOIN program p ON p.id = d.program_id"
			+ " JOIN staff s ON s.id = c.staff_id JOIN location l ON l.id = c.location_id"
			+ " WHERE p.schedule_type = ? AND CAST(c.start_time AS DATE) BETWEEN ? AND ?";

	/** Failure answer of the platform: Status, ErrorCode, Message. */
	static class Fail extends RuntimeException {
		final String status;
		final int code;
		String payload = "";

		Fail(String status, int code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private final Element request;

	private Soap(Element request) {
		this.request = request;
	}

	static String answer(String soapAction, String body) throws Exception {
		String action = soapAction.replaceAll("[\"]|.*/", "");
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(body))).getDocumentElement();
		Soap soap = new Soap((Element) root.getElementsByTagName("Request").item(0));
		String status = "Success", message = "", payload;
		int code = 200;
		try {
			Element source = child(soap.request, "SourceCredentials");
			if (source == null || row("SELECT 1 FROM gym WHERE source_name = ? AND source_password = ? AND site_id = ?",
					text(source, "SourceName"), text(source, "Password"), soap.siteId()) == null) {
				throw new Fail("InvalidCredentials", 101, "Invalid source credentials.");
			}
			payload = (String) Soap.class.getDeclaredMethod(Character.toLowerCase(action.charAt(0)) + action.substring(1)).invoke(soap);
		} catch (Exception e) {
			Throwable t = e instanceof java.lang.reflect.InvocationTargetException ? e.getCause() : e;
			Fail fail = t instanceof Fail ? (Fail) t : t instanceof NoSuchMethodException ? new Fail("Unknown", 900, "Unknown action " + action)
					: new Fail("InvalidParameters", 102, String.valueOf(t.getMessage()));
			status = fail.status;
			code = fail.code;
			message = fail.getMessage();
			payload = fail.payload;
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<" + action + "Response xmlns=\"http://clients.mindbodyonline.com/api/0_5\"><" + action + "Result>"
				+ "<Status>" + status + "</Status><ErrorCode>" + code + "</ErrorCode><Message>" + esc(message) + "</Message>"
				+ payload + "</" + action + "Result></" + action + "Response></soap:Body></soap:Envelope>";
	}

	// ---- ClientService

	String validateLogin() {
		Map<String, Object> client = row(CLIENT + " FROM client WHERE username = ? AND password = ?", required("Username"), required("Password"));
		if (client == null) throw new Fail("FailedAction", 201, "Invalid username or password.");
		return xml("Client", List.of(client));
	}

	String getClientFacebookID() {
		List<Map<String, Object>> client = query(CLIENT + " FROM client WHERE facebook_id = ?", required("FacebookID"));
		if (client.isEmpty()) throw new Fail("FailedAction", 201, "Facebook account not linked to a client.");
		return "<ClientFacebook>" + xml("Client", client) + "</ClientFacebook>";
	}

	String getClients() {
		String sql = CLIENT + (list("Fields").contains("Clients.ClientCreditCard") ? CARD : "") + " FROM client WHERE id = ANY(?)";
		return "<Clients>" + xml("Client", query(sql, (Object) list("ClientIDs").toArray())) + "</Clients>";
	}

	String addOrUpdateClients() {
		List<String> columns = new ArrayList<>();
		for (Map<String, Object> c : query("SELECT LOWER(COLUMN_NAME) AS N FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = 'CLIENT'")) {
			columns.add((String) c.get("N"));
		}
		StringBuilder out = new StringBuilder();
		List<String> failures = new ArrayList<>();
		for (Element client : children(child(request, "Clients"))) {
			String id = text(client, "ID");
			boolean added = id == null || id.isEmpty();
			Map<String, String> values = new LinkedHashMap<>();
			for (Element e : children(client)) {
				boolean card = e.getTagName().equals("ClientCreditCard");
				for (Element v : card ? children(e) : List.of(e)) {
					String column = column((card ? "Cc" : "") + v.getTagName());
					String value = v.getTextContent().trim();
					if (column.equals("cc_card_number") && !value.isEmpty()) {
						if (!value.matches("\\d{12,19}")) failures.add("ClientCreditCard is invalid.");
						else values.put("cc_card_type", cardType(value));
						column = "cc_last_four";
						value = value.substring(Math.max(0, value.length() - 4));
					}
					if (column.equals("birth_date") && value.length() > 10) value = value.substring(0, 10);
					// An update clears a field it sends empty; a new client and the card skip empty values.
					if (columns.contains(column) && !column.equals("id") && (!value.isEmpty() || !added && !card)) values.put(column, value);
				}
			}
			List<String> needed = new ArrayList<>(List.of("Username", "Password"));
			for (Map<String, Object> r : query("SELECT name FROM required_field")) needed.add((String) r.get("NAME"));
			for (String field : needed) {
				// A new client needs them all; an update may not empty one it sends.
				if ((added || child(client, field) != null) && values.getOrDefault(column(field), "").isEmpty()) failures.add(field + " is required.");
			}
			if (added) {
				id = null;
				if (values.get("username") != null && row("SELECT 1 FROM client WHERE username = ?", values.get("username")) != null) {
					failures.add("Username already exists.");
				}
			} else if (row("SELECT 1 FROM client WHERE id = ?", id) == null) {
				failures.add("Client " + id + " not found.");
			}
			if (failures.isEmpty()) {
				if (id == null) {
					id = String.valueOf(row("SELECT NEXT VALUE FOR client_seq AS N").get("N"));
					update("INSERT INTO client (id) VALUES (?)", id);
				}
				for (Map.Entry<String, String> v : values.entrySet()) {
					update("UPDATE client SET " + v.getKey() + " = ? WHERE id = ?", v.getValue(), id);
				}
			}
			out.append("<Client><ErrorCode>").append(failures.isEmpty() ? 200 : 201).append("</ErrorCode><Action>")
					.append(failures.isEmpty() ? added ? "Added" : "Updated" : "Failed").append("</Action><Messages>");
			for (String m : failures) out.append("<string>").append(esc(m)).append("</string>");
			out.append("</Messages><ID>").append(id == null ? "" : id).append("</ID></Client>");
		}
		if (!failures.isEmpty()) {
			Fail fail = new Fail("FailedAction", 201, String.join(" ", failures));
			fail.payload = "<Clients>" + out + "</Clients>";
			throw fail;
		}
		return "<Clients>" + out + "</Clients>";
	}

	String sendUserNewPassword() {
		if (row("SELECT 1 FROM client WHERE LOWER(email) = LOWER(?)", required("UserEmail")) == null) {
			throw new Fail("FailedAction", 201, "No client with the e-mail " + text("UserEmail") + ".");
		}
		// This stub sends no e-mail: it only checks that some client has the address and then
		// answers success, whereas the platform mails the user a new password.
		return "";
	}

	String getRequiredClientFields() {
		return "<RequiredClientFields>" + strings("SELECT name FROM required_field") + "</RequiredClientFields>";
	}

	String getClientReferralTypes() {
		return "<ReferralTypes>" + strings("SELECT name FROM referral_type") + "</ReferralTypes>";
	}

	String getClientSchedule() {
		return "<Visits>" + xml("Visit", query("SELECT v.id AS \"ID\","
				+ " CASE WHEN v.class_id IS NULL THEN v.id ELSE 0 END AS \"AppointmentID\", v.start_time AS \"StartDateTime\","
				+ " COALESCE(d.name, t.name) AS \"Name\", v.signed_in AS \"SignedIn\""
				+ " FROM visit v LEFT JOIN class c ON c.id = v.class_id LEFT JOIN class_description d ON d.id = c.description_id"
				+ " LEFT JOIN session_type t ON t.id = v.session_type_id"
				+ " WHERE v.client_id = ? AND CAST(v.start_time AS DATE) BETWEEN ? AND ? ORDER BY v.start_time",
				required("ClientID"), date("StartDate"), date("EndDate"))) + "</Visits>";
	}

	String getClientPurchases() {
		if (row("SELECT 1 FROM client WHERE id = ?", required("ClientID")) == null) {
			throw new Fail("InvalidParameters", 102, "Client " + text("ClientID") + " not found.");
		}
		return "<Purchases>" + xml("SaleItem", query("SELECT p.sale_time AS \"Sale/SaleDateTime\", p.description AS \"Description\","
				+ " p.amount_paid AS \"AmountPaid\" FROM purchase p"
				+ " WHERE p.client_id = ? AND CAST(p.sale_time AS DATE) BETWEEN ? AND ? ORDER BY p.sale_time DESC",
				text("ClientID"), date("StartDate"), date("EndDate"))) + "</Purchases>";
	}

	String getClientAccountBalances() {
		return "<Clients>" + xml("Client", query("SELECT account_balance AS \"AccountBalance\" FROM client WHERE id = ANY(?)",
				(Object) list("ClientIDs").toArray())) + "</Clients>";
	}

	// ---- SiteService

	String getLocations() {
		return "<Locations>" + xml("Location", query("SELECT site_id AS \"SiteID\", id AS \"ID\", latitude AS \"Latitude\","
				+ " longitude AS \"Longitude\" FROM location WHERE site_id = ? ORDER BY id", siteId())) + "</Locations>";
	}

	String getClientModeTab() {
		return "<MBOTabs>" + xml("MBOTab", query("SELECT schedule_type AS \"ScheduleType\", program_ids AS \"ProgramIDs/int*\""
				+ " FROM mbo_tab ORDER BY id")) + "</MBOTabs>";
	}

	String getStudioBillingInfoRequired() {
		return "<ClientAlerts>" + xml("ClientAlert", query("SELECT id AS \"ID\", message AS \"Message\" FROM client_alert ORDER BY id"))
				+ "</ClientAlerts>";
	}

	String getSessionTypes() {
		return "<SessionTypes>" + xml("SessionType", query("SELECT t.id AS \"ID\", t.name AS \"Name\", t.description AS \"Description\","
				+ " t.duration AS \"DefaultTimeLength\", p.id AS \"ProgramID\", p.name AS \"ProgramName\""
				+ " FROM session_type t JOIN program p ON p.id = t.program_id WHERE p.schedule_type = 'Appointment' ORDER BY t.id")) + "</SessionTypes>";
	}

	// ---- ClassService

	String getClasses() {
		Object[] programs = list("ProgramIDs").stream().map(Integer::valueOf).toArray(Integer[]::new);
		return "<Classes>" + xml("Class", query(String.format(CLASS, "StartDateTime", "EndDateTime")
				+ " AND (? OR p.id = ANY(?)) ORDER BY c.start_time, c.id", text("ClientID"), "Class",
				date("StartDateTime"), date("EndDateTime"), programs.length == 0, programs)) + "</Classes>";
	}

	String getEnrollments() {
		return "<Enrollments>" + xml("ClassSchedule", query(String.format(CLASS, "StartDate", "EndDate") + " ORDER BY c.start_time",
				text("ClientID"), "Enrollment", date("StartDate"), date("EndDate"))) + "</Enrollments>";
	}

	String updateClientVisits() {
		for (Element visit : children(child(request, "Visits"))) {
			String id = text(visit, "ID");
			if (update("UPDATE visit SET signed_in = ? WHERE id = ?", Boolean.valueOf(text(visit, "SignedIn")), integer(id)) == 0) {
				throw new Fail("InvalidParameters", 102, "Visit " + id + " not found.");
			}
		}
		return "";
	}

	// ---- DataService: the app's SQL, run on H2 with its values bound

	String selectDataXml() {
		List<Object> values = new ArrayList<>();
		for (Element p : children(child(request, "Parameters"))) {
			String type = text(p, "Type"), value = text(p, "Value");
			values.add(value == null || value.isEmpty() ? null : type.equals("Int") ? Integer.valueOf(value) : type.equals("Bool") ? Boolean.valueOf(value)
					: type.equals("Date") ? java.sql.Timestamp.valueOf(value.replace('T', ' ')) : value);
		}
		List<Map<String, Object>> rows = query(required("SelectSql"), values.toArray());
		for (Map<String, Object> r : rows) r.replaceAll((k, v) -> v == null ? "" : v);
		return "<Results>" + xml("Row", rows) + "</Results>";
	}

	// ---- request and answer helpers

	/** The card type a card platform tells from the number's first digits. */
	private static String cardType(String number) {
		int two = Integer.parseInt(number.substring(0, 2)), four = Integer.parseInt(number.substring(0, 4));
		if (number.startsWith("4")) return "Visa";
		if (two >= 51 && two <= 55 || four >= 2221 && four <= 2720) return "Mastercard";
		if (two == 34 || two == 37) return "American Express";
		return four == 6011 || two == 65 ? "Discover" : null;
	}

	/** Client element name to column name: AddressLine1 -> address_line1. */
	private static String column(String element) {
		return element.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
	}

	private Integer siteId() {
		return integer(text(child(request, "SourceCredentials"), "SiteIDs"));
	}

	private String text(String tag) {
		return text(request, tag);
	}

	private static String text(Element e, String tag) {
		Element c = child(e, tag);
		return c == null ? null : c.getTextContent().trim();
	}

	private String required(String tag) {
		String value = text(tag);
		if (value == null || value.isEmpty()) throw new Fail("InvalidParameters", 102, tag + " is required.");
		return value;
	}

	private java.sql.Date date(String tag) {
		return java.sql.Date.valueOf(required(tag).substring(0, 10));
	}

	private Integer integer(String value) {
		return value == null || value.isEmpty() ? null : Integer.valueOf(value);
	}

	/** Texts of the children of the element tag (e.g. ClientIDs/string). */
	private List<String> list(String tag) {
		List<String> out = new ArrayList<>();
		for (Element e : children(child(request, tag))) out.add(e.getTextContent().trim());
		return out;
	}

	private static Element child(Element e, String tag) {
		for (Element c : children(e)) if (c.getTagName().equals(tag)) return c;
		return null;
	}

	private static List<Element> children(Element e) {
		List<Element> out = new ArrayList<>();
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) out.add((Element) n);
		}
		return out;
	}

	private static String strings(String sql) {
		StringBuilder out = new StringBuilder();
		for (Map<String, Object> r : query(sql)) out.append("<string>").append(esc(String.valueOf(r.values().iterator().next()))).append("</string>");
		return out.toString();
	}

	/**
	 * Each row as one element; a column label "A/B" nests B in A (opened only for non-null values, so a group whose values
	 * are all null is left out), and "A/int*" repeats int for each comma-separated part of the value.
	 */
	static String xml(String tag, List<Map<String, Object>> rows) {
		StringBuilder out = new StringBuilder();
		for (Map<String, Object> row : rows) {
			out.append('<').append(tag).append('>');
			List<String> open = new ArrayList<>();
			for (Map.Entry<String, Object> e : row.entrySet()) {
				if (e.getValue() == null) continue;
				String[] path = e.getKey().split("/");
				int k = 0;
				while (k < open.size() && k < path.length - 1 && open.get(k).equals(path[k])) k++;
				while (open.size() > k) out.append("</").append(open.remove(open.size() - 1)).append('>');
				for (; k < path.length - 1; k++) {
					open.add(path[k]);
					out.append('<').append(path[k]).append('>');
				}
				String leaf = path[path.length - 1], value = String.valueOf(e.getValue());
				for (String v : leaf.endsWith("*") ? value.split(",") : new String[]{value}) {
					out.append('<').append(leaf.replace("*", "")).append('>').append(esc(v)).append("</").append(leaf.replace("*", "")).append('>');
				}
			}
			while (!open.isEmpty()) out.append("</").append(open.remove(open.size() - 1)).append('>');
			out.append("</").append(tag).append('>');
		}
		return out.toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
