/*
 * Loads pages of inspection records from the server and shows them in a pull-to-refresh list,
 * grouped under month headers and marked with deadline and overdue information. onCreate builds
 * the views and the message handler, then requests the first page and the area list. Each
 * HttpRequestTask posts its reply to the handler under a what code, and the handler parses it into
 * riskList, the same list the adapter reads. Changing the status, time or area filter, or pressing
 * search, goes through onRefresh, which resets paging and clears the list. Pulling up goes through
 * onLoadMore, and a failed request rolls the page counter back.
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
import com.alreto.zzzssafehelper.util.MessageHandler;
import com.alreto.zzzssafehelper.util.DateOffsetUtils;
import com.alreto.zzzssafehelper.util.RoundedCornersTransform;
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

public class RiskCluesListActivity extends BaseActivity implements XListView.XListViewListener {

	/**
	 * Set in onCreate and cleared in onDestroy, so it holds the live screen or null.
	 */
	public static RiskCluesListActivity instance = null;

	/**
	 * Paired by index with statusValues: the spinner position picks the code sent as the status
	 * filter, and position 0 sends an empty code.
	 */
	private static final String[] statusNames = new String[] { "全部状态", "待处理",
			"已处理", "已指派", "已整改", "已确认", "已上报", "待销号", "已销号", "无需处理" };
	private static final String[] statusValues = new String[] { "", "0", "1",

	"4", "3", "11", "2", "21", "9", "5"

	};

	/**
	 * Positions match the cases in the time spinner listener: 0 clears the date bounds, and 1 to 4
	 * set endDay back by 7, 30, 90 or 180 days.
	 */
	private static final String[] timeNames = new String[] { "全部时间", "一周前",
			"一月前", "三月前", "六月前" };

	/**
	 * Static and kept index-aligned: areaNames feeds the area spinner and areaIds.get(position)
	 * gives the id for the chosen row. initViews resets both with an entry at index 0 whose id is
	 * empty.
	 */
	private static final ArrayList<String> areaNames = new ArrayList<String>();
	private static final ArrayList<String> areaIds = new ArrayList<String>();

	private View emptyView;
	EditText searchEditText;
	ImageView backButton;
	Button searchButton;
	XListView riskListView;
	RiskAdapter riskAdapter;
	ArrayAdapter<String> areaAdapter;
	private Spinner statusSpinner;
	private Spinner timeSpinner;
	private Spinner areaSpinner;

	/**
	 * The adapter holds this same list object, so adding to it or clearing it here and then
	 * calling notifyDataSetChanged updates the list view.
	 */
	List<XcBean> riskList = new ArrayList<XcBean>();

	/**
	 * Page number of the last request, starting at 1; onRefresh resets it, onLoadMore raises it
	 * and a failed request lowers it.
	 */
	int page = 1;
	String keyword = "";
	ArrayList<MeshRegion> regions = new ArrayList<MeshRegion>();
	/**
	 * Sent as the riskAddDayStart and riskAddDayEnd filters; the time spinner only ever sets
	 * endDay and leaves startDay empty.
	 */
	String startDay = "";
	String endDay = "";
	/**
	 * Last chosen spinner positions; each listener compares against these so it only reloads when
	 * the selection really changes.
	 */
	int statusIndex = 0;
	int timeIndex = 0;
	int areaIndex = 0;
	String statusCode = "";
	private String areaId ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_risk_list);
		instance = this;
		// The handler must exist before any request starts, because HttpRequestTask is given it to
		// post replies.
		createHandler();
		initViews();
		// progressDialog is created inside initViews, so initViews must run before this line.
		progressDialog.setMessage(getString(R.string.loadingMessage));
		progressDialog.show();
		requestRisks(String.valueOf(page));
		requestAreas();
	}

	@Override
	protected void onDestroy() {
		// Only clears the static reference if it still points to this screen, so destroying an
		// older screen does not null out a newer one.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	/**
	 * Caches the row's child views on the row through setTag, so a recycled row skips the
	 * findViewById calls.
	 */
	static class ViewHolder {
		TextView riskType,title, area, addDay, managePerson, checkPerson,
				typeName, statusText,timePass,month;
		public View nextDivider;
		View monthDivider;
		ImageView image, statusImage;
		LinearLayout monthLayout;
		RelativeLayout timeLayout;
		public RelativeLayout imageLayout;
		TextView typeLabel;

	}

	/**
	 * Binds each XcBean to one row: month header, title, area, type, deadline text, status badge,
	 * next step, thumbnail and a click that opens the detail screen.
	 */
	class RiskAdapter extends BaseAdapter {
		Context context;
		List<XcBean> riskItems;

		public RiskAdapter(Context context, List<XcBean> riskItems) {
			this.context = context;
			this.riskItems = riskItems;
		}

		public XcBean getBean(int position) {
			return riskItems.get(position);
		}

		@Override
		public int getCount() {
			return riskItems.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A null convertView means no recycled row is available; inflate one and store a new
			// holder on it. Otherwise reuse the holder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_risk_list, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView
						.findViewById(R.id.risktitle);
				holder.riskType = (TextView) convertView
						.findViewById(R.id.riskTypeTv);

				holder.typeLabel  = (TextView) convertView
						.findViewById(R.id.typeTv);
				holder.timePass  = (TextView) convertView
						.findViewById(R.id.timePassTv);
				holder.area = (TextView) convertView.findViewById(R.id.qymc);
				holder.checkPerson = (TextView) convertView
						.findViewById(R.id.riskcheckperson);
				holder.addDay = (TextView) convertView
						.findViewById(R.id.riskaddday);

				holder.statusText = (TextView) convertView
						.findViewById(R.id.txtStatus);
				holder.statusImage = (ImageView) convertView
						.findViewById(R.id.imgViStatus);
				holder.typeName = (TextView) convertView
						.findViewById(R.id.risktype);
				holder.imageLayout = (RelativeLayout)convertView.findViewById(R.id.imgLayout);
				holder.nextDivider = convertView.findViewById(R.id.nextpeople_divide_line);
				holder.monthDivider = convertView.findViewById(R.id.divide_id);
				holder.monthLayout = (LinearLayout)convertView.findViewById(R.id.month_lay);
				holder.timeLayout = (RelativeLayout) convertView
						.findViewById(R.id.timeLayout);
				holder.month = (TextView) convertView
						.findViewById(R.id.month);
				holder.managePerson = (TextView) convertView
						.findViewById(R.id.riskmanageperson);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final XcBean bean = riskItems.get(position);
				// the month header is shown only for the first item of each month
				if(position!=0){
					// Compares the year-month of created_at with the row above. Two records from
					// the same month give equal strings, so the second row hides its header and
					// shows only the divider.
					XcBean prevBean = riskItems.get(position-1);
					if(AppUtils.formatDate(prevBean.getCreated_at(), "yyyy-MM").equals(AppUtils
							.formatDate(bean.getCreated_at(), "yyyy-MM"))){
						// Every branch sets all of these views explicitly, because a recycled row
						// may still have the other branch's visibility.
						holder.monthLayout.setVisibility(View.GONE);
						holder.month.setVisibility(View.GONE);
						holder.month.setText(AppUtils.formatMonth(bean.getCreated_at()));
						holder.monthDivider.setVisibility(View.VISIBLE);
					}else {
						holder.monthDivider.setVisibility(View.GONE);
						holder.monthLayout.setVisibility(View.VISIBLE);
						holder.month.setText(AppUtils.formatMonth(bean.getCreated_at()));
						holder.month.setVisibility(View.VISIBLE);
					}
				}else {
					holder.monthDivider.setVisibility(View.GONE);
					holder.monthLayout.setVisibility(View.VISIBLE);
					holder.month.setText(AppUtils.formatMonth(bean.getCreated_at()));
					holder.month.setVisibility(View.VISIBLE);
				}


			holder.title.setText(Html.fromHtml(bean.getTypeInfo()
					.getRisktitle()));
			holder.area.setText(bean.getArea());
			if (!(bean.getRiskType() == null || bean.getRiskType().equals(""))) {
				holder.typeLabel.setVisibility(View.VISIBLE);
				holder.riskType.setText(bean.getRiskType());
			} else {
				holder.typeLabel.setVisibility(View.GONE);
			}

			// The deadline block only shows when findendtime is set; daysBetween(deadline, day) is
			// the number of days past the deadline, and anything above 0 is shown as overdue in
			// the alternate color.
			if (!(bean.getFindendtime() == null || bean.getFindendtime().equals
					(""))) {
				holder.timeLayout.setVisibility(View.VISIBLE);
				String now = AppUtils.formatNow("yyyy-MM-dd").toString();
				long dayTimePass = 0;
				// Status 1 is measured against the day it was handled instead of today.
				if (bean.getStatus()==1){
					String handleTime = bean.getHandletime();
					// Keeps the text before the first space, the date part that daysBetween parses
					// with yyyy-MM-dd.
					String time = handleTime.substring(0, handleTime.indexOf(" "));
					dayTimePass = daysBetween(bean.getFindendtime(),
							time);

					if(dayTimePass<=0){

						holder.timePass.setTextColor(Color.parseColor("#666666"));
						holder.timePass.setText(
								bean.getFindendtime());
					}else {
						holder.timePass.setText(
								bean.getFindendtime()+"(超期"+dayTimePass+"天完成)");
						holder.timePass.setTextColor(Color.parseColor("#ff6c6c"));
					}
				}else if (bean.getStatus()==3){
					// Status 3 uses the rectify day when one was parsed, and otherwise falls back
					// to today below.
					if(bean.getRectifytime()!=null && !bean.getRectifytime().equals(""))
					{

						String rectifyTime = bean.getRectifytime();
						String rectifyDay = rectifyTime.substring(0, rectifyTime.indexOf(" "));


						dayTimePass = daysBetween(bean.getFindendtime(),
								rectifyDay);
						if(dayTimePass>0){
							holder.timePass.setText(
									bean.getFindendtime()+"(超期"+dayTimePass+"天)");
							holder.timePass.setTextColor(Color.parseColor("#ff6c6c"));

						}else {

							holder.timePass.setTextColor(Color.parseColor("#666666"));
							holder.timePass.setText(
									bean.getFindendtime());

						}
					}

					else {

						// No rectify time: the deadline is measured against today, so the overdue
						// count grows each day until the record changes.
						dayTimePass = daysBetween(bean.getFindendtime(),
								now);
						if(dayTimePass>0){
							holder.timePass.setText(
									bean.getFindendtime()+"(已超期"+dayTimePass+"天)");
							holder.timePass.setTextColor(Color.parseColor("#ff6c6c"));

						}else {

							holder.timePass.setTextColor(Color.parseColor("#666666"));
							holder.timePass.setText(
									bean.getFindendtime());

						}
					}
				}else {
					// Every other status measures the deadline against today, the same way as
					// status 3 without a rectify time.
					dayTimePass = daysBetween(bean.getFindendtime(),
							now);
					if(dayTimePass>0){
						holder.timePass.setText(
								bean.getFindendtime()+"(已超期"+dayTimePass+"天)");
						holder.timePass.setTextColor(Color.parseColor("#ff6c6c"));

					}else {

						holder.timePass.setTextColor(Color.parseColor("#666666"));
						holder.timePass.setText(
								bean.getFindendtime());

					}
				}


			} else {
				holder.timeLayout.setVisibility(View.GONE);
			}


			// With no type name the name view is hidden and the title gets the other color, so the
			// title's color tells the two cases apart.
			if (TextUtils.isEmpty(bean.getTypeInfo().getTypename())) {
				holder.typeName.setVisibility(View.GONE);
				holder.title.setTextColor(Color.parseColor("#0989cb"));
			} else {
				holder.typeName.setVisibility(View.VISIBLE);
				holder.typeName.setText(bean.getTypeInfo().getTypename());
				holder.title.setTextColor(Color.parseColor("#c0c0c0"));
			}
			holder.addDay.setText(AppUtils.formatDay(bean.getCreated_at()));

			holder.statusText.setText(bean.getStatus_cn());
			holder.statusText.setTextColor(Color.WHITE);
			applyStatusColor(holder, bean);
			if (TextUtils.isEmpty(bean.getNext())) {
				holder.checkPerson.setVisibility(View.GONE);
				holder.nextDivider.setVisibility(View.GONE);
			} else {
				holder.checkPerson.setText("下一个节点: " + bean.getNext());
				holder.checkPerson.setVisibility(View.VISIBLE);
				holder.nextDivider.setVisibility(View.VISIBLE);
			}
			// The listener is set again on every bind, so a recycled row always opens the record
			// now at this position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(context, RiskClueDedailActivity.class);
					intent.putExtra("titleName", "巡查详情");
					// Passes the bean object itself as an extra, so the detail screen receives the
					// full record without another request.
					intent.putExtra("Hidden", riskItems.get(position));
					startActivity(intent);
				}
			});
			// smallimage is a comma-separated list; only its first entry becomes the thumbnail.
			String[] smallImgs = null;
			if (!AppUtils.isEmpty(bean.getTypeInfo().getSmallimage())) {
				smallImgs = bean.getTypeInfo().getSmallimage().split(",");
			} else {
				smallImgs = new String[] {};
			}
			String imgUrl = "";
			if (smallImgs.length > 0) {

				// The first image name is appended to the service's base path to form the full
				// URL.
				imgUrl = "http://service.example/psaqyh/"
						+ smallImgs[0];
			} else {
				imgUrl = bean.getTypeInfo().getSmallimage();
			}

			// An empty URL hides the image area. Glide is still called either way, so a recycled
			// row's old image is replaced.
			if (TextUtils.isEmpty(imgUrl)) {
				holder.imageLayout.setVisibility(View.GONE);
			} else {
				holder.imageLayout.setVisibility(View.VISIBLE);
			}
			Glide.with(context)
					.load(imgUrl)
					.transform(new RoundedCornersTransform(context, 6))
					.placeholder(R.drawable.pic_default).error(R.drawable.pic_no_default)
					.into(holder.image);

			return convertView;
		}
	}



	/**
	 * Parses both strings as yyyy-MM-dd and returns the whole days from start to end. The result
	 * is negative when end comes before start, and 0 when either string fails to parse.
	 */
	public Long daysBetween(String startString, String endString) {
		long between_days = 0;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date startTime = formatter.parse(startString);
			Date endTime = formatter.parse(endString);
			long l = endTime.getTime() - startTime.getTime();
			// Integer division truncates: a deadline on day 10 and an end on day 13 give 3 days'
			// worth of milliseconds, so the result is 3.
			long day = l / (1000 * 60 * 60 * 24);
			long hour = l / (1000 * 60 * 60);
			String hourStr = hour + "";
			long min = l / (1000 * 60);
			String minStr = hour + "小时" + (min - 60 * hour)
					+ "分";
			// Only the day count is returned; the hour and minute values are not used.
			between_days = day;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return between_days;
	}

	/**
	 * Picks the status badge background from the numeric status. Statuses 1 and 4 switch to the
	 * same color as status 0 when their label contains the "待" character.
	 */
	private void applyStatusColor(ViewHolder holder, XcBean bean) {
		switch (bean.getStatus()) {

		case 0:
			holder.statusText.setBackgroundColor(Color.parseColor("#FF6C6C"));
			break;
		case 1:
			holder.statusText.setBackgroundColor(Color.parseColor("#6FD441"));
			if (bean.getStatus_cn().contains("待")) {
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
			if (bean.getStatus_cn().contains("待")) {
				holder.statusText.setBackgroundColor(Color.parseColor("#FF6C6C"));
			}
			break;
		case 9:
			holder.statusText.setBackgroundColor(Color.parseColor("#6FD441"));
			break;
		case 11:
			holder.statusText.setBackgroundColor(Color.parseColor("#6FD441"));
			break;
		case 21:
			holder.statusText.setBackgroundColor(Color.parseColor("#FAC915"));
			break;
		// Any status code not listed above gets plain red with white text.
		default:
			holder.statusText.setTextColor(Color.WHITE);

			holder.statusText.setBackgroundColor(Color.RED);
		}
	}

	/**
	 * Sends one page request with the current filters and user, and the reply comes back to the
	 * handler as what 0.
	 */
	private void requestRisks(String pgNo) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid",
				UserStore.getUser(context).userid));
		params.add(new BasicNameValuePair("schoolid",
				UserStore.getUser(context).schoolid));
		params.add(new BasicNameValuePair("page", pgNo));
		// The page size of 10 must match the check in parseRisks that turns off load-more when
		// fewer than 10 records arrive.
		params.add(new BasicNameValuePair("pageSize", "10"));
		params.add(new BasicNameValuePair("riskTitle", keyword));
		params.add(new BasicNameValuePair("riskAddDayStart", startDay));
		params.add(new BasicNameValuePair("riskAddDayEnd", endDay));
		params.add(new BasicNameValuePair("status", statusCode));

		params.add(new BasicNameValuePair("qyid", areaId));

		try {
			// The keyword is also sent URL-decoded; if decoding throws, this parameter is left out
			// and the request still goes ahead.
			params.add(new BasicNameValuePair("keyword", URLDecoder.decode(keyword, "UTF-8")));

		} catch (Exception e) {
		}
		HttpRequestTask task = new HttpRequestTask(context, handler, 0,
				"http://service.example/psaqyh/android/yhcj/patrol", params);
		task.start();
	}

	private void setListVisible(boolean flag) {
		if (flag) {
			riskListView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			riskListView.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Appends the records from one page reply to riskList, updates load-more and the empty view,
	 * then refreshes the adapter.
	 */
	private void parseRisks(Message msg) {
		String resp = (String) msg.obj;

		try {
			JSONObject jsob = new JSONObject(resp);
			String result = jsob.getString("result");
			String message = jsob.getString("msg");
			if ("ok".equals(result)) {
				JSONArray jsonArray = jsob.getJSONArray("datalist");
				// Records are appended, never replaced, so pages add up until onRefresh clears the
				// list.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsitem = jsonArray.getJSONObject(i);
					XcBean bean = new XcBean();
					bean.setId(jsitem.getInt("id"));
					bean.setType(jsitem.getInt("type"));
					bean.setStatus(jsitem.getInt("status"));
					bean.setNext(jsitem.getString("next"));
					bean.setStatus_cn(jsitem.getString("status_cn"));
					bean.setTypeid(jsitem.getString("typeid"));
					bean.setCreated_at(jsitem.getString("created_at"));
					bean.setArea(jsitem.getString("area"));
					if (jsitem.has("typeInfo")) {
						JSONObject typeObj = jsitem
								.getJSONObject("typeInfo");
						XcBean.TypeInfoBean typeInfoBean = new XcBean.TypeInfoBean();
						bean.setRiskType(typeObj.getString("problemname"));
						if (typeObj.has("findtimeend")){
							bean.setFindendtime(typeObj.getString("findtimeend"));
						}

						bean.setTimestatus(typeObj.getString("timestatus"));
						// handletime is only read when type is 1; for other types it is not set.
						if(jsitem.getInt("type")==1){
							bean.setHandletime(typeObj.getString("handletime"));
						}
						if (typeObj.has("rectifytime")){
							bean.setRectifytime(typeObj.getString("rectifytime"));
						}
						typeInfoBean.setRiskdetail(typeObj
								.getString("riskdetail"));
						typeInfoBean.setRisktitle(typeObj
								.getString("risktitle"));

						typeInfoBean.setSmallimage(typeObj
								.getString("smallimage"));
						bean.setTypeInfo(typeInfoBean);

					}
					riskList.add(bean);
				}
				// A page with fewer than 10 records is treated as the last one, so pull-up loading
				// is turned off; a full page turns it back on.
				if (jsonArray.length() < 10) {
					riskListView.setPullLoadEnable(false);
				} else {

					riskListView.setPullLoadEnable(true);
				}

				if (riskList.size() > 0) {
					setListVisible(true);
				} else {
					setListVisible(false);
				}

			} else {
				// A non-ok reply keeps any rows already shown and only shows the empty view when
				// there are none, then shows the server's message.
				if (riskList.size() <= 0) {
					setListVisible(false);
				}
				Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
			}
			riskAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
			setListVisible(false);
		}

	}

	/**
	 * Fetches the area list for the area spinner; the reply comes back as what 2.
	 */
	private void requestAreas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("schoolid",
				UserStore.getUser(context).schoolid));
		params.add(new BasicNameValuePair("userid",
				UserStore.getUser(context).userid));
		HttpRequestTask task = new HttpRequestTask(context, handler, 2,
				"http://service.example/psaqyh/android/wgqy/getAllWg", params);
		task.start();
	}

	/**
	 * Turns the area reply into MeshRegion objects and fills the area spinner's lists in the same
	 * order.
	 */
	private void parseAreas(Message msg) {
		String resp = (String) msg.obj;

		try {
			JSONObject jsob = new JSONObject(resp);
			String result = jsob.getString("result");
			String message = jsob.getString("msg");
			if ("ok".equals(result)) {

				JSONArray jsonArray = jsob.getJSONArray("wgqyList");

				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject regionObj = jsonArray.getJSONObject(i);
					MeshRegion meshRegion = new MeshRegion();
					meshRegion.name = regionObj.getString("QYMC");
					meshRegion.id = regionObj.getString("ID");
					if (regionObj.has("USERIDS")) {
						meshRegion.userIds = regionObj.getString("USERIDS");
					}
					regions.add(meshRegion);

				}
				// Names and ids are added together, or not at all, so areaIds.get(position) still
				// matches the spinner row.
				for (MeshRegion region : regions) {
					if (!TextUtils.isEmpty(region.name)
							&& !TextUtils.isEmpty(region.name)) {
						areaNames.add(region.name);
						areaIds.add(region.id);
					}
					areaAdapter.notifyDataSetChanged();
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Routes every reply to its parser by msg.what: 0 for the risk page, 2 for areas, and
	 * HttpRequestTask.FAILED for a failed request.
	 */
	private void createHandler() {
		handler = new MessageHandler(context) {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				// Runs for every message, so a pull-to-refresh or load-more spinner stops even
				// when the reply is for the area list.
				stopListRefresh();
				// what: 0 = risk list, 2 = area list, -999 = request failed
				switch (msg.what) {
				case 0:
					parseRisks(msg);
					// The dialog is only closed for the list reply or a failure; the area reply
					// leaves it alone.
					progressDialog.dismiss();
					break;
				case 2:
					parseAreas(msg);
					break;
				case HttpRequestTask.FAILED:
					if (riskList.size() <= 0) {
						setListVisible(false);
					}
					if (page > 1) {// a failed load-more asks for the same page next time
						page--;
					}
					progressDialog.dismiss();
					break;
				default:
					break;
				}
			}

		};
	}

	/**
	 * Builds the progress dialog, the three filter spinners, the search and back buttons and the
	 * list. It must run before any request, because the parsers use riskListView and riskAdapter.
	 */
	private void initViews() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);

		ArrayAdapter<String> statusAdp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, statusNames);
		statusAdp
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		statusSpinner = (Spinner) findViewById(R.id.spinner1);
		statusSpinner.setAdapter(statusAdp);

		statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The spinner reports position 0 when its adapter is set; since statusIndex starts
				// at 0, that first call does not reload.
				if (statusIndex != position) {
					statusIndex = position;
					progressDialog.setMessage(getString(R.string.loadingMessage));
					progressDialog.show();
					// statusValues is read by the same position, so it must stay in the same order
					// as statusNames.
					statusCode = statusValues[position];
					onRefresh();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ArrayAdapter<String> timeAdp = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, timeNames);
		timeAdp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		timeSpinner = (Spinner) findViewById(R.id.spinner2);
		timeSpinner.setAdapter(timeAdp);

		timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (timeIndex != position) {
					timeIndex = position;
					// Each time position only sets endDay, to the date DateOffsetUtils gives for
					// that many days back; position 0 clears both bounds.
					switch (position) {

					case 0:
						startDay = "";
						endDay = "";
						break;
					case 1:
						startDay = "";
						endDay = DateOffsetUtils.getOffsetDate(-7);
						break;
					case 2:
						startDay = "";
						endDay = DateOffsetUtils.getOffsetDate(-30);
						break;
					case 3:
						startDay = "";
						endDay = DateOffsetUtils.getOffsetDate(-90);
						break;
					case 4:
						startDay = "";
						endDay = DateOffsetUtils.getOffsetDate(-180);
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

		// The lists are static, so they are cleared first to drop entries from an earlier screen
		// before the "all" entry with an empty id is added.
		areaNames.clear();
		areaIds.clear();
		areaNames.add("全部区域");
		areaIds.add("");
		areaAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,
				areaNames);
		areaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		areaSpinner = (Spinner) findViewById(R.id.spinner3);
		areaSpinner.setAdapter(areaAdapter);

		areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (areaIndex != position) {
					areaIndex = position;
					progressDialog.setMessage(getString(R.string.loadingMessage));
					progressDialog.show();
					// Works because areaIds and areaNames are kept aligned; position 0 gives the
					// empty id.
					areaId = areaIds.get(position);
					onRefresh();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		searchEditText = (EditText) findViewById(R.id.searchET);
		backButton = (ImageView) findViewById(R.id.titleBackIV);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				finish();
			}
		});
		searchButton = (Button) findViewById(R.id.titleRightBtn);
		searchButton.setVisibility(View.VISIBLE);
		searchButton.setText("搜索");
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				progressDialog.setMessage(getString(R.string.loadingSearchMessage1));
				progressDialog.show();
				// The keyword is only read when search is pressed; typing alone does not change
				// the filter.
				keyword = searchEditText.getText().toString();
				onRefresh();
			}
		});

		riskListView = (XListView) findViewById(R.id.xListView);
		riskAdapter = new RiskAdapter(context, riskList);
		riskListView.setAdapter(riskAdapter);
		// Load-more stays off until parseRisks receives a full page of 10.
		riskListView.setPullLoadEnable(false);
		riskListView.setPullRefreshEnable(true);
		riskListView.setXListViewListener(this);

		emptyView = findViewById(R.id.no_datalay);

	}

	/**
	 * Ends both pull animations and stamps the refresh time shown by the list.
	 */
	private void stopListRefresh() {
		riskListView.stopRefresh();
		riskListView.stopLoadMore();
		riskListView.setRefreshTime(AppUtils.formatNow("E yyyy-MM-dd HH:mm:ss "));
	}

	@Override
	public void onRefresh() {
		// Resets to page 1 and clears the rows before requesting, so the new filters replace the
		// old results.
		page = 1;
		riskList.clear();
		riskAdapter.notifyDataSetChanged();
		requestRisks(String.valueOf(page));
	}

	@Override
	public void onLoadMore() {
		// Asks for the next page; if it fails, the handler lowers page again so the next pull asks
		// for the same page.
		page++;
		requestRisks(String.valueOf(page));
	}

}
