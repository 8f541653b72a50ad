/*
 * Plain public-field record for Gson; otherName maps to the JSON key OTHERNAME, and every other
 * field uses its own name.
 */
package com.alreto.zzzssafehelper.domain;

import com.google.gson.annotations.SerializedName;

public class RecordBean {

    public String title;
    public String url;
    public String remark;
    public String content;
    public String extra;
    @SerializedName(value = "OTHERNAME")
    public String otherName;


}
