/*
 * Grid adapter contract: positions that share a getHeaderId form one group, whose header comes
 * from getHeaderView.
 */
package com.braranix.gridheaders;

import android.view.View;
import android.view.ViewGroup;

/**
 * 带分组头的网格适配器：同一组的项返回相同的组id
 */
public interface HeaderGridAdapter {
	long getHeaderId(int position);

	View getHeaderView(int position, View convertView, ViewGroup parent);
}
