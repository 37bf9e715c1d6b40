/*
 * Starts the app as a single full-screen WebView on the site, with JavaScript on and an
 * AlarmSetIntro object exposed to the page. It then listens for the two Weixin result broadcasts
 * and passes each result into the page by loading a javascript: URL. The receiver is registered in
 * onCreate only after the WebView exists, and it is removed in onDestroy, so onReceive can always
 * reach webView.
 */
package com.dalvoro.android.huatuoyf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.dalvoro.android.huatuoyf.alarm.AlarmSetIntro;

/**
 * 启动页面：药店手机站
 *
 */
public class MainActivity extends Activity {

	// 是否支持微信登陆、微信支付
	public static final boolean WEIXIN_ISENABLE = true;
	public static final boolean WEIXINPAY_ISENABLE = true;

	// 微信登陆、支付结果广播的action
	public static final String ACTION_INTENT_RECEIVER_WEIXINLOGIN = "com.dalvoro.android.huatuoyf.WEIXINLOGIN";
	public static final String ACTION_INTENT_RECEIVER_WEIXINPAY = "com.dalvoro.android.huatuoyf.WEIXINPAY";

	public static final String SITE_URL = "https://m.pharmacy.example/";
	// 页面调用 SetAlramTime、ResetDrugTip 的 JavaScript 对象名
	public static final String JS_INTERFACE_NAME = "AlarmSetIntro";

	private WebView webView;

	/**
	 * Only the two actions are in the filter, so any action other than login is taken as a pay
	 * result. The pay code is passed on even when it is null, and the page then gets the text
	 * null, as in weixinPay('null').
	 */
	private final BroadcastReceiver weixinReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_INTENT_RECEIVER_WEIXINLOGIN.equals(intent.getAction())) {
				String code = intent.getStringExtra("WEIXINCODE");
				// 空的code表示登陆失败或取消
				if (!TextUtils.isEmpty(code)) {
					// For example, the code CODE123 becomes javascript:weixinLogin('CODE123').
					webView.loadUrl("javascript:weixinLogin('" + code + "')");
				}
			} else {
				webView.loadUrl("javascript:weixinPay('" + intent.getStringExtra("PAYRESULTCODE") + "')");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// The object is added before loadUrl so that it is in place for the first page load.
		webView.addJavascriptInterface(new AlarmSetIntro(this), JS_INTERFACE_NAME);
		setContentView(webView);
		webView.loadUrl(SITE_URL);

		IntentFilter filter = new IntentFilter(ACTION_INTENT_RECEIVER_WEIXINLOGIN);
		filter.addAction(ACTION_INTENT_RECEIVER_WEIXINPAY);
		registerReceiver(weixinReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here keeps the receiver from outliving the activity and its WebView.
		unregisterReceiver(weixinReceiver);
		super.onDestroy();
	}
}
