/*
 * Receives WeChat login results. When MainActivity.WEIXIN_ISENABLE is set, onCreate registers the
 * app and hands the launching intent to the SDK, which calls onReq or onResp on this activity. For
 * a login-authorization response (type 1), it broadcasts the returned code, or an empty string
 * unless errCode is 0, under MainActivity's login action to receivers in this package, then
 * finishes. Any other response type just finishes.
 */
package com.dalvoro.android.huatuoyf.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvoro.android.huatuoyf.MainActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信登陆结果获取页面
 * @ClassName: WXEntryActivity 
 * 
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI WEIXINAPI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//如果支持微信登陆
		if(MainActivity.WEIXIN_ISENABLE){
			WEIXINAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
			WEIXINAPI.registerApp("YOUR_WEIXIN_APP_ID");
			WEIXINAPI.handleIntent(getIntent(), this);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent.
		this.setIntent(intent);
        // Relies on WEIXINAPI having been created in onCreate, which only happens when login is
        // enabled.
        WEIXINAPI.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		req.getType();
	}

	@Override 
	public void onResp(BaseResp resp) { 
		switch (resp.getType()) { 
		case 1: // 登陆授权
			String WEIXINCODE = "";
			// 0 表示成功
			if(resp.errCode==0){
				// The cast is made only on success, inside the type-1 login branch.
				SendAuth.Resp WEIXINLOGINRESULT = (SendAuth.Resp) resp;
				WEIXINCODE = WEIXINLOGINRESULT.code;
			}
			//自定义action发送广播
			Intent loginintent = new Intent(MainActivity.ACTION_INTENT_RECEIVER_WEIXINLOGIN);
			loginintent.putExtra("WEIXINCODE", WEIXINCODE);
			// Limiting the broadcast to this package keeps the code from reaching other apps'
			// receivers.
			loginintent.setPackage(getPackageName());
			//发送广播
			sendBroadcast(loginintent);
			//结束当前界面
			this.finish();
			break; 
		default:
			this.finish();
			break; 
		}
	}

}
