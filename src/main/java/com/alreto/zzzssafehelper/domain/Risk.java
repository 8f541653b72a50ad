/*
 * Flat record of one reported hazard, with its type, titles, units, people, dates, state codes,
 * file references and praise counts kept in public fields. Almost every string starts empty, so it
 * can be shown without a null check; noRisk and abolish start at "0", and the two praise counters
 * start at zero. Nothing here validates or converts the codes.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

/**
 * 风险详情信息(虎哨检查项)
 */
public class Risk implements Serializable
{
    /**
     * Display labels for the openLimit codes "0", "1" and "2" in that order: not public, visible
     * to the school only, and public. This class does not map codes to labels itself.
     */
    public static final String OPEN_LIMIT_0 = "不公开";
    public static final String OPEN_LIMIT_1 = "仅学校可见";
    public static final String OPEN_LIMIT_2 = "公开";

    /**
     * Starts empty, which matches none of the three codes until a value is assigned.
     */
    public String openLimit = "";// 公开信息，"0"-不公开，"1"-仅学校可见，"2"本部门、上级可见
    public String typename = "";// 风险类型
    public String riskfinishdetail = "";// 档案号？
    public String unitname = "";// 单位
    public String suozaidi = "";

    public String riskprocessday = "";// 预计整改时值?
    /**
     * These three report fields have no initializer, so unlike their neighbours they start null
     * and need a null check before use.
     */
    public String reportname;// 上报人
    public String reporttime;
    public String reportRemark;
    public String riskatunitid = "";// 责任单位码
    public String reserved1 = "";// 预留数据2
    public String riskstatename = "";// "待整改"
    public String riskleadperson = "";// 隐患位置？
    public String riskdetail = "";// 检查（风险）描述
    public String id = "";
    public String riskstate = "";// "1"状态:待整改、已整改、已验证整改、已评价效果
    public String checkunitname = "";// 检查单位名字
    public String rectifytime = "";// 整改时间
    public String riskfinishday = "";
    public String riskcheckperson = "";// 检查人
    public String riskmanageperson = "";
    public String risksecondetype = "";// "1"检查（风险）数据多级数据2
    public String riskfirsttype = "";// "2"检查（风险）数据字典分类编码1
    public String risktitle = "";// "2"详细检查项
    public String riskprocessway = "";// 岗位责任人

    public String riskaddresscode = "";//地址码
    public String riskaddunitid = "";// 所在单位编码
    public String riskgrade = "";// "1"
    public String riskfirstname = "";// "安全操作规程１"检查（风险）数据字段1
    public String riskAddPersonId = "";
    public String riskaddday = "";// 3天整改

    public String status = "";
    public String qrxx = "";// 整改确认详情
    public String qrrid = "";// 整改确认人
    public String fileid1 = "";
    public String fileid = "";
    public String image = "";
    public String next = "";
    public String status_cn = "";// 状态
    public String qrr = "";
    public String qrrtime = "";
    public String qrrname = "";
    public String fileUrl1 = "";
    public String fileUrl = "";
    public String qymc = "";
    public String qyid = "";

    public String lid = "";// 隐患上报单位编码

    public int praiseNum = 0;// 点赞数量
    public int isPraise = 0;// 是否已经点赞了，0-未，1-已

    public String userid = "";// 虎哨隐患上报人编码
    public String rectifyPeople = "";// 虎哨隐患整改人姓名
    public String rectifyuserid = "";// 虎哨隐患整改人编码
    public String rectifyRemark = "";// 虎哨隐患整改人留言（备注）
    public String rectifyImg = "";// 虎哨隐患整改人附件（图片）
    public String assigntime = "";// 整改时间

    public String noRisk = "0";// 上报没有风险，0-隐患，1-无隐患
    public String abolishType = "";// 取消隐患的原因，【abolishType】：1、隐患误报；2、重复上报；3、其他
    public String abolish = "0";
    // 0待同步，1同步隐患
}
