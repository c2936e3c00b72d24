/*
 * Turns the result of a contact pick into a name and phone pair for a React Native callback.
 * doresult reads the picked contact's row from the returned URI and takes its display name and id.
 * It then queries the phone data table for rows with that contact id and passes the first number,
 * or an empty string, to the callback. The class keeps no state between calls.
 */
package io.aldalio.live.sandaiji;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeMap;

import io.aldalio.live.AppApplication;

public class ContactResult {

    /**
     * Single shared instance; the class has no fields, so sharing it carries nothing from one call
     * to the next.
     */
    public static final ContactResult INSTANCE = new ContactResult();

    public static ContactResult getInstance() {
        return INSTANCE;
    }

    /**
     * requestCode and resultCode are only logged. Whether anything happens depends only on data
     * being non-null, and when data is null the callback is never invoked.
     */
    public void doresult(int requestCode, int resultCode, Intent data, Callback myCallBack) {
        Log.d("resultCode", resultCode + "");
        if (data != null) {
            ContentResolver contentResolver = AppApplication.appContext.getApplicationContext().getContentResolver();
            Uri contactData = data.getData();
            WritableMap returnJsonObject = new WritableNativeMap();
            Cursor cursor = contentResolver.query(contactData, null, null, null, null);
            // Only the first row of the picked contact's URI is read.
            cursor.moveToFirst();
            String username = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));

            Log.d("ctc======", username);

            //  联系人的Id
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            Log.d("contactId======", contactId);
            // Closed before the second query because the name and id have already been copied into
            // strings.
            cursor.close();
            //  获得联系人的电话号码列表
            Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            returnJsonObject.putString("name", username);
            // When the contact has several numbers only the first row is returned; with no phone
            // rows "phone" is set to "", so the map always holds both keys.
            if (phone != null && phone.moveToFirst()) {
                Log.d("ctc===phone===", username);
                Log.d("onActivityResult", ContactsContract.CommonDataKinds.Phone.DATA1);
                String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));
                returnJsonObject.putString("phone", usernumber);
            } else {
                returnJsonObject.putString("phone", "");
            }
            if (phone != null) {
                phone.close();
            }
            myCallBack.invoke(returnJsonObject);
        }
    }
}
