// Stand-in for the Easemob chat SDK, a chat service that is not rebuilt here: the members this app calls.
package com.easemob;

public interface EMCallBack {
	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
