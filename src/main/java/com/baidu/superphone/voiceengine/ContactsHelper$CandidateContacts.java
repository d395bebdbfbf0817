package com.baidu.superphone.voiceengine;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bean class to store a candidate contact.
 * 
 */
public class ContactsHelper$CandidateContacts implements Parcelable {
  public String displayName;

  public String typeLabel;

  public String number;

  public int contactId;

  public String lookup;

  public boolean groupStart;

  public boolean exactMatch;

  public ContactsHelper$CandidateContacts() {
  }

  /**
   * The read order must mirror writeToParcel exactly; booleans travel as 1/0 ints.
   */
  ContactsHelper$CandidateContacts(Parcel in) {
    this.groupStart = in.readInt() == 1;
    this.displayName = in.readString();
    this.typeLabel = in.readString();
    this.number = in.readString();
    this.exactMatch = in.readInt() == 1;
    this.lookup = in.readString();
    this.contactId = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Any change to this order needs the same change in the Parcel constructor.
    dest.writeInt(this.groupStart ? 1 : 0);
    dest.writeString(this.displayName);
    dest.writeString(this.typeLabel);
    dest.writeString(this.number);
    dest.writeInt(this.exactMatch ? 1 : 0);
    dest.writeString(this.lookup);
    dest.writeInt(this.contactId);
  }

  /**
   * Parcelable lookup requires a public static field named CREATOR.
   */
  public static final Parcelable.Creator CREATOR = new CandidateContactsCreator();
}
