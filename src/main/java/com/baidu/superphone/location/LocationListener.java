package com.baidu.superphone.location;

/**
 * Location listener
 */
public interface LocationListener {
    /**
     * location complete callback
     * 
     * @param info
     *            location information bean
     */
    public void onLocation(LocationInfo info);
}
