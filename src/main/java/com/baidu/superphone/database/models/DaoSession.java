/*
 * Builds a greenDAO session over one open database, owning DAOs for search records, mark records
 * and hot queries. Each DAO gets its own clone of the master's config with an identity scope of
 * the requested type, so the scopes of different sessions stay apart.
 */
package com.baidu.superphone.database.models;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig searchConfig;
	private final DaoConfig markConfig;
	private final DaoConfig hotQueryConfig;

	private final SearchRecordDao searchRecordDao;
	private final MarkRecordDao markRecordDao;
	private final HotQueryDao hotQueryDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope leaves the shared config map untouched; if any of these
        // DAO classes has no entry, clone is called on null and throws NullPointerException.
        searchConfig = daoConfigMap.get(SearchRecordDao.class).clone();
        searchConfig.initIdentityScope(type);
        markConfig = daoConfigMap.get(MarkRecordDao.class).clone();
        markConfig.initIdentityScope(type);
        hotQueryConfig = daoConfigMap.get(HotQueryDao.class).clone();
        hotQueryConfig.initIdentityScope(type);

        searchRecordDao = new SearchRecordDao(searchConfig, this);
        markRecordDao = new MarkRecordDao(markConfig, this);
        hotQueryDao = new HotQueryDao(hotQueryConfig, this);

        // Registering maps each entity class to its DAO, so the session's generic insert, load and
        // delete calls dispatch by entity type.
        registerDao(SearchRecord.class, searchRecordDao);
        registerDao(MarkRecord.class, markRecordDao);
        registerDao(HotQuery.class, hotQueryDao);
    }

    public SearchRecordDao getSearchRecordDao() {
        return searchRecordDao;
    }

    public MarkRecordDao getMarkRecordDao() {
        return markRecordDao;
    }

    public HotQueryDao getHotQueryDao() { return hotQueryDao; }

}
