/*
 * Checks PluginManage, which fetches a plugin list from a configured server, downloads and
 * verifies plugins, caches the list and loads or unloads them by name. The app loads the VOD
 * plugin at start, which the before-step waits for. jsonUrl and the set-aside list are static, so
 * the after-step resets both to keep tests independent. init wraps initPlugin and returns whatever
 * the IResult received, which works only because initPlugin calls back before returning.
 */
package com.dornenor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dornenor.plugin.api.IPlugin;
import com.dornenor.plugin.api.IPluginManage;
import com.dornenor.plugin.api.IResult;
import com.dornenor.plugin.bean.JsonEntity;
import com.dornenor.plugin.bean.JsonEntityList;
import com.dornenor.plugin.utils.CacheUtils;
import com.dornenor.plugin.vod.api.IVod;

import io.aldalio.live.AppContext;
import io.aldalio.live.testing.Host;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginManageTest {
	private AppContext app;

	@Before
	public void appLoadsPlugin() {
		app = (AppContext) RuntimeEnvironment.getApplication();
		// Loading runs in the background at start, so the test polls for up to 30 seconds.
		assertTrue("plugin loaded at start", Host.waitFor(() -> app.getPlugin() != null, 30000));
	}

	@After
	public void forgetListUrl() {
		PluginManage.jsonUrl = null;
		PluginManage.setAcPlugin(null);
	}

	@Test
	public void loadsFromConfigServerListsAndUnloads() {
		// The list URL is the one the app read from its configuration at start.
		assertEquals("http://plugin-server.example/App/index.php", PluginManage.jsonUrl);
		assertTrue(app.getPlugin().getData(null) instanceof IVod);
		IPluginManage manage = app.manage;
		assertSame(manage, PluginManage.getInstance());
		assertEquals(Arrays.asList(AppContext.VOD_PLUGIN), manage.getPluginList());
		// Unloading by name removes the plugin from getPluginList.
		manage.deinitPlugin(AppContext.VOD_PLUGIN);
		assertEquals(Collections.emptyList(), manage.getPluginList());
	}

	@Test
	public void usesCachedListWhenServerDownAndRefusesCorruptDownload() {
		// Points the list URL at a port with no server, so initPlugin must fall back to the list
		// cached under JSON_ENTITY_CACHE_NAME_OLD.
		PluginManage.jsonUrl = "http://plugin-server.example:81/App/index.php";
		assertEquals("loaded", init(new PluginManage(app)));

		CacheUtils cache = new CacheUtils(app);
		JsonEntityList list = (JsonEntityList) cache.readObject(PluginManage.JSON_ENTITY_CACHE_NAME_OLD);
		JsonEntity entity = list.getJsonEntities().get(0);
		// Overwriting the cached checksum makes the downloaded file fail verification; initPlugin
		// then reports the download error and leaves no ".tmp" file behind.
		entity.setMd5("0123456789abcdef0123456789abcdef");
		cache.saveObject(list, PluginManage.JSON_ENTITY_CACHE_NAME_OLD);
		assertEquals("down plugin error.", init(new PluginManage(app)));
		assertFalse(new File(entity.getSavePath() + ".tmp").exists());
	}

	@Test
	public void leavesOutThePluginsSetAside() {
		// A plugin in the set-aside list is not offered, so loading it reports it as not found.
		PluginManage.setAcPlugin(Arrays.asList(AppContext.VOD_PLUGIN));
		assertEquals("not find " + AppContext.VOD_PLUGIN + " plugin.", init(new PluginManage(app)));
	}

	private static String init(IPluginManage manage) {
		// A one-element array lets the anonymous IResult store its answer for init to return.
		String[] answer = new String[1];
		manage.initPlugin(AppContext.VOD_PLUGIN, new IResult() {
			@Override
			public void success(IPlugin plugin) {
				answer[0] = "loaded";
			}

			@Override
			public void failure(String msg) {
				answer[0] = msg;
			}
		});
		return answer[0];
	}
}
