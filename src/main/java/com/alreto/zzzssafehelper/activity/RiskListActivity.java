/*
 * Shows a paged list of patrol and hazard records fetched from a server, filtered by status, a
 * date cutoff, a mesh area and a title keyword. onCreate builds the spinners and the list, then
 * starts two requests: one for the area list and one for the first page of records. Both answers
 * come back to one MessageHandler keyed by message code (2 for areas, 0 for records, plus a
 * failure code). Filter changes and the search button reset paging through onRefresh, which
 * empties the risks list that RiskAdapter renders, while onLoadMore appends the next page to that
 * list. The adapter groups rows under month headers, colours the status tag and works out how many
 * days a record ran past its deadline.
 */
package com.alreto.zzzssafehelper.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.MeshRegion;
import com.alreto.zzzssafehelper.domain.XcBean;
import com.alreto.zzzssafehelper.net.HttpRequestTask;
import com.alreto.zzzssafehelper.util.AppUtils;
import com.alreto.zzzssafehelper.util.DateOffsetUtils;
import com.alreto.zzzssafehelper.util.RoundedCornersTransform;
import com.alreto.zzzssafehelper.util.MessageHandler;
import com.alreto.zzzssafehelper.widget.xlistview.XListView;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiskListActivity extends BaseActivity implements XListView.XListViewListener {

	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy only while it
	 * still points at this instance, so destroying an older instance cannot clear a newer one.
	 */
	public static RiskListActivity instance = null;
	XListView listView;
	RiskAdapter adapter;

	EditText searchEdit;//搜索
	ImageView backImage;//返回
	Button rightButton; //搜索后的按钮
	private Spinner statusSpinner;
	private Spinner timeSpinner;
	private Spinner areaSpinner;
	ArrayAdapter<String> areaAdapter;
	private View noDataView;
	/**
	 * statusNames and statusCodes are parallel arrays: the status spinner's position indexes both,
	 * and the code at that position is sent as the status parameter. Position 0 maps to an empty
	 * code, which means no status filter, so the two arrays must keep the same length and order.
	 */
	private static final String[] statusNames = {"全部状态","待处理","已处理","已指派","待整改","已整改","已确认","已上报","待销号","已销号","无需处理"};
	private static final String[] statusCodes = {"","0","1","4","4","3","11","2","21","9","5"};
	private static final String[] timeNames = {"全部时间","一周前","一月前","三月前","六月前"};

	/**
	 * areaNames and areaIds are parallel lists shared by every instance because they are static.
	 * Index 0 is the all-areas entry with an empty id, which initViews seeds and loadAreas appends
	 * after. areaAdapter wraps areaNames itself, so adding to the list and notifying updates the
	 * spinner.
	 */
	private static final ArrayList<String> areaNames = new ArrayList<>();
	private static final ArrayList<String> areaIds = new ArrayList<>();

	/**
	 * The same list object is handed to RiskAdapter, so clearing it or appending to it here
	 * changes what the list shows after notifyDataSetChanged.
	 */
	List<XcBean> risks = new ArrayList<>();
	ArrayList<MeshRegion> regions = new ArrayList<>();
	/**
	 * 1-based number of the last requested page. onRefresh resets it to 1, onLoadMore increments
	 * it, and a failed response steps it back while it is above 1.
	 */
	int page = 1;
	/**
	 * Filter values sent with every record request, where an empty string means no filter. In the
	 * shown code beginDate is only ever set to empty and the time spinner changes only endDate.
	 */
	String keyword = "";
	String beginDate = "";
	String endDate = "";
	String status = "";
	String value = "0";
	/**
	 * Last applied spinner positions. Each listener compares against these, so re-selecting the
	 * current item, including the spinner's first callback at position 0, starts no request.
	 */
	int statusIndex = 0;
	int timeIndex = 0;
	int areaIndex = 0;
	private String areaId ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risk_list);
		instance = this;
		// The handler must exist before any request starts, because each task is built with it.
		// initViews must run before the requests and before the dialog is shown, because it
		// creates progressDialog, the list and the area adapter that the responses update.
		createHandler();
		initViews();

		progressDialog.setMessage(getString(R.string.loadingMessage));
		progressDialog.show();
		// The two requests run at the same time and may answer in either order. Only a records
		// answer (code 0) or a failure dismisses the dialog, so the area answer never hides it.
		requestAreas();
		requestRisks(String.valueOf(page));
	}

	//获取所有网格区域
	private void requestAreas() {
		// Sends the user's school id and user id. The answer comes back with code 2 and is handled
		// by loadAreas.
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("schoolid", UserStore.getUser(context).schoolid));
		params.add(new BasicNameValuePair("userid", UserStore.getUser(context).userid));
		HttpRequestTask task = new HttpRequestTask(context,handler,2,"http://hazard-reports.example/psaqyh/android/wgqy/getAllWg",params);
		task.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * 加载网格区域
	 * @param msg
	 */
	private void loadAreas(Message msg){
		// On "ok", each wgqyList entry becomes a MeshRegion built from QYMC, ID and the optional
		// USERIDS. The regions are then copied into the spinner lists, where a name and its id are
		// added together and entries with an empty name are skipped, so the two lists stay
		// index-aligned. A reply other than "ok" changes nothing. getString throws JSONException
		// when a key is missing, which stops parsing, and regions already added are kept.
		String result = (String) msg.obj;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("result");
			String message = jsonObject.getString("msg");
			if("ok".equals(success)){
				JSONArray array = jsonObject.getJSONArray("wgqyList");
				for (int i = 0;i<array.length();i++){
					JSONObject object = array.getJSONObject(i);
					MeshRegion region = new MeshRegion();
					region.name = object.getString("QYMC");
					region.id = object.getString("ID");
					if(object.has("USERIDS")){
						region.userIds = object.getString("USERIDS");
					}
					regions.add(region);
				}
				for (MeshRegion region: regions){
					if(!TextUtils.isEmpty(region.name)){
						if(!TextUtils.isEmpty(region.name)){
							areaNames.add(region.name);
							areaIds.add(region.id);
						}
					}
					areaAdapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 按状态设置状态标签的背景色
	 */
	private void selectType(ViewHolder holder,XcBean bean){
		// Sets the background colour from the numeric status. For statuses 1 and 4 the Chinese
		// label decides: green by default, but red when status_cn contains the character 待. For
		// example, status 4 with the label 待整改 is first set green and then overridden to red.
		// Unlisted codes take the default branch, which sets white text on red.
		switch (bean.getStatus()){
			case 0:
				holder.statusText.setBackgroundColor(Color.parseColor("#FF6C6C"));
				break;
			case 1:
				holder.statusText.setBackgroundColor(Color.parseColor("#6FD441"));
				if(bean.getStatus_cn().contains("待")){
					holder.statusText.setBackgroundColor(Color.parseColor("#FF6C6C"));
				}
				break;
			case 2:
				holder.statusText.setBackgroundColor(Color.parseColor("#fac915"));
				break;
			case 3:
				holder.statusText.setBackgroundColor(Color.parseColor("#6FD441"));
				break;
			case 4:
				holder.statusText.setBackgroundColor(Color.parseColor("#6FD441"));
				if(bean.getStatus_cn().contains("待")){
					holder.statusText.setBackgroundColor(Color.parseColor("#FF6C6C"));
				}
				break;
			case 9:
				//已销号-9
				holder.statusText.setBackgroundColor(Color.parseColor("#6FD441"));
				break;
			case 11:
				//已确认-11
				holder.statusText.setBackgroundColor(Color.parseColor("#6FD441"));
				break;
			case 21:
				//待销号-21
				holder.statusText.setBackgroundColor(Color.parseColor("#FAC915"));
				break;
			default:
				holder.statusText.setTextColor(Color.WHITE);
				holder.statusText.setBackgroundColor(Color.RED);
				break;
		}
	}


	/**
	 * Sends the filters with a fixed page size of 10, which parseRiskList relies on to detect the
	 * last page. The keyword goes out twice: raw as riskTitle and URL-decoded as keyword. If
	 * decoding throws, for example on a malformed % sequence, the keyword parameter is simply left
	 * out. The answer arrives with code 0.
	 */
	private void requestRisks(String page){
		ArrayList<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("userid", UserStore.getUser(context).userid));
		params.add(new BasicNameValuePair("page", page));
		params.add(new BasicNameValuePair("pageSize", "10"));
		params.add(new BasicNameValuePair("riskTitle", keyword));
		params.add(new BasicNameValuePair("beginDate", beginDate));
		params.add(new BasicNameValuePair("endDate",endDate));
		params.add(new BasicNameValuePair("status", status));
		params.add(new BasicNameValuePair("schoolid", UserStore.getUser(context).schoolid));
		params.add(new BasicNameValuePair("gbmb", UserStore.getUser(context).gbmb));
		params.add(new BasicNameValuePair("qyid", areaId));
		try {
			params.add(new BasicNameValuePair("keyword", URLDecoder.decode(keyword, "UTF-8")));
		} catch (Exception e) {
		}
		HttpRequestTask task = new HttpRequestTask(context,handler,0, "http://hazard-reports.example/psaqyh/android/yhcj/receivePatrol",params);
		task.start();

	}
	/**
	 * Swaps between the list and the empty-data placeholder, so exactly one of the two is visible.
	 */
	private void showList(boolean isShow) {
		if (isShow){
			listView.setVisibility(View.VISIBLE);
			noDataView.setVisibility(View.GONE);
		}else {
			listView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Appends the parsed records to risks without clearing it, because clearing is done by
	 * onRefresh, so load-more pages build up in order. typeInfo is optional. Inside it, handletime
	 * is read only for type 1 and rectifytime only when present, while every other key listed is
	 * required.
	 */
	private void parseRiskList(Message message) {
		String result = (String) message.obj;
		try {
			JSONObject jsonObject = new JSONObject(result);
			String success = jsonObject.getString("result");
			String msg = jsonObject.getString("msg");
			if ("ok".equals(success)) {
				JSONArray data = jsonObject.getJSONArray("datalist");
				for (int i = 0; i < data.length(); i++) {
					JSONObject temp = data.getJSONObject(i);
					XcBean riskBean = new XcBean();
					riskBean.setId(temp.getInt("id"));
					riskBean.setType( temp.getInt("type"));
					riskBean.setStatus(temp.getInt("status"));
					riskBean.setNext(temp.getString("next"));
					riskBean.setStatus_cn(temp.getString("status_cn"));
					riskBean.setTypeid(temp.getString("typeid"));
					riskBean.setCreated_at(temp.getString("created_at"));
					riskBean.setArea(temp.getString("area"));

					if (temp.has("typeInfo")){
						JSONObject info = temp.getJSONObject("typeInfo");
						XcBean.TypeInfoBean infoBean = new XcBean.TypeInfoBean();
						infoBean.setTypename(info.getString("typename"));
						infoBean.setRiskdetail(info.getString("riskdetail"));
						infoBean.setRisktitle(info.getString("risktitle"));
						infoBean.setSmallimage(info.getString("smallimage"));
						if (temp.getInt("type")==1){
							riskBean.setHandletime(info.getString("handletime"));
						}
						riskBean.setRiskType(info.getString("problemname"));
						riskBean.setFindendtime(info.getString("findtimeend"));
						if (info.has("rectifytime")){
							riskBean.setRectifytime(info.getString("rectifytime"));
						}
						riskBean.setTimestatus(info.getString("timestatus"));
						riskBean.setTypeInfo(infoBean);
					}
					risks.add(riskBean);

				}

				// A page with fewer than 10 entries is treated as the last one, so pull-up loading
				// is turned off. For example, 23 records arrive as pages of 10, 10 and 3, and
				// loading stops after the third. A full final page keeps loading on until a later
				// page comes back short or empty.
				if (data.length() < 10) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}

				if (risks.size() > 0){
					showList(true);
				}else {
					showList(false);
				}

			} else {
				// Shows the server's message. Rows already loaded stay visible, and the
				// placeholder appears only when nothing has been loaded.
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				if (risks.size() <= 0) {
					showList(false);
				}

			}
			// Runs for both the ok and the not-ok reply, so the list redraws either way.
			adapter.notifyDataSetChanged();
		} catch (JSONException e) {
			// A missing key in any record lands here, keeping the records parsed before it in
			// risks but hiding the list behind the placeholder.
			e.printStackTrace();
			showList(false);
		}


	}

	/**
	 * Called for every message the handler receives, including the area answer, so the pull
	 * indicators stop and show the current time as the last refresh.
	 */
	private void finishRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(AppUtils.formatNow("E yyyy-MM-dd HH:mm:ss "));
	}
	private void createHandler() {

		// Dispatches on msg.what after stopping the refresh indicators. The failure branch does
		// not tell which request failed.
		handler = new MessageHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				finishRefresh();
				switch (msg.what) {
					case 0:
						parseRiskList(msg);
						progressDialog.dismiss();
						break;
					case HttpRequestTask.FAILED:
						if (risks.size() <= 0) {
							showList(false);
						}
						// Stepping back the page makes the next load-more ask for the same page
						// again. For example, if page 3 fails, page becomes 2 and the next
						// onLoadMore requests 3 again.
						if (page > 1) {//加载更多失败，下次仍加载这一页
							page--;
						}
						progressDialog.dismiss();
						break;
					case 2:
						//加载网格区域
						loadAreas(msg);
						break;
					default:
						break;
				}
			}
		};
	}

	private void initViews()	{

		// Created here because onCreate and every listener below call show on it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		//下拉风险状态
		ArrayAdapter statusAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,statusNames);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner = (Spinner) findViewById(R.id.spinner1);
		statusSpinner.setAdapter(statusAdapter);
		statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (statusIndex != position){
					statusIndex = position;
					progressDialog.setMessage(getString(R.string.loadingMessage));
					progressDialog.show();
					// The position indexes statusCodes, so position 3 sends the code "4".
					status = statusCodes[position];
					onRefresh();
				}

			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ArrayAdapter timeAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,timeNames);
		timeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner = (Spinner) findViewById(R.id.spinner2);
		timeSpinner.setAdapter(timeAdapter);
		timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (timeIndex != position){
					timeIndex = position;
					// Each option sets endDate to whatever DateOffsetUtils returns for an offset
					// of -7, -30, -90 or -180 days, and clears beginDate. Option 0 clears both,
					// which removes the date filter.
					switch (position){
						case 0:
							//全部
							beginDate = "";
							endDate = "";
							break;
						case 1:
							//一周前
							beginDate = "";
							endDate = DateOffsetUtils.getOffsetDate(-7);
							break;
						case 2:
							//一月前
							beginDate = "";
							endDate = DateOffsetUtils.getOffsetDate(-30);
							break;
						case 3:
							//三月前
							beginDate = "";
							endDate = DateOffsetUtils.getOffsetDate(-90);
							break;
						case 4:
							//六月前
							beginDate = "";
							endDate = DateOffsetUtils.getOffsetDate(-180);
							break;
					}
					progressDialog.setMessage(getString(R.string.loadingMessage));
					progressDialog.show();
					onRefresh();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The static lists outlive this instance, so they are cleared and reseeded with the
		// all-areas entry here. Without this, a second instance would show the first instance's
		// areas again after its own.
		areaNames.clear();
		areaIds.clear();
		areaNames.add("全部区域");
		areaIds.add("");
		areaAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,areaNames);
		areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		areaSpinner = (Spinner) findViewById(R.id.spinner3);
		areaSpinner.setAdapter(areaAdapter);
		areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(areaIndex != position ){
					areaIndex = position;
					progressDialog.setMessage(getString(R.string.loadingMessage));
					progressDialog.show();
					// Relies on areaIds staying index-aligned with areaNames, which the spinner
					// displays.
					areaId = areaIds.get(position);
					onRefresh();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		searchEdit = (EditText) findViewById(R.id.searchET);
		searchEdit.setHint("请输入巡查隐患标题");
		backImage = (ImageView) findViewById(R.id.titleBackIV);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		rightButton = (Button) findViewById(R.id.titleRightBtn);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("搜索");
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressDialog.setMessage(getString(R.string.loadingSearchMessage1));
				progressDialog.show();
				// The keyword is read without checks, so searching with an empty box removes the
				// title filter. The keyword stays in effect for later filter changes and load-more
				// requests.
				keyword = searchEdit.getText().toString();
				onRefresh();
			}
		});
		listView = (XListView) findViewById(R.id.xListView);
		adapter = new RiskAdapter(context, risks);
		listView.setAdapter(adapter);
		// Load-more stays off until a record response delivers a full page of 10.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		noDataView = findViewById(R.id.no_datalay);
	}

	/**
	 * Renders the risks list it shares with the activity, with one row per XcBean and position
	 * used as the item id.
	 */
	class RiskAdapter extends BaseAdapter {

		Context context;
		List<XcBean> risks;


		public RiskAdapter(Context context, List<XcBean> risks) {
			this.context = context;
			this.risks = risks;
		}

		public XcBean getBean(int position) {
			return risks.get(position);
		}

		@Override
		public int getCount() {
			return risks.size();
		}

		@Override
		public Object getItem(int position) {
			return getBean(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Rows are inflated only when there is no recycled view. Their child views are
				// looked up once and cached in a ViewHolder stored as the view's tag.
				convertView = LayoutInflater.from(context).inflate(R.layout.item_risk_list, null);
				holder = new ViewHolder();
				holder.titleText = (TextView) convertView
						.findViewById(R.id.risktitle);
				holder.areaText = (TextView) convertView
						.findViewById(R.id.qymc);
				holder.managePerson = (TextView) convertView
						.findViewById(R.id.riskmanageperson);
				holder.typeText = (TextView) convertView
						.findViewById(R.id.risktype);
				holder.riskTypeText = (TextView) convertView
						.findViewById(R.id.riskTypeTv);
				holder.typeLabel = (TextView) convertView
						.findViewById(R.id.typeTv);
				holder.imageLayout = (RelativeLayout) convertView.findViewById(R.id.imgLayout);
				holder.checkPerson = (TextView) convertView
						.findViewById(R.id.riskcheckperson);
				holder.addDayText = (TextView) convertView
						.findViewById(R.id.riskaddday);
				holder.statusText = (TextView) convertView
						.findViewById(R.id.txtStatus);

				holder.statusIcon = (ImageView) convertView.findViewById(R.id.imgViStatus);
				holder.divider = convertView.findViewById(R.id.divide_id);
				holder.monthLayout = (LinearLayout) convertView.findViewById(R.id.month_lay);
				holder.timeLayout = (RelativeLayout) convertView.findViewById(R.id.timeLayout);
				holder.monthText = (TextView) convertView.findViewById(R.id.month);
				holder.timePassText = (TextView) convertView.findViewById(R.id.timePassTv);
				holder.abolishIcon = (ImageView) convertView.findViewById(R.id.abolishType);
				holder.picture = (ImageView) convertView.findViewById(R.id.img);
				holder.nextDivider = convertView.findViewById(R.id.nextpeople_divide_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final XcBean risk = risks.get(position);

			// The month header is shown for row 0 and for any row whose yyyy-MM creation month
			// differs from the previous row's, and is hidden otherwise. For example, rows with
			// months 5, 5 and 4 show headers on the first and third. Both branches set every
			// visibility because rows are recycled and must not keep the previous row's state.
			if (position != 0 && AppUtils.formatDate(risks.get(position-1).getCreated_at(), "yyyy-MM").equals(AppUtils.formatDate(risk.getCreated_at(), "yyyy-MM"))){
				holder.monthLayout.setVisibility(View.GONE);
				holder.monthText.setVisibility(View.GONE);
				holder.monthText.setText(AppUtils.formatMonth(risk.getCreated_at()));
				holder.divider.setVisibility(View.VISIBLE);
			}else{
				holder.divider.setVisibility(View.GONE);
				holder.monthLayout.setVisibility(View.VISIBLE);
				holder.monthText.setText(AppUtils.formatMonth(risk.getCreated_at()));
				holder.monthText.setVisibility(View.VISIBLE);
			}

			holder.titleText.setText(Html.fromHtml(risk.getTypeInfo().getRisktitle()));
			holder.areaText.setText(risk.getArea());

			if (risk.getRiskType() == null || risk.getRiskType().equals("")){
				holder.typeLabel.setVisibility(View.GONE);
			}else {
				holder.typeLabel.setVisibility(View.VISIBLE);
				holder.riskTypeText.setText(risk.getRiskType());
			}

			// Picks the end date compared with the deadline (findendtime). Status 1 uses the
			// handling date, status 3 uses the rectification date when present and today
			// otherwise, and all other statuses use today. The substring keeps the text before the
			// first space so that daysBetween can parse it as yyyy-MM-dd. For example, a deadline
			// on day 10 and handling on day 13 of the same month gives 3 and shows the overdue
			// suffix in red, while 0 or less shows the plain deadline in grey.
			if (risk.getFindendtime() == null || risk.getFindendtime().equals("")){
				holder.timeLayout.setVisibility(View.GONE);
			}else {
				holder.timeLayout.setVisibility(View.VISIBLE);
				String now = AppUtils.formatNow("yyyy-MM-dd").toString();
				if (risk.getStatus() == 1) {
					String handletime = risk.getHandletime().substring(0,risk.getHandletime().indexOf(" "));
					long t = daysBetween(risk.getFindendtime(), handletime);

					if (t<= 0){
						holder.timePassText.setTextColor(Color.parseColor("#666666"));
						holder.timePassText.setText(risk.getFindendtime());
					}else {
						holder.timePassText.setText(risk.getFindendtime()+"(超期"+t+"天完成)");
						holder.timePassText.setTextColor(Color.parseColor("#ff6c6c"));
					}


				}else if (risk.getStatus() == 3){
					if (risk.getRectifytime() != null && !risk.getRectifytime().equals("")){
						String rectifytime = risk.getRectifytime().substring(0,risk.getRectifytime().indexOf(" "));
						long t = daysBetween(risk.getFindendtime(), rectifytime);
						if (t>0){
							holder.timePassText.setText(risk.getFindendtime()+"(超期"+t+"天)");
							holder.timePassText.setTextColor(Color.parseColor("#ff6c6c"));
						}else {
							holder.timePassText.setTextColor(Color.parseColor("#666666"));
							holder.timePassText.setText(risk.getFindendtime());
						}
					}else {
						long t = daysBetween(risk.getFindendtime(), now);
						if (t>0){
							holder.timePassText.setText(risk.getFindendtime()+"(已超期"+t+"天)");
							holder.timePassText.setTextColor(Color.parseColor("#ff6c6c"));
						}else {
							holder.timePassText.setTextColor(Color.parseColor("#666666"));
							holder.timePassText.setText(risk.getFindendtime());
						}
					}

				}else {
					long t = daysBetween(risk.getFindendtime(), now);
					if (t>0){
						holder.timePassText.setText(risk.getFindendtime()+"(已超期"+t+"天)");
						holder.timePassText.setTextColor(Color.parseColor("#ff6c6c"));
					}else {
						holder.timePassText.setTextColor(Color.parseColor("#666666"));
						holder.timePassText.setText(risk.getFindendtime());
					}
				}
			}

			// With no type name the type tag is hidden and the title turns blue; otherwise the tag
			// shows the name and the title turns grey.
			if (TextUtils.isEmpty(risk.getTypeInfo().getTypename())){
				holder.typeText.setVisibility(View.GONE);
				holder.titleText.setTextColor(Color.parseColor("#0989cb"));
			}else {
				holder.typeText.setVisibility(View.VISIBLE);
				holder.typeText.setText(risk.getTypeInfo().getTypename());
				holder.titleText.setTextColor(Color.parseColor("#c0c0c0"));
			}
			holder.addDayText.setText(AppUtils.formatDay(risk.getCreated_at()));

			holder.statusText.setText(risk.getStatus_cn());
			holder.statusText.setTextColor(Color.WHITE);
			selectType(holder,risk);
			// The next-node line and its divider are shown or hidden together, depending on
			// whether next is empty.
			if (TextUtils.isEmpty(risk.getNext())){
				holder.checkPerson.setVisibility(View.GONE);
				holder.nextDivider.setVisibility(View.GONE);
			}else {
				holder.checkPerson.setText("下一个节点: "+risk.getNext());
				holder.checkPerson.setVisibility(View.VISIBLE);
				holder.nextDivider.setVisibility(View.VISIBLE);
			}


			// Types 1 and 2 open the same detail screen with different titles and pass the bean
			// under the "Hidden" key. putExtra takes an object only if it is Serializable or
			// Parcelable, so XcBean must be one of these. Any other type does nothing when
			// clicked.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(risk.getType() == 1){
						Intent intent = new Intent();
						intent.setClass(context, RiskClueDedailActivity.class);
						intent.putExtra("titleName","巡查详情");
						intent.putExtra("Hidden",risk);
						startActivity(intent);
					}else if (risk.getType() == 2){
						Intent intent = new Intent();
						intent.setClass(context, RiskClueDedailActivity.class);
						intent.putExtra("titleName","隐患详情");
						intent.putExtra("Hidden",risk);
						startActivity(intent);
					}
				}
			});

			// smallimage is a comma-separated list, and only its first entry is shown, prefixed
			// with the server path. An empty value gives an empty URL, which hides the image area.
			// Glide is still called for that row, so the recycled ImageView's earlier load is
			// replaced.
			String[] urlStr;
			if (AppUtils.isEmpty(risk.getTypeInfo().getSmallimage())){
				urlStr = new String[0];
			}else {
				urlStr = risk.getTypeInfo().getSmallimage().split(",");
			}
			String picUrl = "";
			if (urlStr.length > 0 ){
				picUrl = "http://hazard-reports.example/psaqyh/"+urlStr[0];
			}

			if (TextUtils.isEmpty(picUrl)){
				holder.imageLayout.setVisibility(View.GONE);
			}else {
				holder.imageLayout.setVisibility(View.VISIBLE);
			}
			Glide.with(context)
					.load(picUrl)
					.transform(new RoundedCornersTransform(context,6))
					.placeholder(R.drawable.pic_default)
					.error(R.drawable.pic_no_default)
					.into(holder.picture);

			return convertView;
		}
	}

	/**
	 * Caches one row's child views so they are looked up once per inflated row.
	 */
	static class ViewHolder {
		TextView titleText;//隐患标题
		TextView areaText;
		TextView managePerson;
		TextView typeText;
		TextView checkPerson;
		TextView addDayText;//隐患发生时间
		TextView statusText;//隐患状态
		ImageView statusIcon;
		View divider;
		TextView monthText;
		LinearLayout monthLayout;
		RelativeLayout timeLayout;
		ImageView abolishIcon;
		TextView timePassText;
		TextView typeLabel;
		TextView riskTypeText;
		ImageView picture;
		public RelativeLayout imageLayout;
		public View nextDivider;
	}

	/**
	 * Parses both strings as yyyy-MM-dd and returns end minus start in whole days, truncated
	 * toward zero. For example, day 10 to day 13 gives 3, and the reverse gives -3. If either
	 * string fails to parse, the error is logged and 0 is returned, which callers show as not
	 * overdue.
	 */
	public Long daysBetween(String sdate, String edate){
		long day = 0;
		long hour = 0;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date fromDate;
		Date toDate;
		try {
			fromDate = format.parse(sdate);
			toDate = format.parse(edate);
			long l = toDate.getTime() - fromDate.getTime();
			day = l / (24 * 60 * 60 * 1000);
			hour = (l / (60 * 60 * 1000) );
			String time = hour + "";
			long minute = (l / (60 * 1000) - hour * 60);
			String timeMsg = hour + "小时" + minute + "分";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return day;
	}
	@Override
	public void onRefresh() {
		page = 1;
		risks.clear();
		adapter.notifyDataSetChanged();
		requestRisks(String.valueOf(page));
	}

	@Override
	public void onLoadMore() {
		page += 1;
		requestRisks(String.valueOf(page));
	}
}
