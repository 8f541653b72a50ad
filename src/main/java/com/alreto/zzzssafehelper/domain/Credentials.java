/*
 * Holds a username and password as plain mutable strings with getters and setters; neither value
 * is checked or defaulted, so both start null.
 */
package com.alreto.zzzssafehelper.domain;

public class Credentials {

    /**
     * username
     */
    private String username;

    /**
     * password
     */
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
