// Stand-in for the Easemob chat UI helper, a chat service that is not rebuilt here: the members this app calls.
package com.easemob.chatuidemo;

import com.easemob.chat.EMChatManager;

public class DemoHXSDKHelper {
	private static final DemoHXSDKHelper INSTANCE = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return INSTANCE;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().isLoggedIn();
	}
}
