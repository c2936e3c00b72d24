/*
 * Stand-in for the OpenIM SDK (Alibaba's IM and sign-in service, not rebuilt): the accounts of
 * im/accounts.tsv in the stub data folder, kept in memory with their friends, blacklist, tribes and
 * recent chats; it serves one app, so app keys are not checked. One account's session: login with the data
 * file's password, and its contact and tribe services. Every call answers on the main thread, as
 * the service's answer would arrive; all but login need the account logged in.
 */
package com.alibaba.mobileim;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.contact.IYWContactService;
import com.alibaba.mobileim.contact.IYWDBContact;
import com.alibaba.mobileim.tribe.IYWTribeService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class YWIMCore {
	final String userId;
	private final String[] account;
	private boolean loggedIn;
	/** Friend's userId to the remark given to them ("" for none). */
	private final Map<String, String> friends = new LinkedHashMap<>();
	private final Set<String> blacklist = new LinkedHashSet<>();
	final List<String> conversations = new ArrayList<>();
	private List<IYWDBContact> cache = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	YWIMCore(String userId) {
		this.userId = userId;
		account = YWAPI.account(userId);
		if (account != null && !account[4].isEmpty()) {
			for (String friend : account[4].split(",")) {
				friends.put(friend, "");
			}
		}
	}

	public void login(String password, IWxCallback callback) {
		String error = account == null ? "no account " + userId : account[1].equals(password) ? null : "wrong password";
		loggedIn |= error == null;
		answer(callback, error);
	}

	public void logout() {
		loggedIn = false;
	}

	/** Null when the call may go ahead: logged in, and the user it names (if any) known to the service. */
	private String check(String otherId) {
		return !loggedIn ? "not logged in" : otherId != null && YWAPI.account(otherId) == null ? "no user " + otherId : null;
	}

	private void answer(final IWxCallback callback, final String error, final Object... result) {
		handler.post(() -> {
			if (error == null) {
				callback.onSuccess(result);
			} else {
				callback.onError(1, error);
			}
		});
	}

	private static IYWDBContact contact(final String[] account, final String remark) {
		return new IYWDBContact() {
			public String getUserId() {
				return account[0];
			}

			public String getAvatarPath() {
				return account[3];
			}

			public String getShowName() {
				return remark.isEmpty() ? account[2] : remark;
			}
		};
	}

	private final IYWContactService contactService = new IYWContactService() {
		public void syncContacts(IWxCallback callback) {
			String error = check(null);
			if (error == null) {
				cache = new ArrayList<>();
				for (Map.Entry<String, String> friend : friends.entrySet()) {
					cache.add(contact(YWAPI.account(friend.getKey()), friend.getValue()));
				}
			}
			answer(callback, error, cache);
		}

		public List<IYWDBContact> getContactsFromCache() {
			return cache;
		}

		public boolean isBlackContact(String userId, String appKey) {
			return blacklist.contains(userId);
		}

		public void addContact(String userId, String appKey, String remarkName, String message, IWxCallback callback) {
			String error = check(userId);
			if (error == null) {
				friends.put(userId, remarkName == null ? "" : remarkName);
			}
			answer(callback, error);
		}

		public void delContact(String userId, String appKey, IWxCallback callback) {
			String error = check(userId);
			if (error == null && friends.remove(userId) == null) {
				error = userId + " is no friend";
			}
			answer(callback, error);
		}

		public void chgContactRemark(String userId, String appKey, String remarkName, IWxCallback callback) {
			String error = check(userId);
			if (error == null && friends.replace(userId, remarkName) == null) {
				error = userId + " is no friend";
			}
			answer(callback, error);
		}

		public void addBlackContact(String userId, String appKey, IWxCallback callback) {
			String error = check(userId);
			if (error == null) {
				blacklist.add(userId);
			}
			answer(callback, error);
		}

		public void removeBlackContact(String userId, String appKey, IWxCallback callback) {
			String error = check(userId);
			if (error == null && !blacklist.remove(userId)) {
				error = userId + " is not blacklisted";
			}
			answer(callback, error);
		}
	};

	public IYWContactService getContactService() {
		return contactService;
	}

	public IYWTribeService getTribeService() {
		return callback -> {
			String error = check(null);
			answer(callback, error, error == null && !account[5].isEmpty() ? Arrays.asList(account[5].split(",")) : new ArrayList<String>());
		};
	}
}
