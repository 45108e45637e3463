package com.jalmeren.hisdk.event;

import com.callevik.util.Logger;

/**
 * Stand-in for the ad SDK's event reporter, whose report server is not available: events are
 * only logged.
 */
public class EventReporter {
    private static final EventReporter instance = new EventReporter();

    public static EventReporter getInstance() {
        return instance;
    }

    public void report(String event, String status, Object extra) {
        Logger.logTagged("EventReporter", event + " " + status);
    }
}
