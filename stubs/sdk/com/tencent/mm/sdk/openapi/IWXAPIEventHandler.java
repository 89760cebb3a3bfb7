// Stand-in for the WeChat open SDK's IWXAPIEventHandler: receives WeChat's answers (handleIntent).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
	void onResp(BaseResp resp);
}
