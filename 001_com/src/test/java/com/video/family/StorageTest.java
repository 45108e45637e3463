/*
 * Robolectric tests of DaoOperations. One test adds, lists and removes favourite channels, reading
 * them back as "code name" strings. The other stores, looks up and deletes programme reminders,
 * and counts rows directly through the EpgDao query builder.
 */
package com.video.family;

import com.video.family.database.DaoManager;
import com.video.family.database.DaoOperations;
import com.video.family.entity.greendao.EpgDao;
import com.video.family.entity.greendao.LiveChannel;
import com.video.family.entity.greendao.PlaybackEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Favourite channels and programme reminders kept in favor.db.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Joins each stored channel's code and name with a space, so the assertions compare plain
     * strings such as "1 CCTV-1".
     */
    private static List<String> favourites() {
        List<String> names = new ArrayList<>();
        for (LiveChannel channel : DaoOperations.queryAllChannels()) {
            names.add(channel.code + " " + channel.name);
        }
        return names;
    }

    private static LiveChannel channel(String code, String name) {
        LiveChannel channel = new LiveChannel();
        channel.code = code;
        channel.name = name;
        return channel;
    }

    @Test
    public void favouritesAreAddedListedAndRemoved() {
        // Codes 1 and 2 are below 20000 and 20001 is above it, so both sides of the deletion rule
        // below are exercised.
        DaoOperations.insertChannel(channel("1", "CCTV-1"));
        DaoOperations.insertChannel(channel("2", "CCTV-2"));
        DaoOperations.insertChannel(channel("20001", "我的频道"));
        assertTrue(favourites().containsAll(java.util.Arrays.asList("1 CCTV-1", "2 CCTV-2", "20001 我的频道")));

        // below 20000 the code must match too; above it the name alone decides
        DaoOperations.deleteChannel(channel("3", "CCTV-2"));
        // The name matches but the code is 3, so the stored "2 CCTV-2" must survive.
        assertTrue(favourites().contains("2 CCTV-2"));
        DaoOperations.deleteChannel(channel("2", "CCTV-2"));
        // The code 20002 differs from the stored 20001, yet the matching name alone removes "20001
        // 我的频道".
        DaoOperations.deleteChannel(channel("20002", "我的频道"));
        assertFalse(favourites().contains("2 CCTV-2"));
        assertFalse(favourites().contains("20001 我的频道"));
        assertTrue(favourites().contains("1 CCTV-1"));
        // channel() never sets timestamp, so a positive value shows that storing or listing fills
        // it in. The list cannot be empty here because "1 CCTV-1" remains.
        assertTrue(DaoOperations.queryAllChannels().get(0).timestamp > 0);
    }

    @Test
    public void remindersAreKeptOncePerChannelAndStart() {
        PlaybackEntity news = new PlaybackEntity(null, "1", "新闻联播", 1800000000000L, 1800001800000L);
        assertFalse(DaoOperations.existsEpg(news));
        DaoOperations.insertEpg(news);
        // This is a second reminder with equal values. The count of one below shows that insertEpg
        // does not store the duplicate.
        DaoOperations.insertEpg(new PlaybackEntity(null, "1", "新闻联播", 1800000000000L, 1800001800000L));
        assertEquals(1, DaoManager.getInstance().getEpgDao().queryBuilder().where(EpgDao.Properties.Vid.eq("1")).count());
        // Only the channel differs from news, so the lookup must match on the channel as well as
        // the time.
        assertFalse(DaoOperations.existsEpg(new PlaybackEntity(null, "2", null, 1800000000000L, 0)));
        // A title of null and an end of 0 still remove news, so deletion matches only on the
        // channel and 1800000000000.
        DaoOperations.deleteEpg(new PlaybackEntity(null, "1", null, 1800000000000L, 0));
        assertFalse(DaoOperations.existsEpg(news));
    }
}
