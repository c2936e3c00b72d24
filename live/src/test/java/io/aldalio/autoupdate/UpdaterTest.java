/*
 * Tests UpdaterManage, which keeps a downloaded JS bundle and its version in SharedPreferences,
 * and UpdaterModule, which exposes that version to React. At app start the updater fetches
 * metadata and passes it to verifyMetadata, which downloads the bundle only when it is newer and
 * allowed for this app; the next start then loads the stored file. getLatestJSCodeLocation returns
 * that file only when the stored version parses, is newer than the app's within the same minor
 * version, and the file exists. store writes the version preference directly, as a finished
 * download does.
 */
package io.aldalio.autoupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.aldalio.live.MainActivity;
import io.aldalio.live.testing.Host;
import io.aldalio.live.testing.Recorder;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.facebook.react.bridge.ReadableMap;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdaterTest {
	@Test
	public void startDownloadsNewerCodeAndTheNextStartLoadsIt() throws Exception {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		UpdaterModule module = first.getReactInstanceManager().getCurrentReactContext().getNativeModule(UpdaterModule.class);
		// The start's update check runs in the background; local version 1.3.2 appearing means the
		// download finished.
		assertTrue(Host.waitFor(() -> "1.3.2".equals(UpdaterManage.getInstance().getLocalVersion()), 10000));
		Recorder cb = new Recorder();
		module.getJSCodeVersion(cb);
		// getJSCodeVersion answers through a callback; Recorder hands back its arguments, the
		// first a map with version and bundle path.
		ReadableMap answer = (ReadableMap) cb.await(1000)[0];
		assertEquals("1.3.2", answer.getString("jsCodeVersion"));
		assertEquals("1.3.2", module.getConstants().get("jsCodeVersion"));
		File bundle = new File(answer.getString("jsPath"));
		// The stored bundle must equal the served one byte for byte.
		assertEquals(new String(Files.readAllBytes(StubServer.data("live/main.android.jsbundle"))), new String(Files.readAllBytes(bundle.toPath())));
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A second start picks up the downloaded bundle as its JS file.
		assertEquals(bundle.getAbsolutePath(), next.getReactInstanceManager().getJSBundleFile());
	}

	@Test
	public void storedCodeLoadsOnlyWhenNewerWithinTheAppsMinorVersion() throws Exception {
		UpdaterManage.init(RuntimeEnvironment.getApplication());
		UpdaterManage updater = UpdaterManage.getInstance();
		Files.write(updater.getJsCodeFile().toPath(), "code".getBytes());
		// Each pair is stored version and expected location for an app at 1.3.1: only 1.3.2 is
		// newer within 1.3, while 1.3.1, 1.3.0, 1.4.2 and an unparseable string give null.
		String[][] cases = {{"1.3.2", updater.getJsCodeFile().getAbsolutePath()}, {"1.3.1", null}, {"1.3.0", null},
				{"1.4.2", null}, {"x.y", null}};
		for (String[] c : cases) {
			store(updater, c[0]);
			assertEquals(c[0], c[1], updater.getLatestJSCodeLocation());
		}
		// With the file gone, the stored version alone gives null.
		updater.getJsCodeFile().delete();
		store(updater, "1.3.2");
		assertNull(updater.getLatestJSCodeLocation());
	}

	/** The app is 1.3.1; each offer goes through the metadata check the start's fetch hands it to. */
	@Test
	public void onlyANewerPatchForThisAppIsFetchedWhole() throws Exception {
		UpdaterManage.init(RuntimeEnvironment.getApplication());
		List<Long> received = new CopyOnWriteArrayList<>();
		// The progress callback records bytes received, so an empty list proves no download began.
		UpdaterManage updater = UpdaterManage.getInstance().setDownloadProgressCallback(p -> received.add(p.getReceivedBytes()));
		// verifyMetadata is private; reflection calls it with metadata JSON as the start's fetch
		// would.
		Method verify = UpdaterManage.class.getDeclaredMethod("verifyMetadata", String.class);
		verify.setAccessible(true);
		long size = Files.size(StubServer.data("live/main.android.jsbundle"));
		String meta = "{\"version\":\"%s\",\"min_app_version\":\"%s\",\"encrypt\":false,\"android_size\":%d,"
				+ "\"android_url\":\"http://live-service.example/interface/rn/main.android.jsbundle\"}";
		// 1.4.0 lies outside the app's 1.3 minor, and 1.3.2 asks for min_app_version 1.3.5 above
		// the app's 1.3.1, so neither downloads.
		verify.invoke(updater, String.format(meta, "1.4.0", "1.3.0", size));
		verify.invoke(updater, String.format(meta, "1.3.2", "1.3.5", size));
		assertTrue(received.isEmpty());
		Files.write(updater.getJsCodeFile().toPath(), "installed".getBytes());
		// Declaring one byte more than the file holds: all its bytes arrive, yet no version is
		// stored and the installed file stays, so a size mismatch discards the download.
		verify.invoke(updater, String.format(meta, "1.3.2", "1.3.0", size + 1));
		assertTrue(Host.waitFor(() -> received.contains(size), 10000));
		assertFalse(Host.waitFor(() -> updater.getLocalVersion() != null, 1000));
		assertEquals("installed", new String(Files.readAllBytes(updater.getJsCodeFile().toPath())));
		store(updater, "1.3.2");
		received.clear();
		// An offer equal to the stored 1.3.2 is not fetched; 1.3.3 is newer and gets stored once
		// downloaded.
		verify.invoke(updater, String.format(meta, "1.3.2", "1.3.0", size));
		assertTrue(received.isEmpty());
		verify.invoke(updater, String.format(meta, "1.3.3", "1.3.0", size));
		assertTrue(Host.waitFor(() -> "1.3.3".equals(updater.getLocalVersion()), 10000));
	}

	/** Stores the code version as a finished download does. */
	private static void store(UpdaterManage updater, String version) {
		// Mode 0 is MODE_PRIVATE; commit writes synchronously, so the next read sees the version.
		RuntimeEnvironment.getApplication().getSharedPreferences(updater.RNAU_SHARED_PREFERENCES, 0).edit()
				.putString(updater.RNAU_STORED_VERSION, version).commit();
	}

	@Test
	public void versionsCompareByMinorOrByPatch() {
		// compareMinor looks at major and minor only, so 1.3.9 equals 1.3.1; compareRevise
		// compares patch numerically (10 above 9), a missing patch counting as 0.
		assertEquals(0, new Version("1.3.9").compareMinor(new Version("1.3.1")));
		assertEquals(-1, new Version("1.2.9").compareMinor(new Version("1.3")));
		assertEquals(1, new Version("2.0").compareMinor(new Version("1.9.9")));
		assertEquals(1, new Version("1.3.10").compareRevise(new Version("1.3.9")));
		assertEquals(0, new Version("1.3").compareRevise(new Version("1.3.0")));
		// Null, empty, non-numeric and four-part strings must throw IllegalArgumentException;
		// reaching the AssertionError means one was accepted.
		for (String bad : new String[] {null, "", "1.x", "1.2.3.4"}) {
			try {
				new Version(bad);
				throw new AssertionError(bad);
			} catch (IllegalArgumentException expected) {
			}
		}
	}
}
