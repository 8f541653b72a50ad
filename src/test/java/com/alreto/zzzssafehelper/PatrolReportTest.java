/*
 * Robolectric tests that drive the patrol report form, the area picker, the photo picker and
 * gallery, and the voice recorder through clicks and typed text. They check on-screen text,
 * toasts, activity results and the records held by the backend stub. A fake content provider
 * serves the image rows that photo() adds, so the picker sees files of chosen ages. The @Before
 * method clears those rows and the shared SelectedImages list, because both are static and would
 * otherwise carry over between tests. opened() stores the intent it follows in the request field,
 * and back() reads it, so each back() must follow the matching opened().
 */
package com.alreto.zzzssafehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.alreto.zzzssafehelper.activity.MainActivity;
import com.alreto.zzzssafehelper.activity.RecordAudioActivity;
import com.alreto.zzzssafehelper.activity.RiskClueAddActivity;
import com.alreto.zzzssafehelper.activity.RiskCommitSuccActivity;
import com.alreto.zzzssafehelper.activity.SelectedCheckAreaActivity;
import com.alreto.zzzssafehelper.adapter.PhotoGridAdapter;
import com.alreto.zzzssafehelper.domain.MeshRegion;
import com.alreto.zzzssafehelper.fragment.RecordAudioFragment;
import com.alreto.zzzssafehelper.photo_picker.GalleryActivity;
import com.alreto.zzzssafehelper.photo_picker.PhotoPickerActivity;
import com.alreto.zzzssafehelper.photo_picker.util.ImageItem;
import com.alreto.zzzssafehelper.photo_picker.util.SelectedImages;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.BackendStub;

/** J11 patrol report, J12 area picker, J18 photo picker and gallery, J19 voice note. */
@RunWith(RobolectricTestRunner.class)
public class PatrolReportTest extends AppTestSupport {
	/** The device's MediaStore images as the picker queries them (path, modified seconds). */
	public static class Media extends ContentProvider {
		/**
		 * Static, so photo() can fill it without an instance. Each row must have exactly as many
		 * values as the projection the picker asks for, or MatrixCursor.addRow throws
		 * IllegalArgumentException.
		 */
		static final List<Object[]> rows = new ArrayList<>();

		public boolean onCreate() { return true; }
		/**
		 * Ignores the selection, its arguments and the sort order, and returns every row in the
		 * order it was added, under the columns the caller asked for.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(p);
			for (Object[] r : rows) c.addRow(r);
			return c;
		}
		public String getType(Uri u) { return "image/png"; }
		/**
		 * Stores nothing and only answers with the given Uri plus "99"; the rows change only
		 * through photo().
		 */
		public Uri insert(Uri u, ContentValues v) { return Uri.withAppendedPath(u, "99"); }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * The intent last started for a result. opened() sets it, and so does the area test directly;
	 * back() uses it to pair the result with its request.
	 */
	Intent request;

	@Before
	public void device() {
		// SelectedImages.images is static and is filled both by the picker and by the tests, so it
		// is emptied before each test.
		SelectedImages.images.clear();
		Media.rows.clear();
		// "media" is the MediaStore authority, so queries on MediaStore.Images.Media URIs reach
		// Media.query.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/**
	 * Written at the start of every photo file made by photo().
	 */
	static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";

	/** A photo taken `daysAgo` days ago, in the device's storage and its MediaStore. */
	File photo(String name, int daysAgo) throws Exception {
		// The file goes in the app cache dir as name + ".png"; calling twice with one name
		// overwrites the file but adds a second row.
		File f = new File(app().getCacheDir(), name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(Base64.getDecoder().decode(PNG));
			// Appending the name makes each file's bytes distinct, so uploaded() can tell which
			// photo the server stored under which path.
			out.write(name.getBytes());
		}
		// Row is path then modified time in seconds. For example, daysAgo 2 gives now minus 172800
		// seconds, which puts the photo in the day group two days back. The L suffix keeps the
		// product in long.
		Media.rows.add(new Object[] {f.getPath(), (System.currentTimeMillis() / 1000) - daysAgo * 86400L});
		return f;
	}

	RiskClueAddActivity openForm() throws Exception {
		RiskClueAddActivity a = Robolectric.buildActivity(RiskClueAddActivity.class,
			new Intent(app(), RiskClueAddActivity.class).putExtra("titleName", "巡查上报")).setup().get();
		// Waiting for the check-type field to get text lets every test read the form only after it
		// has filled in its defaults.
		waitUntil(() -> text(a, R.id.checkTypeET).length() > 0);
		return a;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the text directly, with no key events, just as a value the form will read on submit.
	 */
	static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** The screen `from` started for a result, set up from the started intent. */
	<T extends Activity> T opened(Activity from, Class<T> cls) {
		// Takes the next intent `from` started for a result, checks its target class, then builds
		// the screen from that very intent so its extras reach the new activity.
		request = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(cls.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(cls, request).setup().get();
	}

	/** Hands the finished screen's result back to the one that started it. */
	void back(Activity from, Activity to) {
		// The result is only handed back once the picker has finished. Code and data come from the
		// shadow of `to`.
		assertTrue(to.isFinishing());
		shadowOf(from).receiveResult(request, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
	}

	/** The body (text field or picker, then its button) of the dialog shown last. */
	static ViewGroup dialog() {
		// The first child of the dialog's content view. Tests expect child 0 to be the input (an
		// EditText or DatePicker) and child 1 to be the confirm button.
		return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	static View cell(ListView list, int row, int column) {
		// Builds a fresh row view with no convertView, so it shows the adapter's current state
		// rather than what is on screen. A negative column returns the whole row; otherwise it
		// returns that child of the row.
		View v = list.getAdapter().getView(row, null, list);
		return column < 0 ? v : ((ViewGroup) v).getChildAt(column);
	}

	static String header(ListView list, int row) {
		return ((TextView) cell(list, row, -1).findViewById(R.id.tv_time_header)).getText().toString();
	}

	/** Taps the add cell of a form's photo grid, ticks the picker's cells (row, column pairs) and confirms. */
	void pickPhotos(Activity form, int gridId, int... cells) {
		AdapterView<?> grid = (AdapterView<?>) form.findViewById(gridId);
		// The grid's last position is its add cell; clicking its image opens the picker.
		grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.img).performClick();
		PhotoPickerActivity picker = opened(form, PhotoPickerActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.photoListView);
		// Cells come in row, column pairs: 3, 0, 3, 1 ticks columns 0 and 1 of row 3. Row 3 is the
		// first photo row when no other day comes first.
		for (int i = 0; i < cells.length; i += 2) cell(list, cells[i], cells[i + 1]).performClick();
		// The title bar's right button confirms the selection.
		picker.findViewById(R.id.titleRightBtn).performClick();
		back(form, picker);
	}

	/** The server serves back what it stored for the photo. */
	static void uploaded(File photo, String path) throws Exception {
		// The body fetched from the stored path must equal the file's bytes read as UTF-8.
		assertEquals(new String(Files.readAllBytes(photo.toPath()), "UTF-8"), post("http://server.example/psaqyh/" + path, ""));
	}

	BackendStub.Record newest() {
		// The last "risk" record, taken as the one this test just submitted.
		return server.rows("risk").get(server.rows("risk").size() - 1);
	}

	void submitted(Activity form, int button) throws Exception {
		form.findViewById(button).performClick();
		// The form finishes once the submission is through; only then is the success screen's
		// intent checked.
		waitUntil(form::isFinishing);
		assertEquals(RiskCommitSuccActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
	}

	/** J11: from the work page; an empty title is refused; a spoken title with two photos is saved on the server. */
	@Test
	public void patrolReportIsSavedWithSpokenTitleAndPhotos() throws Exception {
		loginAs("safer1");
		// Both photos are dated today, so they share picker row 3 in columns 0 and 1.
		File a = photo("a", 0), b = photo("b", 0);
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((AdapterView<?>) main.findViewById(R.id.workMenuGrid)).performItemClick(null, 0, 0);
		// Built from the intent the main screen started, so its extras reach the form unchanged.
		RiskClueAddActivity form = Robolectric.buildActivity(RiskClueAddActivity.class,
			shadowOf(main).getNextStartedActivity()).setup().get();
		waitUntil(() -> text(form, R.id.checkTypeET).length() > 0);
		assertEquals("教学楼", text(form, R.id.qyET));
		assertEquals("消防安全", text(form, R.id.checkTypeET));
		assertEquals("李安全", text(form, R.id.xuncha_safename)); // the unit's safety officer, stored at login
		// Submitting with no title is refused with a toast and nothing is saved.
		form.findViewById(R.id.addrisk_submitBtn).performClick();
		assertEquals("请输入巡查内容", ShadowToast.getTextOfLatestToast());

		// The voice button's dialog takes text in place of speech; its button puts that text into
		// the title field.
		form.findViewById(R.id.voice_cruise_input).performClick();
		((EditText) dialog().getChildAt(0)).setText("二楼灭火器过期");
		dialog().getChildAt(1).performClick();
		assertEquals("二楼灭火器过期", text(form, R.id.riskTitleET));
		pickPhotos(form, R.id.hidImgGridView, 3, 0, 3, 1);
		// Two picked photos plus the add cell.
		assertEquals(3, ((AdapterView<?>) form.findViewById(R.id.hidImgGridView)).getAdapter().getCount());
		submitted(form, R.id.addrisk_submitBtn);

		BackendStub.Record r = newest();
		// The saved fields joined with "|", checked in one compare.
		assertEquals("二楼灭火器过期|1|0|1|2|0", String.join("|", r.g("title"), r.g("qyid"), r.g("status"),
			r.g("ctype"), r.g("userid"), r.g("noRisk")));
		// The stored images are comma-separated paths, one per photo in pick order.
		String[] files = r.g("images").split(",");
		assertEquals(2, files.length);
		uploaded(a, files[0]);
		uploaded(b, files[1]);
		// A successful submit empties the shared selection.
		assertTrue(SelectedImages.images.isEmpty());
	}

	/** J11 "录入隐患": the form's checks, then risk/addNewRisk makes a hazard assigned to the officer
	 * typed on the form, with the typed leader and its photo. */
	@Test
	public void hazardEntryIsAddedWithItsChecks() throws Exception {
		loginAs("safer1");
		// The only photo, dated one day back, so it sits alone in row 3.
		File a = photo("a", 1);
		RiskClueAddActivity form = openForm();
		// Opening the hazard part shows its content section.
		form.findViewById(R.id.issue_input).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.issue_content_lay).getVisibility());
		type(form, R.id.titleET, "楼梯扶手松动");
		form.findViewById(R.id.voice_issue_layout).performClick();
		((EditText) dialog().getChildAt(0)).setText("三楼东侧扶手晃动");
		dialog().getChildAt(1).performClick();
		pickPhotos(form, R.id.issue_hidImgGridView, 3, 0);
		// Picks grade 2; the next button then fills the three people fields with the defaults
		// checked below.
		form.findViewById(R.id.gradeRB2).performClick();
		form.findViewById(R.id.next_Btn).performClick();
		assertEquals("李安全|李安全|王校长", text(form, R.id.checkPersonET) + "|" + text(form, R.id.managePersonEt)
			+ "|" + text(form, R.id.leadPersonET));
		// An empty officer field stops the submit before the advice check.
		type(form, R.id.managePersonEt, "");
		form.findViewById(R.id.issue_comitBtn).performClick();
		assertEquals("请输入安全员", ShadowToast.getTextOfLatestToast());
		type(form, R.id.managePersonEt, "赵安全"); // typed names: the form sends no ids for them
		type(form, R.id.leadPersonET, "周老师");
		form.findViewById(R.id.issue_comitBtn).performClick();
		// With both names set, the missing advice is the next field refused.
		assertEquals("请输入整改建议", ShadowToast.getTextOfLatestToast());
		type(form, R.id.served1ET, "更换扶手");
		submitted(form, R.id.issue_comitBtn);

		BackendStub.Record r = newest();
		assertEquals("2|4|楼梯扶手松动|三楼东侧扶手晃动|1|2|3", String.join("|", r.g("type"), r.g("status"), r.g("title"),
			r.g("detail"), r.g("qyid"), r.g("grade"), r.g("rectifyuserid")));
		// The hazard is listed for user 3, the rectifyuserid saved on the record.
		assertTrue(post("http://server.example/psaqyh/android/yhcj/receivePatrol", "userid=3").contains("楼梯扶手松动"));
		JSONObject info = new JSONObject(post("http://server.example/psaqyh/android/yhcj/patrolInfo", "riskid=" + r.g("id")))
			.getJSONObject("datalist");
		assertEquals("赵安全|周老师", info.getString("riskmanageperson") + "|" + info.getString("riskleadperson"));
		uploaded(a, r.g("images"));
		// The last step record carries the advice text after the handling label.
		assertEquals("自行处理 更换扶手", server.rows("step").get(server.rows("step").size() - 1).g("remark"));
	}

	/** Rules of the form: the user's own region first; the draft keeps title and areas and is cleared once sent;
	 * several areas force "今日无情况" (a restored draft without it is refused); 补录 sends a past day to yhcj/fillCheck. */
	@Test
	public void formRulesDraftAreasAndFillCheck() throws Exception {
		// This user's own region is the cafeteria area checked below, so it is filled first.
		loginAs("staff1");
		RiskClueAddActivity form = openForm();
		assertEquals("食堂", text(form, R.id.qyET));
		type(form, R.id.riskTitleET, "围墙裂缝");
		// The picker is not built; a result with code 1 and two regions is handed straight to the
		// form.
		form.findViewById(R.id.qyET).performClick();
		request = shadowOf(form).getNextStartedActivityForResult().intent;
		ArrayList<MeshRegion> two = new ArrayList<>();
		for (String r : new String[] {"1 教学楼", "2 操场"}) {
			two.add(new MeshRegion());
			two.get(two.size() - 1).id = r.split(" ")[0];
			two.get(two.size() - 1).name = r.split(" ")[1];
		}
		shadowOf(form).receiveResult(request, 1, new Intent().putExtra("selected_data", two));
		CheckBox noRisk = (CheckBox) form.findViewById(R.id.noRiskBox);
		// Two areas tick the no-situation box, lock it, and replace the title.
		assertTrue(noRisk.isChecked() && !noRisk.isEnabled());
		assertEquals("今日无情况", text(form, R.id.riskTitleET));

		// A new form restores the draft: the title typed before the areas were picked, and both
		// area names joined by a comma.
		RiskClueAddActivity again = openForm();
		assertEquals("围墙裂缝|教学楼,操场", text(again, R.id.riskTitleET) + "|" + text(again, R.id.qyET));
		// The restored draft lacks the tick, so a multi-area submit is refused until it is set by
		// hand.
		again.findViewById(R.id.addrisk_submitBtn).performClick();
		assertEquals("多个区域提交，请选中今日无情况", ShadowToast.getTextOfLatestToast());
		((CheckBox) again.findViewById(R.id.noRiskBox)).setChecked(true);
		submitted(again, R.id.addrisk_submitBtn);
		// The area ids are saved comma-joined, in the order they were picked.
		assertEquals("1,2|5|1", newest().g("qyid") + "|" + newest().g("status") + "|" + newest().g("noRisk"));

		RiskClueAddActivity fill = openForm();
		// After the send, the draft is gone: empty title and the user's own region.
		assertEquals("|食堂", text(fill, R.id.riskTitleET) + "|" + text(fill, R.id.qyET));
		// The switch button opens a date dialog; a day three days back is set and confirmed.
		fill.findViewById(R.id.switchTodayBtn).performClick();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -3);
		((DatePicker) dialog().getChildAt(0)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		dialog().getChildAt(1).performClick();
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
		// The picked date is shown, and the button now offers a switch back to today.
		assertEquals(date + "|今日", text(fill, R.id.fillCheckDate) + "|" + text(fill, R.id.switchTodayBtn));
		// Filling in a past day ticks the no-situation box by itself.
		assertTrue(((CheckBox) fill.findViewById(R.id.noRiskBox)).isChecked());
		submitted(fill, R.id.addrisk_submitBtn);
		BackendStub.Record r = newest();
		assertEquals("3|5|今日无情况", r.g("qyid") + "|" + r.g("status") + "|" + r.g("title"));
		// The record's creation time starts with the picked past date, not today.
		assertTrue(r.g("created").startsWith(date));
	}

	/** J11 "录入隐患" by a unit with sub-units: the unit view lists them and the hazard goes to the one chosen. */
	@Test
	public void hazardEntryGoesToTheChosenSubUnit() throws Exception {
		// This account's unit has sub-units to choose from.
		loginAs("bureau1");
		RiskClueAddActivity form = openForm();
		form.findViewById(R.id.issue_input).performClick();
		form.findViewById(R.id.whocheck_desc).performClick();
		// The unit list loads after the click, so the test waits for the dialog's list before
		// picking item 0.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// Picking the sub-unit fills its officer in.
		waitUntil(() -> text(form, R.id.xiafa_managePersonEt).equals("李安全"));
		assertEquals("城南实验小学", text(form, R.id.whocheck_desc));
		type(form, R.id.titleET, "护栏缺失");
		type(form, R.id.detailET, "东侧护栏缺两段");
		form.findViewById(R.id.next_Btn).performClick();
		type(form, R.id.leadPersonET, "王校长");
		type(form, R.id.served1ET, "补装护栏");
		submitted(form, R.id.issue_comitBtn);
		// The saved record names sub-unit 1.
		assertEquals("1|护栏缺失", newest().g("unit") + "|" + newest().g("title"));
	}

	/** J12: search filters the regions, the only selection can't be dropped, a tap selects one and back returns it. */
	@Test
	public void checkAreaPickerFiltersAndReturnsOne() throws Exception {
		loginAs("safer1");
		RiskClueAddActivity form = openForm();
		form.findViewById(R.id.qyET).performClick();
		SelectedCheckAreaActivity picker = opened(form, SelectedCheckAreaActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.check_list);
		// Three regions in all.
		assertEquals(3, list.getAdapter().getCount());
		((SearchView) picker.findViewById(R.id.searchView)).setQuery("食", false);
		// The filter runs after the query changes, so the counts are waited for rather than read
		// at once.
		waitUntil(() -> list.getAdapter().getCount() == 1);
		((SearchView) picker.findViewById(R.id.searchView)).setQuery("", false);
		waitUntil(() -> list.getAdapter().getCount() == 3);
		// Row 0 is the only selected region; tapping it is refused, since at least one must stay
		// selected.
		list.performItemClick(null, 0, 0);
		assertEquals("至少选择一个区域不能取消", ShadowToast.getTextOfLatestToast());
		// Tapping row 2 moves the single selection there.
		list.performItemClick(null, 2, 2);
		assertEquals(View.GONE, cell(list, 0, -1).findViewById(R.id.area_checked).getVisibility());
		assertEquals(View.VISIBLE, cell(list, 2, -1).findViewById(R.id.area_checked).getVisibility());
		picker.onBackPressed();
		// Back returns code 1 with the one selected region.
		assertEquals(1, shadowOf(picker).getResultCode());
		ArrayList<MeshRegion> got = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selected_data");
		assertEquals("1 食堂", got.size() + " " + got.get(0).name);
		back(form, picker);
		assertEquals("食堂", text(form, R.id.qyET));
	}

	/** J18: photos grouped by day after the camera tile, the max is kept, confirm returns 1; the gallery pages and zooms. */
	@Test
	public void photoPickerKeepsTheMaxAndGalleryZooms() throws Exception {
		// One photo today and two from two days back, so there are three day groups counting the
		// camera tile.
		File a = photo("a", 0), b = photo("b", 2), c = photo("c", 2);
		// Seven already selected leaves room for two more under the cap of nine.
		for (int i = 0; i < 7; i++) {
			ImageItem item = new ImageItem();
			item.imagePath = "/sdcard/DCIM/old" + i + ".png";
			SelectedImages.images.add(item);
		}
		PhotoPickerActivity picker = Robolectric.setupActivity(PhotoPickerActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.photoListView);
		SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日");
		// Six rows: a header and a cell row each for the camera, today and two days back. Headers
		// are at rows 0, 2 and 4.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("拍照|" + day.format(new Date()) + "|" + day.format(new Date(System.currentTimeMillis() - 2 * 86400000L)),
			String.join("|", header(list, 0), header(list, 2), header(list, 4)));
		// The camera tile has no selection box.
		assertEquals(View.GONE, cell(list, 1, 0).findViewById(R.id.isSelect).getVisibility());
		cell(list, 1, 0).performClick();
		// Tapping it starts an image capture with an output Uri.
		Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertTrue(camera.hasExtra(MediaStore.EXTRA_OUTPUT));

		// a in row 3 makes 8; c in row 5 column 1 makes 9; b in row 5 column 0 is refused with the
		// cap toast and stays unticked.
		cell(list, 3, 0).performClick();
		cell(list, 5, 1).performClick();
		cell(list, 5, 0).performClick();
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) cell(list, 5, 0).findViewById(R.id.isSelect)).isChecked());
		assertEquals("完成(9/9)", text(picker, R.id.titleRightBtn));
		picker.findViewById(R.id.titleRightBtn).performClick();
		assertEquals(1, shadowOf(picker).getResultCode());
		assertEquals(9, SelectedImages.images.size());
		// New picks come after the seven existing items, in tap order: a at 7, c at 8.
		assertEquals(a.getPath(), SelectedImages.images.get(7).getImagePath());
		assertEquals(c.getPath(), SelectedImages.images.get(8).getImagePath());

		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
			new Intent(app(), GalleryActivity.class).putExtra("ID", 7)).setup().get();
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.galleryPager);
		// ID 7 is a zero-based index; the title counts from one, giving 8/9.
		assertEquals("8/9", text(gallery, R.id.titleNameTV));
		pager.setCurrentItem(8, false);
		assertEquals("9/9", text(gallery, R.id.titleNameTV));
		// After layout, the shown page is the child whose left edge equals the pager's scroll x.
		ShadowLooper.idleMainLooper();
		View shown = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) shown = pager.getChildAt(i);
		ImageView page = (ImageView) shown;
		waitUntil(() -> page.getDrawable() != null);
		// Index 0 of the matrix values is the x scale and index 2 the x translation
		// (Matrix.MSCALE_X, MTRANS_X).
		float[] before = matrix(page);
		touch(page, MotionEvent.ACTION_DOWN, 200);
		// The second finger goes down at x 260, 60 from the first; five moves spread them to 50
		// and 410, which is 360 apart, six times the start.
		touch(page, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 260);
		for (int i = 1; i <= 5; i++) touch(page, MotionEvent.ACTION_MOVE, 200 - 30 * i, 260 + 30 * i);
		touch(page, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 410);
		touch(page, MotionEvent.ACTION_UP, 50);
		float[] zoomed = matrix(page);
		// A sixfold spread must raise the scale by more than half.
		assertTrue(zoomed[0] > before[0] * 1.5);
		touch(page, MotionEvent.ACTION_DOWN, 100);
		// A one-finger drag of three 20-pixel steps must add 60 to the x translation, within 1.
		for (int i = 1; i <= 3; i++) touch(page, MotionEvent.ACTION_MOVE, 100 + 20 * i);
		assertEquals(zoomed[2] + 60, matrix(page)[2], 1);
	}

	/** J18: a photo taken while the picker is open shows up; a photo grid's reused cells show their image again. */
	@Test
	public void photoPickerAndGridFollowChanges() throws Exception {
		PhotoPickerActivity picker = Robolectric.setupActivity(PhotoPickerActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.photoListView);
		// With no images, only the camera header and tile rows are shown.
		assertEquals(2, list.getAdapter().getCount());
		photo("a", 0);
		// Notifying on the MediaStore images Uri makes the open picker query again and add a day
		// header and a photo row.
		app().getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
		ShadowLooper.idleMainLooper();
		assertEquals(4, list.getAdapter().getCount());

		// Nine items fill the grid.
		for (int i = 0; i < 9; i++) {
			SelectedImages.images.add(new ImageItem());
			SelectedImages.images.get(i).imagePath = "/sdcard/DCIM/p" + i + ".png";
		}
		PhotoGridAdapter grid = new PhotoGridAdapter(picker, SelectedImages.images, true, true, 0);
		View cell = grid.getView(9, null, list); // the add cell of a full grid
		assertEquals(View.GONE, cell.findViewById(R.id.img).getVisibility());
		// The hidden add-cell view, reused for position 0, must show its image again.
		assertEquals(View.VISIBLE, grid.getView(0, cell, list).findViewById(R.id.img).getVisibility());
		grid.getView(9, cell, list);
		// With eight items, position 8 becomes the add cell of a grid that is not full, and must
		// be visible even in a view last used as a hidden one.
		SelectedImages.images.remove(8);
		assertEquals(View.VISIBLE, grid.getView(8, cell, list).findViewById(R.id.img).getVisibility());
	}

	/**
	 * Copies the image matrix's nine values out for comparison.
	 */
	static float[] matrix(ImageView image) {
		float[] m = new float[9];
		image.getImageMatrix().getValues(m);
		return m;
	}

	/**
	 * Down time shared by every event of a gesture. It is reset only on ACTION_DOWN, so a gesture
	 * must start with one.
	 */
	static long downAt;

	/** A touch with one finger per x (all at y 300). */
	static void touch(View v, int action, float... xs) {
		if (action == MotionEvent.ACTION_DOWN) downAt = SystemClock.uptimeMillis();
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			// Pointer ids follow the position in xs, so finger 0 stays id 0 across the gesture.
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 300;
		}
		// Advancing 20 ms before each event keeps event times rising and runs any work the view
		// has posted.
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		// Pointer count is xs.length. Meta state, button state, device, edge flags, source and
		// flags are 0; precision is 1.
		v.dispatchTouchEvent(MotionEvent.obtain(downAt, SystemClock.uptimeMillis(), action, xs.length, props, coords,
			0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** J19: record, stop, discard, record again, play to the end, confirm: SoundPath comes back with code 1. */
	@Test
	public void voiceNoteIsRecordedPlayedAndReturned() throws Exception {
		RecordAudioActivity rec = Robolectric.setupActivity(RecordAudioActivity.class);
		View control = rec.findViewById(R.id.controlImg), cancel = rec.findViewById(R.id.cancelText),
			confirm = rec.findViewById(R.id.confirmText);
		// The file the recorder writes and the result must return.
		String path = RecordAudioFragment.recordDir + RecordAudioFragment.fileName;
		// The first click starts recording and shows the left image.
		control.performClick();
		assertEquals(View.VISIBLE, rec.findViewById(R.id.leftImg).getVisibility());
		waitUntil(() -> text(rec, R.id.timeText).equals("00:01"));
		// A second click stops it and offers confirm.
		control.performClick();
		assertEquals(View.VISIBLE, confirm.getVisibility());
		// Cancel discards the recording: the idle label returns, confirm hides, and the screen
		// stays open.
		cancel.performClick();
		assertEquals("点击开始录音", text(rec, R.id.timeText));
		assertEquals(View.GONE, confirm.getVisibility());
		assertFalse(rec.isFinishing());

		control.performClick();
		control.performClick();
		// Registers a 2000 ms clip at the recorded path, so the shadow player can play it through
		// the third click.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
		control.performClick();
		assertEquals(View.GONE, confirm.getVisibility());
		// Three seconds passes the clip's 2000 ms end, after which confirm shows again.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, confirm.getVisibility());
		confirm.performClick();
		assertTrue(rec.isFinishing());
		assertEquals(1, shadowOf(rec).getResultCode());
		assertEquals(path, shadowOf(rec).getResultIntent().getStringExtra("SoundPath"));
	}

	/** A microphone that can be busy. */
	@Implements(MediaRecorder.class)
	public static class Mic extends ShadowMediaRecorder {
		/**
		 * Static, so a test sets it before clicking and every shadowed recorder reads it.
		 */
		static boolean busy;

		@Implementation
		protected void start() {
			// Throws before super.start(), so the shadow never records a started state.
			if (busy) throw new IllegalStateException("microphone busy");
			super.start();
		}
	}

	/** J19: a recording that can't start is not shown as one; closing the screen while recording stops the clock. */
	@Test
	@Config(shadows = Mic.class)
	public void voiceNoteFailureAndCloseStopTheClock() throws Exception {
		// The controller is kept to run the lifecycle down later.
		ActivityController<RecordAudioActivity> screen = Robolectric.buildActivity(RecordAudioActivity.class).setup();
		RecordAudioActivity rec = screen.get();
		View control = rec.findViewById(R.id.controlImg);
		Mic.busy = true;
		control.performClick();
		assertEquals("录音失败", ShadowToast.getTextOfLatestToast());
		// A second click, a short sleep for any timer thread, and a looper run; after them the
		// screen must still show the idle label with no confirm.
		control.performClick();
		Thread.sleep(100);
		ShadowLooper.idleMainLooper();
		assertEquals("点击开始录音", text(rec, R.id.timeText));
		assertEquals(View.GONE, rec.findViewById(R.id.confirmText).getVisibility());

		Mic.busy = false;
		control.performClick();
		TextView time = (TextView) rec.findViewById(R.id.timeText);
		waitUntil(() -> time.getText().toString().equals("00:01"));
		// The screen is closed while recording; after 1.5 s more the clock text must not have
		// moved.
		screen.pause().stop().destroy();
		ShadowLooper.idleMainLooper();
		String shown = time.getText().toString();
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		assertEquals(shown, time.getText().toString());
	}
}
