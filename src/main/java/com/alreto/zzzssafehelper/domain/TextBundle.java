/*
 * Groups a label, hint and value, each starting as an empty string rather than null.
 */
package com.alreto.zzzssafehelper.domain;

public class TextBundle {

    public String label = "";
    public String hint = "";
    public String value = "";

}
