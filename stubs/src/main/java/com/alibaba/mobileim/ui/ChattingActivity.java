/*
 * Stand-in for the OpenIM SDK (Alibaba's IM and sign-in service, not rebuilt): the accounts of
 * im/accounts.tsv in the stub data folder, kept in memory with their friends, blacklist, tribes and
 * recent chats; it serves one app, so app keys are not checked. The chat screen: whom the user chats with.
 */
package com.alibaba.mobileim.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ChattingActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String target = getIntent().getStringExtra("target");
		setTitle(target);
		TextView text = new TextView(this);
		text.setText(getIntent().getStringExtra("user") + " ⇄ " + target);
		setContentView(text);
	}
}
