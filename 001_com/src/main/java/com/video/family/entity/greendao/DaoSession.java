/*
 * Gives one session its own ChannelDao and EpgDao. Each DAO config from the master is cloned, so
 * the identity scope set here belongs to this session only. Each DAO is then registered under its
 * entity class, so generic session calls reach it.
 */
package com.video.family.entity.greendao;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final ChannelDao channelDao;
    private final EpgDao epgDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Clone before initIdentityScope, or the master's shared config, and every later session,
        // would receive this session's scope.
        DaoConfig channelDaoConfig = daoConfigMap.get(ChannelDao.class).clone();
        channelDaoConfig.initIdentityScope(type);
        DaoConfig epgDaoConfig = daoConfigMap.get(EpgDao.class).clone();
        epgDaoConfig.initIdentityScope(type);

        channelDao = new ChannelDao(channelDaoConfig, this);
        epgDao = new EpgDao(epgDaoConfig, this);

        registerDao(LiveChannel.class, channelDao);
        registerDao(PlaybackEntity.class, epgDao);
    }

    public ChannelDao getChannelDao() {
        return channelDao;
    }

    public EpgDao getEpgDao() {
        return epgDao;
    }
}
