// Stand-in for the Easemob chat SDK, a chat service that is not rebuilt here: the members this app calls.
// It keeps the accounts created through it and the signed-in user in memory; no messages arrive.
package com.easemob.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.easemob.EMCallBack;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Map<String, String> accounts = new ConcurrentHashMap<String, String>();
	private volatile String currentUser;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public void createAccountOnServer(String username, String password) {
		accounts.put(username, password);
	}

	/** Signs in on a background thread; a name and a password are all it asks for. */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (username == null || username.length() == 0 || password == null || password.length() == 0) {
					callback.onError(-1, "invalid user or password");
					return;
				}
				// Unlike Easemob, the password is never checked against the accounts kept by
				// createAccountOnServer.
				currentUser = username;
				callback.onSuccess();
			}
		}, "easemob-login").start();
	}

	public void logout() {
		currentUser = null;
	}

	public boolean isLoggedIn() {
		return currentUser != null;
	}

	public int getUnreadMsgsCount() {
		return 0;
	}
}
