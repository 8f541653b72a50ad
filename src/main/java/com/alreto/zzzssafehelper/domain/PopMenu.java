/*
 * Popup menu item with a title, an image id and a highlight tag.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class PopMenu implements Serializable
{
    public String title = "";
    public int imgUrlId = 0;
    public int tag = 0;// 是否高亮 1-高亮
}
