/*
 * Drives SandaijiRegiste's feature methods the way the web runtime calls them. Each call hands a
 * fresh Webview and a JSON argument array, whose first element is the callback id, to a feature
 * method, then blocks until that page records a callback. The before-step clears AppState.COOKIE
 * and runs createBasicInfo, so every test starts from an empty cookie and a loaded city. Later
 * calls depend on what earlier ones leave in registe.checkIds, which getStbType and getSCType fill
 * and setParms reads, so the order of calls within a test matters.
 */
package com.calsano.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calsano.net.tools.AppState;

import io.aldalio.live.testing.Webview;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** C1: SandaijiRegiste called as the DCloud runtime calls it, against the stub CRM. */
@RunWith(RobolectricTestRunner.class)
public class SandaijiRegisteTest {
	/**
	 * Lets a test pass a feature invocation as a lambda that may throw, so call can supply the
	 * page to it.
	 */
	interface Call {
		void on(Webview page) throws Exception;
	}

	private final SandaijiRegiste registe = new SandaijiRegiste();

	/** Calls a feature method and waits for its callback [id, status, message, keep]. */
	static JSONArray call(Call call) throws Exception {
		// await's first argument is the number of callbacks to wait for (InteractPlugTest passes
		// 1, 2, 3… on one shared page), so a fresh page per call makes 1 mean this call's own
		// reply.
		Webview page = new Webview(RuntimeEnvironment.getApplication());
		call.on(page);
		return page.await(1, 15000);
	}

	@Before
	public void start() throws Exception {
		// Every test begins with an empty cookie, and nothing in this class logs in, which is why
		// doGetNoAndStatus below answers status 9.
		AppState.COOKIE = "";
		JSONArray city = call(w -> registe.createBasicInfo(w, new JSONArray("[\"city\"]")));
		// Index 1 of a reply is the status, 1 for success and 9 for failure in every test here;
		// the whole reply is the assertion message, so a failure shows it.
		assertEquals(city.toString(), 1, city.getInt(1));
		assertEquals("广东省", city.getJSONObject(2).getString("province"));
		assertEquals("广州市", city.getJSONObject(2).getString("city"));
	}

	@Test
	public void lookups() throws Exception {
		// getArea takes the parent region code as its second argument; index 2 of the reply is an
		// array of nodes whose names names() joins.
		JSONArray areas = call(w -> registe.getArea(w, new JSONArray("[\"a\",\"440100\"]"))).getJSONArray(2);
		assertEquals("[天河区, 花都区]", names(areas));
		JSONArray towns = call(w -> registe.getCountry(w, new JSONArray("[\"c\",\"440114\"]"))).getJSONArray(2);
		assertEquals("[新华街道, 狮岭镇]", names(towns));
		JSONObject stb = call(w -> registe.getStbType(w, new JSONArray("[\"stb\"]"))).getJSONObject(2);
		assertEquals("30000002", stb.getString("stbType"));
		// getStbType also stores the offer id in registe.checkIds; setParms relies on it, and
		// setParmsFailures overwrites it to provoke the missing-offer error.
		assertEquals("10001", registe.checkIds.offerId);
		JSONArray sc = call(w -> registe.getSCType(w, new JSONArray("[\"sc\"]")));
		assertEquals(1, sc.getInt(1));
		assertEquals("40000001", registe.checkIds.scType);
		// Without a logged-in session the payload at index 2 is a message string, not an object.
		JSONArray no = call(w -> registe.doGetNoAndStatus(w, new JSONArray("[\"no\"]")));
		assertEquals(9, no.getInt(1));
		assertEquals("未登录或会话已失效", no.getString(2));
		JSONObject addr = call(w -> registe.getcusinforaddr(w, new JSONArray("[\"addr\"]"))).getJSONObject(2);
		assertEquals("1", addr.getString("errorcode"));
		assertEquals("广州市", addr.getString("city"));
	}

	@Test
	public void setParmsRegistersCustomer() throws Exception {
		// getStbType runs first so that checkIds holds a valid offer id before setParms registers.
		call(w -> registe.getStbType(w, new JSONArray("[\"stb\"]")));
		JSONArray done = call(w -> registe.setParms(w, params("STB0003", "8757000000000032")));
		assertEquals(done.toString(), 1, done.getInt(1));
		JSONObject cust = done.getJSONObject(2);
		assertEquals("陈静", cust.getString("custName"));
		assertEquals("STB0003", cust.getString("terminalNo"));
		assertEquals("广州市天河区石牌街道体育西路8号", cust.getString("address"));
		// Reading the address after registering shows setParms stored the joined detail address
		// for later calls.
		JSONObject addr = call(w -> registe.getcusinforaddr(w, new JSONArray("[\"addr\"]"))).getJSONObject(2);
		assertEquals("广州市天河区石牌街道体育西路8号", addr.getString("cusDetailAddr"));
		// Takes the first SandaijiRegiste log line with that prefix; findFirst().get() throws if
		// setParms never logged the record.
		String record = ShadowLog.getLogsForTag("SandaijiRegiste").stream().map(l -> l.msg)
				.filter(m -> m.startsWith("mCheckids.offerid16:")).findFirst().get();
		// Both the CA id and the card id sent by params must appear in the logged record.
		assertTrue(record, record.contains("CAID=CA8757000000000032") && record.contains("SCID=8757000000000032"));
	}

	@Test
	public void setParmsFailures() throws Exception {
		// The card number fails checkLuhn: doubling every second digit from the right of
		// 8757000000000058 sums to 31, not a multiple of 10, so status 9 names the card.
		JSONArray badCard = call(w -> registe.setParms(w, params("STB0005", "8757000000000058")));
		assertEquals(9, badCard.getInt(1));
		assertEquals("智能卡号8757000000000058校验失败", badCard.getString(2));
		// With a card that passes the check (…57 sums to 30), the unknown offer 99999 set directly
		// on checkIds makes setParms fail on the offer instead.
		registe.checkIds.offerId = "99999";
		JSONArray badOffer = call(w -> registe.setParms(w, params("STB0005", "8757000000000057")));
		assertEquals(9, badOffer.getInt(1));
		assertEquals("销售品99999不存在", badOffer.getString(2));
	}

	@Test
	public void parseAddressAndLuhn() {
		// parseAddress accepts single quotes and unquoted keys; value comes from id, name from
		// name, and here index matches the addressLevel of 2.
		AddressInfo info = registe.parseAddress(
				"[{groupId:'440100',id:'440106',pId:'440100',name:'天河区',addressLevel:'2',isParent:'true'}]");
		assertEquals("440106", info.value);
		assertEquals("天河区", info.name);
		assertEquals(2, info.index);
		// An empty list yields null rather than an empty AddressInfo.
		assertNull(registe.parseAddress("[]"));
		// For 8757000000000016 the Luhn digits are 6, 1×2, 7, 5×2→1, 7 and 8×2→7, summing to 30;
		// ending in 17 gives 31.
		assertTrue(SandaijiRegiste.checkLuhn(registe, "8757000000000016"));
		assertFalse(SandaijiRegiste.checkLuhn(registe, "8757000000000017"));
		// "0000" has a Luhn sum of 0 and still fails, so checkLuhn rejects it by more than the
		// mod-10 rule.
		assertFalse(SandaijiRegiste.checkLuhn(registe, "0000"));
	}

	/**
	 * Builds setParms' argument: the callback id, then one object with town, detail address,
	 * customer fields, box id and card id; mCAID is always "CA" plus the card number.
	 */
	private static JSONArray params(String stb, String sc) throws Exception {
		return new JSONArray().put("reg").put(new JSONObject().put("countryname", "石牌街道").put("countryid", "44010601")
				.put("cusDetailAddr", "体育西路8号").put("mCAID", "CA" + sc).put("cusName", "陈静")
				.put("cusPhone", "13900000003").put("mSTBID", stb).put("mSCID", sc));
	}

	/**
	 * Joins node names as "[a, b]" to compare with list-style text; an empty array gives "[]".
	 */
	static String names(JSONArray nodes) throws Exception {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < nodes.length(); i++) {
			names.append(i == 0 ? "" : ", ").append(nodes.getJSONObject(i).getString("name"));
		}
		return "[" + names + "]";
	}
}
