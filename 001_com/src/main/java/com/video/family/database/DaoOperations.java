/*
 * Static helpers that read and write favourite channels and saved EPG entries through the DAOs
 * that DaoManager hands out. Every operation catches and prints any Throwable, so a failure leaves
 * the caller with no change, an empty list or false instead of an exception. This includes a null
 * DAO when the database cannot be opened. EPG rows are keyed by vid plus startTime: insertEpg
 * consults existsEpg first, and deleteEpg removes every row with that pair.
 */
package com.video.family.database;

import com.callevik.util.ChannelCodec;
import com.callevik.util.CollectionUtils;
import com.callevik.util.PlayerManager;
import com.video.family.entity.LiveType;
import com.video.family.entity.greendao.ChannelDao;
import com.video.family.entity.greendao.EpgDao;
import com.video.family.entity.greendao.PlaybackEntity;
import com.video.family.entity.greendao.LiveChannel;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DaoOperations {

    private static ChannelDao getChannelDao() {
        return DaoManager.getInstance().getChannelDao();
    }

    private static EpgDao getEpgDao() {
        return DaoManager.getInstance().getEpgDao();
    }

    /**
     * Returns every stored channel row with no filter or ordering, and an empty list on any
     * failure.
     */
    public static List<LiveChannel> queryAllChannels() {
        List<LiveChannel> channels = null;
        try {
            channels = getChannelDao().queryBuilder().list();
        } catch (Throwable e) {
            e.printStackTrace();
            channels = new ArrayList<>();
        }
        return channels;
    }

    public static void insertChannel(LiveChannel entity) {
        try {
            // Stamps timestamp with the player's current time before the row is written.
            entity.timestamp = PlayerManager.getInstance().getCurrentTime();
            getChannelDao().insert(entity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void deleteChannel(LiveChannel channel) {
        try {
            QueryBuilder<LiveChannel> queryBuilder = getChannelDao().queryBuilder();
            // Below 20000, a row must match both code and name. Otherwise only the name is
            // compared, so every channel with that name is removed.
            if (ChannelCodec.toInt(channel.code) < 20000) {
                queryBuilder.where(ChannelDao.Properties.MVid.eq(channel.code));
            }
            // Example: a code that ChannelCodec turns into 150 matches rows on code and name
            // together, while one that becomes 25000 matches on name alone.
            queryBuilder.where(ChannelDao.Properties.MName.eq(channel.name));

            List<LiveChannel> list = queryBuilder.list();
            if (list != null) {
                // All matched rows are removed in one transaction, and an empty match deletes
                // nothing.
                getChannelDao().deleteInTx(list);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the channel to the favourites, or takes it out, and marks it accordingly.
     */
    public static void toggleFavourite(LiveChannel channel) {
        // The branch is chosen from the channel's in-memory types, not from a database lookup, so
        // that set must match whether the row is stored.
        if (channel.types.contains(LiveType.FAVORITES)) {
            deleteChannel(channel);
            channel.types.remove(LiveType.FAVORITES);
        } else {
            insertChannel(channel);
            channel.types.add(LiveType.FAVORITES);
        }
    }

    public static void insertEpg(PlaybackEntity entity) {
        try {
            // Repeated calls with the same vid and startTime add the entry only once. If the
            // lookup itself fails it reports false, and the insert is still attempted.
            if (!existsEpg(entity)) {
                getEpgDao().insert(entity);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void deleteEpg(PlaybackEntity entity) {
        try {
            QueryBuilder<PlaybackEntity> queryBuilder = getEpgDao().queryBuilder();
            queryBuilder.where(EpgDao.Properties.Vid.eq(entity.vid)).where(EpgDao.Properties.StartTime.eq(entity.startTime));
            List<PlaybackEntity> list = queryBuilder.list();
            if (list != null) {
                getEpgDao().deleteInTx(list);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean existsEpg(PlaybackEntity entity) {
        boolean exists = false;
        try {
            QueryBuilder<PlaybackEntity> queryBuilder = getEpgDao().queryBuilder();
            queryBuilder.where(EpgDao.Properties.Vid.eq(entity.vid)).where(EpgDao.Properties.StartTime.eq(entity.startTime));
            // True when at least one row has this vid and startTime; any failure leaves the result
            // false.
            exists = !CollectionUtils.isEmpty(queryBuilder.list());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return exists;
    }
}
