/*
 * Shows the work page as a grid of feature shortcuts and fetches how many hazards are waiting for
 * the current user. onActivityCreated builds one CustomMenu per entry of the parallel titles and
 * pages arrays, attaches MenuAdapter, installs a reply handler and then calls refresh. refresh
 * posts the query on an HttpRequestTask, and the handler writes the count into the hazard-handling
 * menu and redraws the grid. Tapping a cell starts the activity named in its menu.
 */
package com.alreto.zzzssafehelper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.activity.BaiduActivity;
import com.alreto.zzzssafehelper.activity.RiskClueAddActivity;
import com.alreto.zzzssafehelper.activity.RiskCluesListActivity;
import com.alreto.zzzssafehelper.activity.RiskListActivity;
import com.alreto.zzzssafehelper.activity.VedioListActivity;
import com.alreto.zzzssafehelper.activity.WifiActivity;
import com.alreto.zzzssafehelper.base.BaseFragment;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.CustomMenu;
import com.alreto.zzzssafehelper.domain.User;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.alreto.zzzssafehelper.util.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作页：各功能入口，隐患处理入口显示待处理数量
 */
public class WorkFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	public static WorkFragment instance = null;

	/**
	 * titles and pages are read at the same index, so they must keep the same length and order; a
	 * new feature needs an entry in both.
	 */
	private static final String[] titles = {"巡查上报", "我的巡查", "隐患处理", "地图", "视频监控", "校园WiFi"};
	private static final Class<?>[] pages = {RiskClueAddActivity.class, RiskCluesListActivity.class,
			RiskListActivity.class, BaiduActivity.class, VedioListActivity.class, WifiActivity.class};
	/**
	 * Position of "隐患处理" in titles; it must move with that entry if the arrays are reordered.
	 */
	private static final int RISK_INDEX = 2;// 隐患处理

	private List<CustomMenu> menus = new ArrayList<CustomMenu>();
	private MenuAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_work, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		instance = this;
		// Cleared first so that running onActivityCreated again does not append a second set of
		// menus.
		menus.clear();
		for (int i = 0; i < titles.length; i++) {
			CustomMenu menu = new CustomMenu();
			menu.title = titles[i];
			menu.toNext = pages[i].getName();
			menus.add(menu);
		}
		GridView gridView = (GridView) getView().findViewById(R.id.workMenuGrid);
		adapter = new MenuAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		// The handler has to be assigned before refresh below, which hands it to the request
		// thread.
		handler = new MessageHandler(activity) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only what 0, the code refresh sends, carries a reply. HttpRequestTask.FAILED
				// (-999) messages are dropped, leaving the previous count on screen.
				if (msg.what != 0) {
					return;
				}
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					if ("ok".equals(object.getString("result"))) {
						// The count is the length of datalist, so it can be at most the pageSize
						// of 1000 requested in refresh. A result other than "ok" leaves the count
						// unchanged.
						menus.get(RISK_INDEX).unDealCount = object.getJSONArray("datalist").length();
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		refresh();
	}

	/**
	 * 向服务器查询待当前用户处理的隐患数量
	 */
	public void refresh() {
		// Requires a stored user; its userid, schoolid and gbmb fields go into the query.
		User user = UserStore.getUser(activity);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", user.userid));
		// Page 1 with a size of 1000 asks for everything in one page, so the list length can serve
		// as the count. status is fixed at 0 and the text and date filters are sent empty.
		params.add(new BasicNameValuePair("page", "1"));
		params.add(new BasicNameValuePair("pageSize", "1000"));
		params.add(new BasicNameValuePair("riskTitle", ""));
		params.add(new BasicNameValuePair("beginDate", ""));
		params.add(new BasicNameValuePair("endDate", ""));
		params.add(new BasicNameValuePair("status", "0"));
		params.add(new BasicNameValuePair("schoolid", user.schoolid));
		params.add(new BasicNameValuePair("gbmb", user.gbmb));
		params.add(new BasicNameValuePair("qyid", ""));
		params.add(new BasicNameValuePair("keyword", ""));
		new HttpRequestTask(activity, handler, 0, "http://hazard-reports.example/psaqyh/android/yhcj/receivePatrol", params).start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CustomMenu menu = menus.get(position);
		// toNext holds the fully qualified class name taken from pages and is resolved in this app
		// through setClassName. The menu title travels along as titleName.
		Intent intent = new Intent().setClassName(activity, menu.toNext);
		intent.putExtra("titleName", menu.title);
		startActivity(intent);
	}

	class MenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return menus.size();
		}

		@Override
		public Object getItem(int position) {
			return menus.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell and inflates item_work_menu only for new ones.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.item_work_menu, parent, false);
			}
			// A count of zero or below sets an empty string, so the pending badge disappears once
			// nothing is waiting.
			CustomMenu menu = menus.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(menu.title);
			((TextView) convertView.findViewById(R.id.count)).setText(menu.unDealCount > 0 ? "待处理 " + menu.unDealCount : "");
			return convertView;
		}
	}
}
