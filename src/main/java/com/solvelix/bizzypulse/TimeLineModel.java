/*
 * Holds the five text values of one timeline entry through plain getters and setters. Nothing is
 * parsed, checked or defaulted, so an unset value stays null.
 */
package com.solvelix.bizzypulse;

/**
 * One entry of a task's timeline (a TblTask_ActivityTransaction_Log row).
 */
public class TimeLineModel {
    private String type;
    /**
     * The date is kept as text, exactly as it was set.
     */
    private String date;
    private String stage;
    private String status;
    private String remarks;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }
}
