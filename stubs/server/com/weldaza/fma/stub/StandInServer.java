// Stand-in for the studio platform's SOAP API and the app's JSON service, which cannot be had here (test code only).
package com.weldaza.fma.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.h2.jdbcx.JdbcDataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for both servers the app talks to (the studio platform's SOAP API 0_5 and the app's JSON
 * service), for tests and the launcher. Data: an in-memory H2 database seeded from seed.sql (next to this file).
 * Robolectric loads this class once per sandbox; the first copy binds the port and leaves its reset hook in the
 * system properties, so start() from another sandbox returns and reset() re-seeds the data the running server answers from.
 */
public class StandInServer {
	static final String SEED = "stubs/server/com/weldaza/fma/stub/seed.sql";
	private static final String RESET_HOOK = "fma.stub.reset";
	static String base;
	private static JdbcDataSource dataSource;

	public static synchronized void start() {
		try {
			Properties p = new Properties();
			try (InputStream in = StandInServer.class.getClassLoader().getResourceAsStream("fma.properties")) {
				p.load(in);
			}
			URI json = URI.create(p.getProperty("fma.server.json.uri")), soap = URI.create(p.getProperty("fma.server.soap.uri"));
			base = json.getScheme() + "://" + json.getAuthority();
			if (System.getProperties().get(RESET_HOOK) != null) return;
			dataSource = new JdbcDataSource();
			dataSource.setURL("jdbc:h2:mem:fmastub;DB_CLOSE_DELAY=-1");
			seed();
			HttpServer server = null;
			// the port is free unless another process (another test run) holds it: wait for it
			for (int i = 0; server == null; i++) {
				try {
					server = HttpServer.create(new InetSocketAddress(json.getHost(), json.getPort()), 0);
				} catch (BindException e) {
					if (i == 120) throw e;
					Thread.sleep(1000);
				}
			}
			server.createContext(json.getPath(), ex -> handle(ex, false));
			server.createContext(soap.getPath(), ex -> handle(ex, true));
			server.createContext("/img/", StandInServer::image);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
			System.getProperties().put(RESET_HOOK, (Runnable) StandInServer::seed);
		} catch (Exception e) {
			throw new IllegalStateException("stand-in server failed to start", e);
		}
	}

	/** Re-seeds the data of the running server. */
	public static void reset() {
		start();
		Object hook = System.getProperties().get(RESET_HOOK);
		if (hook != null) ((Runnable) hook).run();
	}

	public static void main(String[] args) {
		start();
		System.out.println("stand-in server on " + base + " (Ctrl-C to stop)");
	}

	private static synchronized void seed() {
		try (Connection c = dataSource.getConnection(); Statement s = c.createStatement()) {
			s.execute("DROP ALL OBJECTS");
			for (String sql : new String(Files.readAllBytes(new File(SEED).toPath()), StandardCharsets.UTF_8).split(";\\s*\n")) {
				if (!sql.replaceAll("(?m)^\\s*--.*$", "").trim().isEmpty()) s.execute(sql);
			}
		} catch (Exception e) {
			throw new IllegalStateException("seeding " + SEED, e);
		}
	}

	private static void handle(HttpExchange ex, boolean soap) {
		try {
			byte[] body = readAll(ex.getRequestBody());
			String out;
			if (soap) {
				out = Soap.answer(ex.getRequestHeaders().getFirst("SOAPAction"), new String(body, StandardCharsets.UTF_8));
			} else {
				Map<String, String> q = form(ex.getRequestURI().getRawQuery());
				if (body.length > 0) q.putAll(form(new String(body, StandardCharsets.UTF_8)));
				out = Json.answer(ex.getRequestURI().getPath().substring(ex.getHttpContext().getPath().length()), q);
			}
			send(ex, 200, soap ? "text/xml; charset=utf-8" : "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
		} catch (Throwable e) {
			e.printStackTrace();
			// Any error not caught by an action answers 500 with the exception text as plain text.
			// A SOAP 1.1 server would answer 500 with a SOAP Fault envelope instead.
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** /img/NAME.png: a solid colour picked by NAME, spread so that names differing in one character look apart (seed paths starting with /img/ are served as URLs). */
	private static void image(HttpExchange ex) {
		String name = ex.getRequestURI().getPath().replaceAll(".*/|\\.png$", "");
		send(ex, 200, "image/png", png(0xff000000 | (name.hashCode() * 0x9E3779B1 & 0xffffff)));
	}

	/** A 16x16 solid PNG, built by hand (no java.awt needed). */
	static byte[] png(int argb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < 16; y++) {
					z.write(0);
					for (int x = 0; x < 16; x++) z.write(new byte[]{(byte) (argb >> 16), (byte) (argb >> 8), (byte) argb});
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
			chunk(png, "IHDR", new byte[]{0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0});
			chunk(png, "IDAT", raw.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.write(int32(data.length));
		out.write(t);
		out.write(data);
		out.write(int32(crc.getValue()));
	}

	private static byte[] int32(long v) {
		return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
	}

	// ---- data helpers for the actions

	/** Runs a query with the values bound; rows map column label to value (timestamps as yyyy-MM-dd'T'HH:mm:ss, image paths as URLs). */
	static synchronized List<Map<String, Object>> query(String sql, Object... args) {
		try (Connection c = dataSource.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			List<Map<String, Object>> rows = new ArrayList<>();
			try (ResultSet rs = ps.executeQuery()) {
				ResultSetMetaData md = rs.getMetaData();
				while (rs.next()) {
					Map<String, Object> row = new LinkedHashMap<>();
					for (int i = 1; i <= md.getColumnCount(); i++) {
						Object o = rs.getObject(i);
						if (o instanceof Timestamp) o = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(o);
						if (o instanceof java.math.BigDecimal) o = ((java.math.BigDecimal) o).toPlainString();
						if (o instanceof String && ((String) o).startsWith("/img/")) o = base + o;
						row.put(md.getColumnLabel(i), o);
					}
					rows.add(row);
				}
			}
			return rows;
		}
		catch (java.sql.SQLException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	static synchronized int update(String sql, Object... args) {
		try (Connection c = dataSource.getConnection(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
			return ps.executeUpdate();
		} catch (java.sql.SQLException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	public static Map<String, Object> row(String sql, Object... args) {
		List<Map<String, Object>> rows = query(sql, args);
		return rows.isEmpty() ? null : rows.get(0);
	}

	// ---- HTTP helpers

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<>();
		if (s == null) return m;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] out) {
		try (OutputStream os = ex.getResponseBody()) {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(code, out.length);
			os.write(out);
		} catch (java.io.IOException e) {
			// client went away
		}
	}
}
