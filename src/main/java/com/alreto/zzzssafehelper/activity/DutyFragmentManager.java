/*
 * Lists the current user's duty records. onCreate binds an empty string adapter to the shared
 * title-list layout and sends the saved user's userid to the duty list endpoint with message code
 * 0. The handler then appends one row per returned record, so each record shows once per creation
 * of this screen.
 */
package com.alreto.zzzssafehelper.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.Duty;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.alreto.zzzssafehelper.util.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的值班记录
 */
public class DutyFragmentManager extends BaseActivity {
	/**
	 * The handler fills this after it is already bound to the ListView, and ArrayAdapter.add
	 * refreshes the list itself.
	 */
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_list);
		((TextView) findViewById(R.id.titleNameTV)).setText(getIntent().getStringExtra("titleName"));
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.listView)).setAdapter(adapter);
		handler = new MessageHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only code 0, the one passed to HttpRequestTask below, carries a reply body. Any
				// other code, and any result other than "ok", is dropped with no message to the
				// user.
				if (msg.what != 0) {
					return;
				}
				try {
					JSONObject object = new JSONObject((String) msg.obj);
					if ("ok".equals(object.getString("result"))) {
						List<Duty> duties = new Gson().fromJson(object.getJSONArray("datalist").toString(),
								new TypeToken<List<Duty>>() {}.getType());
						for (Duty duty : duties) {
							// Row format is start time, two spaces, student name, two spaces,
							// content.
							adapter.add(duty.startTime + "  " + duty.stuName + "  " + duty.content);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", UserStore.getUser(context).userid));
		new HttpRequestTask(context, handler, 0, "http://server.example/psaqyh/android/duty/list", params).start();
	}
}
