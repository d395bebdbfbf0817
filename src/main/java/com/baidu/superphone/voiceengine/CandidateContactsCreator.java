/*
 * Acts as the Parcelable.Creator for ContactsHelper.CandidateContacts by delegating to that
 * class's Parcel constructor. That constructor must read fields in the order they were written.
 */
package com.baidu.superphone.voiceengine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * CREATOR of ContactsHelper.CandidateContacts: rebuilds a candidate from a parcel.
 */
class CandidateContactsCreator implements Parcelable.Creator<ContactsHelper.CandidateContacts> {
	@Override
	public ContactsHelper.CandidateContacts createFromParcel(Parcel in) {
		return new ContactsHelper.CandidateContacts(in);
	}

	@Override
	public ContactsHelper.CandidateContacts[] newArray(int size) {
		// Returns an array of nulls of the requested size, as Parcelable.Creator requires for
		// typed arrays.
		return new ContactsHelper.CandidateContacts[size];
	}
}
