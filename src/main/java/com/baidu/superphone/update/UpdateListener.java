/*
 * Receives outcome notices from UpdateCheckTask. Forced and optional updates both arrive through
 * onUpdateFound, and each check makes at most one of these calls.
 */
package com.baidu.superphone.update;

public interface UpdateListener {

    /**
     * Be called after checking update to server when no update is found
     */
    public void onCheckStart();

    /**
     * Be called when detected update
     *
     * @param updateInfo
     */
    public void onUpdateFound(UpdateInfo updateInfo);

    /**
     * check Update failed due to no network or an invalid response
     */
    public void onCheckFailed();
}
