/*
 * Holds one daily task row: its id, texts, type, goal, reward amounts, active flag and sort order,
 * plus a lazily loaded list of its translations. The DAO layer hands it a session through
 * __setDaoSession, and only after that can getTransDailyTaskList query trans_daily_tasks by
 * taskId.
 */
package com.torrizo.hilolive.databean;

import com.torrizo.hilolive.dao.HiloLiveDaoSession;

import java.util.List;

/**
 * A daily task definition from daily_tasks (seeded by HiloLiveOpenHelper).
 */
public class DailyTask {

    private String taskId;
    private String name;
    private String desc;
    private int type;
    private int goal;
    private int reward;
    private int levelReward;
    private int active;
    private int taskOrder;

    /**
     * Excluded from serialization and null until __setDaoSession runs; while it is null the
     * translation list is never loaded.
     */
    private transient HiloLiveDaoSession daoSession;
    private List<TransDailyTask> transDailyTaskList;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getLevelReward() {
        return levelReward;
    }

    public void setLevelReward(int levelReward) {
        this.levelReward = levelReward;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getTaskOrder() {
        return taskOrder;
    }

    public void setTaskOrder(int taskOrder) {
        this.taskOrder = taskOrder;
    }

    public void __setDaoSession(HiloLiveDaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** The task's translations from trans_daily_tasks, read on the first call and kept. */
    public List<TransDailyTask> getTransDailyTaskList() {
        // Loads once: with no session the result is null, and after the first load the cached list
        // is returned even if trans_daily_tasks changes later. An empty list, if one is returned,
        // is also kept and not queried again.
        if (transDailyTaskList == null && daoSession != null) {
            transDailyTaskList = daoSession.getTransDailyTaskDao().findByTaskId(taskId);
        }
        return transDailyTaskList;
    }
}
