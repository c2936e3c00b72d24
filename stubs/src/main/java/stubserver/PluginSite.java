/*
 * Stands in for the app's config server and plugin server (see StubServer).
 * config.mediaservice.example: /geturl/ names the base URL (the host asked), /getdata/ lists the
 * service URLs by type from plugin/urls.tsv. plugin-server.example: App/index.php lists the plugins
 * of plugin/plugins.tsv, each with the md5 of the file served for it, which App/plugin/NAME and
 * App/plugin2/NAME (downurl, downurl2) serve: the vstmenu jar the build makes (stubs.pluginJar).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class PluginSite implements StubServer.Site {
	@Override
	public void serve(Exchange exchange) throws IOException {
		String path = exchange.path().replaceAll("/+", "/");
		String base = "http://" + exchange.host() + "/";
		if (path.equals("/geturl/")) {
			exchange.reply(200, "text/xml", "<urlinfo><data type=\"0\" url=\"" + base + "\"/></urlinfo>");
		} else if (path.equals("/getdata/")) {
			StringBuilder xml = new StringBuilder("<datainfo>");
			for (String[] row : StubServer.rows("plugin/urls.tsv")) {
				xml.append("<data type=\"").append(row[0]).append("\" url=\"").append(row[1]).append("\"/>");
			}
			exchange.reply(200, "text/xml", xml.append("</datainfo>").toString());
		} else if (path.equals("/App/index.php")) {
			JsonArray list = new JsonArray();
			for (String[] row : StubServer.rows("plugin/plugins.tsv")) {
				JsonObject plugin = new JsonObject();
				plugin.addProperty("name", row[0]);
				plugin.addProperty("md5", md5(Files.readAllBytes(jar())));
				plugin.addProperty("downurl", base + "App/plugin/" + row[0]);
				plugin.addProperty("downurl2", base + "App/plugin2/" + row[0]);
				plugin.addProperty("entrance", row[1]);
				list.add(plugin);
			}
			JsonObject json = new JsonObject();
			json.add("data", list);
			exchange.json(json);
		} else if (path.matches("/App/plugin2?/[^/]+") && listed(path.substring(path.lastIndexOf('/') + 1))) {
			exchange.reply(200, "application/java-archive", Files.readAllBytes(jar()));
		} else {
			exchange.notFound();
		}
	}

	private static Path jar() {
		return Paths.get(System.getProperty("stubs.pluginJar"));
	}

	private static boolean listed(String name) throws IOException {
		for (String[] row : StubServer.rows("plugin/plugins.tsv")) {
			if (row[0].equals(name)) {
				return true;
			}
		}
		return false;
	}

	private static String md5(byte[] data) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
