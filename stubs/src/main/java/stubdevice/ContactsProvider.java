/*
 * Stand-in for the device's contacts provider (a device, not rebuilt): the contacts of
 * contacts.tsv in the stub data folder (id, display name, phone number, tab-separated), answered
 * for the contacts table (content://com.android.contacts/contacts[/id]) and the phone numbers
 * (content://com.android.contacts/data/phones, selected by contact_id). A host registers it for
 * the authority com.android.contacts.
 */
package stubdevice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.util.List;

import stubserver.StubServer;

public class ContactsProvider extends ContentProvider {
	@Override
	public boolean onCreate() {
		return true;
	}

	/** Each contact as {id, name, phone}. */
	public static List<String[]> contacts() {
		try {
			return StubServer.rows("contacts.tsv");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		boolean phones = path.size() >= 2 && "phones".equals(path.get(1));
		// Projection, selection string and sort order are ignored and the first selection argument
		// is taken as the contact id, where Android's provider applies them all.
		String id = phones ? (selectionArgs != null && selectionArgs.length > 0 ? selectionArgs[0] : null)
				: (path.size() > 1 ? path.get(1) : null);
		MatrixCursor cursor = phones
				? new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
						ContactsContract.CommonDataKinds.Phone.DATA1})
				: new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME});
		for (String[] contact : contacts()) {
			if ((id == null || id.equals(contact[0])) && !(phones && contact[2].isEmpty())) {
				cursor.addRow(new Object[] {contact[0], phones ? contact[2] : contact[1]});
			}
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		// Android's contacts provider gives MIME types for these URIs.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read-only");
	}
}
