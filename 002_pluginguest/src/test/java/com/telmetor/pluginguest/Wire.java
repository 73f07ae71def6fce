/*
 * Forwards proxied HTTP requests from the app to their real target and relays the replies back.
 * The constructor starts a loopback HttpServer on a free port and points the JVM's HTTP proxy
 * properties at it, saving the old values. Each request is forwarded directly to its absolute URI
 * and the reply is copied back. Request bodies sent to the router path are parsed as form fields
 * into a list, which the test reads through calls(). The list is guarded by the object's lock.
 * stop() must follow construction to put the properties back.
 */
package com.telmetor.pluginguest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The network between the device and the stub server, for a test that counts what reaches the server: the JVM's
 * HTTP proxy (loopback included, by an empty http.nonProxyHosts) is a forwarder on 127.0.0.1 that notes the form
 * fields of every router call.
 */
final class Wire {
	/**
	 * Same order as the values array in the constructor.
	 */
	private static final String[] PROPS = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
	private final HttpServer http;
	/**
	 * Values the properties had before; null where a property was unset.
	 */
	private final String[] saved = new String[PROPS.length];
	/**
	 * Written by server handler threads in note() and read by the test thread in calls(), so both
	 * go through the object's lock.
	 */
	private final List<Map<String, String>> calls = new ArrayList<Map<String, String>>();

	Wire() throws Exception {
		// Port 0 picks a free port; backlog 0 means the system default.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::forward);
		http.start();
		String[] values = {"127.0.0.1", String.valueOf(http.getAddress().getPort()), ""};
		for (int i = 0; i < PROPS.length; i++) {
			saved[i] = System.getProperty(PROPS[i]);
			System.setProperty(PROPS[i], values[i]);
		}
	}

	void stop() {
		// clearProperty for the ones that were unset, since setProperty rejects a null value.
		for (int i = 0; i < PROPS.length; i++)
			if (saved[i] == null)
				System.clearProperty(PROPS[i]);
			else
				System.setProperty(PROPS[i], saved[i]);
		http.stop(0);
	}

	/** The router calls of this method that have reached the server so far, each as its form fields. */
	synchronized List<Map<String, String>> calls(String method) {
		// Returns a new list, so the caller holds a snapshot that later calls won't change.
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> c : calls)
			if (method.equals(c.get("method")))
				found.add(c);
		return found;
	}

	/**
	 * A request sent to a proxy carries an absolute URI, which is why its string can be opened as
	 * a URL directly.
	 */
	private void forward(HttpExchange x) {
		try {
			byte[] body = read(x.getRequestBody());
			// Recorded before forwarding, so a call counts even when forwarding then fails.
			if (x.getRequestURI().getPath().endsWith("/openapi2/router/rest2"))
				note(new String(body, "UTF-8"));
			// NO_PROXY keeps the forwarded request from coming back into this proxy through the
			// system properties.
			HttpURLConnection c = (HttpURLConnection) new URL(x.getRequestURI().toString()).openConnection(Proxy.NO_PROXY);
			c.setRequestMethod(x.getRequestMethod());
			// Host and Content-length are skipped because HttpURLConnection derives them from the
			// URL and the body it writes.
			for (Map.Entry<String, List<String>> h : x.getRequestHeaders().entrySet())
				if (!h.getKey().equalsIgnoreCase("Host") && !h.getKey().equalsIgnoreCase("Content-length"))
					for (String v : h.getValue())
						c.addRequestProperty(h.getKey(), v);
			// Output is enabled only for a non-empty body, so a GET stays bodiless.
			if (body.length > 0) {
				c.setDoOutput(true);
				c.getOutputStream().write(body);
			}
			int code = c.getResponseCode();
			// getInputStream throws for codes of 400 and above, so the error stream is read there;
			// it may be null, which read() handles.
			byte[] reply = read(code >= 400 ? c.getErrorStream() : c.getInputStream());
			// The null key is the status line. Transfer-encoding and Content-length are dropped
			// because the reply is re-sent with its own fixed length.
			for (Map.Entry<String, List<String>> h : c.getHeaderFields().entrySet())
				if (h.getKey() != null && !h.getKey().equalsIgnoreCase("Transfer-encoding")
						&& !h.getKey().equalsIgnoreCase("Content-length"))
					x.getResponseHeaders().put(h.getKey(), h.getValue());
			// For HttpExchange, -1 means no body; 0 would mean chunked.
			x.sendResponseHeaders(code, reply.length == 0 ? -1 : reply.length);
			OutputStream out = x.getResponseBody();
			out.write(reply);
			out.close();
		} catch (Exception e) {
			// The exchange is still closed in finally, so the app sees a cut connection instead of
			// a hang.
			e.printStackTrace();
		} finally {
			x.close();
		}
	}

	private synchronized void note(String form) throws Exception {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for (String pair : form.split("&"))
			if (!pair.isEmpty()) {
				// Example: "a=1&b&c=x%3D" gives a→"1", b→"" and c→"x="; a repeated key keeps its
				// last value.
				int eq = pair.indexOf('=');
				fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		calls.add(fields);
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			// Stops at end of stream, where read returns -1.
			for (int n; (n = in.read(buf)) > 0;)
				out.write(buf, 0, n);
			in.close();
		}
		return out.toByteArray();
	}
}
