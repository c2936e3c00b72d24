/*
 * Tests the sandaiji HTTP helper in two ways. One goes through the PluginList React module's
 * SDJ_HttpRequest and the other calls the HttpUtil singleton directly. Both talk to a stub echo
 * endpoint that returns the method, query, headers and form it received as JSON. Config, data and
 * timeout are held in HttpUtil between calls, so the second test sets them in order and reads the
 * private timeout field by reflection.
 */
package io.aldalio.live.sandaiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReadableMap;

import io.aldalio.live.MainActivity;
import io.aldalio.live.PluginList;
import io.aldalio.live.testing.Host;
import io.aldalio.live.testing.Recorder;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	private static final String ECHO = "http://live-service.example/interface/echo";
	private PluginList plugin;

	/**
	 * A fresh MainActivity for each test provides the React context that supplies the PluginList
	 * native module.
	 */
	@Before
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		plugin = activity.getReactInstanceManager().getCurrentReactContext().getNativeModule(PluginList.class);
	}

	private ReadableMap request(String json) {
		Recorder answer = new Recorder();
		// The same Recorder is passed as both callbacks, so a failure also ends the wait; element
		// 0 is cast to ReadableMap either way.
		plugin.SDJ_HttpRequest(Host.map(json), answer, answer);
		return (ReadableMap) answer.await(10000)[0];
	}

	/**
	 * Takes alternating key and value. An odd count throws ArrayIndexOutOfBoundsException, and a
	 * repeated key keeps its last value.
	 */
	private static Map<String, String> map(String... pairs) {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return map;
	}

	@Test
	public void sdjHttpRequestGetsPostsAndFetchesImages() throws Exception {
		ReadableMap got = request("{\"url\":\"" + ECHO + "?q=1\",\"isGet\":true,\"isGetImg\":false,"
				+ "\"header\":{\"X-Token\":\"t\"},\"config\":{},\"data\":{}}");
		assertEquals(200, got.getInt("code"));
		JSONObject echo = new JSONObject(got.getString("body"));
		assertEquals("GET 1 t", echo.getString("method") + " " + echo.getJSONObject("query").getString("q") + " "
				+ echo.getJSONObject("headers").getString("X-Token"));
		// Host.map turns 2 into the double 2.0, yet the form carries "2". The null note arrives as
		// an empty string, which leaves the trailing space in the expected text.
		ReadableMap posted = request("{\"url\":\"" + ECHO + "\",\"isGet\":false,\"isGetImg\":false,"
				+ "\"header\":{},\"config\":{},\"data\":{\"n\":2,\"name\":\"李\",\"note\":null}}");
		echo = new JSONObject(posted.getString("body"));
		JSONObject form = echo.getJSONObject("form");
		assertEquals("POST 2 李 ", echo.getString("method") + " " + form.getString("n") + " " + form.getString("name") + " "
				+ form.getString("note"));
		ReadableMap image = request("{\"url\":\"http://live-service.example/interface/logo.png\",\"isGet\":false,"
				+ "\"isGetImg\":true,\"header\":{},\"config\":{},\"data\":{}}");
		// An image request answers code 0 and the path of a non-empty downloaded file instead of a
		// body.
		assertEquals(0, image.getInt("code"));
		assertTrue(new File(image.getString("path")).length() > 0);
	}

	@Test
	public void configKeepsTheTimeoutFloorAndTurnsUnderscoresUnlessIgnored() throws Exception {
		HttpUtil.init(RuntimeEnvironment.getApplication());
		HttpUtil http = HttpUtil.getInstance();
		Field timeout = HttpUtil.class.getDeclaredField("timeout");
		timeout.setAccessible(true);
		http.setConfig(map("timeout", "45000"));
		// The field is in seconds: 45000 gives 45.
		assertEquals(45, timeout.getInt(http));
		// A value of 5000 leaves the earlier 45 in place, while an unparsable value sets 30.
		http.setConfig(map("timeout", "5000"));
		assertEquals(45, timeout.getInt(http));
		http.setConfig(map("timeout", "soon"));
		assertEquals(30, timeout.getInt(http));
		// Keys named in ignoreTransformParam keep their underscores. Other data keys and header
		// names change them to hyphens: user_name becomes user-name and X_Token becomes X-Token. A
		// form length of 2 shows the original spellings are not sent as well.
		http.setConfig(map("ignoreTransformParam", "keep_me"));
		http.setData(map("keep_me", "1", "user_name", "2"));
		Recorder answer = new Recorder();
		http.fetchData(ECHO, map("X_Token", "t"), false, false, answer);
		JSONObject echo = new JSONObject(((ReadableMap) answer.await(10000)[0]).getString("body"));
		JSONObject form = echo.getJSONObject("form");
		assertEquals("1 2 2", form.getString("keep_me") + " " + form.getString("user-name") + " " + form.length());
		assertEquals("t", echo.getJSONObject("headers").getString("X-Token"));
		// An empty config clears the ignore list, so keep_me goes out as keep-me. The Recorder is
		// reused, so the check waits for a second call and reads calls.get(1).
		http.setConfig(map());
		http.setData(map("keep_me", "1"));
		http.fetchData(ECHO, null, false, false, answer);
		assertTrue(Host.waitFor(() -> answer.calls.size() == 2, 10000));
		assertTrue(answer.calls.get(1)[0].toString().contains("keep-me"));
	}
}
