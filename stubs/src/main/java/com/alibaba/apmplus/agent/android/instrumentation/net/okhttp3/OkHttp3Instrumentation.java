/*
 * Stand-in for the APM monitoring agent's OkHttp 3 instrumentation (a monitoring service, not
 * served): it hands each call to OkHttp unmeasured.
 */
package com.alibaba.apmplus.agent.android.instrumentation.net.okhttp3;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class OkHttp3Instrumentation {
	public static Request build(Request.Builder builder) {
		return builder.build();
	}

	public static Call newCall(OkHttpClient client, Request request) {
		return client.newCall(request);
	}
}
