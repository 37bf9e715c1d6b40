/*
 * Stand-in for the WeChat SDK, which no registry here serves under this package: the app's
 * link to WeChat. See WXAPIFactory for what this stand-in does.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
