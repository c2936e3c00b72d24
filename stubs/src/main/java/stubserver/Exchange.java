/*
 * One request to a stub server and its reply (see StubServer).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Exchange {
	private final HttpExchange http;
	private final byte[] body;
	private boolean replied;

	Exchange(HttpExchange http) throws IOException {
		this.http = http;
		this.body = http.getRequestBody().readAllBytes();
	}

	public String method() {
		return http.getRequestMethod();
	}

	public String host() {
		String host = http.getRequestHeaders().getFirst("Host");
		if (host == null) {
			return "";
		}
		int colon = host.indexOf(':');
		return StubServer.lower(colon < 0 ? host : host.substring(0, colon));
	}

	public String path() {
		return http.getRequestURI().getPath();
	}

	public String header(String name) {
		return http.getRequestHeaders().getFirst(name);
	}

	/** Sets a header of the reply (call before reply). */
	public void setHeader(String name, String value) {
		http.getResponseHeaders().set(name, value);
	}

	public byte[] body() {
		return body;
	}

	/** The query's parameters, decoded as UTF-8. */
	public Map<String, String> query() {
		return parse(http.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
	}

	/** The form body's parameters, decoded with the request's charset (UTF-8 unless it names one). */
	public Map<String, String> form() {
		String type = StubServer.lower(header("Content-Type"));
		Charset charset = StandardCharsets.UTF_8;
		if (type != null && type.contains("charset=")) {
			charset = Charset.forName(type.substring(type.indexOf("charset=") + 8).trim());
		}
		return parse(new String(body, StandardCharsets.ISO_8859_1), charset);
	}

	private static Map<String, String> parse(String raw, Charset charset) {
		Map<String, String> params = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return params;
		}
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			try {
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset.name());
				params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset.name()));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(e);
			}
		}
		return params;
	}

	public void reply(int status, String contentType, byte[] data) throws IOException {
		if (replied) {
			return;
		}
		replied = true;
		http.getResponseHeaders().set("Content-Type", contentType);
		http.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = http.getResponseBody()) {
			out.write(data);
		}
	}

	public void reply(int status, String contentType, String text) throws IOException {
		reply(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	public void json(JsonElement json) throws IOException {
		reply(200, "application/json", json.toString());
	}

	public void notFound() throws IOException {
		reply(404, "text/plain", "not found: " + path());
	}
}
