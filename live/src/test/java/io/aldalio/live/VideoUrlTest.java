/*
 * Robolectric tests of video address resolution. The first test sends letvcloud page URLs through
 * InteractPlug.getVideoUrl and reads the "videoUrl" extra of the activity that call starts. The
 * second feeds a reply straight to VstLetvCloud's parser and checks the links and definitions it
 * keeps.
 */
package io.aldalio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.dornenor.plugin.vod.bean.vstmenu.VstLetvCloud;

import io.aldalio.live.testing.Host;
import io.aldalio.live.testing.Webview;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoUrlTest {

	@Test
	public void playsFirstLinkOfEachVideoAndToastsUnknownOne() throws JSONException {
		AppContext app = (AppContext) RuntimeEnvironment.getApplication();
		// getVideoUrl is only called after app.getPlugin() is non-null; the loader may need up to
		// 30 s.
		assertTrue(Host.waitFor(() -> app.getPlugin() != null, 30000));
		Activity page = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("http://play.letvcloud.example/vod/31001/350.mp4", play(page, "vu=e5a1b7c3d2&uu=2d8c027396"));
		assertEquals("http://play.letvcloud.example/vod/31002/350.mp4", play(page, "vu=f9c4e2a8b6&uu=7b31e0c5aa"));
		// An unknown vu starts no activity, so play returns null and the toast is the only visible
		// result.
		assertNull(play(page, "vu=0000000000&uu=7b31e0c5aa"));
		assertEquals("地址解析异常", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The JSONArray is [callbackId, options], with "htmlurl" holding the page address.
	 * getNextStartedActivity takes the intent off the queue, so each call sees only the activity
	 * its own request started, or null.
	 */
	private static String play(Activity page, String query) throws JSONException {
		JSONObject options = new JSONObject().put("htmlurl", "http://www.letvcloud.example/play.html?" + query);
		new InteractPlug().getVideoUrl(new Webview(page), new JSONArray().put("cb").put(options));
		Intent intent = shadowOf(page).getNextStartedActivity();
		return intent == null ? null : intent.getStringExtra("videoUrl");
	}

	@Test
	public void parsesLinksAlignedUpToMissingEntry() {
		// The reply uses lenient JSON (unquoted names, single quotes), and every main_url is
		// Base64 text.
		VstLetvCloud cloud = VstLetvCloud.parseJsonVstLeCloud("{code:0,message:'',total:1,data:{video_list:{user_id:u,video_id:7,"
				+ "media_id:8,default_play:1,video_duration:9,video_name:n,video_1:{definition:'流畅',main_url:'" + b64("http://a/1")
				+ "'},video_2:{definition:'标清',main_url:'" + b64("http://a/2") + "'},video_4:{definition:'超清',main_url:'"
				+ b64("http://a/4") + "'}}}}");
		assertEquals("7", cloud.video_id);
		// There is no video_3, so the lists stop after video_2 and video_4 is left out even though
		// it is present.
		assertEquals(Arrays.asList("http://a/1", "http://a/2"), cloud.getLinkList());
		assertEquals(Arrays.asList("流畅", "标清"), cloud.getDefinitionList());
	}

	private static String b64(String s) {
		// NO_WRAP leaves no line breaks or trailing newline, so the encoded text fits inside a
		// single-quoted JSON string.
		return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
	}
}
