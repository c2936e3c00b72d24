/*
 * Looks up the top-level province with levelFlag 0, parses it with registe.parseAddress and stores
 * its name in cusFlags. It then moves on to the city step.
 */
package com.calsano.net;

import android.util.Log;

import com.calsano.net.tools.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 取地址树顶上的省，再取市（requestCityInfo）
 */
final class CityTask implements Runnable {
	private final SandaijiRegiste registe;

	CityTask(SandaijiRegiste registe) {
		this.registe = registe;
	}

	@Override
	public void run() {
		Map map = new HashMap();
		Map options = new HashMap();
		options.put("timeout", "5000");
		options.put("redirects", "false");
		map.put("levelFlag", "0");
		try {
			AddressInfo province = registe.parseAddress(HttpClientUtil.request(false,
					"http://crm.example/rtcrm-clientweb//npage/orah/open/f2191/getStandAddr.do",
					registe.treeHeaders, map, options).getString(2));
			if (province != null) {
				registe.cusFlags.province = province.name;
			}
		} catch (Exception e) {
			Log.d("CityTask", "获取省信息失败");
		}
		// This runs even after a failed or empty province lookup, which leaves province unset, so
		// the city step is never skipped.
		SandaijiRegiste.requestCityInfo(registe);
	}
}
