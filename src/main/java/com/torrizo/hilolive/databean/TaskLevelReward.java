/*
 * Plain holder for one reward rule: rid identifies it, ttaskType and level select the case it
 * applies to, reward is the amount, and createDate and active are kept as the row stores them.
 */
package com.torrizo.hilolive.databean;

/**
 * The reward of one task type at one user level, from task_level_reward.
 */
public class TaskLevelReward {

    private String rid;
    private int ttaskType;
    private int level;
    private int reward;
    private int createDate;
    /**
     * Stored as an int, like DailyTask.active, rather than a boolean.
     */
    private int active;

    public String getRid() {
        return rid;
    }

    public void setRid(String rid) {
        this.rid = rid;
    }

    public int getTtaskType() {
        return ttaskType;
    }

    public void setTtaskType(int ttaskType) {
        this.ttaskType = ttaskType;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getReward() {
        return reward;
    }

    public void setReward(int reward) {
        this.reward = reward;
    }

    public int getCreateDate() {
        return createDate;
    }

    public void setCreateDate(int createDate) {
        this.createDate = createDate;
    }

    public int getActive() {
        return active;
    }

    public void setActive(int active) {
        this.active = active;
    }
}
