/*
 * Plays a script of calls against the running app and prints what happens, one line per event. run
 * reads the feature-to-class map from dcloud_properties.xml, launches MainActivity and routes JS
 * calls and Webview callbacks into out. It then plays each line of the calls file, settling after
 * each. play sends a line to UIManager createView, to the device actions, to a feature instance or
 * to a native module method through call. settle keeps running Host.settle and report. report
 * prints new toasts, broadcasts, activities, services, dialogs, analytics logs and view text
 * changes, and launches the app's own activities and services as they appear.
 */
package io.aldalio.live;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.UIManagerModule;

import io.aldalio.live.testing.DeviceGeocoder;
import io.aldalio.live.testing.Host;
import io.aldalio.live.testing.Webview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import stubdevice.ContactsProvider;

/**
 * The start: runs the app under Robolectric with the stub servers up, launches MainActivity, then
 * plays the JavaScript side and the device from the calls file named by -Dcalls (see README).
 * Left out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every activity report launched, in order; camera searches it newest first.
	 */
	private final List<Activity> launched = new ArrayList<>();
	/**
	 * One instance per feature name, made on first use and kept so its state lasts between lines.
	 */
	private final Map<String, Object> features = new HashMap<>();
	/**
	 * Feature name to class name, read from the properties XML.
	 */
	private final Map<String, String> featureClasses = new HashMap<>();
	/**
	 * Last printed text per view tag, so report prints a view only when its text changes.
	 */
	private final Map<Integer, String> viewTexts = new HashMap<>();
	/**
	 * How many log lines of each tag have already been printed.
	 */
	private final Map<String, Integer> logged = new HashMap<>();
	private AlertDialog lastDialog;
	private ReactApplicationContext react;
	/** The activity on top while a line plays, and the one that asked for a contact pick. */
	private Activity current, asker;
	private Webview page;
	/**
	 * When out last printed; settle waits for this to go stale.
	 */
	private long lastOutput;
	/**
	 * toasts and broadcasts count entries already reported, so each is printed once.
	 */
	private int toasts;
	private int broadcasts;
	/**
	 * Numbers the PNG files in the order screens are shown.
	 */
	private int shots;
	/**
	 * Next React view tag for createView; report polls tags 1 to nextTag-1.
	 */
	private int nextTag = 1;

	/**
	 * Synchronized so lines printed from other threads come out whole and lastOutput stays
	 * consistent.
	 */
	private synchronized void out(String line) {
		System.out.println(line);
		lastOutput = System.currentTimeMillis();
	}

	@Test
	public void run() throws Exception {
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		// The pattern needs value to follow name directly in each feature tag, with a
		// word-character name and a dotted class name.
		Matcher feature = Pattern.compile("<feature name=\"(\\w+)\" value=\"([\\w.]+)\"").matcher(
				new String(readAll(app.getAssets().open("data/dcloud_properties.xml")), StandardCharsets.UTF_8));
		while (feature.find()) {
			featureClasses.put(feature.group(1), feature.group(2));
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		react = main.getReactInstanceManager().getCurrentReactContext();
		// Every call from native into JS prints as JS module.method with its arguments as JSON.
		react.setJSCallListener((module, method, args) -> out("JS " + module + "." + method + " " + json(args)));
		// The Webview subclass prints each callback: name, OK when the status field is 1 and ERROR
		// otherwise, the payload, and (kept) when the keep flag is set.
		page = new Webview(main) {
			@Override
			public void evalJS(String script) {
				super.evalJS(script);
				JSONArray c = callbacks.get(callbacks.size() - 1);
				out("callback " + c.opt(0) + " " + (c.optInt(1) == 1 ? "OK" : "ERROR") + " " + c.opt(2)
						+ (c.optBoolean(3) ? " (kept)" : ""));
			}
		};
		show(main);
		settle(2000);
		// The calls file comes from the calls system property; blank lines and lines starting with
		// # are skipped.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.trim().startsWith("#")) {
				continue;
			}
			out("> " + line);
			// current is the top activity, which report records as asker when an activity outside
			// the app is started.
			current = react.getCurrentActivity();
			try {
				play(line.trim());
			} catch (InvocationTargetException e) {
				out("error " + e.getCause());
			} catch (Exception e) {
				out("error " + e);
			}
			// The quiet time per line defaults to 1500 ms and can be set with start.quiet.
			settle(Long.getLong("start.quiet", 1500));
		}
	}

	private void play(String line) throws Exception {
		// A line is a head plus an optional JSON rest. For example, Text {"text":"hi"} has no dot
		// and becomes a view, while device.wait [500] is a device action.
		int space = line.indexOf(' ');
		String head = space < 0 ? line : line.substring(0, space);
		String rest = space < 0 ? "" : line.substring(space + 1).trim();
		if (!head.contains(".")) {
			// createView arguments are the new tag, the class name, root tag 1 and the props
			// object.
			JSONArray create = new JSONArray().put(nextTag++).put(head).put(1).put(new JSONObject(rest.isEmpty() ? "{}" : rest));
			call(react.getNativeModule(UIManagerModule.class), "createView", create);
			return;
		}
		// Only the first dot splits, so the method part may itself contain dots.
		String target = head.substring(0, head.indexOf('.'));
		String method = head.substring(head.indexOf('.') + 1);
		JSONArray args = new JSONArray(rest.isEmpty() ? "[]" : rest);
		if (target.equals("device")) {
			device(method, args);
		} else if (featureClasses.containsKey(target)) {
			Object instance = features.get(target);
			if (instance == null) {
				// A feature class needs a public no-argument constructor and a public method
				// taking IWebview and JSONArray.
				instance = Class.forName(featureClasses.get(target)).getConstructor().newInstance();
				features.put(target, instance);
			}
			instance.getClass().getMethod(method, io.dcloud.DHInterface.IWebview.class, JSONArray.class)
					.invoke(instance, page, args);
		} else {
			for (NativeModule module : react.getNativeModules().values()) {
				if (module.getName().equals(target)) {
					// getConstants is read from the module directly rather than called as a
					// method.
					if (method.equals("getConstants") && module instanceof BaseJavaModule) {
						// JavaScript reads a module's constants as NativeModules.NAME.KEY
						Map<String, Object> constants = ((BaseJavaModule) module).getConstants();
						out("constants " + target + " " + new JSONObject(constants == null ? new HashMap<>() : constants));
					} else {
						call(module, method, args);
					}
					return;
				}
			}
			out("error no module or feature " + target);
		}
	}

	/** Calls a module's @ReactMethod as the bridge does; a "cb:NAME" argument is a JS callback. */
	private void call(NativeModule module, String name, JSONArray args) throws Exception {
		// Takes the first public @ReactMethod with that name and argument count, so overloads of
		// equal count are not told apart.
		for (Method m : module.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getAnnotation(ReactMethod.class) == null
					|| m.getParameterTypes().length != args.length()) {
				continue;
			}
			Class<?>[] types = m.getParameterTypes();
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				// JSON null becomes Java null before conversion.
				Object v = args.isNull(i) ? null : args.get(i);
				if (types[i] == Callback.class) {
					// A callback argument drops its cb: prefix and prints that name plus its
					// arguments each time the module calls it.
					final String cb = String.valueOf(v).replaceFirst("^cb:", "");
					values[i] = (Callback) a -> out("callback " + cb + " " + json(a));
				} else if (types[i] == ReadableMap.class) {
					values[i] = v == null ? null : Host.toMap((JSONObject) v);
				} else if (types[i] == ReadableArray.class) {
					values[i] = v == null ? null : Host.toArray((JSONArray) v);
				} else if (types[i] == int.class || types[i] == Integer.class) {
					// JSON numbers are narrowed to the parameter type, so 3 in the JSON reaches a
					// double parameter as 3.0.
					values[i] = ((Number) v).intValue();
				} else if (types[i] == double.class || types[i] == Double.class) {
					values[i] = ((Number) v).doubleValue();
				} else {
					// Strings, booleans and other types pass through as parsed.
					values[i] = v;
				}
			}
			m.invoke(module, values);
			return;
		}
		out("error no method " + module.getName() + "." + name + " with " + args.length() + " arguments");
	}

	private void device(String action, JSONArray args) throws Exception {
		switch (action) {
			case "broadcast": {
				// broadcast [action, {extras}]: integers and booleans keep their type and
				// everything else becomes a string. The count goes up first, so report does not
				// print this broadcast back.
				Intent intent = new Intent(args.getString(0));
				JSONObject extras = args.optJSONObject(1);
				for (Iterator<String> keys = extras == null ? null : extras.keys(); keys != null && keys.hasNext();) {
					String key = keys.next();
					Object v = extras.get(key);
					if (v instanceof Integer) {
						intent.putExtra(key, (Integer) v);
					} else if (v instanceof Boolean) {
						intent.putExtra(key, (Boolean) v);
					} else {
						intent.putExtra(key, String.valueOf(v));
					}
				}
				broadcasts++;
				app.sendBroadcast(intent);
				break;
			}
			case "pickContact": {
				Intent answer = new Intent();
				// pickContact [name] matches column 1 and uses column 0 as the id; if several
				// match, the last one wins.
				for (String[] contact : ContactsProvider.contacts()) {
					if (contact[1].equals(args.getString(0))) {
						answer.setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contact[0]));
					}
				}
				boolean found = answer.getData() != null;
				// Answers the activity that started the outside pick; no match returns
				// RESULT_CANCELED with no data.
				shadowOf(asker).receiveResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
						found ? Activity.RESULT_OK : Activity.RESULT_CANCELED, found ? answer : null);
				break;
			}
			case "camera": {
				// camera [imagePath] scales the image to the preview size and feeds it in as one
				// NV21 frame.
				Bitmap image = BitmapFactory.decodeFile(args.getString(0));
				Camera camera = camera();
				Camera.Size size = camera.getParameters().getPreviewSize();
				Bitmap frame = Bitmap.createScaledBitmap(image, size.width, size.height, false);
				// NV21 is a full-size luma plane followed by a quarter-size interleaved chroma
				// plane, so width*height*3/2 bytes; a 640x480 preview needs 460800.
				byte[] nv21 = new byte[size.width * size.height * 3 / 2];
				for (int y = 0; y < size.height; y++) {
					for (int x = 0; x < size.width; x++) {
						int p = frame.getPixel(x, y);
						// Luma uses integer weights 299, 587 and 114 for red, green and blue;
						// white gives (255*299+255*587+255*114)/1000 = 255.
						nv21[y * size.width + x] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
					}
				}
				// Chroma 128 is neutral, so the frame is greyscale.
				java.util.Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
				shadowOf(camera).invokePreviewCallback(nv21);
				break;
			}
			case "location": {
				// location [lat, lon, province, city, district]; missing names become empty
				// strings.
				Location fix = new Location(LocationManager.GPS_PROVIDER);
				fix.setLatitude(args.getDouble(0));
				fix.setLongitude(args.getDouble(1));
				shadowOf((LocationManager) app.getSystemService(LocationManager.class))
						.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
				DeviceGeocoder.set(args.optString(2), args.optString(3), args.optString(4));
				break;
			}
			case "install": {
				PackageInfo info = new PackageInfo();
				// install [package] sets only the package name.
				info.packageName = args.getString(0);
				shadowOf(app.getPackageManager()).installPackage(info);
				break;
			}
			case "wait":
				// wait [ms] advances the main looper clock by that many milliseconds.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(args.getLong(0)));
				break;
			default:
				out("error no device action " + action);
		}
	}

	/** The camera the newest screen holds open. */
	private Camera camera() throws IllegalAccessException {
		// Scans the fields of launched activities from the newest; the first non-null Camera field
		// wins.
		for (int i = launched.size() - 1; i >= 0; i--) {
			for (java.lang.reflect.Field field : launched.get(i).getClass().getDeclaredFields()) {
				if (field.getType() == Camera.class) {
					field.setAccessible(true);
					if (field.get(launched.get(i)) != null) {
						return (Camera) field.get(launched.get(i));
					}
				}
			}
		}
		throw new IllegalStateException("no open camera");
	}

	/** Waits until nothing new has been printed for quietMs, reporting what the app did meanwhile. */
	private void settle(long quietMs) {
		// Gives up after 30 s even if output keeps coming.
		long end = System.currentTimeMillis() + 30000;
		// Loops until nothing has been printed for quietMs or the deadline passes.
		do {
			try {
				Host.settle(50);
			} catch (RuntimeException e) {
				// A crash on the looper is printed and settling goes on.
				out("crash " + e);
			}
			report();
		} while (System.currentTimeMillis() - lastOutput < quietMs && System.currentTimeMillis() < end);
	}

	private void report() {
		List<Toast> shown = shadowOf(app).getShownToasts();
		// Prints only the entries past the last count.
		for (; toasts < shown.size(); toasts++) {
			// Toast text is read from the shadow's private text field.
			out("toast " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
		}
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		for (; broadcasts < sent.size(); broadcasts++) {
			out("broadcast " + describe(sent.get(broadcasts)));
		}
		Intent started;
		// App classes are launched, shown and made current; an intent with no loadable class
		// records current as asker for a later pickContact.
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			out("activity " + describe(started));
			Class<?> cls = appClass(started.getComponent());
			if (cls != null) {
				Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), started).setup().get();
				launched.add(activity);
				current = activity;
				show(activity);
			} else {
				asker = current;
			}
		}
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			out("service " + describe(started));
			Class<?> cls = appClass(started.getComponent());
			if (cls != null) {
				// Services are created and started once and are not stopped here.
				Robolectric.buildService(cls.asSubclass(Service.class), started).create().startCommand(0, 1);
			}
		}
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the latest dialog is checked, so when two open within one pass only the newer
		// prints.
		if (dialog != null && dialog != lastDialog) {
			lastDialog = dialog;
			out("dialog " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
		}
		for (String tag : new String[] {"MobclickAgent", "UMShare"}) {
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
			// Starts from the count already printed for this tag.
			for (int i = logged.getOrDefault(tag, 0); i < logs.size(); i++) {
				out("log " + tag + ": " + logs.get(i).msg);
			}
			logged.put(tag, logs.size());
		}
		UIManagerModule ui = react.getNativeModule(UIManagerModule.class);
		for (int tag = 1; tag < nextTag; tag++) {
			View view = ui.resolveView(tag);
			String text = view instanceof TextView ? ((TextView) view).getText().toString() : null;
			// Map.put returns the previous text, so a view prints when its text is new or changed.
			if (text != null && !text.equals(viewTexts.put(tag, text))) {
				out("view " + tag + " text " + text);
			}
		}
	}

	private Class<?> appClass(ComponentName component) {
		try {
			// null for implicit intents and for classes that cannot be loaded.
			return component == null ? null : Class.forName(component.getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private static String describe(Intent intent) {
		// Component class if set, else the action, then the data URI and the extras as key=value.
		StringBuilder s = new StringBuilder(intent.getComponent() != null ? intent.getComponent().getClassName()
				: String.valueOf(intent.getAction()));
		if (intent.getData() != null) {
			s.append(' ').append(intent.getData());
		}
		Bundle extras = intent.getExtras();
		if (extras != null) {
			for (String key : extras.keySet()) {
				s.append(' ').append(key).append('=').append(extras.get(key));
			}
		}
		return s.toString();
	}

	/** Prints the activity's view tree and saves a PNG of it. */
	private void show(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// Lays the window out at a fixed 480 by 800 before printing and drawing, so the views have
		// sizes.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		StringBuilder tree = new StringBuilder();
		tree(activity.findViewById(android.R.id.content), "  ", tree);
		out("screen " + activity.getClass().getName() + "\n" + tree.toString().replaceAll("\n$", ""));
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// PNGs go under start.out, default target/start, named by a two-digit counter and the
		// class, such as 03-ChattingActivity.png.
		File png = new File(System.getProperty("start.out", "target/start"),
				String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
		png.getParentFile().mkdirs();
		try (FileOutputStream fileOut = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOut);
		} catch (Exception e) {
			out("error png " + e);
		}
		out("  png " + png.getAbsolutePath());
	}

	private static void tree(View view, String indent, StringBuilder s) {
		s.append(indent).append(view.getClass().getSimpleName());
		// Only positive ids get names, and ids with no resource entry print as numbers.
		if (view.getId() > 0) {
			try {
				s.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (RuntimeException e) {
				s.append(" #").append(view.getId());
			}
		}
		if (view instanceof TextView) {
			s.append(" \"").append(((TextView) view).getText()).append('"');
		}
		if (view.getVisibility() != View.VISIBLE) {
			s.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
		}
		s.append('\n');
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				tree(((ViewGroup) view).getChildAt(i), indent + "  ", s);
			}
		}
	}

	private static String json(Object[] args) {
		JSONArray array = new JSONArray();
		// Strings, numbers and booleans go in as they are; anything else is reparsed from its
		// toString as JSON, and kept as a string if that fails, so a map's JSON text prints as an
		// object.
		for (Object a : args == null ? new Object[0] : args) {
			try {
				array.put(a == null ? JSONObject.NULL : a instanceof String || a instanceof Number || a instanceof Boolean
						? a : new org.json.JSONTokener(a.toString()).nextValue());
			} catch (Exception e) {
				array.put(String.valueOf(a));
			}
		}
		return array.toString();
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		// The try closes the stream after reading it all.
		try (InputStream input = in) {
			return input.readAllBytes();
		}
	}
}
