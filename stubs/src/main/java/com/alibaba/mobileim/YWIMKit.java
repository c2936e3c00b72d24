/*
 * Stand-in for the OpenIM SDK (Alibaba's IM and sign-in service, not rebuilt): the accounts of
 * im/accounts.tsv in the stub data folder, kept in memory with their friends, blacklist, tribes and
 * recent chats; it serves one app, so app keys are not checked. The kit: the core, and the intents of the
 * chat screens (a chat with a user the service does not know gets none).
 */
package com.alibaba.mobileim;

import android.content.Intent;

import com.alibaba.mobileim.conversation.EServiceContact;
import com.alibaba.mobileim.ui.ChattingActivity;
import com.alibaba.mobileim.ui.ConversationActivity;

import java.util.ArrayList;

public class YWIMKit {
	private final YWIMCore core;

	YWIMKit(YWIMCore core) {
		this.core = core;
	}

	public YWIMCore getIMCore() {
		return core;
	}

	public Intent getChattingActivityIntent(String userId, String appKey) {
		if (YWAPI.account(userId) == null) {
			return null;
		}
		core.conversations.remove(userId);
		core.conversations.add(0, userId);
		return new Intent(YWAPI.context, ChattingActivity.class).putExtra("user", core.userId).putExtra("target", userId);
	}

	public Intent getChattingActivityIntent(EServiceContact contact) {
		return getChattingActivityIntent(contact.userId, null);
	}

	public Intent getConversationActivityIntent() {
		return new Intent(YWAPI.context, ConversationActivity.class).putStringArrayListExtra("conversations",
				new ArrayList<>(core.conversations));
	}
}
