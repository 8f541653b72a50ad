/*
 * Lets the user pick one check area from the regions passed in "check_area_data", starting from
 * those in "selected_data", and returns the choice when the screen is left. The adapter gets the
 * displayed list, the selected map and the original list. The search box drives the adapter's
 * filter, and taps index into the displayed list to update the map. Both the title back arrow and
 * the system back key go through returnSelection, so the caller receives result code 1 either way.
 */
package com.alreto.zzzssafehelper.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.adapter.MeshRegionAdapter;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.domain.MeshRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedCheckAreaActivity extends BaseActivity {
	TextView titleView;
	ImageView backView;
	private ListView listView;
	SearchView searchView;
	private MeshRegionAdapter adapter;
	private ArrayList<MeshRegion> selectedList=new ArrayList<MeshRegion>();//选中的数据
	/**
	 * Keyed by id. It may start with several entries from the intent, but after any
	 * selecting tap it holds exactly one.
	 */
	private Map<String,MeshRegion> selectedMap=new HashMap<String, MeshRegion>();//被选中的单个区域
	/**
	 * Filled with a copy of the candidates in onCreate; item taps look up regions here by
	 * position.
	 */
	private List<MeshRegion>displayedList=new ArrayList<MeshRegion>();//listView的显示的数据
	private List<MeshRegion>candidateList=new ArrayList<MeshRegion>();//原始的数据
	@SuppressLint("NewApi")
	private void initViews() {
		listView = (ListView) this.findViewById(R.id.check_list);
		titleView = (TextView) findViewById(R.id.titleNameTV);
		backView = (ImageView) findViewById(R.id.titleBackIV);
		titleView.setText("区域选择");
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnSelection();
			}
		});
		searchView = (SearchView) this.findViewById(R.id.searchView);
		searchView.setIconifiedByDefault(false);
		searchView.onActionViewExpanded();
		searchView.setOnQueryTextListener(new SearchQueryListener());
		listView.setTextFilterEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// Tapping a selected region removes it unless it is the last one, while tapping
				// any other region replaces the whole selection. For example, starting with {A, B}
				// from the intent, tapping A leaves {B}. Tapping C then leaves {C}, and tapping C
				// again only shows the toast.
				if (candidateList!=null) {
					if (selectedMap.containsKey(displayedList.get(position).id)) {
						//只剩一个选择时，不能取消
						if (selectedMap.size() == 1) {
							Toast.makeText(getApplicationContext(), "至少选择一个区域不能取消", Toast.LENGTH_SHORT).show();
							return;
						}
						selectedMap.remove(displayedList.get(position).id);
					} else {
						//清理已经选择的
						selectedMap.clear();
						selectedMap.put(displayedList.get(position).id, displayedList.get(position));
					}
					// The adapter is given the map again and redrawn, so its check marks follow
					// the change.
					adapter.setCheckedRegions(selectedMap);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	/**
	 * 回退选择结果
	 */
	private void returnSelection() {
		Intent intent = new Intent();
		// Rebuilt from the map each time, so the returned list holds one region per distinct id.
		selectedList.clear();

		for (MeshRegion region : selectedMap.values()) {
			selectedList.add(region);
		}
		intent.putExtra("selected_data", selectedList);
		setResult(1, intent);
		finish();
	}
	
	
	@Override
	public void onBackPressed() {
		returnSelection();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		candidateList = getIntent().getParcelableArrayListExtra("check_area_data");
		selectedList=getIntent().getParcelableArrayListExtra("selected_data");
		// Duplicate region ids collapse to one map entry.
		for (MeshRegion region :selectedList){
			selectedMap.put(region.id,region);
		}
		setContentView(R.layout.activity_selectd_area);
		initViews();
		displayedList.addAll(candidateList);
		adapter = new MeshRegionAdapter(this, displayedList,selectedMap,candidateList);
		listView.setAdapter(adapter);

	}
	@SuppressLint("NewApi")
	private class SearchQueryListener implements SearchView.OnQueryTextListener {
		@Override
		public boolean onQueryTextChange(String newText) {
			ListAdapter adapter = listView.getAdapter();
			if (adapter instanceof Filterable) {
				Filterable filterableAdapter = (Filterable) adapter;
				Filter filter = filterableAdapter.getFilter();
				// An empty query passes null to the adapter's filter instead of an empty string.
				// Returning true marks the change as handled.
				if (TextUtils.isEmpty(newText)) {
					filter.filter(null);
				} else {
					filter.filter(newText);
				}
			}
			return true;
		}

		@Override
		public boolean onQueryTextSubmit(String query) {
			// Returning true means submitting the query does nothing beyond the live filtering
			// above.
			return true;
		}
	}
}
