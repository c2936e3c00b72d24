/*
 * The app's own service, live-service.example (see StubServer): the React Native code update
 * (interface/rn/update.json, described by live/update.properties, and the bundle beside it), and
 * two pages for the app's HTTP helpers: interface/echo answers what the request carried, and
 * interface/logo.png is an image.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Properties;

final class LiveServiceSite implements StubServer.Site {
	@Override
	public void serve(Exchange exchange) throws IOException {
		String path = exchange.path().replaceAll("/+", "/");
		Properties update = new Properties();
		try (Reader in = Files.newBufferedReader(StubServer.data("live/update.properties"))) {
			update.load(in);
		}
		Path bundle = StubServer.data("live/" + update.getProperty("bundle"));
		if (path.equals("/interface/rn/update.json")) {
			JsonObject meta = new JsonObject();
			meta.addProperty("version", update.getProperty("version"));
			meta.addProperty("min_app_version", update.getProperty("min_app_version"));
			meta.addProperty("android_url", "http://live-service.example/interface/rn/" + bundle.getFileName());
			meta.addProperty("android_size", Files.size(bundle));
			meta.addProperty("encrypt", Boolean.parseBoolean(update.getProperty("encrypt")));
			exchange.json(meta);
		} else if (path.equals("/interface/rn/" + bundle.getFileName())) {
			exchange.reply(200, "application/octet-stream", Files.readAllBytes(bundle));
		} else if (path.equals("/interface/logo.png")) {
			exchange.reply(200, "image/png", Files.readAllBytes(StubServer.data("live/logo.png")));
		} else if (path.equals("/interface/echo")) {
			JsonObject echo = new JsonObject();
			echo.addProperty("method", exchange.method());
			echo.add("query", toJson(exchange.query()));
			echo.add("form", toJson(exchange.form()));
			JsonObject headers = new JsonObject();
			for (String name : new String[] {"Cookie", "User-Agent", "Content-Type", "X-Token"}) {
				if (exchange.header(name) != null) {
					headers.addProperty(name, exchange.header(name));
				}
			}
			echo.add("headers", headers);
			exchange.json(echo);
		} else {
			exchange.notFound();
		}
	}

	private static JsonObject toJson(Map<String, String> params) {
		JsonObject json = new JsonObject();
		for (Map.Entry<String, String> e : params.entrySet()) {
			json.addProperty(e.getKey(), e.getValue());
		}
		return json;
	}
}
