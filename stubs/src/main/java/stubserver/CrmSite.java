/*
 * The CRM (see StubServer), for the app's com.calsano.net features. crm.example: the registration
 * pages (f2191: address tree, detail addresses, box type, offers, prices, the operator's number,
 * registration); crm.cableservice.example: the same tree, the operator's login with a captcha, the
 * customer search and changes, the customer's home page; records.example: the drive records
 * (gd_driveRecord/index.php). Forms in, {success, errMsg, resultMap} out; getStandAddr.do answers in
 * the quoted form SandaijiRegiste.parseAddress splits. The data (crm/*.tsv and crm/captcha.txt) are
 * read once; what the requests change (addresses, customers, devices in use, sessions, drive
 * records) is kept in memory.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

final class CrmSite implements StubServer.Site {
	private static final Set<String> LOGGED_IN = Set.of("getNoAndStatus.do", "queryCust.do", "changeStb.do",
			"changeSc.do", "updateCust.do", "changeAddr.do", "initCustHome.do");
	private List<String[]> address, offers, prices, stbTypes, customers, devices, users;
	private String captcha;
	/** session id → login number, "" until logged in */
	private final Map<String, String> sessions = new HashMap<>();
	private final List<Map<String, String>> records = new ArrayList<>();

	@Override
	public synchronized void serve(Exchange ex) throws IOException {
		if (address == null) {
			address = rows("address.tsv");
			offers = rows("offers.tsv");
			prices = rows("prices.tsv");
			stbTypes = rows("stbtypes.tsv");
			customers = rows("customers.tsv");
			devices = rows("devices.tsv");
			users = rows("users.tsv");
			captcha = Files.readString(StubServer.data("crm/captcha.txt")).trim();
		}
		String path = ex.path().replaceAll("/+", "/");
		String page = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> f = ex.form();
		String cookie = ex.header("Cookie");
		String session = cookie == null || !cookie.contains("JSESSIONID=") ? "" : cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1");
		String user = sessions.get(session);
		if (LOGGED_IN.contains(page) && (user == null || user.isEmpty())) {
			if (page.equals("initCustHome.do")) {
				ex.setHeader("Location", "http://crm.cableservice.example/rtcrm-clientweb/npage/login/initLogin.do");
				ex.reply(302, "text/html", "");
			} else {
				fail(ex, "未登录或会话已失效");
			}
			return;
		}
		String[] cust = find(customers, 0, page.equals("initCustHome.do") ? ex.query().get("custId") : f.get("custId"));
		switch (page) {
		case "index.php":
			records.add(ex.query());
			ex.json(obj("errorcode", 0, "count", records.size(), "record", ex.query().toString()));
			break;
		case "getStandAddr.do": {
			StringBuilder out = new StringBuilder();
			String father = f.getOrDefault("fatherId", "");
			for (String[] a : address) {
				if (a[2].equals(f.get("levelFlag")) && (father.isEmpty() || a[1].equals(father))) {
					out.append(out.length() == 0 ? "" : ",").append(String.format(
							"{groupId:'%s',id:'%s',pId:'%s',name:'%s',addressLevel:'%s',isParent:'%s'}", group(a), a[0],
							a[1], a[3], a[2], find(address, 1, a[0]) != null));
				}
			}
			ex.reply(200, "text/plain", "[" + out + "]");
			break;
		}
		case "addDetailAddress.do": {
			String[] parent = find(address, 0, f.get("parent_address_id"));
			String name = f.getOrDefault("address_name", "").trim();
			if (parent == null || !parent[2].equals("3")) {
				fail(ex, "上级地址不存在：" + f.get("parent_address_id"));
			} else if (name.isEmpty()) {
				fail(ex, "详细地址不能为空");
			} else {
				String[] a = null;
				int children = 0;
				for (String[] row : address) {
					if (row[1].equals(parent[0])) {
						children++;
						a = row[3].equals(name) ? row : a;
					}
				}
				if (a == null) {
					a = new String[] {parent[0] + String.format("%02d", children + 1), parent[0], "4", name};
					address.add(a);
				}
				ok(ex, obj("out_address_id", a[0], "out_address_name", fullName(a)));
			}
			break;
		}
		case "getNoAndStatus.do": {
			String[] u = find(users, 0, user);
			ok(ex, obj("loginNo", u[0], "userName", u[2], "groupId", u[3], "status", "在线"));
			break;
		}
		case "queryStbType.do": {
			String[] t = find(stbTypes, 0, f.get("groupId"));
			if (t == null) {
				fail(ex, "本市没有开户用的机顶盒类型");
			} else {
				ok(ex, obj("stbType", t[1], "stbTypeName", t[2], "offerId", t[3], "offerName", find(offers, 0, t[3])[1]));
			}
			break;
		}
		case "queryOfferbByOffera.do": {
			String a = f.getOrDefault("offerIdA", "");
			JsonArray list = new JsonArray();
			for (String[] o : offers) {
				if (o[4].equals(a) && o[3].equals(f.get("offerStatus"))) {
					list.add(obj("OFFERID", o[0], "OFFERNAME", o[1]));
				}
			}
			if (list.size() == 0) {
				fail(ex, "销售品" + a + (find(offers, 0, a) == null ? "不存在" : "没有可订购的节目包"));
			} else {
				ok(ex, obj("offerList", list));
			}
			break;
		}
		case "queryPrcidByOfferId.do": {
			JsonArray list = new JsonArray();
			for (String[] p : prices) {
				if (p[1].equals(f.get("offerId")) && p[2].equals(f.get("groupId"))) {
					list.add(obj("PRODPRCID", p[0], "PRCNAME", p[3], "PRICE", p[4]));
				}
			}
			if (list.size() == 0) {
				fail(ex, "销售品" + f.get("offerId") + "在本市没有资费");
			} else {
				ok(ex, obj("prcidList", list));
			}
			break;
		}
		case "registCust.do": {
			String error = device(f.get("stbId"), "STB");
			error = error != null ? error : device(f.get("scId"), "SC");
			if (find(address, 0, f.get("addressId")) == null) {
				error = "地址不存在：" + f.get("addressId");
			} else if (!priced(f.get("offerPrcId"), f.get("offerId"), f.get("groupId"))
					|| !priced(f.get("packagePrcId"), f.get("packageOfferId"), f.get("groupId"))) {
				error = "销售品和资费不符";
			}
			if (error != null) {
				fail(ex, error);
				break;
			}
			long id = 0;
			for (String[] c : customers) {
				id = Math.max(id, Long.parseLong(c[0]));
			}
			cust = new String[] {String.valueOf(id + 1), f.get("custName"), f.get("phoneNo"), f.get("stbId"), f.get("scId"),
					f.get("addressId"), f.get("groupId")};
			customers.add(cust);
			ok(ex, customer(cust));
			break;
		}
		case "initLogin.do":
			session = UUID.randomUUID().toString().replace("-", "");
			sessions.put(session, "");
			ex.setHeader("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
			ex.reply(200, "text/html", "<html><body><form action=\"login.do\" method=\"post\"><input name=\"loginNo\">"
					+ "<input name=\"password\" type=\"password\"><img src=\"captcha.do\"><input name=\"verifyCode\"></form></body></html>");
			break;
		case "captcha.do":
			if (user == null) {
				ex.reply(403, "text/plain", "no session");
			} else {
				ex.reply(200, "image/png", image(captcha));
			}
			break;
		case "login.do": {
			String[] u = find(users, 0, f.get("loginNo"));
			if (user == null) {
				fail(ex, "请先获取验证码");
			} else if (!captcha.equalsIgnoreCase(f.get("verifyCode"))) {
				fail(ex, "验证码错误");
			} else if (u == null || !u[1].equals(f.get("password"))) {
				fail(ex, "工号或密码错误");
			} else {
				sessions.put(session, u[0]);
				ok(ex, obj("sessionId", session, "token", Integer.toHexString((session + u[0]).hashCode()), "loginNo", u[0],
						"userName", u[2], "groupId", u[3]));
			}
			break;
		}
		case "logout.do":
			sessions.remove(session);
			ok(ex, obj("loginNo", user));
			break;
		case "queryCust.do":
			for (String[] c : customers) {
				for (int i = 0; i < 5 && cust == null; i++) {
					cust = c[i].equals(f.get("queryValue")) ? c : null;
				}
			}
			if (cust == null) {
				fail(ex, "没有找到客户：" + f.get("queryValue"));
			} else {
				ok(ex, customer(cust));
			}
			break;
		case "changeStb.do":
		case "changeSc.do": {
			boolean stb = page.equals("changeStb.do");
			String id = f.get(stb ? "stbId" : "scId");
			String error = cust == null ? "客户不存在：" + f.get("custId") : device(id, stb ? "STB" : "SC");
			if (error != null) {
				fail(ex, error);
			} else {
				String old = cust[stb ? 3 : 4];
				cust[stb ? 3 : 4] = id;
				JsonObject data = customer(cust);
				data.addProperty(stb ? "oldTerminalNo" : "oldScId", old);
				ok(ex, data);
			}
			break;
		}
		case "updateCust.do":
			if (cust == null) {
				fail(ex, "客户不存在：" + f.get("custId"));
			} else {
				cust[1] = f.getOrDefault("custName", "").isEmpty() ? cust[1] : f.get("custName");
				cust[2] = f.getOrDefault("phoneNo", "").isEmpty() ? cust[2] : f.get("phoneNo");
				ok(ex, customer(cust));
			}
			break;
		case "changeAddr.do": {
			String[] a = find(address, 0, f.get("addressId"));
			if (cust == null || a == null) {
				fail(ex, cust == null ? "客户不存在：" + f.get("custId") : "地址不存在：" + f.get("addressId"));
			} else if (!cust[6].equals(f.get("belongGroupId")) || !cust[6].equals(group(a))) {
				fail(ex, "地址不在客户所属的营业厅" + cust[6]);
			} else {
				cust[5] = a[0];
				ok(ex, customer(cust));
			}
			break;
		}
		case "initCustHome.do":
			if (cust == null) {
				ex.reply(404, "text/html", "<html><body>客户不存在</body></html>");
			} else {
				ex.reply(200, "text/html", "<html><body><h3>" + cust[1] + "</h3><p>" + fullName(find(address, 0, cust[5]))
						+ "</p><input type=\"hidden\" id=\"custId\" value=\"" + cust[0] + "\">"
						+ "<input type=\"hidden\" id=\"belongGroupId\" value=\"" + cust[6] + "\"></body></html>");
			}
			break;
		default:
			ex.notFound();
		}
	}

	private static List<String[]> rows(String file) throws IOException {
		return StubServer.rows("crm/" + file);
	}

	private static String[] find(List<String[]> rows, int column, String value) {
		for (String[] row : rows) {
			if (row[column].equals(value)) {
				return row;
			}
		}
		return null;
	}

	/** The branch (city) an address belongs to. */
	private String group(String[] a) {
		return Integer.parseInt(a[2]) <= 1 ? a[0] : group(find(address, 0, a[1]));
	}

	/** The address's names from the city down. */
	private String fullName(String[] a) {
		return a[2].equals("1") ? a[3] : fullName(find(address, 0, a[1])) + a[3];
	}

	/** Why a device can't be given to a customer, or null. */
	private String device(String id, String kind) {
		String[] d = find(devices, 0, id);
		String name = kind.equals("STB") ? "机顶盒" : "智能卡";
		if (d == null || !d[1].equals(kind)) {
			return name + id + "不存在";
		}
		for (String[] c : customers) {
			if (c[3].equals(id) || c[4].equals(id)) {
				return name + id + "已由客户" + c[0] + "使用";
			}
		}
		return null;
	}

	private boolean priced(String prcId, String offerId, String groupId) {
		String[] p = find(prices, 0, prcId);
		return p != null && p[1].equals(offerId) && p[2].equals(groupId);
	}

	private JsonObject customer(String[] c) {
		return obj("custId", c[0], "custName", c[1], "phoneNo", c[2], "terminalNo", c[3], "scId", c[4], "addressId", c[5],
				"address", fullName(find(address, 0, c[5])), "groupId", c[6]);
	}

	private static JsonObject obj(Object... pairs) {
		JsonObject json = new JsonObject();
		for (int i = 0; i < pairs.length; i += 2) {
			if (pairs[i + 1] instanceof JsonElement) {
				json.add((String) pairs[i], (JsonElement) pairs[i + 1]);
			} else if (pairs[i + 1] instanceof Number) {
				json.addProperty((String) pairs[i], (Number) pairs[i + 1]);
			} else if (pairs[i + 1] instanceof Boolean) {
				json.addProperty((String) pairs[i], (Boolean) pairs[i + 1]);
			} else {
				json.addProperty((String) pairs[i], (String) pairs[i + 1]);
			}
		}
		return json;
	}

	private static void ok(Exchange ex, JsonObject resultMap) throws IOException {
		ex.json(obj("success", true, "errMsg", "", "resultMap", resultMap));
	}

	private static void fail(Exchange ex, String errMsg) throws IOException {
		ex.json(obj("success", false, "errMsg", errMsg, "resultMap", new JsonObject()));
	}

	/** The captcha's digits drawn as seven-segment figures. */
	private static byte[] image(String code) throws IOException {
		int[] digits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
		int[][] segments = {{2, 0, 8, 2}, {9, 1, 2, 9}, {9, 11, 2, 9}, {2, 19, 8, 2}, {0, 11, 2, 9}, {0, 1, 2, 9}, {2, 9, 8, 2}};
		BufferedImage image = new BufferedImage(16 * code.length() + 4, 26, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.BLUE);
		for (int i = 0; i < code.length(); i++) {
			for (int s = 0; s < 7; s++) {
				if ((digits[code.charAt(i) - '0'] >> s & 1) != 0) {
					g.fillRect(4 + 16 * i + segments[s][0], 3 + segments[s][1], segments[s][2], segments[s][3]);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
