/*
 * Holds one translation of a daily task: the task's name and description in the language given by
 * languageCode, keyed by its own transId.
 */
package com.torrizo.hilolive.databean;

/**
 * A daily task's name and description in one language, from trans_daily_tasks.
 */
public class TransDailyTask {

    private long transId;
    /**
     * Links back to DailyTask.taskId; DailyTask.getTransDailyTaskList loads the rows with a
     * matching value.
     */
    private String taskId;
    private String name;
    private String desc;
    private String languageCode;

    public long getTransId() {
        return transId;
    }

    public void setTransId(long transId) {
        this.transId = transId;
    }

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

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }
}
