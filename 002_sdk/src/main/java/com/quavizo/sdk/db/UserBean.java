package com.quavizo.sdk.db;

/**
 * A saved account: name, password and the time it was saved.
 */
public class UserBean {

    private String username;
    private String password;
    /**
     * This reads back as 0 when a saved entry has no addTime, because getAll uses optLong.
     */
    private long addTime;

    public UserBean(String username, String password, long addTime) {
        this.username = username;
        this.password = password;
        this.addTime = addTime;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public long getAddTime() {
        return addTime;
    }
}
