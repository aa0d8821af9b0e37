// Stand-in for the WeChat SDK's answer base (com.tencent.mm.sdk.modelbase.BaseResp); errCode 0 = granted.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;
}
