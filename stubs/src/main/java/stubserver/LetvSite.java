/*
 * Stands in for the LetvCloud video API, api.letvcloud.com (see StubServer): gpc.php answers the
 * video of the request's vu and uu from letv/videos.json, its links base64-encoded as the main_url
 * of video_1, video_2, ...; an unknown video gets an error answer naming it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

final class LetvSite implements StubServer.Site {
	@Override
	public void serve(Exchange exchange) throws IOException {
		if (!exchange.path().replaceAll("/+", "/").equals("/gpc.php")) {
			exchange.notFound();
			return;
		}
		Map<String, String> query = exchange.query();
		JsonArray videos;
		try (Reader in = Files.newBufferedReader(StubServer.data("letv/videos.json"))) {
			videos = JsonParser.parseReader(in).getAsJsonArray();
		}
		JsonObject answer = new JsonObject();
		for (JsonElement element : videos) {
			JsonObject video = element.getAsJsonObject();
			if (video.get("vu").getAsString().equals(query.get("vu")) && video.get("uu").getAsString().equals(query.get("uu"))) {
				JsonObject list = new JsonObject();
				list.addProperty("user_id", query.get("uu"));
				for (Map.Entry<String, JsonElement> field : video.entrySet()) {
					if (!field.getKey().matches("vu|uu|links")) {
						list.add(field.getKey(), field.getValue());
					}
				}
				JsonArray links = video.getAsJsonArray("links");
				for (int i = 0; i < links.size(); i++) {
					JsonObject link = new JsonObject();
					link.add("definition", links.get(i).getAsJsonArray().get(0));
					byte[] url = links.get(i).getAsJsonArray().get(1).getAsString().getBytes(StandardCharsets.UTF_8);
					link.addProperty("main_url", Base64.getEncoder().encodeToString(url));
					list.add("video_" + (i + 1), link);
				}
				JsonObject data = new JsonObject();
				data.add("video_list", list);
				answer.addProperty("code", 0);
				answer.addProperty("message", "");
				answer.addProperty("total", 1);
				answer.add("data", data);
				exchange.json(answer);
				return;
			}
		}
		answer.addProperty("code", 10071);
		answer.addProperty("message", "no video vu=" + query.get("vu") + " uu=" + query.get("uu"));
		answer.addProperty("total", 0);
		answer.add("data", JsonNull.INSTANCE);
		exchange.json(answer);
	}
}
