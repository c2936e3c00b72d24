/*
 * The user API (see StubServer): https api.example interface/user/setaddr.php takes a user's
 * address (form phone, pwd, province, city, county), api.service.example interface/user/puttag.php
 * a user's push token (form phone, token). Both answer {"errorcode","errormsg"}: 0 for a phone of
 * user/users.tsv (phone, password) with its password (setaddr) and the values given; else 1001
 * unknown phone, 1002 wrong password, 1003 a value missing.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

final class UserSite implements StubServer.Site {
	@Override
	public void serve(Exchange exchange) throws IOException {
		String call = exchange.host() + exchange.path().replaceAll("/+", "/");
		boolean addr = call.equals("api.example/interface/user/setaddr.php");
		if (!addr && !call.equals("api.service.example/interface/user/puttag.php")) {
			exchange.notFound();
			return;
		}
		Map<String, String> form = exchange.form();
		String pwd = null;
		for (String[] user : StubServer.rows("user/users.tsv")) {
			if (user[0].equals(form.get("phone"))) {
				pwd = user[1];
			}
		}
		JsonObject answer = new JsonObject();
		if (pwd == null) {
			answer.addProperty("errorcode", 1001);
			answer.addProperty("errormsg", "用户不存在");
		} else if (addr && !pwd.equals(form.get("pwd"))) {
			answer.addProperty("errorcode", 1002);
			answer.addProperty("errormsg", "密码错误");
		} else if (addr ? empty(form.get("province")) || empty(form.get("city")) : empty(form.get("token"))) {
			answer.addProperty("errorcode", 1003);
			answer.addProperty("errormsg", "参数不全");
		} else {
			answer.addProperty("errorcode", 0);
			answer.addProperty("errormsg", addr ? "地址已更新：" + form.get("province") + form.get("city") + form.get("county")
					: "已绑定推送：" + form.get("token"));
		}
		exchange.json(answer);
	}

	private static boolean empty(String value) {
		return value == null || value.isEmpty();
	}
}
