/*
 * Stand-in for the WeChat SDK, which no registry here serves under this package: what the
 * app's entry screens implement to take WeChat's requests and responses.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
