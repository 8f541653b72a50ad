/*
 * Shows each video channel's name as a centred TextView. The row at selectedPosition is painted
 * blue with white text and every other row light gray with dark text.
 */
package com.alreto.zzzssafehelper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alreto.zzzssafehelper.domain.VedioInfo;

import java.util.List;

/**
 * 视频通道列表，选中的通道高亮
 */
public class VedioAdapter extends BaseAdapter {
	private Context context;
	private List<VedioInfo> vedioList;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPosition = -1;

	public VedioAdapter(Context context, List<VedioInfo> vedioList) {
		this.context = context;
		this.vedioList = vedioList;
	}

	/**
	 * Only stores the index; the caller must call notifyDataSetChanged for the highlight to move.
	 */
	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return vedioList == null ? 0 : vedioList.size();
	}

	@Override
	public Object getItem(int position) {
		return vedioList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameView = (TextView) convertView;
		// Recycled views are always TextViews made here, so gravity and padding are set once, on
		// creation. Text and both colours are set on every call because a reused view may still
		// carry another row's highlight.
		if (nameView == null) {
			nameView = new TextView(context);
			nameView.setGravity(Gravity.CENTER);
			nameView.setPadding(8, 24, 8, 24);
		}
		nameView.setText(vedioList.get(position).getChannelName());
		boolean selected = position == selectedPosition;
		nameView.setBackgroundColor(Color.parseColor(selected ? "#0989cb" : "#eeeeee"));
		nameView.setTextColor(Color.parseColor(selected ? "#ffffff" : "#333333"));
		return nameView;
	}
}
