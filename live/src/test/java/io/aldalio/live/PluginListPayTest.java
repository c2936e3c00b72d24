/*
 * Drives PluginList's Alipay and WeChat pay methods on a launched MainActivity, checking which of
 * the success and error callbacks each outcome reaches, and parses Alipay result strings with
 * PayResult. PayTask.setPaid and WXAPIFactory.setPaid switch the pay outcome for the whole
 * process. Each test therefore resets them in finally, so the unpaid default holds for the other
 * tests.
 */
package io.aldalio.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alipay.sdk.app.PayTask;
import com.facebook.react.bridge.ReadableMap;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.aldalio.live.Alipay.PayResult;
import io.aldalio.live.testing.Host;
import io.aldalio.live.testing.Recorder;
import io.aldalio.live.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PluginListPayTest {
	/**
	 * A complete WeChat order under orderinfo; orderToWechat starts the pay screen with it, while
	 * an empty map starts nothing.
	 */
	private static final String WX_ORDER = "{\"orderinfo\":{\"appid\":\"wx1\",\"noncestr\":\"n\",\"package\":\"Sign=WXPay\","
			+ "\"partnerid\":\"p\",\"prepayid\":\"pp\",\"timestamp\":1234567890,\"sign\":\"s\"}}";
	private PluginList plugin;

	@Before
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		plugin = activity.getReactInstanceManager().getCurrentReactContext().getNativeModule(PluginList.class);
	}

	@Test
	public void orderToAlipayAnswersUnpaidToErrorAndOnlyPaidToSuccess() {
		Recorder ok = new Recorder();
		Recorder err = new Recorder();
		// An order with no orderinfo answers neither callback, even after 200 ms.
		plugin.orderToAlipay(Host.map("{}"), ok, err);
		Host.settle(200);
		assertTrue(ok.calls.isEmpty() && err.calls.isEmpty());
		// Unpaid, the error callback gets resultStatus 6001 and an empty result, and success stays
		// silent.
		plugin.orderToAlipay(Host.map("{\"orderinfo\":\"total_fee=\\\"0.01\\\"\"}"), ok, err);
		ReadableMap answer = (ReadableMap) err.await(3000)[0];
		assertEquals("6001", answer.getString("resultStatus"));
		assertEquals("", answer.getString("result"));
		assertTrue(ok.calls.isEmpty());
		// Only a paid order reaches ok, with resultStatus 9000.
		PayTask.setPaid(true);
		try {
			plugin.orderToAlipay(Host.map("{\"orderinfo\":\"total_fee=1\"}"), ok, err);
			assertEquals("9000", ((ReadableMap) ok.await(3000)[0]).getString("resultStatus"));
		} finally {
			PayTask.setPaid(false);
		}
	}

	@Test
	public void payResultTakesEachFieldBetweenItsBraces() {
		// Each field's value runs to its matching closing brace, so braces nested inside result
		// stay part of the value.
		PayResult result = new PayResult("resultStatus={9000};result={a=\"1\";b=\"{x}\"};memo={处理成功}");
		assertEquals("9000", result.getResultStatus());
		assertEquals("a=\"1\";b=\"{x}\"", result.getResult());
		assertEquals("处理成功", result.getMemo());
		// A field absent from the string reads as null.
		assertNull(new PayResult("memo={}").getResultStatus());
	}

	@Test
	public void orderToWechatAnswersThroughWXPayEntryActivity() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Clears intents started earlier, so the first check sees only what orderToWechat starts.
		app.clearNextStartedActivities();
		Recorder ok = new Recorder();
		Recorder err = new Recorder();
		plugin.orderToWechat(Host.map("{}"), ok, err);
		assertNull(app.getNextStartedActivity());
		plugin.orderToWechat(Host.map(WX_ORDER), ok, err);
		Intent answer = app.getNextStartedActivity();
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// Creating WXPayEntryActivity from the started intent delivers the pay response: errCode
		// -2 when unpaid goes to err, 0 when paid goes to ok.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		assertEquals(-2, ((ReadableMap) err.await(1000)[0]).getInt("errCode"));
		assertTrue(ok.calls.isEmpty());
		WXAPIFactory.setPaid(true);
		try {
			plugin.orderToWechat(Host.map(WX_ORDER), ok, err);
			Robolectric.buildActivity(WXPayEntryActivity.class, app.getNextStartedActivity()).setup();
			assertEquals(0, ((ReadableMap) ok.await(1000)[0]).getInt("errCode"));
		} finally {
			WXAPIFactory.setPaid(false);
		}
	}
}
