/*
 * Shows the locally saved user as six read-only rows on the shared title-list layout, with no
 * network request.
 */
package com.alreto.zzzssafehelper.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.User;

/**
 * 个人信息：显示本地保存的用户信息
 */
public class PerInfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_list);
		((TextView) findViewById(R.id.titleNameTV)).setText("个人信息");
		User user = UserStore.getUser(context);
		// Values are joined by string concatenation, so a field that is null shows as the text
		// null after its label.
		String[] rows = {"姓名：" + user.name, "登录名：" + user.loginName, "手机：" + user.mobile,
				"单位：" + user.unitName, "单位地址：" + user.unitAddress, "积分：" + user.integral};
		((ListView) findViewById(R.id.listView)).setAdapter(
				new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
	}
}
