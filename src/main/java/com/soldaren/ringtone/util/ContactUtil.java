/*
 * Looks up a contact by exact phone number and returns its display name, the number searched for,
 * and a decoded photo when one is found. The contacts provider is queried first. The SIM contacts
 * URI is tried only when that query returns no cursor at all, not when it returns zero rows. Only
 * the first matching row is used, and a null result means no match or no cursor.
 */
package com.soldaren.ringtone.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;

public class ContactUtil {

    private static final String TAG = "ContactUtil";

    /**
     * Built only by findContactByNumber, since the constructor is private. The photo is null when
     * no positive contact id was found.
     */
    public static class ContactInfo {

        public final String name;

        public final String number;

        public final Bitmap photo;

        private ContactInfo(String name, String number, Bitmap photo) {
            this.name = name;
            this.number = number;
            this.photo = photo;
        }
    }

    public static ContactInfo findContactByNumber(Context context, String number) {
        ContentResolver resolver = context.getContentResolver();
        // Matching uses SQL equality on the stored number, so a number saved with different
        // spacing, formatting or country prefix does not match.
        Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                       new String[] {
                                               ContactsContract.PhoneLookup.DISPLAY_NAME,
                                               ContactsContract.CommonDataKinds.Phone.NUMBER,
                                               ContactsContract.PhoneLookup.CONTACT_ID },
                                       ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                                       new String[] { number }, null);
        if (cursor == null) {
            // Fall back to the SIM card contacts
            cursor = resolver.query(Uri.parse("content://icc/adn"),
                                    new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME,
                                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                                            ContactsContract.PhoneLookup.CONTACT_ID },
                                    ContactsContract.CommonDataKinds.Phone.NUMBER + "=?",
                                    new String[] { number }, null);
        }
        if (cursor == null) {
            return null;
        }
        // Only the first row is read, and any further matches for the same number are ignored.
        if (cursor.moveToNext()) {
            String cName = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.PhoneLookup.DISPLAY_NAME));
            long contactId = cursor.getLong(
                    cursor.getColumnIndex(ContactsContract.PhoneLookup.CONTACT_ID));
            Uri contactUri = null;
            Bitmap contactPhoto = null;
            // A photo is looked up only for a positive contact id; otherwise photo stays null.
            if (contactId > 0) {
                contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
                if (contactUri != null) {
                    InputStream photoInputStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
                    contactPhoto = BitmapFactory.decodeStream(photoInputStream);
                }
            }
            LogUtil.debug(TAG, cName);
            cursor.close();
            // The returned number is the argument passed in, not the number column of the row.
            return new ContactInfo(cName, number, contactPhoto);
        } else {
            cursor.close();
            return null;
        }
    }
}
