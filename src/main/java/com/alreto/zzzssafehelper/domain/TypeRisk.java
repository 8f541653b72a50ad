/*
 * Risk type entry whose two string fields start empty.
 */
package com.alreto.zzzssafehelper.domain;

import java.io.Serializable;

public class TypeRisk implements Serializable {
	public String id = "", name = "";	
}
