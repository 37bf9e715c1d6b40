/*
 * Stand-in for the WeChat SDK, which no registry here serves under this package: a request
 * from WeChat. Written from this app's callers; see stubs/wechat/.../openapi/WXAPIFactory.java.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
