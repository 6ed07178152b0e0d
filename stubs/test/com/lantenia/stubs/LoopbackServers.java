/*
 * Stand-ins for the three servers the app talks to, which cannot be had here. Each listens on
 * this machine's loopback at the port of the URL that the app's own string resource names
 * (that string is the setting that points the app here):
 * - the registration / licence server (register_url_ll, register_url_aos): reads the posted form
 *   and always refuses; a posted serial number is answered 442 (serial refused), anything else
 *   403. No serial is ever granted.
 * - the crash-report receiver (crash_report_url): stores the form of every report ACRA posts.
 * - the update check (update_check_url): answers GET with the contents of a file it is given.
 */
package com.lantenia.stubs;

import android.content.Context;
import android.net.Uri;

import com.lantenia.laplinksync.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LoopbackServers {
	/** Every form posted to the registration server, in arrival order. */
	public static final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Every crash report posted by ACRA, in arrival order. */
	public static final List<Map<String, String>> crashReports = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	private static final List<HttpServer> running = new ArrayList<HttpServer>();

	private LoopbackServers() {
	}

	/** Starts the three servers at the app's configured URLs; updateAnswer is served to the update check. */
	public static synchronized void start(Context context, final File updateAnswer) throws IOException {
		stop();
		registrations.clear();
		crashReports.clear();
		HttpServer registration = listen(context, R.string.register_url_ll);
		registration.createContext("/", exchange -> {
			Map<String, String> form = readForm(exchange);
			registrations.add(form);
			String serial = form.get("VENDORSERIALNUMBER");
			answer(exchange, serial != null && serial.length() > 0 ? 442 : 403, "Registration refused\n");
		});
		HttpServer crash = listen(context, R.string.crash_report_url);
		crash.createContext("/", exchange -> {
			crashReports.add(readForm(exchange));
			answer(exchange, 200, "stored\n");
		});
		HttpServer update = listen(context, R.string.update_check_url);
		update.createContext("/", exchange -> answer(exchange, 200, new String(Files.readAllBytes(updateAnswer.toPath()), StandardCharsets.UTF_8)));
	}

	public static synchronized void stop() {
		for (HttpServer server : running) {
			server.stop(0);
		}
		running.clear();
	}

	private static HttpServer listen(Context context, int urlId) throws IOException {
		Uri url = Uri.parse(context.getString(urlId));
		HttpServer server = HttpServer.create(new InetSocketAddress(url.getHost(), url.getPort()), 0);
		server.start();
		running.add(server);
		return server;
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
