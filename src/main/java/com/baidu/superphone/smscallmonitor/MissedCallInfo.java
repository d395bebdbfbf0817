/*
 * Parcelable holder for one missed call's display data. writeToParcel and the private Parcel
 * constructor walk the same eleven fields in the same order and with the same types. Adding or
 * moving a field means changing both methods, or every later field is read as the wrong value.
 */
package com.baidu.superphone.smscallmonitor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 一条未接来电的展示信息，由MissedCallQueryTask填写，作为extra "info"交给MissedCallActivity。
 * markCount -1 means no server count is known.
 */
public class MissedCallInfo implements Parcelable {
    int id;
    String number;
    /** 来电时间 (ms) */
    long callTime;
    /** CallLog.Calls.NEW: 1 while the call is still unread */
    int newFlag;
    String location;
    String contactName;
    /** 用户自己的标记 */
    String userTag;
    /** 云端标记及标记次数 */
    String serverTag;
    /**
     * The -1 default applies only through the no-arg constructor; an object rebuilt from a parcel
     * takes whatever value was written.
     */
    int markCount = -1;
    String yellowPageName;
    /** 1 if the call rang only once */
    int onceRing;

    public MissedCallInfo() {
    }

    private MissedCallInfo(Parcel in) {
        id = in.readInt();
        number = in.readString();
        callTime = in.readLong();
        newFlag = in.readInt();
        location = in.readString();
        contactName = in.readString();
        userTag = in.readString();
        serverTag = in.readString();
        markCount = in.readInt();
        yellowPageName = in.readString();
        onceRing = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(id);
        out.writeString(number);
        out.writeLong(callTime);
        out.writeInt(newFlag);
        out.writeString(location);
        out.writeString(contactName);
        out.writeString(userTag);
        out.writeString(serverTag);
        out.writeInt(markCount);
        out.writeString(yellowPageName);
        out.writeInt(onceRing);
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * CREATOR is the public static field Android looks up by name to rebuild the object and its
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<MissedCallInfo> CREATOR = new Parcelable.Creator<MissedCallInfo>() {
        @Override
        public MissedCallInfo createFromParcel(Parcel in) {
            return new MissedCallInfo(in);
        }

        @Override
        public MissedCallInfo[] newArray(int size) {
            return new MissedCallInfo[size];
        }
    };
}
