/*
 * Lets the main screen end the process only when ReserveScheduler reports no pending reserved
 * programme.
 */
package com.video.family.util;

import com.video.family.reserve.ReserveScheduler;

/**
 * Whether leaving the main screen may end the process: not while a reserved programme's reminder
 * is still to come, since the process keeps it.
 */
public class ExitChecker {

    public static boolean shouldExit() {
        return !ReserveScheduler.hasPending();
    }
}
