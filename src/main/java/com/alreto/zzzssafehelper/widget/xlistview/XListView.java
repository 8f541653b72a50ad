/*
 * ListView with a pull-down header that grows with the finger and calls onRefresh when released
 * past 60 dp. Its footer calls onLoadMore when tapped or when the list comes to rest with the
 * footer in view. The refreshing and loading flags block repeat callbacks until the owner calls
 * stopRefresh or stopLoadMore. onTouchEvent drives the header height through setHeaderHeight,
 * which also picks the hint text.
 */
package com.alreto.zzzssafehelper.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface XListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private XListViewListener listener;
	private LinearLayout headerContent;
	private TextView headerHint, headerTime, footerView;
	private int headerHeight;// 松开即刷新的高度
	/**
	 * -1 means no gesture in progress; DOWN sets it, and UP or CANCEL clears it.
	 */
	private float lastY = -1;
	private boolean refreshEnable = true, loadEnable = true, refreshing, loading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 60 dp in pixels: at density 3.0 it is 180 px; the footer's padding is a quarter of it.
		headerHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		headerHint = new TextView(context);
		headerHint.setText("下拉刷新");
		headerTime = new TextView(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		LinearLayout header = new LinearLayout(context);
		// The header content starts at height 0, so the header row takes no space until pulled;
		// bottom gravity keeps the hint and time at the bottom edge as it grows.
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		// Passing false for selectable means a tap on the header is not treated as a list item
		// click.
		addHeaderView(header, null, false);

		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, headerHeight / 4, 0, headerHeight / 4);
		footerView.setText("查看更多");
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(footerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Also not selectable; the footer TextView handles its own clicks.
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(XListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnable = enable;
		headerContent.setVisibility(enable ? VISIBLE : INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		loadEnable = enable;
		// GONE removes the footer text's space, leaving an empty footer row.
		footerView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		// A call when no refresh is running is ignored; otherwise the header collapses to 0.
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		// The footer text goes back to its idle prompt only when a load was running.
		if (loading) {
			loading = false;
			footerView.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		headerTime.setText("最近更新：" + time);
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		// Negative heights from an upward drag are clamped to 0.
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
		// While refreshing, the hint keeps its refreshing text instead of switching between pull
		// and release prompts.
		if (!refreshing) {
			// With a 180 px threshold, 181 px shows the release prompt and 180 px shows the pull
			// prompt.
			headerHint.setText(lp.height > headerHeight ? "松开刷新数据" : "下拉刷新");
		}
	}

	private void startLoadMore() {
		// When loading is disabled, a load is already running or no listener is set, nothing
		// happens and the footer text stays unchanged.
		if (loadEnable && !loading && listener != null) {
			loading = true;
			footerView.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The height is read before the switch, so MOVE adds to it and UP tests it.
		int height = headerContent.getLayoutParams().height;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// If no DOWN set lastY, the first MOVE starts the gesture with zero delta.
				if (lastY == -1) {
					lastY = ev.getRawY();
				}
				float deltaY = ev.getRawY() - lastY;
				lastY = ev.getRawY();
				// The header changes only while the first row shows and either the header is
				// already open or the finger moves down, so upward drags scroll the list once the
				// header is closed.
				if (refreshEnable && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
					// Finger travel is divided by 1.8 as resistance: a 90 px drag adds 50 px.
					setHeaderHeight(height + (int) (deltaY / 1.8f));
					// setSelection(0) keeps the list at its top while the header grows, and
					// returning true stops ListView from also scrolling.
					setSelection(0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				lastY = -1;
				// A refresh starts only on release past headerHeight: with a 180 px threshold,
				// releasing at 200 refreshes and releasing at 150 collapses.
				if (getFirstVisiblePosition() == 0 && refreshEnable && !refreshing && height > headerHeight
						&& listener != null) {
					refreshing = true;
					headerHint.setText("正在刷新...");
					// The header stays open at the threshold height until stopRefresh.
					setHeaderHeight(headerHeight);
					listener.onRefresh();
				} else {
					// During a refresh, a release returns the header to the threshold height
					// instead of closing it.
					setHeaderHeight(refreshing ? headerHeight : 0);
				}
				break;
		}
		// Reached for DOWN, UP, CANCEL and moves that are not a pull, so normal scrolling and item
		// clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so the last position is the footer; a load
		// starts when it is visible and scrolling has stopped.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
