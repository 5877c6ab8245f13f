/*
 * Flat row that combines a task's id, description, type, goal and reward with the current user's
 * completed value and progress count, for display in the daily task list; it has no DAO session
 * and loads nothing itself.
 */
package com.torrizo.hilolive.databean;

/**
 * One row of the daily task list: a task joined with the user's progress on it today.
 */
public class DailyTaskResult {

    private String taskId;
    private String desc;
    private int type;
    private int goal;
    private int reward;
    private int completed;
    /**
     * No setter here caps progress at goal, so a row can report progress above goal.
     */
    private int progress;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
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

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
