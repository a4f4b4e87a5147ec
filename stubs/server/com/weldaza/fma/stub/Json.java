// Stand-in for the app's own JSON service, which cannot be had here (test code only).
package com.weldaza.fma.stub;

import static com.weldaza.fma.stub.StandInServer.query;
import static com.weldaza.fma.stub.StandInServer.row;
import static com.weldaza.fma.stub.StandInServer.update;

import java.util.Map;

/** The app's own JSON service: gym info, promos, push registration. */
class Json {

	static String answer(String path, Map<String, String> q) {
		String gymId = q.get("gymId");
		Map<String, Object> gym = row("SELECT * FROM gym WHERE id = ?", gymId);
		if (gym == null) return error("404", "Unknown gym " + gymId);
		switch (path) {
			case "/GetGymInfo":
				return "{\"contact\": {\"siteid\": " + str(gym.get("SITE_ID")) + ", \"locationid\": " + str(gym.get("LOCATION_ID"))
						+ ", \"title\": " + str(gym.get("TITLE")) + "}, \"settings\": " + gym.get("SETTINGS")
						+ ", \"credentials\": {\"sourceName\": " + str(gym.get("SOURCE_NAME")) + ", \"password\": " + str(gym.get("SOURCE_PASSWORD"))
						+ ", \"siteId\": " + gym.get("SITE_ID") + "}}";
			case "/promos":
				StringBuilder out = new StringBuilder();
				for (Map<String, Object> p : query("SELECT image, link, flurry_identifier FROM promo WHERE gym_id = ? ORDER BY id", gymId)) {
					out.append(out.length() == 0 ? "" : ", ").append("{\"url\": ").append(str(p.get("IMAGE"))).append(", \"link\": ")
							.append(str(p.get("LINK"))).append(", \"flurryIdentifier\": ").append(str(p.get("FLURRY_IDENTIFIER"))).append('}');
				}
				return "{\"promos\": [" + out + "]}";
			case "/gcm/register":
				if (q.get("registrationId") == null) return error("400", "registrationId is required");
				update("MERGE INTO device (reg_id, gym_id, client_id, registered) KEY (reg_id) VALUES (?, ?, ?, LOCALTIMESTAMP)",
						q.get("registrationId"), gymId, q.get("clientId"));
				return "{\"success\": true}";
			case "/gcm/unregister":
				return "{\"success\": " + (update("DELETE FROM device WHERE reg_id = ? AND gym_id = ?", q.get("registrationId"), gymId) > 0) + "}";
			default:
				return error("404", "Unknown method " + path);
		}
	}

	private static String error(String code, String message) {
		return "{\"error\": {\"code\": " + str(code) + ", \"message\": " + str(message) + "}}";
	}

	private static String str(Object o) {
		return o == null ? "null" : "\"" + String.valueOf(o).replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
