/*
 * Starts MainActivity and checks what it registers with React and with the web runtime. The native
 * modules must be exactly the three listed, in that order, and React's current activity must be
 * this one. Every feature in the bundled properties XML must name a class with a public no-arg
 * constructor that yields a StandardFeature and whose simple name equals the feature name; exactly
 * four such entries are expected.
 */
package io.aldalio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;

import io.dcloud.DHInterface.StandardFeature;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the app registers with its two hosts when it starts. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	@Test
	public void mainActivityRegistersTheModulesAndTheFeaturesLoadByName() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		List<String> names = new ArrayList<>();
		for (NativeModule module : main.getReactInstanceManager().getCurrentReactContext().getNativeModules().values()) {
			names.add(module.getName());
		}
		assertEquals("[UIManager, PluginList, ReactNativeUpdaterClient]", names.toString());
		assertEquals(main, main.getReactInstanceManager().getCurrentReactContext().getCurrentActivity());

		String xml = new String(RuntimeEnvironment.getApplication().getAssets().open("data/dcloud_properties.xml").readAllBytes(), "UTF-8");
		// Captures each feature's name and class value; the pattern needs name before value in the
		// tag.
		Matcher feature = Pattern.compile("<feature name=\"(\\w+)\" value=\"([\\w.]+)\"").matcher(xml);
		int count = 0;
		while (feature.find()) {
			assertTrue(feature.group(2), Class.forName(feature.group(2)).getConstructor().newInstance() instanceof StandardFeature);
			// A feature named X must have a class value ending in ".X".
			assertTrue(feature.group(2).endsWith("." + feature.group(1)));
			count++;
		}
		assertEquals(4, count);
	}
}
