/*
 * Keeps one offset between the server and device clocks, so the corrected time moves on with the
 * device clock between checks.
 */
package com.callevik.util;

/**
 * The player's clock: the server's time once a time check has answered, else the device's.
 */
public class PlayerManager {
    private static final PlayerManager instance = new PlayerManager();

    private volatile long offset;

    public static PlayerManager getInstance() {
        return instance;
    }

    /**
     * Takes the time a server reported just now; later readings move on from it.
     */
    public void setServerTime(long serverTime) {
        // Example: server 1000 and device 400 give offset 600, so a reading 50 ms later is 1050.
        offset = serverTime - System.currentTimeMillis();
    }

    public long getCurrentTime() {
        return System.currentTimeMillis() + offset;
    }
}
