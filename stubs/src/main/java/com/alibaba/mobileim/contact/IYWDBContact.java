/*
 * Stand-in for the OpenIM SDK (Alibaba's IM and sign-in service, not rebuilt): the accounts of
 * im/accounts.tsv in the stub data folder, kept in memory with their friends, blacklist, tribes and
 * recent chats; it serves one app, so app keys are not checked. A contact as the contact cache holds it.
 */
package com.alibaba.mobileim.contact;

public interface IYWDBContact {
	String getUserId();

	String getAvatarPath();

	/** The remark given to the contact, else its nick. */
	String getShowName();
}
