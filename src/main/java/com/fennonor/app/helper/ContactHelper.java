/*
 * Reads name and number pairs from the contacts provider into ContactPerson objects through a
 * single cursor query.
 */
package com.fennonor.app.helper;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.fennonor.app.entity.ContactPerson;

import java.util.ArrayList;
import java.util.List;

public class ContactHelper {

	/**
	 * One entry per phone number in the address book, or null when it holds none.
	 */
	public static List<ContactPerson> GetPhoneContact(Context context) {
		List<ContactPerson> list = new ArrayList<ContactPerson>();
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.DISPLAY_NAME, Phone.NUMBER }, null, null, null);
		// A null cursor leaves the list empty, so the method returns null just as it does for an
		// address book with no numbers.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ContactPerson person = new ContactPerson();
				String name = cursor.getString(0);
				// A missing name is stored as "" rather than null.
				person.setMembername(name == null ? "" : name);
				person.setMobile(StringUtils.trimPhone(cursor.getString(1)));
				list.add(person);
			}
			cursor.close();
		}
		return list.size() > 0 ? list : null;
	}
}
