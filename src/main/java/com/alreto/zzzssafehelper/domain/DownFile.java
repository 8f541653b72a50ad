/*
 * Download record: ids start at zero, and the name and URL strings start empty.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class DownFile implements Serializable {
    public int id = 0;
    public long downId = 0;
    public String fileName = "", fileUrl = "", fileSaveUrl = "";
}
