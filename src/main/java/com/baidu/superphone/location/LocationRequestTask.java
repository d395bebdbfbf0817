/*
 * Makes one delayed location request for a LocationManager on whatever thread runs it, writing the
 * manager's lastRequestTime, requesting and pendingLocation fields directly.
 */
package com.baidu.superphone.location;

/**
 * Runnable used to run in a background thread to request location
 */
class LocationRequestTask implements Runnable {
    
    final LocationManager manager;
    final long delayMillis;

    LocationRequestTask(LocationManager manager, long delayMillis) {
        this.manager = manager;
        this.delayMillis = delayMillis;
    }

    @Override
    public void run() {
        if (this.delayMillis > 0) {
            try {
                Thread.sleep(this.delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        manager.lastRequestTime = System.currentTimeMillis();
        int result = manager.locationClient.requestLocation();
        manager.requesting = false;
        // Only a result of 0 leaves pendingLocation unchanged; any other value clears it.
        if (0 != result) {
            manager.pendingLocation = false;
        }
    }
}
