/*
 * Holds one user's record for one daily task: the task id and type, the progress count, the
 * completed value, and three long dates for when the task was completed, when the record was last
 * updated, and a related date.
 */
package com.torrizo.hilolive.databean;

/**
 * A user's progress on one daily task on one day (lastUpdateDate is that day's midnight).
 */
public class UserDailyTasks {

    private int uid;
    private String taskId;
    private int type;
    private int progress;
    private int completed;
    /**
     * Kept apart from lastUpdateDate, because a row can be updated on a day without being
     * completed.
     */
    private long completedDate;
    /**
     * The class comment makes this the day's midnight, so comparing it with today's midnight tells
     * whether the row belongs to today or to an earlier day.
     */
    private long lastUpdateDate;
    private long relatedDate;

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCompleted() {
        return completed;
    }

    public void setCompleted(int completed) {
        this.completed = completed;
    }

    public long getCompletedDate() {
        return completedDate;
    }

    public void setCompletedDate(long completedDate) {
        this.completedDate = completedDate;
    }

    public long getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(long lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public long getRelatedDate() {
        return relatedDate;
    }

    public void setRelatedDate(long relatedDate) {
        this.relatedDate = relatedDate;
    }
}
