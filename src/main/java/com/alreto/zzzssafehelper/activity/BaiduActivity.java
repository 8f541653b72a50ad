/*
 * Shows a map centred on a fixed start point, loads camera resources and personnel positions from
 * two server requests, and draws each one as a marker with a text label. onCreate runs initViews,
 * then createHandler, then loadDevices and loadPersons. The handler parses each reply into
 * deviceList and videoList or into personList, adds the map overlays, and counts down
 * pendingRequests so the spinner hides once both replies are in. Each marker's period holds its
 * 1-based position in its list. The marker click listener uses that position to fill the info
 * panel and to swap icons between their normal and selected forms.
 */
package com.alreto.zzzssafehelper.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.DeviceInfo;
import com.alreto.zzzssafehelper.domain.PersonInfo;
import com.alreto.zzzssafehelper.domain.User;
import com.alreto.zzzssafehelper.domain.VedioInfo;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.alreto.zzzssafehelper.util.MessageHandler;
import com.alreto.zzzssafehelper.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaiduActivity extends BaseActivity {

	private ImageView backIcon;
	private Button rightButton;
	private TextView titleText;
	private MapView mapView;
	private BaiduMap baiduMap;
	private DisplayMetrics displayMetrics;
	private RelativeLayout deviceMsgLayout;
	private TextView addressText;
	private TextView deviceNameText;
	/**
	 * Marker highlighted last; on the next marker click its icon is reset to the unselected form
	 * using selectedType and selectedIndex.
	 */
	private Marker selectedMarker;
	private int selectedType; //0 摄像头，1 人员
	/**
	 * 1-based position of the selected item in deviceList or personList, copied from the marker's
	 * period, so list lookups subtract one.
	 */
	private int selectedIndex;
	private TextView deviceTitleText;
	private ImageView deviceIcon;
	private TextView statusText;
	private TextView addressDetailText;
	private RelativeLayout lookVideoLayout;
	/**
	 * Each load method raises this before its request starts, and each handler message lowers it;
	 * the spinner is dismissed at zero, so with both requests running it closes only after the
	 * second reply, whether that reply succeeds or fails.
	 */
	private int pendingRequests; // 尚未返回的请求数
	
	/**
	 * Scale factor used by gcjToBd09 for its small sine and cosine corrections.
	 */
	private static double xPi = 3.14159265358979324 * 3000.0 / 180.0;
	
	/**
	 * deviceList and videoList are filled together, one VedioInfo per DeviceInfo, so the same
	 * index refers to the same camera in both.
	 */
	ArrayList<DeviceInfo> deviceList;
	ArrayList<VedioInfo> videoList;
	ArrayList<PersonInfo> personList;
	
	public BaiduActivity(){
		deviceList = new ArrayList<DeviceInfo>();
		videoList = new ArrayList<VedioInfo>();
		personList = new ArrayList<PersonInfo>();
	}
	
	private final int zoomLevel = 15; 
	
	private void initViews(){
		// The spinner is shown here, before any request starts, and only the handler dismisses it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("正在加载，请稍后....");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
		// The handler uses the screen width from these metrics to scale label font size, so they
		// must be filled before any reply arrives.
		displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		titleText = (TextView) this.findViewById(R.id.titleNameTV);
		backIcon = (ImageView) this.findViewById(R.id.titleBackIV);
		rightButton = (Button) this.findViewById(R.id.titleRightBtn);
		
		titleText.setText("地图");
		
		backIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		deviceMsgLayout = (RelativeLayout) this.findViewById(R.id.deviceMsg);
		lookVideoLayout = (RelativeLayout) this.findViewById(R.id.lookVedio);
		mapView = (MapView) this.findViewById(R.id.bmap_View);
		addressText = (TextView) this.findViewById(R.id.bigAddress);
		deviceNameText = (TextView) this.findViewById(R.id.deviceMsgName);
		statusText = (TextView) this.findViewById(R.id.deviceMsgStatus);
		addressDetailText = (TextView) this.findViewById(R.id.deviceMsgAddress);
		deviceIcon = (ImageView) this.findViewById(R.id.device_icon);
		deviceTitleText = (TextView) this.findViewById(R.id.device_title);
		
		baiduMap = mapView.getMap();
		// Fixed start centre; LatLng takes latitude first, then longitude.
		LatLng cenpt = new LatLng(39.624437,118.200692);  
		baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(zoomLevel).build();
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);  
		// Animates to the start centre over 1000 ms instead of jumping there.
		baiduMap.animateMapStatus(mMapStatusUpdate, 1000);
		
		mapView.showZoomControls(false);
		
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			
			@Override
			public boolean onMarkerClick(Marker marker) {
				// Restores the previously selected marker: a camera always returns to the plain
				// video icon, and a person to the off-duty or on-duty icon according to their work
				// status.
				if(selectedMarker != null){
					BitmapDescriptor tempBitmap;
					if(selectedType == 0){
						tempBitmap = BitmapDescriptorFactory.fromResource(R.drawable.video);
					}else if(personList.get(selectedIndex-1).getWorkStatus() == 0){
						tempBitmap = BitmapDescriptorFactory.fromResource(R.drawable.personmap);
					}else{
						tempBitmap = BitmapDescriptorFactory.fromResource(R.drawable.persononline);
					}
					selectedMarker.setIcon(tempBitmap);
				}
				// Markers are told apart by title: camera markers carry "摄像头", and any other title
				// is treated as a person.
				String type = marker.getTitle();
				selectedMarker = marker;
				if(type.equals("摄像头")){
					selectedType = 0;
					// Example: the third camera parsed got period 3, so deviceList.get(2) supplies
					// its details.
					selectedIndex = marker.getPeriod();
					DeviceInfo info = deviceList.get(selectedIndex-1);
					deviceMsgLayout.setVisibility(View.VISIBLE);
					lookVideoLayout.setVisibility(View.VISIBLE);
					addressText.setText("河北省唐山市");
					deviceNameText.setText("名称："+info.getVedioInfo().getChannelName());
					statusText.setText("状态："+info.getResourcestatus());
					addressDetailText.setText("位置："+info.getPositionname());
					deviceIcon.setImageResource(R.drawable.videoimg);
					deviceTitleText.setText("摄像头信息");
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.videochecked));
					
				}else{
					selectedType = 1;
					selectedIndex = marker.getPeriod();
					PersonInfo info = personList.get(selectedIndex-1);
					deviceMsgLayout.setVisibility(View.VISIBLE);
					// Persons have no video, so the look-video entry is hidden.
					lookVideoLayout.setVisibility(View.GONE);
					addressText.setText(info.getOtherName());
					BitmapDescriptor tempBitmap;
					if(info.getWorkStatus() == 0){
						deviceNameText.setText("机构："+info.getUnitName()+"     状态：离岗");
						tempBitmap = BitmapDescriptorFactory.fromResource(R.drawable.personselect);
					}else{
						deviceNameText.setText("机构："+info.getUnitName()+"     状态：在岗");
						tempBitmap = BitmapDescriptorFactory.fromResource(R.drawable.persononlineselect);
					}
					statusText.setText("定位时间："+info.getNowTime());
					addressDetailText.setText("位置："+info.getCurrentloc());
					deviceIcon.setImageResource(R.drawable.personimg);
					deviceTitleText.setText("人员信息");
					selectedMarker = marker;
					
					selectedMarker.setIcon(tempBitmap);
				}
				return false;
			}
		});
		
		lookVideoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BaiduActivity.this, VedioListActivity.class);
				// Passes the whole video list and a 0-based index taken from the last selected
				// marker.
				intent.putExtra("deviceList", videoList);
				intent.putExtra("index", selectedIndex-1);
				startActivity(intent);
			}
		});
	}
	
	// Converts GCJ-02 coordinates to Baidu BD-09 coordinates
	public static Double[] gcjToBd09(Double lng, Double lat) {
		// Converts the point to polar form, adds small corrections to the radius z and the angle
		// theta that depend on the other coordinate, converts back, then adds fixed offsets of
		// 0.0065 and 0.006; the result is ordered longitude, latitude.
		double x = lng, y = lat;  
	    double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * xPi);  
	    double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * xPi);  
	    Double bd_lng = z * Math.cos(theta) + 0.0065;  
	    Double bd_lat = z * Math.sin(theta) + 0.006;  
		return new Double[] { bd_lng, bd_lat };  
	}; 
	
	private void loadDevices(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Request code 0 routes the reply to the camera branch of the handler; no parameters are
		// sent.
		HttpRequestTask formPostTask = new HttpRequestTask(context, handler, 0, "http://server.example/psaqyh/android/position/ResourcesPosition", params);
		pendingRequests++;
		formPostTask.start();
	}
	
	private void loadPersons(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		User user = UserStore.getUser(context);
		// The persons query is filtered by the stored user's unit address code.
		params.add(new BasicNameValuePair("unit", user.unitAdderssCode));
		// Request code 2 routes the reply to the persons branch of the handler.
		HttpRequestTask requestTask = new HttpRequestTask(context, handler, 2, "http://server.example/psaqyh/android/position/queryNowPosition", params);
		pendingRequests++;
		requestTask.start();
	}
	
	private void createHandler(){
		handler = new MessageHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Counts down on every message, failures included, before dispatching on the code.
				if (--pendingRequests == 0) BaiduActivity.this.progressDialog.dismiss();
				switch (msg.what) {
				case HttpRequestTask.FAILED:
						ToastUtil.show(getApplicationContext(), "网络请求失败，请稍后再试！");
					break;
				case 0:
					JSONArray resources = null;
					try {
						// A reply without result or msg throws here and leaves resources null, so
						// no camera markers are drawn.
						JSONObject responseObj = new JSONObject((String)msg.obj);
						String result = responseObj.getString("result");
						String errorMsg = responseObj.getString("msg");
						if(result.equals("ok")){
							resources = responseObj.getJSONArray("resourceslist");
						}else{
							Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(resources != null && resources.length()>0){
						// Each entry is parsed inside its own try, so a bad entry is skipped and
						// the rest still load.
						for(int i=0; i<resources.length();i++){
							try {
								JSONObject resourceObj = resources.getJSONObject(i);
								String positionname = resourceObj.getString("POSITIONNAME");
								String longitude = resourceObj.getString("LONGITUDE");
								String latitude = resourceObj.getString("LATITUDE");
								
								String resourceparam = resourceObj.getString("RESOURCEPARAM");
								String resourcecode = resourceObj.getString("RESOURCECODE");
								String resourcestatus = resourceObj.getString("RESOURCESTATUS");
		
								
								// RESOURCEPARAM is read twice: once as the device's resource
								// parameter and once as the video IP.
								String deviceIp = resourceObj.getString("RESOURCEPARAM");
								String devicePort = resourceObj.getString("RESOURCEPORT");
								String channelName = resourceObj.getString("VEDIONAME");
								String deviceUserName = resourceObj.getString("USERNAME");
								String devicePassword = resourceObj.getString("USERPASSWORD");
								String channelId = resourceObj.getString("RESOURCEID");
								String type = resourceObj.getString("TYPE");
								
								int id = resourceObj.getInt("ID");
								
								DeviceInfo device = new DeviceInfo();
								device.setPositionname(positionname);
								device.setLongitude(longitude);
								device.setLatitude(latitude);
								device.setResourceparam(resourceparam);
								device.setResourcecode(resourcecode);
								device.setResourcestatus(resourcestatus);
								device.setType(type);
								device.setID(id);
								
								
								VedioInfo info = new VedioInfo();
								info.setDeviceIp(deviceIp);
								// A non-numeric port throws NumberFormatException before either
								// list changes, so that entry is dropped entirely.
								info.setDevicePort(Integer.parseInt(devicePort));
								info.setChannelName(channelName);
								info.setDeviceUsername(deviceUserName);
								info.setDevicePassword(devicePassword);
								info.setChannelId(channelId);
								
								device.setVedioInfo(info);
								
								// Both lists grow here, before the coordinates are parsed, so an
								// entry whose coordinates fail to parse stays in the lists without
								// a marker.
								videoList.add(info);
								deviceList.add(device);
								
								Double[] bdpt = gcjToBd09(Double.parseDouble(longitude),Double.parseDouble(latitude));
								
								// gcjToBd09 returns longitude first, so the elements are swapped
								// for LatLng.
								LatLng point = new LatLng(bdpt[1], bdpt[0]);
								BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.video);
								
								// period is set to deviceList.size() just after the add, which
								// makes it this camera's 1-based position.
								MarkerOptions option = new MarkerOptions()
								    .position(point)
								    .title("摄像头")
								    .period(deviceList.size())
								    .icon(bitmap);
								
								// Label font scales with screen width against a 320-pixel base: a
								// 1080-pixel-wide screen gives 11 * 1080 / 320 = 37.125, truncated
								// to 37.
								TextOptions textOption = new TextOptions()
									.position(point)
									.text(channelName)
									.fontSize((int)(11 * 1.0 * displayMetrics.widthPixels/320));
								
								baiduMap.addOverlay(option);
								baiduMap.addOverlay(textOption);
								
							} catch (JSONException | NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
					break;
				case 2:
					try {
						JSONObject responseObj = new JSONObject((String)msg.obj);
						String result = responseObj.getString("result");
						String errorMsg = responseObj.getString("msg");
						if(result.equals("ok")){
							// Person entries come from the hostorylist array; a non-ok result
							// toasts the server message instead.
							JSONArray historyArray = responseObj.getJSONArray("hostorylist");
							if(historyArray.length() > 0){
								for (int i = 0; i < historyArray.length(); i++) {
									try {
										PersonInfo person = new PersonInfo();
										JSONObject personObj = historyArray.getJSONObject(i);
										person.setCurrentloc(personObj.getString("CURRENTLOCATION"));
										person.setLatitude(personObj.getString("LATITUDE"));
										person.setLongitude(personObj.getString("LONGITUDE"));
										person.setOtherName(personObj.getString("OTHERNAME"));
										person.setUnitName(personObj.getString("UNITNAME"));
										// A WORKSTATUS of 0 is shown as off duty (离岗) and any
										// other value as on duty, both here and in the marker
										// click listener.
										person.setWorkStatus(personObj.getInt("WORKSTATUS"));
										person.setNowTime(personObj.getString("UPDATIME"));
										// Added before the coordinates are parsed, so the period
										// below matches the list position, as it does for cameras.
										personList.add(person);
									
									
										// Coordinates are read again from the JSON rather than
										// from the person object.
										Double[] bdpt = gcjToBd09(Double.parseDouble(personObj.getString("LONGITUDE")),Double.parseDouble(personObj.getString("LATITUDE")));
									
										LatLng point = new LatLng(bdpt[1], bdpt[0]);
										BitmapDescriptor bitmap;
										if(personObj.getInt("WORKSTATUS") == 0){
											bitmap = BitmapDescriptorFactory.fromResource(R.drawable.personmap);
										}else{
											bitmap = BitmapDescriptorFactory.fromResource(R.drawable.persononline);
										}
									
										MarkerOptions option = new MarkerOptions()
										    .position(point)
										    .title("人员")
										    .period(personList.size())
										    .icon(bitmap);
									
										TextOptions textOption = new TextOptions()
											.position(point)
											.text(person.getOtherName())
											.fontSize((int)(11 * 1.0 * displayMetrics.widthPixels/320));
									
										baiduMap.addOverlay(option);
										baiduMap.addOverlay(textOption);
									} catch (JSONException | NumberFormatException e) {
										e.printStackTrace();
									}
								}
							}
						}else{
							Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The map SDK is initialised with the application context before setContentView inflates
		// the layout that holds the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_baidu_map);
		// Order matters: initViews creates the map and metrics the handler uses, and createHandler
		// must run before the loads because each HttpRequestTask receives the handler.
		initViews();
		createHandler();
		
		loadDevices();
		loadPersons();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView follows the activity lifecycle through onResume, onPause and onDestroy,
		// which are forwarded to it.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
