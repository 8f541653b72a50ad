/*
 * Loads join requests for the saved user's userid from the apply-list endpoint with code 0 and
 * appends them to a list that the adapter reads directly. The row actions live in the adapter;
 * this activity only supplies the data.
 */
package com.alreto.zzzssafehelper.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.adapter.GroupNoticeAdapter;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.RecordBean;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.alreto.zzzssafehelper.util.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知：入群申请列表，行内同意/拒绝，点击行打开详情页
 */
public class SysNoticeActivity extends BaseActivity {
	/**
	 * Shared by reference with GroupNoticeAdapter, so every change here must be followed by
	 * notifyDataSetChanged to reach the ListView.
	 */
	List<RecordBean> notices = new ArrayList<RecordBean>();
	GroupNoticeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_list);
		((TextView) findViewById(R.id.titleNameTV)).setText(getIntent().getStringExtra("titleName"));
		adapter = new GroupNoticeAdapter(context, notices);
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		handler = new MessageHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only code 0 carries a reply; errors and any result other than "ok" leave the
				// list empty with no message.
				if (msg.what != 0) {
					return;
				}
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					if ("ok".equals(object.getString("result"))) {
						List<RecordBean> list = new Gson().fromJson(object.getJSONArray("datalist").toString(),
								new TypeToken<List<RecordBean>>() {}.getType());
						// addAll appends, and the list starts empty on each creation, so it is
						// filled once per screen.
						notices.addAll(list);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					// A reply missing result or datalist is only logged.
					e.printStackTrace();
				}
			}
		};
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", UserStore.getUser(context).userid));
		new HttpRequestTask(context, handler, 0, "http://server.example/psaqyh/android/notice/applyList", params).start();
	}
}
