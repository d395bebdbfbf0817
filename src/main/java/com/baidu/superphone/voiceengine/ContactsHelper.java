package com.baidu.superphone.voiceengine;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.baidu.mobile.nameMatch.nameMatchNativeJni;
import com.baidu.superphone.R;
import com.baidu.superphone.utils.Logger;
import com.baidu.superphone.utils.PinyinConverter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * A helper class to get contacts form the phone book.
 * 
 */
public class ContactsHelper {
  /**
   * All state is static and shared by every caller; searchByNumber and matchName return the same
   * candidates list, which the next search clears.
   */
  private static String logTag = "ContactsHelper";

  private static Context appContext;

  private static int contactCount;

  private static int nameHash;

  private static StringBuffer grammar;

  private static StringBuffer nameBuffer;

  /**
   * queryCandidates stops adding once six candidates exist across all queried names;
   * searchByNumber has no cap.
   */
  private static final int CANDIDATE_CONTACTS_MAX_SIZE = 6;

  private static ArrayList candidates = new ArrayList();

  /**
   * Maps each filtered, truncated name to full display names; rebuilt by buildGrammar.
   */
  private static ContactIndex index = new ContactIndex();

  /**
   * Check whether the character is a Chinese character.
   * 
   * @param c The character need to be checked
   * @return boolean
   */
  private boolean isChinese(char c) {

    // CJK Unified Ideographs U+4E00–U+9FA5 and compatibility ideographs U+F900–U+FA2D; Latin
    // letters, digits and spaces fail.
    if (((c >= 0x4E00) && (c <= 0x9FA5)) || ((c >= 0xF900) && (c <= 0xFA2D))) {
      return true;
    }
    return false;
  }

  /**
   * Keep only the Chinese characters of the string.
   * 
   * @param s The string need to be filtered
   * @return string
   */
  private String filterChinese(String s) {
    // Null or empty input returns "", so callers can take the length without a null check.
    if (TextUtils.isEmpty(s)) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < s.length(); i++) {
      char temp = s.charAt(i);
      if (isChinese(temp)) {
        sb.append(s.charAt(i));
      }
    }
    return sb.toString();
  }

  /**
   * Get a ContactsHelper instance.
   * 
   * @param context
   * @return ContactsHelper instance
   */
  public static ContactsHelper getInstance(Context context) {
    // Every call overwrites the shared application context used by all queries.
    appContext = context.getApplicationContext();
    return ContactsHolder.contacts;
  }

  ContactsHelper() {
  }

  /**
   * Query the phone numbers of the given names with their type label, contact ID, lookup key and
   * whether each is the first element of its group.
   * 
   * @param phoneType the phone type ("home", "mobile" or "office"), or any other value for all types
   * @param names the display names to query
   * @param exactMatch whether the names matched exactly
   * @return an ArrayList of CandidateContact
   */
  private ArrayList queryCandidates(String phoneType, List names, boolean exactMatch) {
    // The getString/getInt indices below depend on this column order.
    String[] projection = { Phone.DISPLAY_NAME, // 0
        Phone.TYPE, Phone.NUMBER, // 2
        Phone.CONTACT_ID, // 3
        Phone.LOOKUP_KEY // 4
    };
    // Which columns go into which positions
    String selectionClause = Phone.DISPLAY_NAME + " =?";
    // add the type condition if the contact type is known
    if (!TextUtils.isEmpty(phoneType) && (phoneType.equals("home") || phoneType.equals("mobile") || phoneType.equals("office"))) {
      // The type goes in as its numeric constant; "mobile" appends " and data2=2".
      StringBuffer buffer = new StringBuffer(" and " + Phone.TYPE + "=");
      if (phoneType.equals("home")) {
        buffer.append(Phone.TYPE_HOME);
      } else if (phoneType.equals("mobile")) {
        buffer.append(Phone.TYPE_MOBILE);
      } else if (phoneType.equals("office")) {
        buffer.append(Phone.TYPE_WORK);
      }
      selectionClause = Phone.DISPLAY_NAME + " =?" + buffer.toString();
    }

    // Sorting order
    String sortOrder = Phone.LOOKUP_KEY;
    // Kept across all names in the list, so a group continues when the next name's first row has
    // the same lookup key.
    String lastLookup = "";
    for (int j = 0; j < names.size(); j++) {
      // Sorting by lookup key keeps one contact's numbers adjacent, which groupStart relies on.
      Cursor cursor = appContext.getContentResolver().query(Phone.CONTENT_URI, projection, selectionClause, new String[] { (String) names.get(j) },
          sortOrder);
      // Make sure we have a valid cursor before we iterate over it
      if (cursor == null) {
        // Returns null even when earlier names already added rows; those rows stay in the shared
        // list.
        return null;
      }

      try {
        boolean hasNext = cursor.moveToNext();
        while (hasNext && (candidates.size() < CANDIDATE_CONTACTS_MAX_SIZE)) {
          CandidateContacts candidateContacts = new CandidateContacts();
          candidateContacts.displayName = cursor.getString(0);

          // Any type other than home, work or mobile gets the generic telephone label.
          switch (cursor.getInt(1)) {
          case Phone.TYPE_HOME:
            candidateContacts.typeLabel = appContext.getResources().getString(R.string.phone_type_home);
            break;
          case Phone.TYPE_WORK:
            candidateContacts.typeLabel = appContext.getResources().getString(R.string.phone_type_work);
            break;
          case Phone.TYPE_MOBILE:
            candidateContacts.typeLabel = appContext.getResources().getString(R.string.phone_type_mobile);
            break;
          default:
            candidateContacts.typeLabel = appContext.getResources().getString(R.string.phone_type_tel);
            break;
          }

          candidateContacts.number = cursor.getString(2);
          candidateContacts.contactId = cursor.getInt(3);
          candidateContacts.lookup = cursor.getString(4);

          // Every row of this call carries the same flag.
          candidateContacts.exactMatch = exactMatch;

          if (!TextUtils.equals(lastLookup, candidateContacts.lookup)) {
            lastLookup = candidateContacts.lookup;
            candidateContacts.groupStart = true;
            Logger.debug(logTag, "Group Last lookup:" + lastLookup);
          } else {
            candidateContacts.groupStart = false;
          }

          candidates.add(candidateContacts);
          hasNext = cursor.moveToNext();
        }
      } catch (Exception ex) {
        // empty catch clause
      } finally {
        // An exception ends this name's rows silently; the cursor is still closed.
        cursor.close();
      }
    }
    return candidates;
  }

  // turn zh,ch ,sh to z c s thats simple method to
  // handle 前鼻音、后鼻音
  private String fuzzyPinyin(String pinyin) {

    // Nasal finals are folded first, then retroflex initials: "zhang" becomes "zhong", then
    // "zong". Both sides of a comparison go through this.
    String fuzzyPinyin = pinyin;

    fuzzyPinyin = fuzzyPinyin.replace("ang", "ong");
    fuzzyPinyin = fuzzyPinyin.replace("eng", "en");
    fuzzyPinyin = fuzzyPinyin.replace("ing", "in");

    fuzzyPinyin = fuzzyPinyin.replace("zh", "z");
    fuzzyPinyin = fuzzyPinyin.replace("sh", "s");
    fuzzyPinyin = fuzzyPinyin.replace("ch", "c");

    return fuzzyPinyin;
  }

  /**
   * Convert full-width characters to half-width characters
   * 
   * @param src The string needs to be converted to half-width
   * @return half-width string
   */
  private static String toHalfWidth(String src) {
    char[] srcs = src.toCharArray();

    // process
    for (int i = 0; i < srcs.length; i++) {
      // 12288 is the ideographic space; 65281–65374 shift down by 65248 to ASCII 33–126, so
      // full-width '１' (65297) becomes '1' (49).
      if (srcs[i] == 12288) {
        srcs[i] = ' ';
      } else if (srcs[i] > 65280 && srcs[i] < 65375) {
        srcs[i] = (char) (srcs[i] - 65248);
      }
    }

    return String.valueOf(srcs);
  }

  /**
   * Get the number of contacts.
   * 
   * @return int
   */
  public int getContactCount() {
    return contactCount;
  }

  /**
   * Load contact names from phone
   * 
   * @param checkHash
   * @return the hash of the contact names
   */
  public int loadContacts(boolean checkHash) {
    // With checkHash false no query runs and the last stored hash is returned.
    if (checkHash) {
      String[] projection = { Phone.DISPLAY_NAME };
      // Reset before the null check, so a null cursor leaves the count and the hash at 0.
      contactCount = 0;
      nameHash = 0;
      Cursor cursor = appContext.getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null);

      // Make sure we have a valid cursor before we iterate over it
      if (cursor == null) {
        return 0;
      }

      try {
        boolean hasNext = cursor.moveToNext();

        while (hasNext) {
          String name = cursor.getString(0);
          String legalName = filterChinese(name);
          if (legalName.length() > 0) {
            // XOR ignores row order, and two identical names cancel.
            nameHash ^= name.hashCode();
            contactCount++;
          }
          hasNext = cursor.moveToNext();
        }

      } catch (Exception ex) {
        // empty catch clause
      } finally {
        cursor.close();
      }

    }
    return nameHash;
  }

  /**
   * Get a list of Candidate Numbers for a input number
   * 
   * @param number
   * @return a list of Candidate Numbers
   */
  public ArrayList searchByNumber(String number) {
    // Full-width digits are normalized first; the number must then equal Phone.NUMBER exactly.
    String normalizedNumber = toHalfWidth(number);

    candidates.clear();

    String[] projection = { Phone.DISPLAY_NAME, // 0
        Phone.TYPE, Phone.NUMBER, // 2
        Phone.CONTACT_ID, // 3
        Phone.LOOKUP_KEY // 4
    };

    String selectionClause = Phone.NUMBER + " =?";
    String lastLookup = "";
    boolean newGroup = true;

    String sortOrder = Phone.LOOKUP_KEY;
    Cursor cursor = appContext.getContentResolver().query(Phone.CONTENT_URI, projection, selectionClause, new String[] { normalizedNumber }, sortOrder);

    // Make sure we have a valid cursor before we iterate over it
    if (cursor == null) {
      return null;
    }

    try {
      boolean hasNext = cursor.moveToNext();
      while (hasNext) {
        CandidateContacts candidateContacts = new CandidateContacts();
        candidateContacts.displayName = cursor.getString(0);

        switch (cursor.getInt(1)) {
        case Phone.TYPE_HOME:
          candidateContacts.typeLabel = appContext.getResources().getString(R.string.phone_type_home);
          break;
        case Phone.TYPE_WORK:
          candidateContacts.typeLabel = appContext.getResources().getString(R.string.phone_type_work);
          break;
        case Phone.TYPE_MOBILE:
          candidateContacts.typeLabel = appContext.getResources().getString(R.string.phone_type_mobile);
          break;
        default:
          candidateContacts.typeLabel = appContext.getResources().getString(R.string.phone_type_tel);
          break;
        }

        candidateContacts.number = cursor.getString(2);
        candidateContacts.contactId = cursor.getInt(3);
        candidateContacts.lookup = cursor.getString(4);

        if (!TextUtils.equals(lastLookup, candidateContacts.lookup)) {
          lastLookup = candidateContacts.lookup;
          newGroup = true;
          Logger.debug(logTag, "Group Last lookup:" + lastLookup);

        } else {
          newGroup = false;
        }

        candidateContacts.groupStart = newGroup;

        candidates.add(candidateContacts);
        hasNext = cursor.moveToNext();
      }
    } catch (Exception ex) {
      // empty catch clause
    } finally {
      cursor.close();
    }

    // With no match, one placeholder carries the normalized number, an empty name, contactId 0 and
    // a null lookup; groupStart is true.
    if (candidates.size() == 0) {
      CandidateContacts candidateContacts = new CandidateContacts();
      candidateContacts.displayName = "";
      candidateContacts.typeLabel = appContext.getResources().getString(R.string.phone_type_tel);
      candidateContacts.number = normalizedNumber;
      candidateContacts.groupStart = newGroup;
      candidates.add(candidateContacts);
    }

    return candidates;
  }

  /**
   * Get the contacts which have the same or similar name.
   * 
   * @param name
   * @param contactType
   * @param useServerMatch
   * @return an ArrayList of contacts
   */
  public ArrayList matchName(String name, String contactType, boolean useServerMatch) {
    // A name with no Chinese characters returns null.
    if (TextUtils.isEmpty(filterChinese(name))) {
      return null;
    }

    String orgName = filterChinese(name);

    // Cut to 8 characters, the same limit buildGrammar uses for index keys.
    if (orgName.length() > 8) {
      orgName = orgName.substring(0, 8);
    }

    String[] matchedNames;
    int matchedNumber = 1;

    // use the native name matcher to get similar names
    if (useServerMatch) {
      // The native matcher fills up to 5 names, each in a 128-byte buffer, with one error value
      // per name.
      int matchNum = 5;

      byte[][] expectedContactNames = new byte[matchNum][128];
      float[] minValuesErrs = new float[matchNum];
      // get possible names
      nameMatchNativeJni.SearchSimilar(orgName, expectedContactNames, minValuesErrs,
          expectedContactNames.length);
      nameMatchNativeJni.Reset();

      matchedNames = new String[matchNum];
      StringBuffer matchLog = new StringBuffer();
      matchedNumber = matchNum;
      for (int index = 0; index < matchNum; index++) {
        try {
          matchedNames[index] = new String(expectedContactNames[index], "UTF-8");
          // Log for debug
          matchLog.append("\n姓名:" + matchedNames[index] + ",匹配误差:" + minValuesErrs[index]);
          // The first empty entry ends the list; its position becomes matchedNumber, and 0 returns
          // null.
          if ((matchedNames[index].hashCode() == 0) || TextUtils.isEmpty(matchedNames[index])) {
            matchedNumber = index;
            break;
          }
        } catch (UnsupportedEncodingException e) {
          // don't care exception
          e.printStackTrace();
        }
      }
      Logger.debug(logTag, matchLog.toString());
      if (matchedNumber <= 0) {
        return null;
      }
    } else {
      matchedNames = new String[1];
      matchedNames[0] = orgName;
    }

    // Duplicates are dropped in first-seen order; only the first distinctCount slots are filled.
    String[] filterMatchedName = new String[matchedNumber];
    int distinctCount = 0;
    for (int i = 0; i < filterMatchedName.length; i++) {
      boolean isNew = true;
      for (int j = 0; j < distinctCount; j++) {
        if (TextUtils.equals(matchedNames[i], filterMatchedName[j])) {
          isNew = false;
          break;
        }
      }
      if (isNew) {
        filterMatchedName[distinctCount++] = matchedNames[i];
      }
    }

    // Cleared only after native matching, so an early null return leaves the previous results in
    // place.
    candidates.clear();

    List<String> possibleNames = new ArrayList<String>();
    String orgNamePinyin = fuzzyPinyin(PinyinConverter.getInstance()
        .toPinyin(orgName));

    boolean exactMatch = false;

    String matchedNamePinyin = "";

    // is there any matched name which has same pronunciation with the original name?
    for (int i = 0; i < distinctCount; i++) {
      matchedNamePinyin = fuzzyPinyin(PinyinConverter.getInstance()
          .toPinyin(filterMatchedName[i]));

      if (TextUtils.equals(matchedNamePinyin, orgNamePinyin)) {
        exactMatch = true;
        List<String> lookup = index.getDisplayNames(filterMatchedName[i]);
        if (lookup != null) {
          possibleNames.addAll(lookup);
        }
      }
    }

    // if no exact match, check out the inexact matches
    if (!exactMatch) {

      boolean contains = false;

      for (int i = 0; i < distinctCount; i++) {
        matchedNamePinyin = fuzzyPinyin(PinyinConverter.getInstance()
            .toPinyin(filterMatchedName[i]));

        // the matched pinyin contains, or is contained in, the original pinyin
        if (TextUtils.indexOf(matchedNamePinyin, orgNamePinyin) >= 0
            || TextUtils.indexOf(orgNamePinyin, matchedNamePinyin) >= 0) {
          contains = true;
          List<String> lookup = index.getDisplayNames(filterMatchedName[i]);
          if (lookup != null) {
            possibleNames.addAll(lookup);
          }
        }
      }

      // if no one matched name has dirgraph match or include match
      if (!contains) {

        // Tier three: no pinyin relation, so every distinct matched name is used.
        for (int i = 0; i < distinctCount; i++) {
          List<String> lookup = index.getDisplayNames(filterMatchedName[i]);
          if (lookup != null) {
            possibleNames.addAll(lookup);
          }
        }
      }
    }

    // contactType acts as the phone-type filter in queryCandidates.
    return queryCandidates(contactType, possibleNames, exactMatch);
  }

  /**
   * Get the grammar which include all the contact names.
   * 
   * @return buffer of grammar
   */
  public StringBuffer getGrammar() {
    return grammar;
  }

  /**
   * Get the name buffer of all the contacts.
   * 
   * @return name buffer
   */
  public StringBuffer getNameBuffer() {
    return nameBuffer;
  }

  /**
   * Build relative grammar & index file
   * 
   * @return contactCount int
   */
  public int buildGrammar() {
    // Reset before the null check; a null cursor keeps the previous grammar, buffer and index.
    contactCount = 0;

    String[] projection = { Phone.DISPLAY_NAME };

    Cursor cursor = appContext.getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null);

    // Make sure we have a valid cursor before we iterate over it
    if (cursor == null) {
      return 0;
    }

    // Initialize the data involved with the index
    nameHash = 0;
    grammar = new StringBuffer();
    nameBuffer = new StringBuffer();

    index.clear();

    try {
      if ((cursor != null) && (cursor.getCount() > 0)) {
        // Two names A and B give "$name_CORE =\nA |\nB |\n;\n".
        grammar.append("$name_CORE =\n");

        boolean hasNext = cursor.moveToNext();
        while (hasNext) {
          String cursorName = cursor.getString(0);

          String filterName = filterChinese(cursorName);
          int length = filterName.length();
          if (length > 0) {
            if (length > 8) {
              filterName = filterName.substring(0, 8);
            }
            if (!TextUtils.isEmpty(filterName)) {
              // The key is the filtered, truncated name; the value is the full display name that
              // queryCandidates matches exactly.
              index.add(filterName, cursorName);
              nameHash ^= cursorName.hashCode();
              grammar.append(filterName + " |\n");
              nameBuffer.append(filterName + "\n");
              contactCount++;
            }
          }
          hasNext = cursor.moveToNext();
        }

        if (contactCount > 0) {
          grammar.append(";\n");
        } else {
          // With no usable name the grammar is empty rather than just the header.
          grammar.delete(0, grammar.length());
        }

      }
    } catch (Exception ex) {
      // empty catch clause
    } finally {
      cursor.close();
    }
    // Always ends with one extra newline, even when no name was added.
    nameBuffer.append("\n");

    return contactCount;
  }

  /**
   * Bean class to store a candidate contact.
   * 
   */
  public static class CandidateContacts implements Parcelable {
    public String displayName;

    public String typeLabel;

    public String number;

    public int contactId;

    public String lookup;

    public boolean groupStart;

    public boolean exactMatch;

    public CandidateContacts() {
    }

    /**
     * The read order must mirror writeToParcel exactly; booleans travel as 1/0 ints.
     */
    CandidateContacts(Parcel in) {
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
}
