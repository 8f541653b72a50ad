/*
 * Lets the signed-in user apply to be bound to a school by entering a name and a school code, sent
 * together with their stored user id. A click on submit runs submitBind, which validates the input
 * and posts one request with code 0. The handler dismisses the spinner. On an ok result it shows a
 * dialog whose only button finishes the activity; on any other result it toasts the server's
 * message.
 */
package com.alreto.zzzssafehelper.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.User;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.alreto.zzzssafehelper.util.AppUtils;
import com.alreto.zzzssafehelper.util.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindSchoolActivity extends BaseActivity {
	
	TextView titleText;
	ImageView backIcon;
	
	EditText nameInput;
	EditText schoolCodeInput;
	TextView phoneText;
	Button submitButton;
	
	/**
	 * Loaded from UserStore in onCreate before initViews, which reads its mobile number.
	 */
	User user;
	
	/**
	 * Not cancelable, so its confirm button, which finishes the activity, is the only way to close
	 * it.
	 */
	private void showBindSuccessDialog(){
		AlertDialog.Builder dig = new AlertDialog.Builder(context);
		dig.setTitle(R.string.prompt)
		   .setMessage("已向学校安全员提交申请，请线下告知安全员进行审核！")
		   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setCancelable(false).show();
	}
	
	/**
	 * Checks run in the order user id, name, school code; the first empty value shows a toast and
	 * returns without sending a request. Name and code are trimmed, so input of only whitespace
	 * counts as empty.
	 */
	private void submitBind(){
		if(AppUtils.isEmpty(user.userid)){
			toast = Toast.makeText(context, "参数错误，请联系管理员！", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		if(AppUtils.isEmpty(nameInput.getText().toString().trim())){
			toast = Toast.makeText(context, "请输入您的姓名！", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		if(AppUtils.isEmpty(schoolCodeInput.getText().toString().trim())){
			toast = Toast.makeText(context, "请输入学校代码！", Toast.LENGTH_SHORT);
			toast.show();
			return;
		}
		// The spinner stays up until the handler receives a message for this request.
		progressDialog.setMessage(getString(R.string.loadingAddMessage));
		progressDialog.show();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid",user.userid));
		params.add(new BasicNameValuePair("nickname",nameInput.getText().toString().trim()));
		params.add(new BasicNameValuePair("schoolcode",schoolCodeInput.getText().toString().trim()));
		HttpRequestTask requestTask = new HttpRequestTask(context, handler, 0, "http://server.example/psaqyh/android/login/bindSchool", params);
		requestTask.start();
	}
	
	private void initViews(){
		titleText = (TextView) this.findViewById(R.id.titleNameTV);
		backIcon = (ImageView) this.findViewById(R.id.titleBackIV);
		titleText.setText(this.getIntent().getStringExtra("titleName"));
		backIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Neither back nor an outside touch cancels it, so the user waits for the reply.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		
		phoneText = (TextView) this.findViewById(R.id.phone);
		phoneText.setText(user.mobile);
		nameInput = (EditText) this.findViewById(R.id.name);
		schoolCodeInput = (EditText) this.findViewById(R.id.schoolcode);
		
		submitButton = (Button) this.findViewById(R.id.submitBtn);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_school);
		handler = new MessageHandler(context){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismissed before the switch, so a message with any code closes the spinner; only
				// code 0 is parsed.
				BindSchoolActivity.this.progressDialog.dismiss();
				switch(msg.what){
				case 0:
					String jsonString = (String)msg.obj;
					try {
						JSONObject schoolObj = new JSONObject(jsonString);
						String result = schoolObj.getString("result");
						// msg is read with optString, so a missing message does not throw, but a
						// missing result does, and then nothing is shown.
						String errorMsg = schoolObj.optString("msg");
						
						if("ok".equals(result)){
							showBindSuccessDialog();
						}else{
							Toast.makeText(BindSchoolActivity.this.context, errorMsg, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				}
			}
		};
		// Must be read before initViews, which puts user.mobile into the phone field.
		user = UserStore.getUser(this);
		initViews();
		
		// Attached after initViews because submitButton is assigned there.
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				submitBind();
			}
		});
		
	}

}
