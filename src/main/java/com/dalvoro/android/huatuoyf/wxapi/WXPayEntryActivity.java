/*
 * Receives WeChat payment results. When MainActivity.WEIXINPAY_ISENABLE is set, onCreate registers
 * the app and passes the launching intent to the SDK, which calls back onResp. For a payment
 * response (type 5), the error code is broadcast as text to receivers in this package under
 * MainActivity's pay action, and the activity finishes.
 */
package com.dalvoro.android.huatuoyf.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvoro.android.huatuoyf.MainActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI WEIXINPAYAPI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//如果支持微信支付
		if(MainActivity.WEIXINPAY_ISENABLE){
			WEIXINPAYAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
			WEIXINPAYAPI.registerApp("YOUR_WEIXIN_APP_ID");
			WEIXINPAYAPI.handleIntent(getIntent(), this);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.setIntent(intent);
        // Relies on WEIXINPAYAPI having been created in onCreate, which only happens when payment
        // is enabled.
        WEIXINPAYAPI.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		req.getType();
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.getType()) {
		case 5: // 微信支付
			//自定义action发送广播
			Intent payintent = new Intent(MainActivity.ACTION_INTENT_RECEIVER_WEIXINPAY);
			// The code is sent as a string, so a result of 0 arrives as "0".
			payintent.putExtra("PAYRESULTCODE", String.valueOf(resp.errCode));
			payintent.setPackage(getPackageName());
			//发送广播
			sendBroadcast(payintent);
			//结束当前界面
			this.finish();
			break;
		// Unlike the login activity, other response types leave this activity open.
		default:
			break;
		}
	}
}
