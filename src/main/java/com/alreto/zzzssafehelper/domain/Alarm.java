/*
 * Holds one alarm record as plain strings: an id, a message with its time, and paths to an image,
 * a sound clip and a video. Every field starts null and is read and written only through the
 * paired getters and setters, which store and return values unchanged.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

/**
 * Implements Serializable, so any field type added here must also be serializable.
 */
public class Alarm implements Serializable{
    private String id;
    private String imgpath;
    private String msg;
    private String msgtime;
    private String soundpath;
    private String videopath;

    public String getId() {
        return id;
    }

    public String getImgpath() {
        return imgpath;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsgtime() {
        return msgtime;
    }

    public String getSoundpath() {
        return soundpath;
    }

    public String getVideopath() {
        return videopath;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgpath(String imgpath) {
        this.imgpath = imgpath;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setMsgtime(String msgtime) {
        this.msgtime = msgtime;
    }

    public void setSoundpath(String soundpath) {
        this.soundpath = soundpath;
    }

    public void setVideopath(String videopath) {
        this.videopath = videopath;
    }
}
