/*
 * Describes trial use of a plugin: its duration, frequency and use count, the plugin name, and
 * flags for tryout, mobile authentication and whether the trial was used. The boolean flags are
 * set through isX(boolean) overloads that sit beside their getters.
 */
package com.brivatia.sunlogin.bean;

public class PluginProbationBean {
    /**
     * Starting value of count, so a reader can tell a count that was never set apart from any real
     * count, including 0.
     */
    public static final int FLAG_DEFAULT_PROBATION_COUNT = -1011;
    private int duration;
    private int frequency;
    private int count = FLAG_DEFAULT_PROBATION_COUNT;
    private String plugin;
    private boolean tryout;
    private boolean mobileAuth;
    private boolean isUsed;


    @Override
    public String toString() {
        return "PluginProbationBean{" +
                "duration=" + duration +
                ", frequency=" + frequency +
                ", count=" + count +
                ", plugin='" + plugin + '\'' +
                ", tryout=" + tryout +
                ", mobileAuth=" + mobileAuth +
                ", isUsed=" + isUsed +
                '}';
    }

    public int getCount() {
        return count;
    }

    public int getDuration() {
        return duration;
    }

    public int getFrequency() {
        return frequency;
    }

    public String getPlugin() {
        return plugin;
    }

    /**
     * Setter despite its name; tryout and isUsed follow the same overload pattern.
     */
    public void isMobileAuth(boolean mobileAuth) {
        this.mobileAuth = mobileAuth;
    }
    public boolean isMobileAuth(){
        return mobileAuth;
    }
    public void isTryout(boolean tryout) {
        this.tryout = tryout;
    }
    public boolean isTryout(){ return tryout;}
    public void isUsed(boolean used) {
        isUsed = used;
    }
    public boolean isUsed(){
        return isUsed;
    }
    public void setCount(int count) {
        this.count = count;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setPlugin(String plugin) {
        this.plugin = plugin;
    }

}
