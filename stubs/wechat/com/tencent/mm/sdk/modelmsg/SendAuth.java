/*
 * Stand-in for the WeChat SDK, which no registry here serves under this package: the login
 * (auth) response, type 1, with the code the app's server exchanges for the user.
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class SendAuth {

	public static class Resp extends BaseResp {

		public String code;

		@Override
		public int getType() {
			return 1;
		}
	}
}
