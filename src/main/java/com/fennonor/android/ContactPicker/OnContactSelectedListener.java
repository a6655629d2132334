package com.fennonor.android.ContactPicker;

/**
 * Callback for a contact choice: either a name with a number, or only the contact id.
 */
public interface OnContactSelectedListener {
	// return name and contact number
	public void onContactNumberSelected(String name, String number);	
	// return contact person contact id
	public void onContactNameSelected(long id);
}
