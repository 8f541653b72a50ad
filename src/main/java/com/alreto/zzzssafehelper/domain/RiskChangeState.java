/*
 * Records how one hazard was handled, stage by stage. Top-level fields carry the identity, title,
 * detail, images, the reporter's user code and a display status. Six nested classes each record
 * one stage: creation, report, assignment, processing, rectification, and the stage held in Qrr.
 * Each stage keeps who acted, when, and a remark, and some add a unit, name, id or status. All
 * state is private and moves only through plain getters and setters that store and return values
 * unchanged.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

/**
 * 监管隐患状态变化信息
 */
public class RiskChangeState implements Serializable
{
    private String next;// 是有同步数据（图片路径）
    /**
     * Small and full image references, both null until set.
     */
    private String smallimage;
    private String image;
    /**
     * A long, so it reads 0 rather than null when never set, unlike the string fields around it.
     */
    private long lid;
    private String qymc;// 单位名称
    private String riskAddDay;

    private String userid;// 虎哨隐患上报人编码
    private String riskdetail;
    private String risktitle;
    private String status_cn;// 隐患状态
    /**
     * The stage objects start null. Each setter stores the given reference itself, not a copy, so
     * a stage object shared with other code stays linked to this record.
     */
    private Create create;
    private Report report;
    private Rectify rectify;
    private Assign assign;
    private Process process;
    private Qrr qrr;

    /**
     * The getters hand out the stored objects directly, so changing a returned stage changes this
     * record, and a stage that was never set comes back null.
     */
    public Assign getAssign() { return assign; }

    public Create getCreate() { return create; }

    public String getImage() { return image; }

    public long getLid() { return lid; }

    public String getNext() { return next; }

    public Process getProcess() { return process; }

    public Qrr getQrr() { return qrr; }

    public String getQymc() { return qymc; }

    public Rectify getRectify() { return rectify; }

    public Report getReport() { return report; }

    public String getRiskAddDay() { return riskAddDay; }

    public String getRiskdetail() { return riskdetail; }

    public String getRisktitle() { return risktitle; }

    public String getSmallimage() { return smallimage; }

    public String getStatus_cn() { return status_cn; }

    public String getUserid() { return userid; }

    public void setAssign(Assign assign) { this.assign = assign; }

    public void setCreate(Create create) { this.create = create; }

    public void setImage(String image) { this.image = image; }

    public void setLid(long lid) { this.lid = lid; }

    public void setNext(String next) { this.next = next; }

    public void setProcess(Process process) { this.process = process; }

    public void setQrr(Qrr qrr) { this.qrr = qrr; }

    public void setQymc(String qymc) { this.qymc = qymc; }

    public void setRectify(Rectify rectify) { this.rectify = rectify; }

    public void setReport(Report report) { this.report = report; }

    public void setRiskAddDay(String riskAddDay) { this.riskAddDay = riskAddDay; }

    public void setRiskdetail(String riskdetail) { this.riskdetail = riskdetail; }

    public void setRisktitle(String risktitle) { this.risktitle = risktitle; }

    public void setSmallimage(String smallimage) { this.smallimage = smallimage; }

    public void setStatus_cn(String status_cn) { this.status_cn = status_cn; }

    public void setUserid(String userid) { this.userid = userid; }

    /**
     * Assignment stage record; every field starts empty, so its getters return "" rather than null
     * when nothing was set.
     */
    public static class Assign
    {
        private String person = "";
        private String time = "";
        private String unit = "";// 学校名字
        private String remark = "";

        public String getRemark() { return remark; }

        public void setRemark(String remark) { this.remark = remark; }

        public String getPerson() { return person; }

        public void setPerson(String person) { this.person = person; }

        public String getTime() { return time; }

        public void setTime(String time) { this.time = time; }

        public void setUnit(String unit) { this.unit = unit; }

        /**
         * These are declared after the accessors, but field initializers run at construction, so
         * id and name are already empty before any method is called.
         */
        private String id = "";
        private String name = "";

        public void setId(String id) { this.id = id; }

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }
    }

    /**
     * Creation stage record; unlike the other stages, its fields have no initializer, so getRemark
     * and getName return null until the matching setter runs.
     */
    public static class Create
    {
        private String person;// 上报人
        private String time;// 上报时间
        private String remark;// 上报备注

        public String getRemark() { return remark; }

        public void setPerson(String person) { this.person = person; }

        public void setTime(String time) { this.time = time; }

        public void setRemark(String remark) { this.remark = remark; }

        private String id;
        private String name;

        public void setId(String id) { this.id = id; }

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }
    }

    /**
     * Processing stage record with empty defaults. Its name shadows java.lang.Process throughout
     * RiskChangeState, so code in this file that needs the system class must write the full name
     * java.lang.Process.
     */
    public static class Process
    {
        private String person = "";
        private String time = "";
        private String remark = "";

        public String getTime() { return time; }

        public void setPerson(String person) { this.person = person; }

        public String getRemark() { return remark; }

        public void setTime(String time) { this.time = time; }

        public void setRemark(String remark) { this.remark = remark; }

        private String id = "";
        private String name = "";

        public void setId(String id) { this.id = id; }

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }
    }

    /**
     * Stage record shaped like Process, with all values starting empty; it is the only stage here
     * that exposes its id through a getter.
     */
    public static class Qrr
    {
        private String person = "";
        private String time = "";
        private String remark = "";

        public String getTime() { return time; }

        public void setPerson(String person) { this.person = person; }

        public String getRemark() { return remark; }

        public void setTime(String time) { this.time = time; }

        public void setRemark(String remark) { this.remark = remark; }

        private String id = "";
        private String name = "";

        public void setId(String id) { this.id = id; }

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        public String getId() { return id; }
    }

    /**
     * Report stage record with a unit in addition to person, time, name and remark; every value
     * starts empty.
     */
    public static class Report
    {
        private String name = "";
        private String time = "";
        private String unit = "";
        private String person = "";

        public String getPerson() { return person; }

        public void setPerson(String person) { this.person = person; }

        public String getUnit() { return unit; }

        public void setUnit(String unit) { this.unit = unit; }

        public String getTime() { return time; }

        public void setTime(String time) { this.time = time; }

        public void setName(String name) { this.name = name; }

        private String id = "";
        private String remark = "";

        public void setId(String id) { this.id = id; }

        public String getName() { return name; }

        public String getRemark() { return remark; }

        public void setRemark(String remark) { this.remark = remark; }
    }

    /**
     * Rectification stage record and the widest of the six: besides person, time, unit, remark and
     * status, it also keeps userId, people and image, all starting empty.
     */
    public static class Rectify
    {
        private String person = "";// 整改人
        private String time = "";// 整改时间
        private String unit = "";// 学校名字
        private String remark = "";// 整改备注
        private String status = "";

        public String getTime() { return time; }

        public void setPerson(String person) { this.person = person; }

        public String getUnit() { return unit; }

        public void setTime(String time) { this.time = time; }

        public String getRemark() { return remark; }

        public void setUnit(String unit) { this.unit = unit; }

        public String getStatus() { return status; }

        public void setRemark(String remark) { this.remark = remark; }

        public void setStatus(String status) { this.status = status; }

        private String userId = "";
        private String people = "";
        private String image = "";

        public String getUserId() { return userId; }

        public void setUserId(String userId) { this.userId = userId; }

        public String getPeople() { return people; }

        public void setPeople(String people) { this.people = people; }

        public String getImage() { return image; }

        public void setImage(String image) { this.image = image; }
    }
}
