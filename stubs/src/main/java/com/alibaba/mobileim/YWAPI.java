/*
 * Stand-in for the OpenIM SDK (Alibaba's IM and sign-in service, not rebuilt): the accounts of
 * im/accounts.tsv in the stub data folder, kept in memory with their friends, blacklist, tribes and
 * recent chats; it serves one app, so app keys are not checked. The entry: one IM core per account for the
 * process.
 */
package com.alibaba.mobileim;

import android.content.Context;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

public class YWAPI {
	static Context context;
	private static Map<String, String[]> accounts;
	private static final Map<String, YWIMCore> cores = new HashMap<>();

	public static void init(Context context) {
		YWAPI.context = context.getApplicationContext();
	}

	public static synchronized YWIMCore createIMCore(String userId, String appKey) {
		return cores.computeIfAbsent(userId, YWIMCore::new);
	}

	public static YWIMKit getIMKitInstance(String userId, String appKey) {
		return new YWIMKit(createIMCore(userId, appKey));
	}

	/** {userId, password, nick, avatar, friends, tribes}, or null when the service has no such user. */
	static synchronized String[] account(String userId) {
		if (accounts == null) {
			accounts = new HashMap<>();
			try {
				for (String[] account : StubServer.rows("im/accounts.tsv")) {
					accounts.put(account[0], account);
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return accounts.get(userId);
	}
}
