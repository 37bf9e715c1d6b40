/*
 * Stand-in for the WeChat SDK (a sign-in and payment service that can't be had here; Maven
 * Central serves only the renamed SDK under another package). No WeChat app is reached:
 * registerApp always succeeds, and handleIntent reads the response that the intent that opened
 * the entry screen carries in these extras and hands it to onResp:
 *   EXTRA_TYPE      int, the response type (1 login, 5 payment); an intent without it holds no
 *                   response and nothing is handed on
 *   EXTRA_ERR_CODE  int, 0 for success; without it the response is an error (not logged in,
 *                   not paid)
 *   EXTRA_CODE      String, the login code of a type 1 response
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

	public static final String EXTRA_TYPE = "wx_resp_type";
	public static final String EXTRA_ERR_CODE = "wx_resp_errcode";
	public static final String EXTRA_CODE = "wx_resp_code";

	private static final int ERR_COMM = -1;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String registeredAppId) {
				// Returns true for any id without reaching WeChat, unlike the SDK, which registers
				// the id with the installed WeChat app.
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (!intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				final int type = intent.getIntExtra(EXTRA_TYPE, 0);
				BaseResp resp;
				if (type == 1) {
					SendAuth.Resp authResp = new SendAuth.Resp();
					authResp.code = intent.getStringExtra(EXTRA_CODE);
					resp = authResp;
				} else {
					resp = new BaseResp() {
						@Override
						public int getType() {
							return type;
						}
					};
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_COMM);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
