/*
 * Application subclass that keeps a static reference to itself, starts loading the video plugin on
 * a background thread, and serves as a shared registry. Page-facing code stores a webview and its
 * call arguments under a component class, and that component later looks them up by the same class
 * to answer the page. It also reads and writes string flags in one private SharedPreferences file.
 */
package io.aldalio.live;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dornenor.plugin.PluginManage;
import com.dornenor.plugin.api.IPlugin;
import com.dornenor.plugin.api.IResult;

import io.dcloud.DHInterface.IWebview;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class AppContext extends Application {
	/** The video plugin that getVideoUrl uses, loaded at start. */
	public static final String VOD_PLUGIN = "vstmenu.jar";

	public PluginManage manage;

	public PluginManage initPluginManage() {
		return new PluginManage(this);
	}

	public IPlugin plugin;

	public void setPlugin(IPlugin plugin) {
		this.plugin = plugin;
	}

	public IPlugin getPlugin() {
		return plugin;
	}


	private static AppContext appContext;
	

	@Override
	public void onCreate() {
		// Assigned before super.onCreate, so getInstance returns this instance from here on and
		// null before onCreate runs.
		appContext = this;
		super.onCreate();
		// The loader downloads, so it runs off the main thread; plugin stays null until it succeeds.
		new Thread(new Runnable() {
			@Override
			public void run() {
				manage = initPluginManage();
				manage.initPlugin(VOD_PLUGIN, new IResult() {
					@Override
					public void success(IPlugin plugin) {
						setPlugin(plugin);
					}

					@Override
					public void failure(String msg) {
						Log.e("AppContext", VOD_PLUGIN + ": " + msg);
					}
				});
			}
		}).start();
	}

	public static AppContext getInstance() {
		return appContext;
	}

    public static class Param {
        IWebview iwebview;
        JSONArray array;

        public Param(IWebview iWebview, JSONArray array) {
            this.iwebview = iWebview;
            this.array = array;
        }
    }

    /**
     * Holds one entry per class; calling add with an existing key replaces the earlier webview and
     * arguments.
     */
    private final Map<Class<?>, Param> webViewContext = new HashMap<>();

    public void add(Class<?> key, Param value) {
        webViewContext.put(key, value);
    }
    
    public IWebview getIwebview(Class<?> key) {
        Log.e("test", "111111"+String.valueOf(webViewContext.get(key)));
    	// Requires an earlier add for key; without one, get returns null and reading the field
    	// throws NullPointerException.
    	return webViewContext.get(key).iwebview;
    }
    
    public JSONArray getArray(Class<?> key) {
    	return webViewContext.get(key).array;
    }

    public void saveSharedStorage(String flag, String value) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("H5D34B0F9_storages", Context.MODE_PRIVATE).edit();
        editor.putString(flag, value);
        // commit writes synchronously, so a getShadStorage call made right after sees the new
        // value.
        editor.commit();
    }

    public String getShadStorage(String flag) {
        // Returns an empty string for a flag that was never saved.
        return appContext.getSharedPreferences("H5D34B0F9_storages", Context.MODE_PRIVATE).getString(flag, "");
    }

}
