/*
 * Stand-in for the WeChat SDK, which no registry here serves under this package: a response
 * from WeChat, errCode 0 meaning success. See stubs/wechat/.../openapi/WXAPIFactory.java.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

	public int errCode;

	public abstract int getType();
}
