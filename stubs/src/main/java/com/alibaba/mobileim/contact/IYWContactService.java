/*
 * Stand-in for the OpenIM SDK (Alibaba's IM and sign-in service, not rebuilt): the accounts of
 * im/accounts.tsv in the stub data folder, kept in memory with their friends, blacklist, tribes and
 * recent chats; it serves one app, so app keys are not checked. The logged-in account's contacts.
 */
package com.alibaba.mobileim.contact;

import com.alibaba.mobileim.channel.event.IWxCallback;

import java.util.List;

public interface IYWContactService {
	/** Refreshes the cache from the service; the answer carries the contacts. */
	void syncContacts(IWxCallback callback);

	List<IYWDBContact> getContactsFromCache();

	boolean isBlackContact(String userId, String appKey);

	void addContact(String userId, String appKey, String remarkName, String message, IWxCallback callback);

	void delContact(String userId, String appKey, IWxCallback callback);

	void chgContactRemark(String userId, String appKey, String remarkName, IWxCallback callback);

	void addBlackContact(String userId, String appKey, IWxCallback callback);

	void removeBlackContact(String userId, String appKey, IWxCallback callback);
}
