/*
 * Carries an integer code and an optional message, both set only by the constructors; the
 * one-argument form leaves message null.
 */
package com.alreto.zzzssafehelper.domain;

public class StatusInfo {
    private int code;
    private String message;

    public StatusInfo(int code) {
        this.code = code;
    }

    public StatusInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

}
