// Stand-in for the WeChat open SDK's BaseResp: base of WeChat's answers (errCode 0 = done,
// -2 = cancelled by the user; errStr = WeChat's message; openId = the user's id in the app).
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

public class BaseResp implements Serializable {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
	}

	public int errCode;
	public String errStr;
	public String openId;
}
