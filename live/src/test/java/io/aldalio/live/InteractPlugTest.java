/*
 * Calls InteractPlug's features with a Webview whose callbacks list records each reply as [id,
 * status, payload, keep]. Features that start an activity or service are followed by launch or
 * buildService, which take the next started Intent from the shadow application, so that step must
 * come right after the call that queued it. Location, camera preview frames, map loading, HTTP,
 * file download, contact picking and saving are driven through Android components under
 * Robolectric shadows.
 */
package io.aldalio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.TextOptions;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import io.aldalio.live.testing.DeviceGeocoder;
import io.aldalio.live.testing.Webview;
import io.aldalio.upload.UploadServer;
import io.tiaoma.CaptureActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubdevice.ContactsProvider;
import stubserver.StubServer;

/** D2–D4, D6, D7, D9, D10: InteractPlug called as the DCloud runtime calls it. */
@RunWith(RobolectricTestRunner.class)
public class InteractPlugTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The page wraps a started Activity so features can start other activities from it.
	 */
	private final Webview page = new Webview(Robolectric.buildActivity(Activity.class).setup().get());
	private final InteractPlug plug = new InteractPlug();

	private static JSONArray args(String json) throws Exception {
		return new JSONArray(json);
	}

	private <T extends Activity> T launch(Class<T> cls) {
		// getNextStartedActivity takes the Intent the last feature call issued, so the launched
		// activity gets its extras.
		return Robolectric.buildActivity(cls, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private JSONArray locate(String type, int n) throws Exception {
		plug.startGetLocation(page, args("[\"cbLoc\",\"" + type + "\"]"));
		// startGetLocation starts UploadServer; building the service from the queued Intent and
		// running its command does the work, then await waits for the nth callback on the shared
		// page.
		Robolectric.buildService(UploadServer.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		return page.await(n, 5000);
	}

	private void fix(Location fix) {
		// Sets the GPS last-known location that the lookup reads; passing null removes it.
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void startGetLocationPostsTheAddressAndCallsBack() throws Exception {
		// With type 0 the result depends on the stored phone and password: correct ones give
		// status 1, a wrong password status 9. Type 1 succeeds with nothing stored and fails only
		// when no location is known.
		app.getSharedPreferences("H5D34B0F9_storages", 0).edit().putString("phone", "13800138000").putString("userpwd", "abc123").commit();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.54);
		here.setLongitude(113.94);
		fix(here);
		DeviceGeocoder.set("广东省", "深圳市", "南山区");
		assertEquals("[\"cbLoc\",1,{\"lon\":113.94,\"lat\":22.54,\"province\":\"广东省\",\"city\":\"深圳市\",\"district\":\"南山区\"},false]",
				locate("0", 1).toString());
		app.getSharedPreferences("H5D34B0F9_storages", 0).edit().putString("userpwd", "wrong").commit();
		assertEquals(9, locate("0", 2).getInt(1));
		app.getSharedPreferences("H5D34B0F9_storages", 0).edit().clear().commit();
		assertEquals("南山区", locate("1", 3).getJSONObject(2).get("district"));
		fix(null);
		assertEquals(9, locate("1", 4).getInt(1));
	}

	@Test
	public void startBarcodeDecodesAPreviewFrame() throws Exception {
		plug.startBarcode(page, args("[\"cbScan\"]"));
		CaptureActivity scan = launch(CaptureActivity.class);
		Camera camera = ReflectionHelpers.getField(scan, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A 4:2:0 preview frame holds width×height luma bytes plus half as many chroma bytes; a
		// 640×480 preview would need 460800.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A flat grey frame holds no code, so no callback is made.
		Arrays.fill(frame, (byte) 200);
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(page.callbacks.isEmpty());
		BitMatrix code = new QRCodeWriter().encode("STB-0042", BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				// Writes the 300×300 QR code into the luma plane at offset (170, 90), 0 for set
				// modules and 255 otherwise; the preview must be at least 470 wide and 390 high.
				frame[(y + 90) * size.width + x + 170] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals("[\"cbScan\",1,\"STB-0042\",false]", page.callbacks.get(0).toString());
		// The scan activity finishes itself after a successful decode.
		assertTrue(scan.isFinishing());
	}

	private BaiduMap map(String points) throws Exception {
		plug.startLoadMap(page, args("[\"cbMap\"," + points + "]"));
		MapActivity activity = launch(MapActivity.class);
		// Idling the main looper lets the map activity finish its posted setup before the overlays
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		return ((MapView) activity.findViewById(R.id.bmapView)).getMap();
	}

	@Test
	public void startLoadMapShowsBothPointsAndTheRoute() throws Exception {
		BaiduMap map = map("\"113.94\",\"22.54\",\"114.06\",\"22.62\"");
		// Overlay 3 is the target label and overlay 4 the route ending at the second point; the
		// view centres on the midpoint, (22.54 + 22.62) / 2 = 22.58, at zoom 11.
		assertEquals("目标", ((TextOptions) map.overlays.get(3)).getText());
		assertEquals(22.62, ((PolylineOptions) map.overlays.get(4)).getPoints().get(1).latitude, 0);
		assertEquals(22.58, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(11, map.getMapStatus().zoom, 0);
	}

	@Test
	public void mapWithoutTheSecondPointGivesUpAfterThreeSearches() throws Exception {
		// Empty second coordinates leave only two overlays and end with a not-found toast.
		BaiduMap map = map("\"113.94\",\"22.54\",\"\",\"\"");
		assertEquals(2, map.overlays.size());
		assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast());
	}

	private JSONObject http(String options) throws Exception {
		plug.httpRequestPre(page, args("[\"cbHttp\"," + options + "]"));
		// Returns the payload of the latest callback.
		return page.callbacks.get(page.callbacks.size() - 1).getJSONObject(2);
	}

	@Test
	public void httpRequestPreGetsAndPostsForms() throws Exception {
		JSONObject got = http("{\"url\":\"http://live-service.example/interface/echo?q=1\",\"isGet\":true,\"isGetImg\":false,"
				+ "\"header\":{\"X_Token\":\"t1\"},\"config\":{},\"data\":{\"a\":\"b\"}}");
		assertEquals(200, got.getInt("code"));
		JSONObject echo = new JSONObject(got.getString("body"));
		// Header keys go out with underscores as hyphens (X_Token becomes X-Token), and GET sends
		// only the URL's query, not data.
		assertEquals("GET {\"q\":\"1\"} t1", echo.get("method") + " " + echo.get("query") + " " + echo.getJSONObject("headers").get("X-Token"));
		got = http("{\"url\":\"http://live-service.example/interface/echo\",\"isGet\":false,\"isGetImg\":false,\"header\":{},"
				+ "\"config\":{\"ignoreTransformParam\":\"tv_id\"},\"data\":{\"user_name\":\"张三\",\"tv_id\":\"7\"}}");
		JSONObject form = new JSONObject(got.getString("body")).getJSONObject("form");
		// Form keys also turn underscores into hyphens (user_name becomes user-name) except those
		// named in config.ignoreTransformParam, so tv_id keeps its name.
		assertEquals("张三", form.get("user-name"));
		assertEquals("7", form.get("tv_id"));
	}

	@Test
	public void httpRequestPreSavesImagesAndRejectsBadOptions() throws Exception {
		JSONObject got = http("{\"url\":\"http://live-service.example/interface/logo.png\",\"isGet\":true,\"isGetImg\":true,"
				+ "\"header\":{},\"config\":{},\"data\":{}}");
		// An image request saves the body to a file and returns its path; a missing image gives
		// errorCode -10, and options lacking the required fields give -1.
		assertTrue(Arrays.equals(Files.readAllBytes(StubServer.data("live/logo.png")), Files.readAllBytes(new File(got.getString("path")).toPath())));
		assertEquals("-10", http("{\"url\":\"http://live-service.example/interface/missing.png\",\"isGet\":true,\"isGetImg\":true,"
				+ "\"header\":{},\"config\":{},\"data\":{}}").get("errorCode"));
		assertEquals("-1", http("{\"url\":\"http://live-service.example/interface/echo\"}").get("errorCode"));
	}

	@Test
	public void jsFileDownLoadDecryptsIntoTheFilesDir() throws Exception {
		plug.jsFileDownLoad(page, args("[\"cbJs\",{\"name\":\"home\"}]"));
		// The callback gives the path of "<name>.js" under filesDir; its content must equal the
		// plain file, so the download is decrypted before saving.
		File js = new File(page.callbacks.get(0).getString(2));
		assertEquals(new File(app.getFilesDir(), "home.js"), js);
		assertTrue(Arrays.equals(Files.readAllBytes(StubServer.data("files/home.js")), Files.readAllBytes(js.toPath())));
		plug.jsFileDownLoad(page, args("[\"cbJs\",{\"name\":\"nosuch\"}]"));
		// An unknown name gets status 9 with errorCode -1.
		assertEquals("[\"cbJs\",9,{\"errorCode\":\"-1\",\"errorMsg\":\"获取必要的资源文件失败\"},false]", page.callbacks.get(1).toString());
	}

	@Test
	public void getContactCallsBackWithThePickedContact() throws Exception {
		// Registers a contacts provider holding the entries the pick can return.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		plug.getContact(page, args("[\"cbPick\",{}]"));
		Contacts contacts = launch(Contacts.class);
		// Contacts starts a pick activity for result; the test answers it with contact 2's URI.
		Intent pick = shadowOf(contacts).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(contacts).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "2")));
		// This reply carries keep true, unlike the location and scan replies.
		assertEquals("[\"cbPick\",1,{\"name\":\"李四\",\"phone\":\"13900139000\"},true]", page.callbacks.get(0).toString());
		assertTrue(contacts.isFinishing());
		plug.getContact(page, args("[\"cbPick\",{}]"));
		contacts = launch(Contacts.class);
		// A cancelled pick adds no callback but still finishes the activity.
		shadowOf(contacts).receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals(1, page.callbacks.size());
		assertTrue(contacts.isFinishing());
	}

	@Test
	public void saveDataCopiesOrReplacesTheFile() throws Exception {
		// Name "1" copies the text to the clipboard; name "2" writes it to a text file, replacing
		// it on each call, and returns the file's path.
		plug.saveData(page, args("[\"cbSave\",{\"name\":\"1\",\"text\":\"订单 42\"}]"));
		assertEquals("订单 42", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		assertEquals("[\"cbSave\",1,\"复制成功\",true]", page.callbacks.get(0).toString());
		plug.saveData(page, args("[\"cbSave\",{\"name\":\"2\",\"text\":\"第一次\"}]"));
		plug.saveData(page, args("[\"cbSave\",{\"name\":\"2\",\"text\":\"第二次\"}]"));
		File saved = new File(page.callbacks.get(2).getString(2));
		assertEquals("查询信息.txt", saved.getName());
		assertEquals("第二次", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
	}
}
