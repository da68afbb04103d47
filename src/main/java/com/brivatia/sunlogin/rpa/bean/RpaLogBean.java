/*
 * Plain record of an id, a success value, a frequency, a start time string, a duration and an
 * execute value. Its camelCase accessors read and write snake_case fields, and a toString prints
 * them for logs.
 */
package com.brivatia.sunlogin.rpa.bean;

public class RpaLogBean {

    /**
     * The no-arg constructor leaves every int at 0 and start_time null, so a fresh bean prints
     * start_time='null'.
     */
    public RpaLogBean() {
    }

    private int rpa_id;
    private int success;
    private int frequency;
    private String start_time;
    private int duration;
    private int execute;

    @Override
    public String toString() {
        return "RpaLogBean{" +
                "rpa_id=" + rpa_id +
                ", success=" + success +
                ", frequency=" + frequency +
                ", start_time='" + start_time + '\'' +
                ", duration=" + duration +
                ", execute=" + execute +
                '}';
    }

    public int getDuration() {
        return duration;
    }

    public int getExecute() {
        return execute;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getRpaId() {
        return rpa_id;
    }

    /**
     * The start time is a String passed through unchanged; no format is checked or parsed.
     */
    public String getStartTime() {
        return start_time;
    }

    public int getSuccess() {
        return success;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExecute(int execute) {
        this.execute = execute;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setRpaId(int rpaId) {
        this.rpa_id = rpaId;
    }

    public void setStartTime(String startTime) {
        this.start_time = startTime;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
