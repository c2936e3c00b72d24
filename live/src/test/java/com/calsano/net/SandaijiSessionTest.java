/*
 * Exercises an operator's session in SandaijiInteractPlug and, once logged in, customer lookups
 * and changes through it and through Sandaijiyiji. login always fetches a captcha image first,
 * checks the saved file is a PNG, then logs in with the given password and captcha. The session
 * lives in shared state, so a SandaijiRegiste created later sees it, and the order login, query,
 * change matters because changes act on the customer the query selected. Each test ends with
 * cleanhandler, after which a query answers as not logged in. customerChanges installs a Handler
 * through the static sethandler to count the messages the plug posts.
 */
package com.calsano.net;

import static com.calsano.net.SandaijiRegisteTest.call;
import static com.calsano.net.SandaijiRegisteTest.names;
import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calsano.net.tools.AppState;
import com.calsano.net.tools.SandaijiInteractPlug;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** C2, C3: an operator's session (SandaijiInteractPlug) and the customer's address (Sandaijiyiji). */
@RunWith(RobolectricTestRunner.class)
public class SandaijiSessionTest {
	private final SandaijiInteractPlug plug = new SandaijiInteractPlug();

	private JSONArray login(String password, String captcha) throws Exception {
		// The captcha reply's index 2 carries the path of the saved image.
		JSONArray image = call(w -> plug.GetYanZhenMa(w, new JSONArray("[\"cap\"]")));
		byte[] png = Files.readAllBytes(Paths.get(image.getJSONObject(2).getString("path")));
		// Bytes 1 to 3 of any PNG file are the ASCII letters of its signature; ISO-8859-1 maps
		// each byte to one char.
		assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
		return call(w -> plug.loginToSystem(w, new JSONArray().put("in")
				.put(new JSONObject().put("user", "gz0001").put("password", password).put("captcha", captcha))));
	}

	@Test
	public void loginAndLogout() throws Exception {
		// A wrong captcha and a wrong password each give their own message; each attempt fetches a
		// new captcha.
		assertEquals("验证码错误", login("gz0001pw", "1111").getString(2));
		assertEquals("工号或密码错误", login("wrong", "4729").getString(2));
		JSONArray in = login("gz0001pw", "4729");
		assertEquals(1, in.getInt(1));
		assertEquals("王敏", in.getJSONObject(2).getString("userName"));
		// A successful login stores the operator id in AppState.userName, shared with other
		// features.
		assertEquals("gz0001", AppState.userName);
		// A new SandaijiRegiste sees the login, so the session is kept in state shared beyond this
		// plug instance.
		SandaijiRegiste registe = new SandaijiRegiste();
		call(w -> registe.createBasicInfo(w, new JSONArray("[\"city\"]")));
		JSONObject no = call(w -> registe.doGetNoAndStatus(w, new JSONArray("[\"no\"]"))).getJSONObject(2);
		assertEquals("gz0001", no.getString("loginNo"));
		assertEquals("在线", no.getString("status"));
		// cleanhandler is given no page and an empty array here; afterwards the query below fails
		// with the not-logged-in message.
		plug.cleanhandler(null, new JSONArray());
		JSONArray query = call(w -> plug.query(w, new JSONArray("[\"q\",\"51000001\"]")));
		assertEquals("未登录或会话已失效", query.getString(2));
	}

	@Test
	public void customerChanges() throws Exception {
		login("gz0001pw", "4729");
		// A one-element array lets the anonymous Handler increment a count the test reads
		// afterwards.
		int[] delivered = {0};
		// Every message posted through this main-looper handler passes dispatchMessage; six calls
		// follow and six deliveries are expected.
		SandaijiInteractPlug.sethandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				delivered[0]++;
				super.dispatchMessage(msg);
			}
		});
		// Querying by phone number selects the customer and fills AppState.customerInfo, which
		// changeSTB and the later calls act on.
		JSONObject cust = call(w -> plug.query(w, new JSONArray("[\"q\",\"13800000002\"]"))).getJSONObject(2);
		assertEquals("51000002", AppState.customerInfo.custId);
		assertEquals("STB0002", cust.getString("terminalNo"));
		JSONObject stb = call(w -> plug.changeSTB(w, new JSONArray("[\"stb\",\"STB0004\"]"))).getJSONObject(2);
		assertEquals("STB0002", stb.getString("oldTerminalNo"));
		assertEquals("STB0004", AppState.customerInfo.terminalNo);
		// A box already held by another customer is refused, and the message names both the box
		// and that customer.
		JSONArray taken = call(w -> plug.changeSTB(w, new JSONArray("[\"stb\",\"STB0001\"]")));
		assertEquals("机顶盒STB0001已由客户51000001使用", taken.getString(2));
		call(w -> plug.changeSC(w, new JSONArray("[\"sc\",\"8757000000000040\"]")));
		// postusreinfor sends the changed name and phone; updateUserInfo then returns the customer
		// as now stored, with box, card and phone all updated.
		call(w -> plug.postusreinfor(w, new JSONArray("[\"info\",{\"custName\":\"李娜\",\"phoneNo\":\"13800000022\"}]")));
		JSONObject now = call(w -> plug.updateUserInfo(w, new JSONArray("[\"upd\"]"))).getJSONObject(2);
		assertEquals("STB0004", now.getString("terminalNo"));
		assertEquals("8757000000000040", now.getString("scId"));
		assertEquals("13800000022", now.getString("phoneNo"));
		assertEquals(6, delivered[0]);
		plug.cleanhandler(null, new JSONArray());
	}

	@Test
	public void customerAddress() throws Exception {
		login("gz0001pw", "4729");
		// Querying by customer id selects the customer whose address Sandaijiyiji then reads and
		// moves.
		call(w -> plug.query(w, new JSONArray("[\"q\",\"51000001\"]")));
		Sandaijiyiji yiji = new Sandaijiyiji();
		JSONObject home = call(w -> yiji.queryData(w, new JSONArray("[\"home\"]"))).getJSONObject(2);
		assertEquals("440100", home.getString("belongGroupId"));
		assertEquals("[天河区, 花都区]", names(call(w -> yiji.getArea(w, new JSONArray("[\"a\",\"440100\"]"))).getJSONArray(2)));
		assertEquals("[新华街道, 狮岭镇]", names(call(w -> yiji.getCountry(w, new JSONArray("[\"c\",\"440114\"]"))).getJSONArray(2)));
		// An empty house name is refused; a filled one yields the address joined from city, area,
		// town and house.
		JSONArray empty = call(w -> yiji.setCountry(w, village("")));
		assertEquals("详细地址不能为空", empty.getString(2));
		JSONObject moved = call(w -> yiji.setCountry(w, village("新街5号"))).getJSONObject(2);
		assertEquals("广州市花都区新华街道新街5号", moved.getString("address"));
		assertEquals("51000001", moved.getString("custId"));
		plug.cleanhandler(null, new JSONArray());
	}

	/**
	 * Builds setCountry's argument: the callback id, then town name, town code and house name.
	 */
	private static JSONArray village(String house) throws Exception {
		return new JSONArray().put("set").put(new JSONObject().put("villageName", "新华街道").put("villageCode", "44011401")
				.put("houseName", house));
	}
}
