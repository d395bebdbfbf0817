/*
 * Plain holder for one location result, with public fields that callers read and write directly,
 * without validation.
 */
package com.baidu.superphone.location;

/**
 * Location information bean
 */
public class LocationInfo {
    public long time;
    public double longitude;
    public double latitude;
    public double radius;
    public String addressStr;
    public String province;
    public String city;
    public String cityCode;
    public String district;
    public String streetNo;
    public String street;

    @Override
    public String toString() {
        // Lists every field, but street, streetNo and district follow city, and cityCode comes
        // last, unlike the declaration order.
        return "LocationInfo [time=" + time + ", longitude=" + longitude
                + ", latitude=" + latitude + ", radius=" + radius
                + ", addressStr=" + addressStr + ", province=" + province
                + ", city=" + city + ", street=" + street
                + ", streetNo=" + streetNo + ", district=" + district
                + ", cityCode=" + cityCode + "]";
    }
}
