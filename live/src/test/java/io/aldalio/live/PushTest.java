/*
 * Checks the push path end to end. A message broadcast starts NotifService, which posts a
 * notification, and clicking it reports to the JS callback InteractPlug.initPush registered. A
 * result broadcast's token is read by getIxtoken and posted by Myservice for the stored phone.
 * Broadcasts are delivered by idling the main looper, and the service intent they start is taken
 * back so the test runs the service itself. prefs is the storage file the plugins share.
 */
package io.aldalio.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import io.aldalio.live.testing.Host;
import io.aldalio.live.testing.Webview;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** D1: push messages, clicks and the push token. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("H5D34B0F9_storages", 0);
	private final Webview page = new Webview(app);

	/**
	 * Returns the service intent the receiver started, or null if none.
	 */
	private Intent broadcast(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(app).getNextStartedService();
	}

	@Test
	public void messageIsReportedOnceAndItsClickCallsBackWhileOnTop() throws Exception {
		Intent notif = broadcast(new Intent("com.ixintui.action.MESSAGE").putExtra("com.ixintui.MESSAGE", "新节目上线"));
		Robolectric.buildService(NotifService.class, notif).create().startCommand(0, 1);
		Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("新节目上线", shadowOf(shown).getContentText());
		InteractPlug plug = new InteractPlug();
		// A second initPush with the same name adds no callback; the single answer carries status
		// 1, empty text and keep flag true.
		plug.initPush(page, new JSONArray("[\"cbPush\"]"));
		plug.initPush(page, new JSONArray("[\"cbPush\"]"));
		assertEquals("[[\"cbPush\",1,\"\",true]]", page.callbacks.toString());
		// While the app counts as on top, clicking the notification calls the kept callback again.
		shown.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, page.callbacks.size());
		// With isOnTop set to no, the next click calls nothing, and setAppFlag itself answers no
		// callback.
		plug.setAppFlag(page, new JSONArray("[\"cbFlag\",{\"isOnTop\":\"no\"}]"));
		shown.contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, page.callbacks.size());
	}

	@Test
	public void tokenIsPutForTheStoredPhone() throws Exception {
		Intent post = broadcast(new Intent("com.ixintui.action.RESULT").putExtra("com.ixintui.ADDITION", "tok-9"));
		new InteractPlug().getIxtoken(page, new JSONArray("[\"cbTok\"]"));
		// The token from the result broadcast comes back as the third callback field.
		assertEquals("tok-9", page.callbacks.get(0).get(2));
		// With ixToken removed and the first phone stored the post reports true; with the other
		// phone it reports false.
		prefs.edit().remove("ixToken").putString("phone", "13800138000").commit();
		assertEquals("true", put(post));
		prefs.edit().putString("phone", "13700000000").commit();
		assertEquals("false", put(post));
	}

	/** Runs Myservice and returns its "haspost" once it stops. */
	private String put(Intent intent) {
		// Waits up to 5000 ms for the service to stop itself, then reads haspost, empty if it was
		// never written.
		ServiceController<Myservice> service = Robolectric.buildService(Myservice.class, intent).create().startCommand(0, 1);
		Host.waitFor(() -> shadowOf(service.get()).isStoppedBySelf(), 5000);
		return prefs.getString("haspost", "");
	}
}
