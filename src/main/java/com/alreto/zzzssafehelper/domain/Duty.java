/*
 * Duty record in public string fields, each starting empty rather than null.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class Duty implements Serializable {
    public String id = "", startTime = "", optType = "", cardId = "", content = "", deviceId = "", userid = "", stuName = "";
}
