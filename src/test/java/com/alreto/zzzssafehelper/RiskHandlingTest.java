/*
 * Exercises the patrol and hazard screens against the BackendStub records: the two lists opened
 * from the work page grid, the detail screen, and the deal and close-out forms the detail starts.
 * Tests chain screens by taking the intent each click queued on the shadow activity and building
 * the next screen from it with open, which settles pending replies before returning. Assertions
 * read row views built straight from each list's wrapped adapter, then check the stub's risk and
 * step records that the submits changed. SelectedImages is static and outlives a screen, so
 * addPhoto empties it before adding a photo.
 */
package com.alreto.zzzssafehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alreto.zzzssafehelper.activity.MainActivity;
import com.alreto.zzzssafehelper.activity.RiskClueDealActivity;
import com.alreto.zzzssafehelper.activity.RiskClueDedailActivity;
import com.alreto.zzzssafehelper.activity.RiskCluesListActivity;
import com.alreto.zzzssafehelper.activity.RiskListActivity;
import com.alreto.zzzssafehelper.activity.RiskRemoveActivity;
import com.alreto.zzzssafehelper.domain.Risk;
import com.alreto.zzzssafehelper.domain.XcBean;
import com.alreto.zzzssafehelper.photo_picker.GalleryActivity;
import com.alreto.zzzssafehelper.photo_picker.util.ImageItem;
import com.alreto.zzzssafehelper.photo_picker.util.SelectedImages;
import com.alreto.zzzssafehelper.widget.xlistview.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubs.BackendStub;

/** J13–J17: the patrol and hazard lists, the detail with its progress, assigning/confirming and closing out. */
@RunWith(RobolectricTestRunner.class)
public class RiskHandlingTest extends AppTestSupport {

	/** J13: my patrols from the work page; pull refresh pages new reports; status/time/area filters, search; row → detail. */
	@Test
	public void myPatrolsListRefreshesPagesAndFilters() throws Exception {
		// The expected titles follow the list's order for the seeded patrol records.
		loginAs("patrol1");
		Activity a = open(RiskCluesListActivity.class, workEntry(1));
		assertEquals("今日无情况,二楼走廊灭火器过期,教学楼外墙瓷砖脱落,操场围栏松动,食堂燃气软管老化,配电箱未上锁,篮球架底座锈蚀", titles(a));
		// Four reports are posted directly to the stub, making 7 + 4 = 11 records for this user.
		for (int i = 0; i < 4; i++)
			post("http://service.example/psaqyh/android/yhcj/save", "userid=4&qyid=1&checkType=1&riskTitle=新巡查" + i);
		((XListView.XListViewListener) a).onRefresh();
		settle();
		// The refresh returns the first page of 10; the load-more adds the eleventh row.
		assertEquals(10, rows(a).size());
		((XListView.XListViewListener) a).onLoadMore();
		settle();
		assertEquals(11, rows(a).size());
		select(a, R.id.spinner1, 4); // 已整改
		assertEquals("食堂燃气软管老化", titles(a));
		select(a, R.id.spinner1, 0);
		select(a, R.id.spinner2, 2); // 一月前
		assertEquals("配电箱未上锁,篮球架底座锈蚀", titles(a));
		select(a, R.id.spinner2, 0);
		select(a, R.id.spinner3, 2); // 操场
		// The area filter also keeps the no-issue report.
		assertEquals("今日无情况,操场围栏松动,篮球架底座锈蚀", titles(a));
		select(a, R.id.spinner3, 0);
		search(a, "灭火器");
		assertEquals("二楼走廊灭火器过期", titles(a));
		rows(a).get(0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(RiskClueDedailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, ((XcBean) detail.getSerializableExtra("Hidden")).getId());
		// A search with no match hides the list and shows the empty layout.
		search(a, "没有这条");
		assertEquals(View.GONE, a.findViewById(R.id.xListView).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_datalay).getVisibility());
	}

	/** J14: hazards waiting for or handled by the user; refresh + load more, filters, search; rows open the detail; a failed request shows the empty view. */
	@Test
	public void hazardsListRefreshesPagesAndFilters() throws Exception {
		loginAs("safer1");
		Activity a = open(RiskListActivity.class, workEntry(2));
		// Eight seeded hazards, plus three posted below, make 11 rows after refresh and load-more.
		assertEquals("二楼走廊灭火器过期,食堂后门堆放杂物,教学楼外墙瓷砖脱落,操场围栏松动,食堂燃气软管老化,配电箱未上锁,篮球架底座锈蚀,体育器材室电线裸露", titles(a));
		for (int i = 0; i < 3; i++)
			post("http://service.example/psaqyh/android/yhcj/save", "userid=4&qyid=1&checkType=1&riskTitle=新巡查" + i);
		((XListView.XListViewListener) a).onRefresh();
		settle();
		assertEquals(10, rows(a).size());
		((XListView.XListViewListener) a).onLoadMore();
		settle();
		assertEquals(11, rows(a).size());
		select(a, R.id.spinner1, 4); // 待整改
		assertEquals("食堂后门堆放杂物,操场围栏松动", titles(a));
		select(a, R.id.spinner1, 0);
		select(a, R.id.spinner2, 3); // 三月前
		assertEquals("体育器材室电线裸露", titles(a));
		select(a, R.id.spinner2, 0);
		select(a, R.id.spinner3, 3); // 食堂
		assertEquals("食堂后门堆放杂物,食堂燃气软管老化", titles(a));
		search(a, "杂物");
		rows(a).get(0).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(RiskClueDedailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("隐患详情", detail.getStringExtra("titleName"));
		assertEquals(6, ((XcBean) detail.getSerializableExtra("Hidden")).getId());
		// With the stub stopped the refresh fails, and the screen must fall back to the empty
		// layout.
		server.stop();
		((XListView.XListViewListener) a).onRefresh();
		settle();
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_datalay).getVisibility());
	}

	/** J15: the detail shows the steps and photos of a rectified hazard; buttons open deal/close-out; report up changes the server; closed ones have no buttons. */
	@Test
	public void detailShowsProgressAndReportsUp() throws Exception {
		loginAs("safer1");
		Activity list = open(RiskListActivity.class, workEntry(2));
		Activity d = open(RiskClueDedailActivity.class, rowIntent(list, "食堂燃气软管老化"));
		// The stub's dates are relative to today, so day() rebuilds them: this record was created
		// 20 days back.
		assertEquals(day(-20, "yyyy-MM-dd"), text(d, R.id.riskaddday));
		assertEquals("食品安全", text(d, R.id.riskType));
		assertEquals("陈巡查", text(d, R.id.riskcheckperson));
		assertEquals("李安全|备注：更换燃气软管", text(d, R.id.assignName) + "|" + text(d, R.id.assignRemark));
		assertEquals("赵安全|处理情况：已更换新软管|" + day(-14, "yyyy-MM-dd"),
			text(d, R.id.rectifyPeople) + "|" + text(d, R.id.rectifyRemark) + "|" + text(d, R.id.rectifyTime));
		assertEquals("已整改|处理人: 李安全", text(d, R.id.currentState) + "|" + text(d, R.id.currentDealName));
		// The report step stays hidden for a hazard that was never reported up.
		assertEquals(View.GONE, d.findViewById(R.id.step_report).getVisibility());
		// The first photo in the rectify grid opens the gallery in mode 1 with that step's image
		// url list.
		clickItem(d.findViewById(R.id.imgGridView_R), 0);
		Intent gallery = shadowOf(d).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("type", 0));
		assertEquals("[http://server.example/psaqyh/upload/seed/r3b.png]", gallery.getStringArrayListExtra("imgPaths").toString());
		d.findViewById(R.id.submitBtn).performClick();
		// The deal screen receives the detail's Risk, whose id is compared as a string.
		assertEquals("3", ((Risk) started(d, RiskClueDealActivity.class).getSerializableExtra("Hidden")).id);
		d.findViewById(R.id.closeBtn).performClick();
		assertEquals("食堂燃气软管老化", ((Risk) started(d, RiskRemoveActivity.class).getSerializableExtra("Hidden")).risktitle);
		// Report up changes the stub record, shows a toast and finishes the detail screen.
		d.findViewById(R.id.upBtn).performClick();
		settle();
		assertEquals("已上报", ShadowToast.getTextOfLatestToast());
		assertTrue(d.isFinishing());
		BackendStub.Record r = risk(3);
		assertEquals("2|1", r.g("status") + "|" + r.g("nextid"));
		Activity closed = open(RiskClueDedailActivity.class, rowIntent(list, "体育器材室电线裸露"));
		// A closed hazard hides the deal buttons and shows the process step, whose first child is
		// its label.
		assertEquals(View.GONE, closed.findViewById(R.id.deal_btn_lay).getVisibility());
		ViewGroup process = closed.findViewById(R.id.step_process);
		assertEquals(View.VISIBLE, process.getVisibility());
		assertEquals("销号", ((TextView) process.getChildAt(0)).getText().toString());
	}

	/** J16 assign: unit, person and deadline are checked, then yhcl/change status 4 assigns the rectifier picked, though another user has the same name. */
	@Test
	public void dealAssignsRectifier() throws Exception {
		// With user 5 renamed, two users share the name that is picked below; rectifyuserid 3 in
		// the final assertion shows that the picked row's id is sent.
		for (BackendStub.Record u : server.rows("user")) if (u.g("id").equals("5")) u.put("name", "赵安全");
		loginAs("safer1");
		Activity d = open(RiskClueDedailActivity.class, rowIntent(open(RiskListActivity.class, workEntry(2)), "二楼走廊灭火器过期"));
		d.findViewById(R.id.submitBtn).performClick();
		Activity deal = open(RiskClueDealActivity.class, started(d, RiskClueDealActivity.class));
		assertEquals("城南实验小学", text(deal, R.id.unitName));
		// The checks run in order: unit, then person, then deadline, each refused with a
		// synchronous toast.
		deal.findViewById(R.id.submitBtn).performClick();
		assertEquals("请选择机构！", ShadowToast.getTextOfLatestToast());
		deal.findViewById(R.id.organizationBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		deal.findViewById(R.id.submitBtn).performClick();
		assertEquals("请选择指派人员！", ShadowToast.getTextOfLatestToast());
		deal.findViewById(R.id.designateBtn).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("城南实验小学|赵安全", text(deal, R.id.organizationET) + "|" + text(deal, R.id.rectifyPeopleET));
		deal.findViewById(R.id.submitBtn).performClick();
		assertEquals("请选择截止时间！", ShadowToast.getTextOfLatestToast());
		deal.findViewById(R.id.timeBtn).performClick();
		// The first Button found in the date dialog's view tree is clicked; the final assertion
		// expects today's date as the deadline.
		find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), Button.class).get(0).performClick();
		((EditText) deal.findViewById(R.id.qrxxET)).setText("本周内更换");
		deal.findViewById(R.id.submitBtn).performClick();
		confirm();
		assertEquals("指派成功", ShadowToast.getTextOfLatestToast());
		// A successful assign finishes both the deal form and the detail screen beneath it.
		assertTrue(deal.isFinishing() && d.isFinishing());
		BackendStub.Record r = risk(1);
		// One assertion checks status, next handler, rectifier and deadline on the stub record for
		// risk 1.
		assertEquals("4|3|3|" + day(0, "yyyy-MM-dd"), r.g("status") + "|" + r.g("nextid") + "|" + r.g("rectifyuserid") + "|" + r.g("findtimeend"));
	}

	/** J16 confirm: the assigned rectifier sends remark and photo with status 3. */
	@Test
	public void dealConfirmsRectificationWithPhoto() throws Exception {
		loginAs("safer2");
		Activity d = open(RiskClueDedailActivity.class, rowIntent(open(RiskListActivity.class, workEntry(2)), "食堂后门堆放杂物"));
		d.findViewById(R.id.submitBtn).performClick();
		Activity deal = open(RiskClueDealActivity.class, started(d, RiskClueDealActivity.class));
		// For the assigned rectifier the unit selector is hidden, and the form takes a remark and
		// a photo instead.
		assertEquals(View.GONE, deal.findViewById(R.id.organizationLayout).getVisibility());
		addPhoto(deal, R.id.hidImgGridView);
		((EditText) deal.findViewById(R.id.qrxxET)).setText("杂物已清走");
		deal.findViewById(R.id.submitBtn).performClick();
		confirm();
		assertEquals("整改已提交", ShadowToast.getTextOfLatestToast());
		assertTrue(deal.isFinishing());
		BackendStub.Record r = risk(6), step = last(server.rows("step"));
		assertEquals("3|rectify|3|杂物已清走", r.g("status") + "|" + step.g("kind") + "|" + step.g("uid") + "|" + step.g("remark"));
		// The stub stores the uploaded photo under an upload/ path, which shows the image reached
		// it.
		assertTrue(step.g("img").startsWith("upload/"));
	}

	/** J16 confirm: a hazard waiting for rectification with no rectifier set shows the photo form, and its submit confirms. */
	@Test
	public void dealConfirmsWhenNoRectifierSet() throws Exception {
		// Clearing the rectifier leads the deal form into its confirm branch; after the submit the
		// stub records 5 as the rectifier.
		risk(2).put("rectifyuserid", "");
		loginAs("staff1");
		Activity d = open(RiskClueDedailActivity.class, rowIntent(open(RiskListActivity.class, workEntry(2)), "操场围栏松动"));
		d.findViewById(R.id.submitBtn).performClick();
		Activity deal = open(RiskClueDealActivity.class, started(d, RiskClueDealActivity.class));
		assertEquals(View.GONE, deal.findViewById(R.id.organizationLayout).getVisibility());
		deal.findViewById(R.id.submitBtn).performClick();
		confirm();
		assertEquals("整改已提交", ShadowToast.getTextOfLatestToast());
		assertEquals("3|5", risk(2).g("status") + "|" + risk(2).g("rectifyuserid"));
	}

	/** J15: a record whose reply has no creation section still shows its detail and deal buttons. */
	@Test
	public void detailWithoutCreationStepShows() throws Exception {
		// Dropping risk 1's create step gives the detail a reply without that section.
		server.rows("step").removeIf(s -> s.g("rid").equals("1") && s.g("kind").equals("create"));
		loginAs("safer1");
		Activity d = open(RiskClueDedailActivity.class, rowIntent(open(RiskListActivity.class, workEntry(2)), "二楼走廊灭火器过期"));
		assertEquals("二楼走廊灭火器过期", text(d, R.id.risktitle));
		d.findViewById(R.id.submitBtn).performClick();
		started(d, RiskClueDealActivity.class);
	}

	/** J17: close-out asks for the finish detail, then risk/processRisk state 9 with the photo. */
	@Test
	public void closeOutNeedsDetailAndSendsPhoto() throws Exception {
		loginAs("safer1");
		Activity d = open(RiskClueDedailActivity.class, rowIntent(open(RiskListActivity.class, workEntry(2)), "食堂燃气软管老化"));
		d.findViewById(R.id.closeBtn).performClick();
		Activity rm = open(RiskRemoveActivity.class, started(d, RiskRemoveActivity.class));
		assertEquals("食堂燃气软管老化|" + day(0, "yyyy-MM-dd"), text(rm, R.id.risktitle) + "|" + text(rm, R.id.riskFinishDayET));
		assertEquals("城南实验小学|赵安全|王校长", text(rm, R.id.unitname) + "|" + text(rm, R.id.managePersonEt) + "|" + text(rm, R.id.leadPersonET));
		// The first submit has no finish detail, so it is refused after the confirm dialog and the
		// stub status stays 3.
		rm.findViewById(R.id.submitBtn).performClick();
		confirm();
		assertEquals("请完善必填项！", ShadowToast.getTextOfLatestToast());
		assertEquals("3", risk(3).g("status"));
		((EditText) rm.findViewById(R.id.riskFinishDetailET)).setText("复查合格");
		// The photo is added through the picker flow, so the close-out sends it with the detail.
		addPhoto(rm, R.id.imgGridView);
		rm.findViewById(R.id.submitBtn).performClick();
		confirm();
		assertEquals("销号成功", ShadowToast.getTextOfLatestToast());
		assertTrue(rm.isFinishing() && d.isFinishing());
		BackendStub.Record r = risk(3), step = last(server.rows("step"));
		assertEquals("9|process|复查合格", r.g("status") + "|" + step.g("kind") + "|" + step.g("remark"));
		assertTrue(step.g("img").startsWith("upload/"));
	}

	/** Both list adapters: status label and colour, deadline text with overdue days (done late, rectified late, still open), day and month headers. */
	@Test
	public void listRowsShowStatusColoursOverdueAndDates() throws Exception {
		// Deadlines are moved relative to today: risk 1 is due yesterday, which gives overdue by 1
		// day, and risk 3 was due 16 days back but rectified 14 days back, which gives 2 days
		// late.
		risk(1).put("findtimeend", day(-1, "yyyy-MM-dd"));
		risk(3).put("findtimeend", day(-16, "yyyy-MM-dd"));
		risk(4).put("findtimeend", day(-41, "yyyy-MM-dd"));
		// Columns are title, status label, status colour, deadline text and text colour; an empty
		// deadline means the time row is hidden, and null means it is not checked.
		String[][] rows = {
			{"二楼走廊灭火器过期", "待处理", "#FF6C6C", day(-1, "yyyy-MM-dd") + "(已超期1天)", "#FF6C6C"},
			{"操场围栏松动", "待整改", "#FF6C6C", day(3, "yyyy-MM-dd"), "#666666"},
			{"食堂燃气软管老化", "已整改", "#6FD441", day(-16, "yyyy-MM-dd") + "(超期2天)", "#FF6C6C"},
			{"配电箱未上锁", "已处理", "#6FD441", day(-41, "yyyy-MM-dd") + "(超期2天完成)", "#FF6C6C"},
			{"教学楼外墙瓷砖脱落", "已上报", "#FAC915", "", null},
			{"篮球架底座锈蚀", "已确认", "#6FD441", null, null},
			{"今日无情况", "无需处理", "#FF0000", null, null},
			{"体育器材室电线裸露", "已销号", "#6FD441", null, null}};
		for (String user : new String[] {"patrol1", "safer1"}) {
			loginAs(user);
			boolean safer = user.equals("safer1");
			Class<? extends Activity> cls = safer ? RiskListActivity.class : RiskCluesListActivity.class;
			// The same table is checked against both lists, each reached through its own work page
			// entry.
			Activity a = open(cls, workEntry(safer ? 2 : 1));
			List<View> views = rows(a);
			String prevMonth = "";
			int matched = 0;
			for (View v : views) {
				// created is in yyyy-MM-dd form, so characters 0–7 give the month and 8–10 give
				// the day.
				String title = text(v, R.id.risktitle), created = created(title), month = created.substring(0, 7);
				assertEquals(created.substring(8, 10) + "日", text(v, R.id.riskaddday));
				// A month header shows only on the first row of each month; prevMonth starts
				// empty, so the first row always shows it.
				assertEquals(month.equals(prevMonth) ? View.GONE : View.VISIBLE, v.findViewById(R.id.month_lay).getVisibility());
				// The month text turns yyyy-MM into yyyy年MM月.
				assertEquals(month.replace("-", "年") + "月", text(v, R.id.month));
				prevMonth = month;
				for (String[] e : rows) {
					if (!e[0].equals(title)) continue;
					matched++;
					TextView status = v.findViewById(R.id.txtStatus), pass = v.findViewById(R.id.timePassTv);
					assertEquals(user + " " + title, e[1] + e[2], status.getText() + hex(((ColorDrawable) status.getBackground()).getColor()));
					if ("".equals(e[3])) assertEquals(View.GONE, v.findViewById(R.id.timeLayout).getVisibility());
					else if (e[3] != null) assertEquals(user + " " + title, e[3] + e[4], pass.getText() + hex(pass.getCurrentTextColor()));
				}
			}
			// Each list holds exactly seven of the eight titles in the table.
			assertEquals(7, matched);
		}
	}

	/** Both lists: a refresh empties the rows with the list told before its next layout; a failed load-more asks for the same page again. */
	@Test
	public void listsRefreshAndRetryFailedLoadMore() throws Exception {
		// Four extra reports give 7 + 4 = 11 patrol rows and 8 + 4 = 12 hazard rows, the counts
		// expected at the end.
		for (int i = 0; i < 4; i++)
			post("http://service.example/psaqyh/android/yhcj/save", "userid=4&qyid=1&checkType=1&riskTitle=新巡查" + i);
		for (String user : new String[] {"patrol1", "safer1"}) {
			loginAs(user);
			boolean safer = user.equals("safer1");
			Class<? extends Activity> cls = safer ? RiskListActivity.class : RiskCluesListActivity.class;
			Activity a = open(cls, workEntry(safer ? 2 : 1));
			XListView.XListViewListener l = (XListView.XListViewListener) a;
			ListView lv = a.findViewById(R.id.xListView);
			// A fixed 480 by 800 measure and layout give the list real children, so it can scroll.
			lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			lv.layout(0, 0, 480, 800);
			l.onRefresh();
			lv.scrollListBy(400); // the user scrolls before the reply
			settle();
			// The request fails because the proxy port property points at port 1.
			System.setProperty("http.proxyPort", "1"); // the next request fails
			l.onLoadMore();
			settle();
			// Restoring the stub's port lets the retried load-more reach the server.
			System.setProperty("http.proxyPort", String.valueOf(server.port()));
			l.onLoadMore();
			settle();
			// The final count shows that the retry fetched the missing page once, with no rows
			// skipped or repeated.
			assertEquals(user, safer ? 12 : 11, rows(a).size());
		}
	}

	// ---- helpers ----

	private <T extends Activity> T open(Class<T> cls, Intent intent) throws Exception {
		// settle runs after setup, so the first load has arrived before the caller reads the
		// screen.
		T a = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return a;
	}

	/** Clicks the work page's entry and returns the intent it starts. */
	private Intent workEntry(int index) throws Exception {
		// A new main window is built for the current user; index serves as both position and id of
		// the grid item click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.workMenuGrid);
		grid.performItemClick(null, index, index);
		return shadowOf(main).getNextStartedActivity();
	}

	private static List<View> rows(Activity a) {
		ListView lv = a.findViewById(R.id.xListView);
		// The list's adapter is wrapped in a HeaderViewListAdapter; unwrapping it gives the data
		// rows without header or footer.
		ListAdapter ad = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		List<View> l = new ArrayList<>();
		// Views are built with a null convertView, so every row is new and does not depend on what
		// is on screen.
		for (int i = 0; i < ad.getCount(); i++) l.add(ad.getView(i, null, lv));
		return l;
	}

	private static String titles(Activity a) {
		StringBuilder b = new StringBuilder();
		// Titles are joined with commas in list order.
		for (View v : rows(a)) b.append(b.length() > 0 ? "," : "").append(text(v, R.id.risktitle));
		return b.toString();
	}

	private static Intent rowIntent(Activity list, String title) {
		// Every row with a matching title is clicked; if none matches, the next queued intent is
		// returned, or null.
		for (View v : rows(list)) if (text(v, R.id.risktitle).equals(title)) v.performClick();
		return shadowOf(list).getNextStartedActivity();
	}

	private static void select(Activity a, int spinnerId, int position) throws Exception {
		Spinner s = a.findViewById(spinnerId);
		s.setSelection(position);
		// The selection listener is called directly rather than left to setSelection, and settle
		// then waits for the filtered reply.
		s.getOnItemSelectedListener().onItemSelected(s, null, position, position);
		settle();
	}

	private static void search(Activity a, String word) throws Exception {
		((EditText) a.findViewById(R.id.searchET)).setText(word);
		// The title bar's right button runs the search on the text in the search field.
		a.findViewById(R.id.titleRightBtn).performClick();
		settle();
	}

	private static Intent started(Activity a, Class<?> cls) {
		// Consumes the next queued intent and fails if it targets another class.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		return i;
	}

	private static void clickItem(View grid, int position) {
		((AdapterView<?>) grid).performItemClick(null, position, position);
	}

	/** The photo tile opens the picker; the picker's confirm fills SelectedImages and answers with code 1. */
	private void addPhoto(Activity a, int gridId) throws Exception {
		SelectedImages.images.clear(); // left by screens of earlier tests that were not destroyed
		GridView grid = a.findViewById(gridId);
		// Clicking the image of the grid's first tile opens the picker.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.img).performClick();
		Intent picker = shadowOf(a).getNextStartedActivity();
		File f = new File(app().getCacheDir(), "photo.png");
		// A short file is written to the cache directory, and its path goes into SelectedImages,
		// which the screen reads when it receives result code 1.
		Files.write(f.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		ImageItem item = new ImageItem();
		item.imagePath = f.getPath();
		SelectedImages.images.add(item);
		shadowOf(a).receiveResult(picker, 1, null);
		// After the result the grid holds two entries.
		assertEquals(2, grid.getAdapter().getCount());
	}

	private static void confirm() throws Exception {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Clicks the positive button of the latest alert dialog, then settles so the submit's
		// reply arrives.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	private BackendStub.Record risk(int id) {
		// Ids are compared as strings; an unknown id returns null.
		for (BackendStub.Record r : server.rows("risk")) if (r.g("id").equals(String.valueOf(id))) return r;
		return null;
	}

	private String created(String title) {
		// Looks up a record's creation date by title, or returns null if no title matches.
		for (BackendStub.Record r : server.rows("risk")) if (r.g("title").equals(title)) return r.g("created");
		return null;
	}

	private static BackendStub.Record last(List<BackendStub.Record> l) {
		// Throws if the list is empty.
		return l.get(l.size() - 1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String day(int offset, String pattern) {
		// Offsets today's date by offset days; a negative offset gives a past date.
		return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern(pattern));
	}

	private static String hex(int color) {
		// The mask drops the alpha byte: 0xFFFF6C6C becomes "#FF6C6C".
		return String.format("#%06X", color & 0xFFFFFF);
	}

	private static <T extends View> List<T> find(View root, Class<T> cls) {
		List<T> l = new ArrayList<>();
		// Depth-first, with the root before its children and children in index order.
		if (cls.isInstance(root)) l.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) l.addAll(find(((ViewGroup) root).getChildAt(i), cls));
		return l;
	}
}
