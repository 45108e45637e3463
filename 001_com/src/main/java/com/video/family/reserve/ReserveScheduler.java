package com.video.family.reserve;

import java.util.Locale;

/**
 * Times of programmes and play positions.
 */
public class ReserveScheduler {

    /** A length of time in ms as "HH:mm:ss". */
    public static String formatDuration(long ms) {
        long seconds = Math.max(0, ms / 1000);
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
