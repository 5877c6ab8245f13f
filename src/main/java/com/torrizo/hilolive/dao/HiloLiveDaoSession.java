/*
 * Holds one DAO per entity class for a single unit of work over a shared database. The constructor
 * copies each DaoConfig from the master's map, gives the copy its own identity scope of the
 * requested type, wraps it in the matching DAO and registers that DAO under its entity class. As a
 * result, the getters and the base class's generic entity calls reach the same seven DAO
 * instances. The steps must run in that order: a DAO needs its initialized config, and
 * registration needs the DAO.
 */
package com.torrizo.hilolive.dao;

import com.torrizo.hilolive.databean.DailyTask;
import com.torrizo.hilolive.databean.ImMessage;
import com.torrizo.hilolive.databean.ImSession;
import com.torrizo.hilolive.databean.PayOrder;
import com.torrizo.hilolive.databean.TaskLevelReward;
import com.torrizo.hilolive.databean.TransDailyTask;
import com.torrizo.hilolive.databean.UserDailyTasks;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class HiloLiveDaoSession extends AbstractDaoSession {

    /**
     * These are per-session copies, so their identity scopes belong to this session alone and are
     * not shared with the master's configs.
     */
    private final DaoConfig dailyTaskConfig;
    private final DaoConfig imMessageConfig;
    private final DaoConfig imSessionConfig;
    private final DaoConfig payOrderConfig;
    private final DaoConfig taskLevelRewardConfig;
    private final DaoConfig transDailyTaskConfig;
    private final DaoConfig userDailyTasksConfig;

    private final DailyTaskDao dailyTaskDao;
    private final ImMessageDao imMessageDao;
    private final ImSessionDao imSessionDao;
    private final PayOrderDao payOrderDao;
    private final TaskLevelRewardDao taskLevelRewardDao;
    private final TransDailyTaskDao transDailyTaskDao;
    private final UserDailyTasksDao userDailyTasksDao;

    public HiloLiveDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The master's map must contain every DAO class used below, as HiloLiveDaoMaster's
        // constructor ensures; a missing entry makes get return null and the clone call throw.
        super(db);

        // Cloning leaves the master's config untouched, so two sessions never share an identity
        // scope; with IdentityScopeType.None no cache is created and each load builds a new
        // entity.
        dailyTaskConfig = daoConfigMap.get(DailyTaskDao.class).clone();
        dailyTaskConfig.initIdentityScope(type);

        imMessageConfig = daoConfigMap.get(ImMessageDao.class).clone();
        imMessageConfig.initIdentityScope(type);

        imSessionConfig = daoConfigMap.get(ImSessionDao.class).clone();
        imSessionConfig.initIdentityScope(type);

        payOrderConfig = daoConfigMap.get(PayOrderDao.class).clone();
        payOrderConfig.initIdentityScope(type);

        taskLevelRewardConfig = daoConfigMap.get(TaskLevelRewardDao.class).clone();
        taskLevelRewardConfig.initIdentityScope(type);

        transDailyTaskConfig = daoConfigMap.get(TransDailyTaskDao.class).clone();
        transDailyTaskConfig.initIdentityScope(type);

        userDailyTasksConfig = daoConfigMap.get(UserDailyTasksDao.class).clone();
        userDailyTasksConfig.initIdentityScope(type);

        dailyTaskDao = new DailyTaskDao(dailyTaskConfig, this);
        imMessageDao = new ImMessageDao(imMessageConfig, this);
        imSessionDao = new ImSessionDao(imSessionConfig, this);
        payOrderDao = new PayOrderDao(payOrderConfig, this);
        taskLevelRewardDao = new TaskLevelRewardDao(taskLevelRewardConfig, this);
        transDailyTaskDao = new TransDailyTaskDao(transDailyTaskConfig, this);
        userDailyTasksDao = new UserDailyTasksDao(userDailyTasksConfig, this);

        // Lets entity-typed calls on the session, such as insert or load by entity class, find the
        // DAO that matches an object's class.
        registerDao(DailyTask.class, dailyTaskDao);
        registerDao(ImMessage.class, imMessageDao);
        registerDao(ImSession.class, imSessionDao);
        registerDao(PayOrder.class, payOrderDao);
        registerDao(TaskLevelReward.class, taskLevelRewardDao);
        registerDao(TransDailyTask.class, transDailyTaskDao);
        registerDao(UserDailyTasks.class, userDailyTasksDao);
    }
    
    public DailyTaskDao getDailyTaskDao() {
        return dailyTaskDao;
    }

    public ImMessageDao getImMessageDao() {
        return imMessageDao;
    }

    public ImSessionDao getImSessionDao() {
        return imSessionDao;
    }

    public PayOrderDao getPayOrderDao() {
        return payOrderDao;
    }

    public TaskLevelRewardDao getTaskLevelRewardDao() {
        return taskLevelRewardDao;
    }

    public TransDailyTaskDao getTransDailyTaskDao() {
        return transDailyTaskDao;
    }

    public UserDailyTasksDao getUserDailyTasksDao() {
        return userDailyTasksDao;
    }

}
