/*
 * Covers PluginList's tool methods on a launched MainActivity: sharing, saving text, contact
 * picking, install checks, paths and version, analytics logging, update checks, error logging, the
 * soft keyboard and WeChat app registration. Results are read from shadow state: toasts, the
 * clipboard, files on external storage, started intents, ShadowLog tags and broadcasts.
 * installWeChat adds the WeChat package to the shadow package manager. Several tests check
 * behaviour both before and after that call.
 */
package io.aldalio.live;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.facebook.react.bridge.ReadableMap;

import io.aldalio.live.testing.Host;
import io.aldalio.live.testing.Recorder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubdevice.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class PluginListToolsTest {
	private Application app;
	private MainActivity activity;
	private PluginList plugin;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		plugin = activity.getReactInstanceManager().getCurrentReactContext().getNativeModule(PluginList.class);
	}

	/**
	 * Only the package name and a matching ApplicationInfo are set, which is enough for the checks
	 * below to see WeChat as installed.
	 */
	private void installWeChat() {
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	@Test
	public void shareSNSToastsByWhetherTheTargetAppIsInstalled() {
		// QQ is not installed, so this share toasts the failure text.
		plugin.shareSNS("QQ", "hi", "", "http://live-service.example/");
		Host.settle(50);
		assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
		installWeChat();
		// With WeChat present both shares toast success; the total of three toasts includes the
		// failed QQ try, and the first UMShare log is the WEIXIN share.
		plugin.shareSNS("WechatTimeline", "hi", "http://live-service.example/interface/logo.png", null);
		plugin.shareSNS("board", "hi", "", null);
		Host.settle(50);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, ShadowToast.shownToastCount());
		assertTrue(ShadowLog.getLogsForTag("UMShare").get(0).msg.startsWith("WEIXIN:"));
	}

	@Test
	public void saveTXTCopiesOrSavesAndIgnoresOtherTypes() throws Exception {
		Recorder ok = new Recorder();
		Recorder err = new Recorder();
		plugin.saveTXT("复制", "内容", ok, err);
		ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("内容", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		plugin.saveTXT("保存", "内容2", ok, err);
		// Saving writes the text as UTF-8 to a fixed file name at the external storage root.
		File saved = new File(Environment.getExternalStorageDirectory(), "查询信息.txt");
		assertEquals("内容2", new String(Files.readAllBytes(saved.toPath()), UTF_8));
		// An unknown type answers neither callback, so ok holds just the two earlier answers.
		plugin.saveTXT("打印", "x", ok, err);
		assertEquals(2, ok.calls.size());
		assertEquals("复制成功 保存成功", ok.calls.get(0)[0] + " " + ok.calls.get(1)[0]);
		assertTrue(err.calls.isEmpty());
	}

	@Test
	public void getContactAnswersThePickedContact() {
		// Registers the contacts provider under the Contacts authority so picked contact URIs
		// resolve.
		Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
		Recorder ok = new Recorder();
		for (String id : new String[] {"1", "3"}) {
			// Each pick starts an activity; feeding back a contact URI makes getContact answer
			// name and phone, with phone empty when the contact has none.
			plugin.getContact(ok, new Recorder());
			Intent pick = shadowOf(activity).getNextStartedActivity();
			shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
					new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id)));
		}
		assertEquals("{\"name\":\"张三\",\"phone\":\"13800138000\"}", ok.calls.get(0)[0].toString());
		assertEquals("{\"name\":\"王五\",\"phone\":\"\"}", ok.calls.get(1)[0].toString());
	}

	@Test
	public void checkQQAndWechatInstalledFollowsWeChat() {
		Recorder answers = new Recorder();
		plugin.checkQQAndWechatInstalled(answers);
		installWeChat();
		plugin.checkQQAndWechatInstalled(answers);
		// -1 before and 1 after installing WeChat while QQ stays absent, so the answer follows
		// WeChat alone.
		assertEquals("-1 1", answers.calls.get(0)[0] + " " + answers.calls.get(1)[0]);
	}

	@Test
	public void getDirectoryPathsAndGetVersion() {
		Recorder answers = new Recorder();
		plugin.getDirectoryPaths(answers);
		plugin.getVersion(answers);
		// Both methods answer into one Recorder, so index 0 is the paths map and index 1 the
		// version.
		ReadableMap res = (ReadableMap) answers.calls.get(0)[0];
		assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), res.getString("ExternalStorageDirectory"));
		assertTrue(res.getString("DOWNLOADS_PATH").endsWith("/Download") && res.getString("PICTURES_PATH").endsWith("/Pictures"));
		assertEquals("1.3.1", answers.calls.get(1)[0]);
	}

	@Test
	public void umengAnalyticsRecordsPagesProfileAndEvents() {
		plugin.beginLogPageView("home");
		plugin.endLogPageView("home");
		plugin.endLogPageView("never");
		plugin.onProfileSignIn("WB", "u1");
		plugin.eventCount("open");
		plugin.eventCountWithAttributesAndCounter("pay", Host.map("{\"way\":\"wx\"}"), 3);
		// Ending a page that was never begun adds no line, and events after onProfileSignIn carry
		// profile=WB/u1.
		List<String> logs = ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg).collect(Collectors.toList());
		assertEquals(4, logs.size());
		assertTrue(logs.get(0).matches("page home \\d+ms"));
		assertEquals("event open profile=WB/u1", logs.get(2));
		assertEquals("event pay {way=wx} value=3 profile=WB/u1", logs.get(3));
	}

	@Test
	public void forceUpdateAndUmengUpdateAnswerByNetworkAndVersion() {
		plugin.forceUpdate();
		Host.settle(50);
		// forceUpdate shows a dialog naming the newer version, umengUpdate refuses by toast
		// without wifi, and with no active network forceUpdate toasts a timeout.
		assertEquals("发现新版本 1.3.2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		plugin.umengUpdate();
		Host.settle(50);
		assertEquals("没有wifi连接，只在wifi下更新！", ShadowToast.getTextOfLatestToast());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		plugin.forceUpdate();
		Host.settle(50);
		assertEquals("更新检查超时！", ShadowToast.getTextOfLatestToast());
	}

	/** The input method serving the focused text field, as on a device. */
	@Implements(InputMethodManager.class)
	public static class ServingInputMethod extends ShadowInputMethodManager {
		/**
		 * Forcing isActive to true lets code that checks it before showing the keyboard go ahead
		 * under Robolectric.
		 */
		@Implementation
		protected boolean isActive() {
			return true;
		}
	}

	@Test
	@Config(shadows = ServingInputMethod.class)
	public void elogAndShowSoftKeyboard() {
		plugin.elog("oops");
		plugin.elog("");
		// elog writes under MobClickModule only for the non-empty message.
		assertEquals(1, ShadowLog.getLogsForTag("MobClickModule").size());
		EditText input = new EditText(activity);
		activity.setContentView(input);
		shadowOf(activity).setCurrentFocus(input);
		plugin.showSoftKeyboard();
		// Runs the main looper 300 ms ahead so a delayed keyboard request gets to run.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertTrue(shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
	}

	@Test
	public void appRegisterRegistersTheAppWithWeChat() {
		installWeChat();
		// The refresh broadcast makes the app send REGISTER_APP carrying its app id once WeChat is
		// installed.
		app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		Host.settle(50);
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.tencent.mm.REGISTER_APP".equals(i.getAction())
				&& "YOUR_WECHAT_APP_ID".equals(i.getStringExtra("appId"))));
	}
}
