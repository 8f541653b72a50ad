/*
 * Lists MeshRegion names and marks each one whose id is a key in the checked map. Filtering
 * through AreaFilter searches allRegions for names that contain the typed text, ignoring case, and
 * copies the matches into regions in place. The shown list therefore changes while allRegions
 * keeps the full set. The filter is built on the first getFilter call from the allRegions list
 * held at that time. The checked map and both lists are the caller's objects, held by reference.
 */
package com.alreto.zzzssafehelper.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.domain.MeshRegion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeshRegionAdapter extends BaseAdapter implements Filterable {
    /**
     * Both initial lists are replaced by the constructor's arguments; the filter clears and
     * refills regions, so the list passed in must be mutable.
     */
    public List<MeshRegion> regions = new ArrayList<MeshRegion>();
    public List<MeshRegion> allRegions = new ArrayList<MeshRegion>();// 过滤所用的全部地区
    // key: MeshRegion.id
    private Map<String, MeshRegion> checkedRegions = new HashMap<String, MeshRegion>();
    private Context context;

    private AreaFilter filter;

    public MeshRegionAdapter(Context ctx, List<MeshRegion> regions,
                             Map<String, MeshRegion> checked, List<MeshRegion> allRegions) {
        this.context = ctx;
        this.regions = regions;
        // Held by reference; setCheckedRegions swaps the map but does not redraw, so
        // notifyDataSetChanged is needed to show the change.
        this.checkedRegions = checked;
        this.allRegions = allRegions;
    }

    public void setCheckedRegions(Map<String, MeshRegion> checked) {
        this.checkedRegions = checked;
    }

    @Override
    public int getCount() {
        return regions == null ? 0 : regions.size();
    }

    @Override
    public Filter getFilter() {
        // Created once and then reused; allRegions is fixed into it here, so assigning allRegions
        // later does not reach the filter.
        if (filter == null) {
            filter = new AreaFilter(allRegions);
        }

        return filter;
    }

    @Override
    public Object getItem(int position) {
        return regions == null ? null : regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vHolder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.item_check_area, null);
            vHolder = new ViewHolder();
            vHolder.nameView = (TextView) convertView
                    .findViewById(R.id.check_area_name);
            vHolder.checkedView = (ImageView) convertView
                    .findViewById(R.id.area_checked);
            convertView.setTag(vHolder);
        } else {
            vHolder = (ViewHolder) convertView.getTag();
        }
        MeshRegion area = regions.get(position);
        vHolder.nameView.setText(area.name);
        // A row shows the check mark only when its id is a key of the map; the map's values are
        // not read here.
        if (checkedRegions.containsKey(area.id)) {
            vHolder.checkedView.setVisibility(View.VISIBLE);
        } else {
            vHolder.checkedView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView nameView;
        private ImageView checkedView;
    }

    /**
     * 按名称过滤地区
     */
    class AreaFilter extends Filter {
        public List<MeshRegion> sourceRegions = new ArrayList<MeshRegion>();

        public AreaFilter(List<MeshRegion> sources) {
            sourceRegions = sources;
        }

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            // Runs on a Filter worker thread; publishResults then runs on the UI thread, which is
            // where regions is changed.
            FilterResults results = new FilterResults();
            List<MeshRegion> values = new ArrayList<MeshRegion>();
            // 如果输入的值为空，则显示所有数据
            if (TextUtils.isEmpty(prefix)) {
                // Empty or null text gives back the source list itself, not a copy.
                values = sourceRegions;
            } else {
                // Only the typed text is trimmed: " ast " becomes "ast", and whitespace-only text
                // becomes "", which indexOf finds at 0 in every name, so every region matches.
                String prefixString = prefix.toString().trim().toLowerCase(); // 去左右空格
                for (MeshRegion region : sourceRegions) {
                    // 用输入的值与Item值相比较
                    if (-1 != region.name.toLowerCase().indexOf(prefixString)) {
                        values.add(region);
                    }
                }
            }
            results.values = values;
            results.count = values.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence prefix, FilterResults results) {
            // regions is emptied before the results are copied in, so it must be a separate list
            // from allRegions, which can be the very list held in results.values.
            regions.clear();
            regions.addAll((List<MeshRegion>) results.values);

            // With no matches the data set is invalidated rather than only marked changed.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
