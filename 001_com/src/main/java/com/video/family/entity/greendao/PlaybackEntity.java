/*
 * Holds one programme of a channel's guide, with start and end times in milliseconds. ProgramPanel
 * builds these from a fetched guide and fills the play-back fields when it plays one.
 * compareWithTime tells where a given time falls.
 */
package com.video.family.entity.greendao;

/**
 * One programme of a channel's guide, and what is played of it: a reserved programme is stored
 * (table "EPG", keyed by vid and startTime); a played-back one carries its sources and position.
 */
public class PlaybackEntity {

    public Long id;
    public String vid;
    public String name;
    public long startTime;
    public long endTime;

    /** The sources of a play-back and the one playing. */
    public String[] urls;
    public int urlIndex;
    /** Where a play-back of a live window stands, in server time. */
    public long seekTime;
    /** The programme is reserved. */
    public boolean notified;
    /** The programme can be played back. */
    public boolean reminded;

    public PlaybackEntity() {
    }

    public PlaybackEntity(Long id, String vid, String name, long startTime, long endTime) {
        this.id = id;
        this.vid = vid;
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * 0 while the programme is on at time, 1 before it starts, -1 after it ends.
     */
    public int compareWithTime(long time) {
        // The window is half-open. For start 100 and end 200, time 99 gives 1, time 100 gives 0,
        // and time 200 gives -1.
        if (time < startTime) {
            return 1;
        }
        return time < endTime ? 0 : -1;
    }
}
