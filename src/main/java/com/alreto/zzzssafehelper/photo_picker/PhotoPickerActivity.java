/*
 * Lets the user pick photos from MediaStore, up to a limit, and writes them back to the shared
 * SelectedImages list. refresh loads the camera cell and then every image, newest first, into
 * items and cuts them into header and image rows in rows. RowAdapter draws those rows with
 * ImageGridAdapter's header and cell views. Checks change picked, a working copy of the shared
 * list. Only confirm, reached from the title button or after a photo is taken, copies picked back
 * and finishes with result 1; the back button leaves the shared list as it was.
 */
package com.alreto.zzzssafehelper.photo_picker;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.adapter.ImageGridAdapter;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.photo_picker.util.ImageItem;
import com.alreto.zzzssafehelper.photo_picker.util.SelectedImages;

import java.util.ArrayList;

/**
 * 选择图片：手机图片按日期分组（第一格拍照），最多选SelectedImages.maxCount张，完成后放入SelectedImages.images，结果码1
 */
public class PhotoPickerActivity extends BaseActivity implements ImageGridAdapter.GridListener {
	public static PhotoPickerActivity instance = null;
	static final int COLUMNS = 4;

	ArrayList<ImageItem> items = new ArrayList<ImageItem>();
	/**
	 * Copied when the activity is constructed, so edits here stay private until confirm.
	 */
	ArrayList<ImageItem> picked = new ArrayList<ImageItem>(SelectedImages.images);
	// 每行：{起始位置, -1} 为日期标题，{起始位置, 结束位置} 为一行图片
	ArrayList<int[]> rows = new ArrayList<int[]>();
	ImageGridAdapter gridAdapter;
	RowAdapter rowAdapter = new RowAdapter();
	Button okButton;
	Uri cameraUri;
	int cellSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_picker);
		instance = this;
		((TextView) findViewById(R.id.titleNameTV)).setText("选择图片");
		findViewById(R.id.titleBackIV).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		okButton = (Button) findViewById(R.id.titleRightBtn);
		okButton.setVisibility(View.VISIBLE);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		// Square cells: the screen width is split into COLUMNS parts, so 1080 px gives 270 px per
		// cell and per row height.
		cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
		gridAdapter = new ImageGridAdapter(context, items, picked);
		gridAdapter.setListener(this);
		((ListView) findViewById(R.id.photoListView)).setAdapter(rowAdapter);
		refresh();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	// 重新读取手机图片（新的在前）
	public void refresh() {
		items.clear();
		ImageItem camera = new ImageItem();
		camera.isCamera = true;
		// The camera entry always sits at position 0, ahead of the query results.
		items.add(camera);
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED},
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor leaves only the camera cell.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imagePath = cursor.getString(0);
				// DATE_MODIFIED is in seconds; multiplying by 1000 gives the milliseconds that
				// ImageItem.getDate expects.
				item.time = cursor.getLong(1) * 1000;
				items.add(item);
			}
			cursor.close();
		}
		rows.clear();
		// A change of gridAdapter.getHeaderId starts a header row {i, -1} and an image row {i,
		// i+1}, with ends exclusive. Later items under the same header widen the last row until it
		// holds COLUMNS, then open a new row. Six items under one header give {0,-1}, {0,4},
		// {4,6}. At i = 0 rows is empty, so getHeaderId(-1) is never called.
		for (int i = 0; i < items.size(); i++) {
			int[] last = rows.isEmpty() ? null : rows.get(rows.size() - 1);
			if (last == null || gridAdapter.getHeaderId(i) != gridAdapter.getHeaderId(i - 1)) {
				rows.add(new int[]{i, -1});
				rows.add(new int[]{i, i + 1});
			} else if (last[1] - last[0] < COLUMNS) {
				last[1]++;
			} else {
				rows.add(new int[]{i, i + 1});
			}
		}
		rowAdapter.notifyDataSetChanged();
		showCount();
	}

	private void showCount() {
		// For example, "完成(3/9)" with three picked and the default limit.
		okButton.setText("完成(" + picked.size() + "/" + SelectedImages.maxCount + ")");
	}

	private void confirm() {
		// clear and addAll keep the same list object, so SelectedImages.selected, which refers to
		// it, sees the new contents.
		SelectedImages.images.clear();
		SelectedImages.images.addAll(picked);
		setResult(1);
		finish();
	}

	@Override
	public void onCameraClick() {
		// A new shot would be added to picked, so the camera is refused once the limit is reached.
		if (picked.size() >= SelectedImages.maxCount) {
			Toast.makeText(context, "最多选择" + SelectedImages.maxCount + "张图片", Toast.LENGTH_SHORT).show();
			return;
		}
		// An empty MediaStore row gives the camera app an output Uri. Request code 1 matches the
		// check in onActivityResult.
		cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
		startActivityForResult(intent, 1);
	}

	// 拍照后直接选中这张并完成
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 together with a stored cameraUri identifies the return from the camera.
		if (requestCode != 1 || cameraUri == null) {
			return;
		}
		if (resultCode != RESULT_OK) {
			// On cancel, the empty row inserted in onCameraClick is removed.
			getContentResolver().delete(cameraUri, null, null);
			return;
		}
		// Reads the new file's path back from its row, adds the photo to picked and confirms at
		// once, ending the selection.
		Cursor cursor = getContentResolver().query(cameraUri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			ImageItem item = new ImageItem();
			item.imagePath = cursor.getString(0);
			item.time = System.currentTimeMillis();
			picked.add(item);
			cursor.close();
			confirm();
		}
	}

	@Override
	public void onItemChecked(int position, boolean isChecked, CheckBox checkBox) {
		if (!isChecked) {
			// remove matches by imagePath through ImageItem.equals, so the entry need not be the
			// same object.
			picked.remove(items.get(position));
		} else if (picked.size() >= SelectedImages.maxCount) {
			checkBox.setChecked(false);
			Toast.makeText(context, "最多选择" + SelectedImages.maxCount + "张图片", Toast.LENGTH_SHORT).show();
		} else {
			picked.add(items.get(position));
		}
		showCount();
	}

	@Override
	public void onItemClicked(int position, boolean isChecked, CheckBox checkBox, ImageItem imageItem) {
		// A tap flips the box and then takes the same path as a direct check.
		checkBox.setChecked(!isChecked);
		onItemChecked(position, !isChecked, checkBox);
	}

	// 把分组的图片排成列表行：标题行用适配器的标题，图片行每行COLUMNS格
	class RowAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Two view types, so header rows and image rows are never recycled into each other.
			return rows.get(position)[1] < 0 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int[] row = rows.get(position);
			if (row[1] < 0) {
				return gridAdapter.getHeaderView(row[0], convertView, parent);
			}
			LinearLayout line = (LinearLayout) convertView;
			if (line == null) {
				// A new row gets COLUMNS plain placeholder Views of equal weight and cellSize
				// height; the code below replaces them with real cells.
				line = new LinearLayout(context);
				for (int c = 0; c < COLUMNS; c++) {
					line.addView(new View(context), new LinearLayout.LayoutParams(0, cellSize, 1));
				}
			}
			for (int c = 0; c < COLUMNS; c++) {
				View old = line.getChildAt(c);
				// Slots past the row's exclusive end are hidden but keep their space, so a short
				// last row lines up with full ones.
				if (row[0] + c >= row[1]) {
					old.setVisibility(View.INVISIBLE);
					continue;
				}
				// A child with a null tag, as the plain placeholders start out, is not offered for
				// reuse. Any other child goes back to gridAdapter as convertView.
				View cell = gridAdapter.getView(row[0] + c, old.getTag() == null ? null : old, line);
				cell.setVisibility(View.VISIBLE);
				// When the adapter returns a different view, that view replaces the old child in
				// slot c with the same layout.
				if (cell != old) {
					line.removeViewAt(c);
					line.addView(cell, c, new LinearLayout.LayoutParams(0, cellSize, 1));
				}
			}
			return line;
		}
	}
}
