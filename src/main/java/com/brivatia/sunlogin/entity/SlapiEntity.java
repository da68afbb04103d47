/*
 * Holds a mutable pair of strings, a username and a slapi value. The constructor sets both
 * together, and getters and setters read or replace each one separately.
 */
package com.brivatia.sunlogin.entity;

public class SlapiEntity {

    private String username;
    private String slapi;

    public SlapiEntity(String username, String slapi) {
        this.username = username;
        this.slapi = slapi;
    }

    public String getSlapi() {
        return slapi;
    }

    public String getUsername() {
        return username;
    }

    public void setSlapi(String slapi) {
        this.slapi = slapi;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
