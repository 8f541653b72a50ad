/*
 * Card record whose string fields start empty, with type defaulting to "1".
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class DutyCard implements Serializable {
    public String id = "", cardId = "", groupId = "", groupName = "", userid = "", stuName = "", type = "1";
}
