/*
 * Stand-in for the OpenIM SDK (Alibaba's IM and sign-in service, not rebuilt): the accounts of
 * im/accounts.tsv in the stub data folder, kept in memory with their friends, blacklist, tribes and
 * recent chats; it serves one app, so app keys are not checked. The answer of a service call.
 */
package com.alibaba.mobileim.channel.event;

public interface IWxCallback {
	void onSuccess(Object... result);

	void onProgress(int progress);

	void onError(int code, String info);
}
