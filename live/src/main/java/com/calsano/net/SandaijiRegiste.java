/*
 * Bridges calls from an io.dcloud webview to a chain of remote lookups. Entry points record the
 * webview, callback id and page fields, then start small Runnable tasks on new threads. The
 * request methods post form data with prepared header maps and retry up to ten times while no
 * usable reply arrives. They store ids from the JSON reply in cusFlags or checkIds and report each
 * outcome as a Message code through postMessage. Later steps read ids stored by earlier ones, so
 * requestPackageOffer must fill packageOfferId before requestPackagePrcid runs. The static
 * webView, callbackId and lastArgs are shared by every instance and replaced by each page call.
 */
package com.calsano.net;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import io.dcloud.DHInterface.IWebview;
import io.dcloud.DHInterface.StandardFeature;
import io.dcloud.util.JSUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SandaijiRegiste  extends StandardFeature{

	/**
	 * Message codes for the handler; the request methods post several as bare literals (3003/3004
	 * for the city result, 3013/3014 for the package offer), so a change here must be matched
	 * there.
	 */
	private final int msgBasicInfoOk=3002;
	private final int msgCityFailed = 3003;
	private final int msgCitySucceeded = 3004;
	private final int msgScIdOk = 3005;
	private final int msgScIdFailed = 3006;
	private final int msgRegistOk = 3007;
	private final int msgRegistFailed = 3008;
	private final int msgReserved5 = 3011;
	private final int msgReserved6 = 3012;
	private final int msgOfferIdOk = 3013;
	private final int msgOfferIdFailed = 3014;
	/**
	 * Static so background tasks can reach it without an instance; each page call that assigns it
	 * replaces the value seen by every later callback.
	 */
	static String callbackId; //回调的id
	
	/**
	 * Stays null until createBasicInfo or getcusinforaddr runs initF2191Headers; every f2191
	 * request and sinapost pass it straight to HttpClientUtil.
	 */
	Map f2191Headers; //f2191的所有http请求所用的header
	/**
	 * Read only by requestCityInfo, whose log line allows for it being null.
	 */
	Map treeHeaders;
	CallbackHelper helper;
	private Handler handler;
	static IWebview webView;
	com.calsano.net.tools.CusFlags cusFlags=new com.calsano.net.tools.CusFlags(); 
	private String[] defaultArgs={"1"};
	OfferIds checkIds=new OfferIds(this, (byte) 0);
	/**
	 * Written by most entry points; setParms reads its second element as the parameter object.
	 */
	static JSONArray lastArgs; // for callback context
	/**
	 * Set by setParms and read only by sinapost, where they become query values.
	 */
	String caId,scId,stbId;
	
	public SandaijiRegiste() {
		super();
		// Every postMessage from a worker thread goes to this one handler.
		handler = new MessageHandler(this);
		cusFlags=new com.calsano.net.tools.CusFlags();
		checkIds=new OfferIds(this, (byte) 0);
	}

	
	/**
	 * Both header maps are rebuilt from the current cookie here, before msgBasicInfoOk is
	 * signalled, because the request methods hand them to HttpClientUtil without checking them.
	 */
	public void createBasicInfo(IWebview webview, JSONArray args) {
		webView = webview;
		callbackId = args.optString(0);
		initTreeHeaders();
		initF2191Headers();
		handler.sendEmptyMessage(msgBasicInfoOk);
	}
	
	public void doGetNoAndStatus(IWebview webview, JSONArray args) {
		webView = webview;
		lastArgs = args;
		String id = args.optString(0);
		// The page call returns at once; the task answers later with the first argument as its
		// callback id.
		new Thread(new NoStatusTask(this, webview, id)).start();
	}
	
	public void getCountry(IWebview webview, JSONArray args) {
		// Unlike the other entry points this leaves webView and lastArgs unchanged, so the task
		// receives the webview and full arguments directly.
		new Thread(new CountryTask(this, webview, args)).start();
	}
	
	public void getArea(IWebview webview, JSONArray args) {
		new Thread(new AreaTask(this, webview, args)).start();
	}
	
	public void getStbType(IWebview webview, JSONArray args) {
		webView = webview;
		lastArgs = args;
		String id = args.optString(0);
		new Thread(new StbTypeTask(this, webview, id)).start();
	}
	
	public void getSCType(IWebview webview, JSONArray args) {
		webView = webview;
		lastArgs = args;
		String id = args.optString(0);
		// No network call is made: the fixed scType is stored and the page receives an empty OK
		// result at once.
		checkIds.scType = "40000001";
		JSUtil.execCallback(webView, id, "", JSUtil.OK, true);
	}
	
	/**
	 * Sends with f2191Headers and returns HttpClientUtil's array, or null after printing the stack
	 * trace when the call throws.
	 */
	final JSONArray sendRequest(int type, String url, Map map,
			Map options) {
		JSONArray result = null;
		try {
			result = com.calsano.net.tools.HttpClientUtil.request(false, url, f2191Headers, map, options);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Dropping any queued message with the same what means only the newest outcome of each kind
	 * waits in the queue.
	 */
	final void postMessage(Message msg) {
		if (handler.hasMessages(msg.what)) {
			handler.removeMessages(msg.what);
		}
		handler.sendMessage(msg);
	}
	
	/**
	 * Fetches the address entry for levelFlag 1 with treeHeaders. An attempt counts only when the
	 * reply contains groupId and parses to a non-empty name; that name and value become cityName
	 * and cityId with code 3004. Ten unusable attempts, or any exception, post 3003.
	 */
	static void requestCityInfo(SandaijiRegiste registe) {
		try {
			Map map = new HashMap();
			Map options = new HashMap();
			options.put("timeout", "5000");
			options.put("redirects", "false");
			map.put("levelFlag", "1");
			Log.d("SandaijiRegiste", "send body:"
					+ (registe.treeHeaders == null ? null : registe.treeHeaders.keySet()));
			Log.d("SandaijiRegiste",
					"send data:fatherId=" + map.get("fatherId") + "levelFlag=" + map.get("levelFlag"));
			int i;
			for (i = 0; i < 10; i++) {
				JSONArray result = com.calsano.net.tools.HttpClientUtil.request(false,
						"http://crm.example/rtcrm-clientweb//npage/orah/open/f2191/getStandAddr.do",
						registe.treeHeaders, map, options);
				Log.d("SandaijiRegiste", "JsonArray:" + result);
				if (result != null) {
					// Index 2 of the returned array is read as the reply text; getString throws
					// when it is missing, which lands in the catch.
					String response = result.getString(2);
					if (!"".equals(response) && response.contains("groupId")) {
						AddressInfo addinfo = registe.parseAddress(response);
						if (addinfo != null && !"".equals(addinfo.name)) {
							registe.cusFlags.cityName = addinfo.name;
							registe.cusFlags.cityId = addinfo.value;
							Message msg = new Message();
							msg.what = 3004;
							msg.obj = "获取市级信息成功";
							registe.postMessage(msg);
							return;
						}
					} else {
						Log.d("SandaijiRegiste", "市/区未录入");
					}
				}
			}
			// Reached only after all ten attempts, since each success returns; i is then exactly
			// 10.
			if (i >= 10) {
				Message msg = new Message();
				msg.what = 3003;
				msg.obj = "获取市信息失败";
				registe.postMessage(msg);
			}
			return;
		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 3003;
			msg.obj = "获取市信息失败";
			registe.postMessage(msg);
		}
	}
	
	static void startCityTask(SandaijiRegiste registe) {
		new Thread(new CityTask(registe)).start();
	}
	
	static void startOfferTask(SandaijiRegiste registe) {
		new Thread(new OfferTask(registe)).start();
	}
	
	// 按Luhn算法校验号码
	static boolean checkLuhn(SandaijiRegiste registe, String number) {
		// Walks the digits from the right. Digits in odd positions add as they are; the others are
		// doubled, and a two-digit product becomes its digit sum (7 doubles to 14, and 14 % 10 + 1
		// gives 5). For "18": 8 goes to oddSum, 1 doubles to 2, total 10, result true. A non-digit
		// character makes parseInt throw NumberFormatException.
		int index = number.length() - 1;
		boolean odd = true;
		int evenSum = 0;
		int oddSum = 0;
		while (index >= 0) {
			int digit = Integer.parseInt(String.valueOf(number.charAt(index)));
			if (odd) {
				oddSum = digit + oddSum;
			} else {
				int doubled = digit * 2;
				if (doubled > 9) {
					doubled = doubled % 10 + 1;
				}
				evenSum = doubled + evenSum;
			}
			index--;
			odd = !odd;
		}
		System.out.println("iOddSum:" + oddSum + ",iOddSum:" + evenSum);
		// The nonzero test rejects an empty string or all zeros, whose sum of 0 would pass the
		// modulo test.
		return (oddSum + evenSum) % 10 == 0 && oddSum + evenSum != 0;
	}
	
	static void startPrcidTask(SandaijiRegiste registe) {
		new Thread(new PrcidTask(registe)).start();
	}
	
	/**
	 * Looks up the price id for checkIds.offerId in cusFlags.cityId. Only a null result or empty
	 * reply text leads to another try; any parsed reply ends the loop. On success the first
	 * prcidList entry's PRODPRCID goes to offerPrcId with 3015; success false posts the server's
	 * errMsg with 3016.
	 */
	static void requestOfferPrcid(SandaijiRegiste registe) {
		int i = 0;
		String cityId = registe.cusFlags.cityId;
		Log.e("SandaijiRegiste", "mCheckids.offerida:" + registe.checkIds.offerId + "mCusFlags.cusCityid:"
				+ registe.cusFlags.cityId);
		Map map = new HashMap();
		Map options = new HashMap();
		options.put("timeout", "5000");
		options.put("redirects", "false");
		map.put("prcidStatus", "Y");
		map.put("offerId", registe.checkIds.offerId);
		map.put("groupId", cityId);
		try {
			for (; i < 10; i++) {
				JSONArray result = com.calsano.net.tools.HttpClientUtil.request(false,
						"http://crm.example/rtcrm-clientweb//npage/orah/open/f2191/queryPrcidByOfferId.do?typeCode=1+&funcCode='2191','ZZZZ'",
						registe.f2191Headers, map, options);
				if (result != null) {
					Log.d("SandaijiRegiste", "" + result.getString(2));
					String response = result.getString(2);
					// "".equals(null) is false, so a null reply passes the first test and is
					// stopped by the null check.
					if (!"".equals(response) && response != null) {
						JSONObject answer = com.calsano.net.tools.JsonUtil.parseObject(response);
						if (answer != null) {
							if (answer.getBoolean("success")) {
								// An empty prcidList or a missing key throws JSONException, which
								// the catch turns into 3016 with the generic text.
								JSONObject prcid = (JSONObject) answer.getJSONObject("resultMap")
										.getJSONArray("prcidList").get(0);
								registe.checkIds.offerPrcId = prcid.getString("PRODPRCID");
								Message msg = new Message();
								msg.what = 3015;
								registe.postMessage(msg);
								return;
							}
							String errMsg = answer.getString("errMsg");
							Message msg = new Message();
							msg.what = 3016;
							msg.obj = errMsg;
							registe.postMessage(msg);
							return;
						}
						Message msg = new Message();
						msg.what = 3016;
						msg.obj = "获取主资费信息失败，协议错误";
						registe.postMessage(msg);
						return;
					}
				}
			}
			if (i >= 10) {
				Message msg = new Message();
				msg.what = 3016;
				msg.obj = "获取主资费信息失败，请检查网络稍候再试";
				registe.postMessage(msg);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 3016;
			msg.obj = "获取主资费信息失败";
			registe.postMessage(msg);
		}
	}
	
	/**
	 * Same flow as requestOfferPrcid but keyed on checkIds.packageOfferId, which
	 * requestPackageOffer fills. The result goes to packagePrcId with 3017; failures post 3018.
	 */
	static void requestPackagePrcid(SandaijiRegiste registe) {
		int i = 0;
		String cityId = registe.cusFlags.cityId;
		Log.d("SandaijiRegiste", "mCheckids.offerid13:" + registe.checkIds.packageOfferId);
		Map map = new HashMap();
		Map options = new HashMap();
		options.put("timeout", "5000");
		options.put("redirects", "false");
		map.put("prcidStatus", "Y");
		map.put("offerId", registe.checkIds.packageOfferId);
		map.put("groupId", cityId);
		try {
			for (; i < 10; i++) {
				JSONArray result = com.calsano.net.tools.HttpClientUtil.request(false,
						"http://crm.example/rtcrm-clientweb//npage/orah/open/f2191/queryPrcidByOfferId.do?typeCode=1+&funcCode='2191','ZZZZ'",
						registe.f2191Headers, map, options);
				if (result != null) {
					Log.d("SandaijiRegiste", result.getString(2));
					String response = result.getString(2);
					if (!"".equals(response) && response != null) {
						JSONObject answer = com.calsano.net.tools.JsonUtil.parseObject(response);
						if (answer != null) {
							if (answer.getBoolean("success")) {
								JSONObject prcid = (JSONObject) answer.getJSONObject("resultMap")
										.getJSONArray("prcidList").get(0);
								registe.checkIds.packagePrcId = prcid.getString("PRODPRCID");
								Message msg = new Message();
								msg.what = 3017;
								registe.postMessage(msg);
								return;
							}
							String errMsg = answer.getString("errMsg");
							Message msg = new Message();
							msg.what = 3018;
							msg.obj = errMsg;
							registe.postMessage(msg);
							return;
						}
						Message msg = new Message();
						msg.what = 3018;
						msg.obj = "获取体验包资费信息失败，协议错误";
						registe.postMessage(msg);
						return;
					}
				}
			}
			if (i >= 10) {
				Message msg = new Message();
				msg.what = 3018;
				msg.obj = "获取体验包资费信息失败，请检查网络稍候再试";
				registe.postMessage(msg);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 3018;
			msg.obj = "获取体验包资费信息失败";
			registe.postMessage(msg);
		}
	}
	
	/**
	 * Asks for offers related to checkIds.offerId using the fixed filters in the body. It stores
	 * the first offerList entry's OFFERID as packageOfferId and posts 3013; failures post 3014
	 * with the server's errMsg or a fixed text.
	 */
	static void requestPackageOffer(SandaijiRegiste registe) {
		int i = 0;
		Map map = new HashMap();
		Map options = new HashMap();
		options.put("timeout", "5000");
		options.put("redirects", "false");
		map.put("offerIdA", registe.checkIds.offerId);
		map.put("offerStatus", "Y");
		map.put("relType", "3");
		map.put("offerType", "1");
		map.put("relStatus", "1");
		try {
			for (; i < 10; i++) {
				JSONArray result = com.calsano.net.tools.HttpClientUtil.request(false,
						"http://crm.example/rtcrm-clientweb//npage/orah/open/f2191/queryOfferbByOffera.do",
						registe.f2191Headers, map, options);
				if (result != null) {
					Log.d("SandaijiRegiste", "@@@@@@@@" + result.getString(2));
					String response = result.getString(2);
					if (!"".equals(response) && response != null) {
						JSONObject answer = com.calsano.net.tools.JsonUtil.parseObject(response);
						if (answer != null) {
							if (answer.getBoolean("success")) {
								JSONObject offer = (JSONObject) answer.getJSONObject("resultMap")
										.getJSONArray("offerList").get(0);
								registe.checkIds.packageOfferId = offer.getString("OFFERID");
								Message msg = new Message();
								msg.what = 3013;
								msg.obj = "获取节目包失败";
								registe.postMessage(msg);
								return;
							}
							String errMsg = answer.getString("errMsg");
							Message msg = new Message();
							msg.what = 3014;
							msg.obj = errMsg;
							registe.postMessage(msg);
							return;
						}
						Message msg = new Message();
						msg.what = 3014;
						msg.obj = "获取节目包失败，协议错误";
						registe.postMessage(msg);
						return;
					}
				}
			}
			if (i >= 10) {
				Message msg = new Message();
				msg.what = 3014;
				msg.obj = "地址校验失败，请检查网络稍候再试";
				registe.postMessage(msg);
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 3014;
			msg.obj = "地址校验失败";
			registe.postMessage(msg);
		}
	}
	
	/**
	 * Sends cusDetailAddr under the parent countryId, both set by setParms. On success the
	 * server's out_address_id and out_address_name replace detailAddrId and cusDetailAddr with
	 * code 3009; every other path posts 3010.
	 */
	static void requestDetailAddressId(SandaijiRegiste registe) {
		Map map = new HashMap();
		Map options = new HashMap();
		options.put("timeout", "5000");
		options.put("urlEncodedFormat", "UTF-8");
		options.put("redirects", "false");
		options.put("ignoreTransformParam", "parent_address_id,address_name");
		Log.e("SandaijiRegiste", "check mCusFlags.cusDetailAddr:" + registe.cusFlags.cusDetailAddr);
		map.put("address_name", registe.cusFlags.cusDetailAddr);
		map.put("parent_address_id", registe.cusFlags.countryId);
		Log.d("SandaijiRegiste",
				"body:address_name=" + map.get("address_name") + ",parent_address_id="
						+ map.get("parent_address_id"));
		try {
			// The bound i <= 0 allows exactly one attempt.
			for (int i = 0; i <= 0; i++) {
				JSONArray result = com.calsano.net.tools.HttpClientUtil.request(false,
						"http://crm.example/rtcrm-clientweb//npage/orah/open/f2191/addDetailAddress.do",
						registe.f2191Headers, map, options);
				if (result != null) {
					Log.d("SandaijiRegiste", result.getString(2));
					String response = result.getString(2);
					if (!"".equals(response) && response != null) {
						JSONObject answer = com.calsano.net.tools.JsonUtil.parseObject(response);
						if (answer != null) {
							if (answer.getBoolean("success")) {
								JSONObject resultMap = answer.getJSONObject("resultMap");
								registe.cusFlags.detailAddrId = resultMap.getString("out_address_id");
								registe.cusFlags.cusDetailAddr = resultMap.getString("out_address_name");
								Message msg = new Message();
								msg.what = 3009;
								msg.obj = "获取详细地址id成功";
								registe.postMessage(msg);
								return;
							}
							String errMsg = answer.getString("errMsg");
							Message msg = new Message();
							msg.what = 3010;
							msg.obj = errMsg;
							registe.postMessage(msg);
							return;
						}
						Message msg = new Message();
						msg.what = 3010;
						msg.obj = "获取详细地址id失败，协议错误";
						registe.postMessage(msg);
						return;
					}
				}
			}
			// Reached when that attempt gave no usable reply: one more request goes through
			// sendRequest, its array is not read, and 3010 is posted in every case.
			registe.sendRequest(1, "http://crm.example/rtcrm-clientweb//npage/orah/open/f2191/addDetailAddress.do",
					map, options);
			Message msg = new Message();
			msg.what = 3010;
			msg.obj = "获取详细地址id失败，请检查网络稍候再试";
			registe.postMessage(msg);
			return;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("SandaijiRegiste", "获取详细地址id失败，请检查网络稍候再试");
			Message msg = new Message();
			msg.what = 3010;
			msg.obj = "获取详细地址id失败";
			registe.postMessage(msg);
		}
	}
	
	static void startAddressTask(SandaijiRegiste registe) {
		new Thread(new AddressTask(registe)).start();
	}
	
	public void checkSCID() {
		new Thread(new SccIdCheckTask(this)).start();
	}
	
	public void postRegistData() {
		new Thread(new RegistTask(this)).start();
	}
	
	/**
	 * Returns null when the text is empty, lacks groupId or fails to parse as a JSON array.
	 * Parsing only checks the text; fields come from splitting on quote-comma and taking what
	 * follows the first colon-quote. For [{groupId:'g1',id:'101',name:'X'}] this gives
	 * belongGroupId g1 and value 101. The final piece keeps its tail, so name becomes X'}].
	 */
	final AddressInfo parseAddress(String json) {
		AddressInfo addinfo = null;
		if (!TextUtils.isEmpty(json) && json.contains("groupId")) {

			try {
				JSONArray array = new JSONArray(json);
				Log.d("SandaijiRegiste", "array.length:" + array.length());
				String[] params = json.split("',");
				addinfo = new AddressInfo(this, (byte) 0);
				for (int i = 0; i < params.length; i++) {
					Log.d("SandaijiRegiste", "value:" + params[i]);
					// Tests stop at the first match, so a piece containing lowercase id is taken
					// as value even if it also holds name; groupId, with a capital I, does not
					// match here.
					if (params[i].contains("id")) {
						addinfo.value = params[i].split(":'")[1];
					} else if (params[i].contains("name")) {
						addinfo.name = params[i].split(":'")[1];
					} else if (params[i].contains("groupId")) {
						addinfo.belongGroupId = params[i].split(":'")[1];
					} else if (params[i].contains("addressLevel")) {
						addinfo.index = Integer.parseInt(params[i].split(":'")[1]);
					}
				}
				Log.d("SandaijiRegiste", "addrinfo.value:" + addinfo.value);
				Log.d("SandaijiRegiste", "addrinfo.name:" + addinfo.name);
				Log.d("SandaijiRegiste", "addrinfo.belongGroupId:" + addinfo.belongGroupId);
				Log.d("SandaijiRegiste", "addrinfo.index:" + addinfo.index);
			} catch (Exception e) {
				Log.d("SandaijiRegiste", "数据格式错误");
			}
		}
		return addinfo;
	}
	
	private void initTreeHeaders() {
		// When the cookie test fails the map is left empty rather than null, so requests still
		// receive a map.
		treeHeaders = new HashMap();
		if (com.calsano.net.tools.AppState.COOKIE != "") {
			treeHeaders.put("Cookie", com.calsano.net.tools.AppState.COOKIE);
			treeHeaders
					.put("Referer",
							"http://crm.example/rtcrm-clientweb//npage/common/addrTree.jsp?limit=6");
			treeHeaders
					.put("User-Agent",
							"Mozilla/5.0 (Windows NT 5.1; rv:33.0) Gecko/20100101 Firefox/33.0");
			treeHeaders.put("Content-Type",
					"application/x-www-form-urlencoded");
		}
	}
	
	private void initF2191Headers() {
		// Same shape as treeHeaders with a different Referer, plus Cache-Control no-cache.
		f2191Headers = new HashMap();
		if (com.calsano.net.tools.AppState.COOKIE != "") {
			f2191Headers.put("Cookie", com.calsano.net.tools.AppState.COOKIE);
			f2191Headers
					.put("Referer",
							" http://crm.example/rtcrm-clientweb//npage/orah/open/f2191/initF2191.do");
			f2191Headers
					.put("User-Agent",
							"Mozilla/5.0 (Windows NT 5.1; rv:33.0) Gecko/20100101 Firefox/33.0");
			f2191Headers.put("Content-Type",
					"application/x-www-form-urlencoded");
			f2191Headers.put("Cache-Control", "no-cache");
		}
	}
	
	/**
	 * Builds a URL whose query carries userName, stbId, caId and scId from setParms and the local
	 * time as yyyyMMddHHmmss. Unlike the other requests it follows redirects. The reply is only
	 * logged, and exceptions are printed and swallowed.
	 */
	public void sinapost() {
		Log.d("SandaijiRegiste", "sinapostsinapostsinapostsinapost");
		Map map = new HashMap();
		Map options = new HashMap();
		options.put("timeout", "5000");
		options.put("redirects", "true");
		String url = "http://records.example/gd_driveRecord/index.php"
				+ "?UserName=" + encodeQueryValue(com.calsano.net.tools.AppState.userName)
				+ "&STBID=" + encodeQueryValue(stbId) + "&CAID="
				+ encodeQueryValue(caId) + "&SCID=" + encodeQueryValue(scId) + "&SetDate="
				+ DateFormat.format("yyyyMMddHHmmss", new Date());

		try {
			JSONArray result = com.calsano.net.tools.HttpClientUtil.request(false, url, f2191Headers, map, options);
			if (null != result) {
				Log.d("SandaijiRegiste", "mCheckids.offerid16:" + result.getString(2));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A null value becomes the text null, as plain string concatenation would give; Java always
	 * supports UTF-8, so the empty fallback is not expected to run.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return "null";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
	
	/**
	 * Rebuilds both header maps, then answers with errorcode -1 when no province is set. Otherwise
	 * it sends errorcode 1 with province, and city is empty when cityName is missing. putOpt skips
	 * null values and put with null removes the key, so absent fields are left out rather than
	 * sent as null.
	 */
	public void getcusinforaddr(IWebview webview, JSONArray args) throws JSONException {
		webView=webview;
		lastArgs=args;
		args.optString(0);
		initTreeHeaders();
		initF2191Headers();
		
		
		JSONObject answers=new JSONObject();
		answers.putOpt("cusname", cusFlags.cusName);
		answers.put("cusphone", cusFlags.cusPhone);
		answers.putOpt("cusDetailAddr", cusFlags.cusDetailAddr);
		Log.e("SandaijiRegiste", "get mCusFlags.cusDetailAddr:"+cusFlags.cusDetailAddr);
		if(cusFlags.province==null||"".equals(cusFlags.province)){
			answers.putOpt("errorcode","-1");
		}else{
				answers.putOpt("errorcode","1");
				answers.putOpt("province", cusFlags.province);
				if(cusFlags.cityName!=null&&!"".equals(cusFlags.cityName)){
					answers.putOpt("city",cusFlags.cityName);
				}else{
					answers.putOpt("city", "");
				}
		}
		JSUtil.execCallback(webView, args.optString(0), answers, JSUtil.OK, false);
	}
	
	/**
	 * Reads the callback id and a parameter object, stores address and device fields, then starts
	 * SetupTask. A missing key makes getString throw JSONException, reported through
	 * CallbackHelper.error; fields assigned before that key keep their new values.
	 */
	public void setParms(IWebview webview, JSONArray args){
		webView=webview;
		lastArgs = args;
		try {
			callbackId = args.getString(0);
			JSONObject paramPacks;
			paramPacks = lastArgs.optJSONObject(1);
			cusFlags.countryName=paramPacks.getString("countryname");
			cusFlags.countryId=paramPacks.getString("countryid");
			cusFlags.cusDetailAddr=paramPacks.getString("cusDetailAddr");
			// Built from names already held, so cityName and areaName must be set beforehand; a
			// null part appears as the text null, e.g. city A, area null, country C, detail D give
			// AnullCD.
			cusFlags.cusDetailDefaultAddr=cusFlags.cityName+cusFlags.areaName+cusFlags.countryName+cusFlags.cusDetailAddr;
			Log.e("SandaijiRegiste", "set mCusFlags.cusDetailAddr:"+cusFlags.cusDetailAddr);
			Log.e("SandaijiRegiste", "set mCusFlags.cusDetailDefaultAddr:"+cusFlags.cusDetailDefaultAddr);
			caId=paramPacks.getString("mCAID");
			cusFlags.cusName=paramPacks.getString("cusName");
			cusFlags.cusPhone=paramPacks.getString("cusPhone");
			stbId=paramPacks.getString("mSTBID");
			scId=paramPacks.getString("mSCID");
			new Thread(new SetupTask(this)).start();
		} catch (JSONException e) {
			e.printStackTrace();
			new CallbackHelper(webView, callbackId).error(e.getMessage());
		}
	}
	
}
