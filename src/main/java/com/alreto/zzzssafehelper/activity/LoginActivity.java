/*
 * Signs a user in. login() checks the trimmed fields, shows a progress dialog and posts them with
 * code 0. The handler always dismisses the dialog, then either parses the reply in onLoginResult
 * or shows a network error. On success the user, the typed password and the unit's default staff
 * are stored locally, MainActivity is rebuilt or started, and this screen closes.
 */
package com.alreto.zzzssafehelper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.data.PrefsHelper;
import com.alreto.zzzssafehelper.data.UserStore;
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
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
	EditText nameInput;
	EditText pwdInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		nameInput = (EditText) findViewById(R.id.loginNameET);
		pwdInput = (EditText) findViewById(R.id.loginPwdET);
		// 退出登录后保留登录名
		nameInput.setText(UserStore.getUser(context).loginName);
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("正在登录，请稍候...");
		// Not cancelable, so the back key cannot close it while a request is in flight; only the
		// handler's dismiss does.
		progressDialog.setCancelable(false);
		handler = new MessageHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				progressDialog.dismiss();
				if (msg.what == 0) {
					onLoginResult((String) msg.obj);
				} else {
					toast = Toast.makeText(context, "网络连接失败，请稍后重试！", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		};
		findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		String name = nameInput.getText().toString().trim();
		String pwd = pwdInput.getText().toString().trim();
		// Checked after trim, so input made only of spaces counts as empty and no request is sent.
		if (name.length() == 0 || pwd.length() == 0) {
			toast = Toast.makeText(context, "请输入用户名和密码！", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		progressDialog.show();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("loginName", name));
		params.add(new BasicNameValuePair("loginPwd", pwd));
		new HttpRequestTask(context, handler, 0, "http://server.example/psaqyh/android/login/login", params).start();
	}

	private void onLoginResult(String json) {
		try {
			JSONObject object = new JSONObject(json);
			if (!"ok".equals(object.getString("result"))) {
				toast = Toast.makeText(context, object.getString("msg"), Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			User user = new Gson().fromJson(object.getJSONObject("user").toString(), User.class);
			// The password comes from the input field, not from the reply, so the saved copy is
			// what the user typed; isAuto is set true on every successful login.
			user.loginPwd = pwdInput.getText().toString().trim();
			user.isAuto = true;
			UserStore.saveUser(context, user);
			// 本单位默认的安全员、分管领导和巡查员
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			for (String key : PrefsHelper.UNIT_KEYS) {
				// optString gives an empty string for a missing key, so every key in UNIT_KEYS is
				// written and replaces the values left by a previous user.
				editor.putString(key, object.optString(key));
			}
			editor.commit();
			// 主界面按新用户重建
			if (MainActivity.instance != null) {
				MainActivity.instance.recreate();
			} else {
				startActivity(new Intent(context, MainActivity.class));
			}
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
