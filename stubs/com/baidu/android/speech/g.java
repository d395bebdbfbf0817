package com.baidu.android.speech;

/**
 * Stand-in for the speech SDK's location bean: the place the app last located itself, set field
 * by field and handed to the SDK through a_2.a(g).
 */
public class g {
    public String address;
    public String city;
    public String cityCode;
    public String district;
    public String province;
    public String street;
    public String streetNo;
    public double latitude;
    public double longitude;
    public double radius;
    public long time;

    public void a(String address) {
        this.address = address;
    }

    public void b(String city) {
        this.city = city;
    }

    public void c(String cityCode) {
        this.cityCode = cityCode;
    }

    public void d(String district) {
        this.district = district;
    }

    public void e(String province) {
        this.province = province;
    }

    public void f(String street) {
        this.street = street;
    }

    public void g(String streetNo) {
        this.streetNo = streetNo;
    }

    public void a(double latitude) {
        this.latitude = latitude;
    }

    public void b(double longitude) {
        this.longitude = longitude;
    }

    public void c(double radius) {
        this.radius = radius;
    }

    public void a(long time) {
        this.time = time;
    }
}
