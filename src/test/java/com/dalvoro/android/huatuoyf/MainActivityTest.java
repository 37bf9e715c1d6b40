/*
 * Checks under Robolectric that the activity opens the site with JavaScript on and the alarm
 * bridge in place. It also checks that Weixin login and payment results, handed to the entry
 * screens as intent extras, arrive in the page as javascript: URLs. Each result test opens an
 * entry screen after the app is running and reads the WebView's last loaded URL.
 */
package com.dalvoro.android.huatuoyf;

import static com.dalvoro.android.huatuoyf.AppDriver.bridge;
import static com.dalvoro.android.huatuoyf.AppDriver.page;
import static com.dalvoro.android.huatuoyf.AppDriver.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalvoro.android.huatuoyf.wxapi.WXEntryActivity;
import com.dalvoro.android.huatuoyf.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheSiteWithTheAlarmBridge() {
		MainActivity app = startApp();

		assertEquals(MainActivity.SITE_URL, shadowOf(page(app)).getLastLoadedUrl());
		assertTrue(page(app).getSettings().getJavaScriptEnabled());
		assertNotNull(bridge(app));
	}

	@Test
	public void weixinLoginCodeReachesThePage() {
		MainActivity app = startApp();

		Activity entry = openFromWeixin(WXEntryActivity.class, 1, 0, "CODE123");

		assertTrue(entry.isFinishing());
		assertEquals("javascript:weixinLogin('CODE123')", shadowOf(page(app)).getLastLoadedUrl());
	}

	@Test
	public void failedWeixinLoginHandsNoLoginToThePage() {
		MainActivity app = startApp();

		// Error code -2 marks a failed login even though a code is present, so the last URL must
		// still be the site: nothing was passed to the page.
		Activity entry = openFromWeixin(WXEntryActivity.class, 1, -2, "CODE123");

		assertTrue(entry.isFinishing());
		assertEquals(MainActivity.SITE_URL, shadowOf(page(app)).getLastLoadedUrl());
	}

	@Test
	public void weixinPayResultReachesThePage() {
		MainActivity app = startApp();

		// Type 5 is a payment response, and error code 0 is expected to reach the page as '0'.
		Activity entry = openFromWeixin(WXPayEntryActivity.class, 5, 0, null);

		assertTrue(entry.isFinishing());
		assertEquals("javascript:weixinPay('0')", shadowOf(page(app)).getLastLoadedUrl());
	}

	private Activity openFromWeixin(Class<? extends Activity> entry, int type, int errCode, String code) {
		Intent response = new Intent()
				.putExtra(WXAPIFactory.EXTRA_TYPE, type)
				.putExtra(WXAPIFactory.EXTRA_ERR_CODE, errCode)
				.putExtra(WXAPIFactory.EXTRA_CODE, code);
		// create() runs the entry screen's onCreate with the response intent. Idling the main
		// looper then delivers any broadcast it sent to MainActivity's receiver.
		Activity activity = Robolectric.buildActivity(entry, response).create().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}
}
