/*
 * Shows the current user's school details fetched from the server, along with the device's current
 * position from LocationHelper. onCreate sets up the views and starts one location request with a
 * spinning refresh icon. It then builds the reply handler and, when the user carries a school id,
 * posts the info request with message code 2. The location callback stops the helper after each
 * fix, so tapping the refresh icon destroys the helper, builds a new one and requests again. The
 * location flow and the info flow run independently and write to separate views.
 */
package com.alreto.zzzssafehelper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.data.LocationHelper;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.User;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.alreto.zzzssafehelper.util.LogUtil;
import com.alreto.zzzssafehelper.util.MessageHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolInfoActivity extends BaseActivity implements View.OnClickListener {

	TextView titleView;
	ImageView backView;
	public static SchoolInfoActivity instance = null;
	LocationHelper locationHelper;
	/**
	 * Set in the location callback from the address string, plus the first POI name when there is
	 * one.
	 */
	private String locationAddress;//用于存放当前地址
	private final String tag = this.getClass().getSimpleName();
	/**
	 * 当前用户信息
	 */
	private User user;
	private TextView unitCodeTV;//单位编号
	private TextView unitNameTV;//单位名称
	private TextView unitAddressTV;//单位地址
	private TextView locationTV;//当前位置
	private TextView unitContactTV;//单位联系人
	private TextView unitPhoneTV; //单位电话
	private TextView staffNumTV;// 员工数
	private TextView studentsNumTV; // 学生数
	private TextView dangerTV; // 危险品
	private TextView introTV; // 机构简介
	private TextView areaTV; // 场地面积
	private TextView coordinateTV; // 地址坐标
	private TextView districtTV; // 所属区域
	private ImageView refreshView;
	private Animation rotateAnimation;// 旋转动画
	
	private void initViews() {
		titleView = (TextView) findViewById(R.id.titleNameTV);
		backView = (ImageView) findViewById(R.id.titleBackIV);
		titleView.setText(R.string.schoolInfo);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		unitCodeTV = (TextView) findViewById(R.id.txtUnitCode);
		unitNameTV = (TextView) findViewById(R.id.txtUnitName);
		unitAddressTV = (TextView) findViewById(R.id.txtUnitAddr);
		locationTV = (TextView) findViewById(R.id.txtLocation);
		refreshView = (ImageView) findViewById(R.id.imgViRefresh);
		unitContactTV = (TextView) findViewById(R.id.txtUnitContact);
		unitPhoneTV = (TextView) findViewById(R.id.txtUnitPhone);
		staffNumTV = (TextView) findViewById(R.id.txtStaffNum);
		studentsNumTV = (TextView) findViewById(R.id.txtStudentNum);
		dangerTV = (TextView) findViewById(R.id.txtDanger);
		introTV = (TextView) findViewById(R.id.txtUnitIntro);
		areaTV = (TextView) findViewById(R.id.txtArea);
		coordinateTV = (TextView) findViewById(R.id.txtCoordinate);
		districtTV = (TextView) findViewById(R.id.txtDistrict);
		refreshView.setOnClickListener(this);

		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载，请稍后....");

		// Loaded once here and reused by startLocating on every refresh.
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.locating_rotate);

	}

	/**
	 * 初始化定位帮助类
	 */

	private void initLocationHelper() {
		locationHelper = new LocationHelper(getApplicationContext());
	}

	/**
	 * 当加载或位置刷新时，显示带动画的正在定位
	 */
	private void startLocating() {
		// Only the text and the animation change here; requestLocation asks for the location
		// separately.
		locationTV.setText("正在定位中....");
		refreshView.startAnimation(rotateAnimation);
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

			}
		}, 1500);
	}

	/**
	 * 加载单位信息
	 */
	private void loadSchoolInfo() {
		progressDialog.show();
		ArrayList<NameValuePair> params = new ArrayList<>();
		// user must be non-null here. onCreate only calls this when user.schoolid is non-null.
		params.add(new BasicNameValuePair("schoolid", user.schoolid));
		// Uses the static instance as the context for reading the stored user; it is set at the
		// top of onCreate.
		params.add(new BasicNameValuePair("userid", UserStore.getUser(instance).userid));
		// Code 2 is the msg.what the handler built in onCreate matches.
		HttpRequestTask task = new HttpRequestTask(this, handler, 2,
				"http://server.example/app/android/school/schoolInfo", params);
		task.start();
	}
	
	public void requestLocation(){
		// Each call registers a callback that handles one fix and then stops the helper, whether
		// or not a location came back.
		locationHelper.start(new LocationHelper.LocationCallback() {
			@Override
			public void onLocationReceived(BDLocation location) {
				if (location != null) {
					//停止动画效果
					refreshView.clearAnimation();
					//组装好地址用于保存
					List<Poi> list=location.getPoiList();
					// With address "X" and first POI "Y", the stored address is "XY", with no
					// separator. Without POIs it is the address string alone.
					if (list != null && !list.isEmpty()) {
						locationAddress = location.getAddrStr()+list.get(0).getName();
					} else {
						locationAddress = location.getAddrStr();
					}
					//显示经纬度和地址
					locationTV.setText(
							"经度: " + location.getLongitude() + "\n纬度: "
									+ location.getLatitude());
					locationTV.append("\n"+locationAddress);
					//停止定位
					locationHelper.stop();
				} else {
					LogUtil.error(tag,"定位失败！amapLocation != null");
					locationTV.setText("定位失败:");
					//停止定位
					locationHelper.stop();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgViRefresh:
			// The old helper is destroyed before initLocationHelper replaces the field, because
			// its reference is lost once the field is reassigned.
			locationHelper.destroy();
			initLocationHelper();
			startLocating();
			requestLocation();

			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_info);
		instance = this;

		Intent intent = getIntent();
		if (intent != null) {
			user = (User) intent.getSerializableExtra("user");
		}

		initViews();
		initLocationHelper();
		startLocating();
		requestLocation();
		// Assigned before loadSchoolInfo, which passes the handler field into HttpRequestTask; moving
		// the load above this line would hand the task the previous handler value.
		handler = new MessageHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Dismissed first, so the spinner closes on success, on a server error and on a
				// parse failure alike.
				SchoolInfoActivity.this.progressDialog.dismiss();
				switch (msg.what) {
				case 2:
					String resultStr = (String) msg.obj;
					LogUtil.debug("SchoolInfo", resultStr);
					try {
						JSONObject resJson = new JSONObject(resultStr);
						// Every field below is read with getString, so one missing key throws.
						// Control then jumps to the failure toast, and the views filled before
						// that key keep their new values.
						String result = resJson.getString("result");
						if (result.equals("ok")) {
							unitCodeTV.setText(resJson.getString("unitCode"));
							unitNameTV.setText(resJson.getString("unitName"));
							unitAddressTV.setText(resJson.getString("unitAddress"));
							coordinateTV.setText(resJson.getString("coordinate"));
							unitContactTV.setText(resJson.getString("unitContact"));
							unitPhoneTV.setText(resJson.getString("unitPhone"));
							introTV.setText(resJson.getString("introduction"));
							areaTV.setText(resJson.getString("area"));
							// The grey unit suffix is appended only when the server sent a
							// non-blank area, so an empty value shows nothing instead of a bare
							// unit. The staff count below follows the same rule.
							if (!TextUtils.isEmpty(areaTV.getText().toString().trim())){
								areaTV.append("  ");
								areaTV.append(Html.fromHtml("<font color='#999999'>平方米</font>"));

							}
							staffNumTV.setText(resJson.getString("staffNum"));
							if (!TextUtils.isEmpty(staffNumTV.getText().toString().trim())){
								staffNumTV.append("  ");
								staffNumTV.append(Html.fromHtml("<font color='#999999'>（含临时）</font>"));

							}studentsNumTV.setText(resJson.getString("studentsNum"));
							districtTV.setText(resJson.getString("district"));
							dangerTV.setText(resJson.getString("danger"));
						} else {
							// On a non-"ok" result the server's "msg" is shown; a reply without
							// "msg" falls through to the catch.
							String reason = resJson.getString("msg");
							Toast.makeText(instance, reason,
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(SchoolInfoActivity.this, "加载失败，请重试",
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}

			}
		};
		// user comes from the "user" extra. Without a school id no request is sent and the
		// progress dialog is never shown.
		if (user.schoolid != null) {
			loadSchoolInfo();
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper currently in the field, which after refreshes is the most recent
		// one.
		locationHelper.destroy();
	}
}
