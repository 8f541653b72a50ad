/*
 * Describes a record with an id, creation time, area, numeric status and its text, risk type, type
 * id and several time strings, plus a nested TypeInfoBean with type name, risk detail, risk title
 * and image text. Accessors read and write fields directly, except getTypeInfo, which returns a
 * fresh empty TypeInfoBean when none is set, so callers can chain into it without a null check.
 * Both classes are Serializable; Parcel is used only by a TypeInfoBean constructor that reads from
 * one.
 */
package com.alreto.zzzssafehelper.domain;

import android.os.Parcel;

import java.io.Serializable;

public class XcBean implements Serializable{

    private long id;
    private String created_at;
    private String timestatus;
    private String area;
    private TypeInfoBean typeInfo;
    private String next;
    private int status;
    private int type;
    private String status_cn;
    private String riskType;
    private String typeid;
    private String findendtime;
    private String rectifytime;
    private String handletime;

    public String getArea() {
        return area;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getFindendtime() {
        return findendtime;
    }

    public String getHandletime() {
        return handletime;
    }

    public long getId() {
        return id;
    }

    public String getNext() {
        return next;
    }

    public String getRectifytime() {
        return rectifytime;
    }

    public String getRiskType() {
        return riskType;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_cn() {
        return status_cn;
    }

    public String getTimestatus() {
        return timestatus;
    }

    public int getType() {
        return type;
    }

    /**
     * The fallback object is not stored, so each call while typeInfo is null makes a new one, and
     * setting values on it leaves this bean unchanged; call setTypeInfo to attach one.
     */
    public TypeInfoBean getTypeInfo() {

        return typeInfo == null ?new TypeInfoBean():typeInfo;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setFindendtime(String findendtime) {
        this.findendtime = findendtime;
    }

    public void setHandletime(String handletime) {
        this.handletime = handletime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setNext(String next) {
        this.next = next;
    }

    public void setRectifytime(String rectifytime) {
        this.rectifytime = rectifytime;
    }

    public void setRiskType(String riskType) {
        this.riskType = riskType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatus_cn(String status_cn) {
        this.status_cn = status_cn;
    }

    public void setTimestatus(String timestatus) {
        this.timestatus = timestatus;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeInfo(TypeInfoBean typeInfo) {
        this.typeInfo = typeInfo;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    /**
     * Strings start empty, but setters and the Parcel constructor can still store null; only
     * getRisktitle maps null back to an empty string, and the other getters return null as stored.
     */
    public static class TypeInfoBean implements Serializable{

        private String typename = "";
        private String riskdetail="";
        private String risktitle="";
        private String smallimage="";

        public TypeInfoBean() {
        }

        /**
         * Reads typename, riskdetail, risktitle and smallimage in that order; whatever wrote the
         * Parcel must use the same order, or values end up in the wrong fields.
         */
        protected TypeInfoBean(Parcel in) {
            typename = in.readString();
            riskdetail = in.readString();
            risktitle = in.readString();
            smallimage = in.readString();
        }

        public String getRiskdetail() {
            return riskdetail;
        }

        public String getRisktitle() {
            return risktitle ==null?"":risktitle;
        }

        public String getSmallimage() {
            return smallimage;
        }

        public String getTypename() {
            return typename;
        }

        public void setRiskdetail(String riskdetail) {
            this.riskdetail = riskdetail;
        }

        public void setRisktitle(String risktitle) {
            this.risktitle = risktitle;
        }

        public void setSmallimage(String smallimage) {
            this.smallimage = smallimage;
        }

        public void setTypename(String typename) {
            this.typename = typename;
        }

    }
}
