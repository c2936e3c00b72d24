/*
 * onCreate opens the system contact picker at once, and onActivityResult hands the picked row to
 * ContactResult, whose callback receives a map holding name and phone.
 */
package io.aldalio.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.facebook.react.bridge.ReadableMap;

import io.aldalio.live.sandaiji.ContactResult;

/**
 * 选择联系人，选中的经 ContactResult 读出后交给 InteractPlug.backPhone；取消则直接关闭。
 */
public class Contacts extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Request code 1001 is passed back unchanged, together with the intent, to
		// ContactResult.doresult.
		startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			ContactResult.getInstance().doresult(requestCode, resultCode, data, args -> {
				ReadableMap contact = (ReadableMap) args[0];
				InteractPlug.backPhone(contact.getString("name"), contact.getString("phone"));
			});
		}
		// finish is called whatever the result, cancel included, so the activity closes once the
		// picker returns.
		finish();
	}
}
