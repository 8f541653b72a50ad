/*
 * Extends the base reply with a typed list of items, null until assigned.
 */
package com.alreto.zzzssafehelper.domain;

import java.util.List;

public class DataResult<T> extends BaseResult {
	public List<T> dataList;
}
