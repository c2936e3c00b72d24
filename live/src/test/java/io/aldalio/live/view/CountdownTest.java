/*
 * Drives RCTCountDownView through React Native's UIManagerModule inside a Robolectric-built
 * MainActivity, then checks the text the view shows and the JS calls it makes. Each test creates a
 * view under a fresh tag with create, advances the main looper's clock with pass so the countdown
 * can tick, and reads the TextView back with text. A JS call listener records every call into
 * events, so a test can compare the calls or count them.
 */
package io.aldalio.live.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.UIManagerModule;

import io.aldalio.live.MainActivity;
import io.aldalio.live.testing.Host;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** RCTCountDownView as React Native's UIManager creates it from JavaScript. */
@RunWith(RobolectricTestRunner.class)
public class CountdownTest {
	private UIManagerModule ui;
	private final List<String> events = new CopyOnWriteArrayList<>();
	private int tag;

	@Before
	public void start() {
		ReactApplicationContext react = Robolectric.buildActivity(MainActivity.class).setup().get()
				.getReactInstanceManager().getCurrentReactContext();
		// Each call is recorded as "module.method a0 a1 a2", which is the form the onTimeout
		// assertion expects.
		react.setJSCallListener((module, method, args) -> events.add(module + "." + method + " " + args[0] + " " + args[1] + " " + args[2]));
		ui = react.getNativeModule(UIManagerModule.class);
	}

	private String create(String props) {
		// Tags count up from 1, so the first view a test creates has tag 1, which is the 1 in the
		// expected onTimeout event.
		ui.createView(++tag, "RCTCountDownView", 1, Host.map(props));
		// Idling runs the posted view creation and its first render, so text() sees the starting
		// value and not an empty view.
		shadowOf(Looper.getMainLooper()).idle();
		return text();
	}

	private String text() {
		return ((TextView) ui.resolveView(tag)).getText().toString();
	}

	private void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void countsDownThenSendsOnTimeoutWithItsParam() {
		assertTrue(create("{\"timems\":1500,\"uitype\":2,\"interval\":10,\"param\":{\"id\":\"a\"}}").matches("00时00分01秒\\d\\d"));
		pass(2000);
		assertEquals("00时00分00秒00", text());
		assertEquals("[RCTEventEmitter.receiveEvent 1 onTimeout {\"param\":{\"id\":\"a\"}}]", events.toString());
	}

	@Test
	public void cancelStopsTheCountdown() {
		String shown = create("{\"timems\":5000}");
		// Runs 6000 ms past a 5000 ms countdown, so the text and events would change if the cancel
		// had not stopped it.
		ui.dispatchViewManagerCommand(tag, ReactCountdownViewManager.COMMAND_CANCEL, Host.array("[]"));
		pass(6000);
		assertEquals(shown, text());
		assertEquals(0, events.size());
	}

	@Test
	public void aPropChangeRestartsTheCountdown() {
		create("{\"timems\":1000}");
		pass(600);
		// The old countdown would end at 1000 ms, and the new one restarted at 600 ms ends at 3600
		// ms. So there is no event at 2600 ms and exactly one at 4100 ms.
		ui.updateView(tag, "RCTCountDownView", Host.map("{\"timems\":3000}"));
		pass(2000);
		assertEquals(0, events.size());
		pass(1500);
		assertEquals(1, events.size());
	}

	@Test
	public void formatsByUitype() {
		String props = "{\"timems\":3723456,\"uitype\":%d}";
		// 3723456 ms is 1 h 2 min 3.456 s. uitypes 0 and 1 show only the minutes and seconds,
		// uitype 3 adds the hour, and the unknown uitype 7 shows nothing.
		assertTrue(create(String.format(props, 0)).matches("02:03:\\d\\d"));
		assertTrue(create(String.format(props, 1)).matches("02分03秒\\d\\d"));
		assertTrue(create(String.format(props, 3)).matches("01:02:03:\\d\\d"));
		assertEquals("", create(String.format(props, 7)));
	}
}
