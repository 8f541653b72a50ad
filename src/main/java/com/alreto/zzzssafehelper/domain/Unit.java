/*
 * Unit entry with a name and a parent name, all starting empty.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class Unit implements Serializable {
	public String id = "", name = "", unitFatherName = "";
}
