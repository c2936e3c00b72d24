/*
 * Exercises the IM bridge methods of PluginList through a freshly launched MainActivity, checking
 * toasts, started activities and callback answers. setUp builds the activity and takes the
 * PluginList native module from its React context. It then logs IM out and clears IMChatHelper's
 * static imCore, so each test starts with no IM session. Every test uses two helpers: login sends
 * the account map and lets the looper run, and answer hands a Recorder to one callback-style
 * method and returns its first argument.
 */
package io.aldalio.live.OpenIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.alibaba.mobileim.ui.ChattingActivity;
import com.alibaba.mobileim.ui.ConversationActivity;
import com.facebook.react.bridge.Callback;

import io.aldalio.live.MainActivity;
import io.aldalio.live.PluginList;
import io.aldalio.live.OpenIM.Tribe.TribeActivity;
import io.aldalio.live.testing.Host;
import io.aldalio.live.testing.Recorder;

import java.lang.reflect.Field;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** PluginList's IM jobs over the OpenIM stand-in (accounts in stubs/data/im/accounts.tsv). */
@RunWith(RobolectricTestRunner.class)
public class IMTest {
	/**
	 * The toast every IM entry point shows when no IM session is ready; tests compare against it
	 * after calls made before login or after logout.
	 */
	private static final String FAILED = "聊天初始化失败，请退出超哥重新登录";
	private MainActivity activity;
	private PluginList plugin;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		plugin = activity.getReactInstanceManager().getCurrentReactContext().getNativeModule(PluginList.class);
		// a new process: logged out, and no IM core fixed in IMChatHelper yet
		IMHelper.getInstance().loginOut();
		// imCore is static, so without nulling it by reflection a core set by an earlier test in
		// the same JVM would carry into this one.
		Field core = IMChatHelper.class.getDeclaredField("imCore");
		core.setAccessible(true);
		core.set(null, null);
	}

	private void login(String account, String password) {
		// The JSON is built by concatenation, so account and password must not contain quotes or
		// backslashes.
		plugin.loginIM(Host.map("{\"openimAccount\":\"" + account + "\",\"openimPass\":\"" + password + "\"}"));
		// Gives the login's asynchronous result time to land before the caller checks toasts or
		// makes further calls.
		Host.settle(50);
	}

	private static Object answer(Consumer<Callback> call) {
		Recorder callback = new Recorder();
		call.accept(callback);
		// Waits up to 2000 ms for the callback and returns only its first argument, so this helper
		// fits single-value answers.
		return callback.await(2000)[0];
	}

	private Intent started(Class<? extends Activity> screen) {
		// Pops the next intent the activity started and fails unless it targets screen; the intent
		// is returned so callers can read extras or launch it.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void loginIMOpensTheTribesAndLogoutIMClosesThem() {
		// Before any login, asking for tribes only toasts FAILED.
		plugin.toGetTribes();
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		// A wrong password toasts the login failure text; the right one for alice then opens the
		// session the rest of the test relies on.
		login("alice", "wrong");
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		login("alice", "alice123");
		plugin.toGetTribes();
		// TribeActivity is built from the exact intent toGetTribes started, so its extras reach
		// the screen.
		TribeActivity tribes = Robolectric.buildActivity(TribeActivity.class, started(TribeActivity.class)).setup().get();
		Host.settle(50);
		// The tribe list is the first child of the content frame rather than a view found by id.
		ListView list = (ListView) ((ViewGroup) tribes.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("小区业主群,超哥用户群", list.getAdapter().getItem(0) + "," + list.getAdapter().getItem(1));
		// After logout the conversation list is refused with FAILED and no activity is started.
		plugin.logoutIM();
		plugin.toConversationList();
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void chatsAndTheConversationList() {
		login("alice", "alice123");
		// openIM with no target opens a chat with the fixed service account named in the
		// expectation.
		plugin.openIM();
		assertEquals("森讯科技168", started(ChattingActivity.class).getStringExtra("target"));
		plugin.openIMChat("bob");
		assertEquals("bob", started(ChattingActivity.class).getStringExtra("target"));
		// An account that does not exist gets the FAILED toast instead of a chat screen.
		plugin.openIMChat("nobody");
		assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
		plugin.toConversationList();
		// The conversation list holds the two chats just opened, bob first.
		assertEquals("[bob, 森讯科技168]", started(ConversationActivity.class).getStringArrayListExtra("conversations").toString());
	}

	@Test
	public void friendsAndBlacklist() {
		// Answer codes: -2 without a session; for a logged-in user 0 or 1 on success, and -1 when
		// the target is unknown or the change was already made.
		assertEquals(-2, answer(plugin::getFriends));
		assertEquals(-2, answer(cb -> plugin.isInBlack("bob", cb)));
		login("alice", "alice123");
		assertEquals(0, answer(cb -> plugin.addFriend("carol", "小卡", "你好", cb)));
		assertEquals(-1, answer(cb -> plugin.addFriend("nobody", "x", "你好", cb)));
		// removeInBlack puts bob into the blacklist, as the following isInBlack true shows.
		assertEquals(1, answer(cb -> plugin.removeInBlack("bob", cb)));
		assertEquals(true, answer(cb -> plugin.isInBlack("bob", cb)));
		Recorder friends = new Recorder();
		plugin.getFriends(friends);
		// getFriends answers two arguments, the friend list and the blacklist, each a JSON array
		// of userid, avatar and showname objects.
		Object[] lists = friends.await(2000);
		assertEquals("[{\"userid\":\"森讯科技168\",\"avatar\":\"\",\"showname\":\"森讯客服\"},"
				+ "{\"userid\":\"carol\",\"avatar\":\"\",\"showname\":\"小卡\"}]", lists[0].toString());
		assertEquals("[{\"userid\":\"bob\",\"avatar\":\"http:\\/\\/live-service.example\\/interface\\/logo.png\",\"showname\":\"鲍勃\"}]",
				lists[1].toString());
		// Taking bob out of the blacklist works once; the second try answers -1 and isInBlack
		// turns false.
		assertEquals(1, answer(cb -> plugin.removeOutBlack("bob", cb)));
		assertEquals(-1, answer(cb -> plugin.removeOutBlack("bob", cb)));
		assertEquals(false, answer(cb -> plugin.isInBlack("bob", cb)));
		assertEquals(0, answer(cb -> plugin.changeRemark("carol", "卡卡", cb)));
		// Deleting carol succeeds once; afterwards both delete and remark answer -1.
		assertEquals(0, answer(cb -> plugin.delFriend("carol", cb)));
		assertEquals(-1, answer(cb -> plugin.delFriend("carol", cb)));
		assertEquals(-1, answer(cb -> plugin.changeRemark("carol", "卡卡", cb)));
		// Logging out and back in as bob shows that friend lists belong to each account.
		plugin.logoutIM();
		login("bob", "bob123");
		Recorder bobs = new Recorder();
		plugin.getFriends(bobs);
		assertEquals("[{\"userid\":\"alice\",\"avatar\":\"\",\"showname\":\"爱丽丝\"}]", bobs.await(2000)[0].toString());
	}
}
