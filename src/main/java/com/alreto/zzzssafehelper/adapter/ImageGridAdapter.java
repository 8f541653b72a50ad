/*
 * Backs a header-grouped image grid for a photo picker through HeaderGridAdapter. Items are
 * grouped by their date string: getHeaderId turns it into epoch milliseconds, so items with the
 * same date share one header, and getHeaderView labels the header. Each cell is either a camera
 * entry, whose click calls onCameraClick, or a photo loaded from its file path by Glide with a
 * checkbox that is checked when selectedItems contains the item. Check and cell clicks are only
 * reported to the GridListener set through setListener; the adapter never changes selectedItems
 * itself, so any change of selection is up to the listener.
 */
package com.alreto.zzzssafehelper.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.braranix.gridheaders.HeaderGridAdapter;
import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.photo_picker.util.ImageItem;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageGridAdapter extends BaseAdapter implements HeaderGridAdapter {
    private Context context;
    private DisplayMetrics metrics;
    private ArrayList<ImageItem> items;
    private ArrayList<ImageItem> selectedItems;
    private GridListener listener;

    /**
     * ctx must be an Activity, because its window manager fills metrics; any other Context throws
     * ClassCastException here.
     */
    public ImageGridAdapter(Context ctx, ArrayList<ImageItem> items, ArrayList<ImageItem> selectedItems) {
        this.context = ctx;
        this.items = items;
        this.selectedItems = selectedItems;
        metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
    }

    /**
     * 获取组id
     */
    @Override
    public long getHeaderId(int position) {

        // Equal date strings give equal ids: two items dated 2015年07月24日 both map to midnight of
        // that day in the default time zone and so fall under one header.
        return parseDateMillis(items.get(position).getDate());
    }

    /**
     * 将2015年07月24日格式的日期格式化为毫秒值 把日期转换为Long类型
     */
    public long parseDateMillis(String date) {
        // Built on each call, in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        Date dateDate = null;
        try {
            dateDate = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A string that does not match the pattern leaves dateDate null once the stack trace is
        // printed, and getTime then throws NullPointerException, so every date passed in must
        // follow the pattern.
        return dateDate.getTime();
    }

    /**
     * 初始化组控件
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TimeHeaderHolder holder;
        if (convertView == null) {
            holder = new TimeHeaderHolder();
            convertView = View.inflate(context, R.layout.item_time_header, null);
            holder.headerText = (TextView) convertView.findViewById(R.id.tv_time_header);
            convertView.setTag(holder);
        } else {
            holder = (TimeHeaderHolder) convertView.getTag();
        }
        // Position 0 always gets the fixed caption 拍照 instead of a date; every other position
        // shows its item's date string.
        if (position == 0){
            holder.headerText.setText("拍照");
        } else {
            holder.headerText.setText(items.get(position).getDate());
        }
        return convertView;
    }

    public void setListener(GridListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list and an empty list both give 0.
        return (items != null && items.size() > 0) ? items.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the boxed position, not the ImageItem; callers wanting the item must read items
        // themselves.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ImageHolder holder;
        if (convertView == null) {
            holder = new ImageHolder();
            convertView = View.inflate(context, R.layout.item_image, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.isSelect);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        // Camera cells hide the checkbox and show a fixed icon; the click calls listener without a
        // null check, so setListener must run before the user can tap this cell.
        if (items.get(position).isCamera) {
            holder.checkBox.setVisibility(View.GONE);
            holder.imageView.setImageResource(R.drawable.ic_camera);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCameraClick();
                }
            });
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (items != null && items.size() > 0) {
                File imageFile = new File(items.get(position).imagePath);
                // MediaStoreSignature takes the file's last-modified time, so Glide's cache key
                // changes when the file is rewritten and an old thumbnail is not reused.
                Glide.with(context)
                        .load(imageFile)
                        .asBitmap().centerCrop().dontAnimate()
                        .signature(new MediaStoreSignature("image/jpeg", imageFile.lastModified(), 0))
                        .into(holder.imageView);
            }
            // contains relies on ImageItem.equals, so selection matches by whatever equality
            // ImageItem defines.
            if (selectedItems.contains(items.get(position))) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // 选择框单击事件
            final CheckBox checkBox = holder.checkBox;
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips the callback when no listener is set or the list has shrunk below this
                    // position since the bind.
                    if (items != null && listener != null && position < items.size()) {
                        // A CheckBox toggles itself before its click listener runs, so isChecked
                        // reports the new state; the listener receives the box so it can set that
                        // state back.
                        listener.onItemChecked(position, checkBox.isChecked(), checkBox);
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (items != null && listener != null && position < items.size()) {
                        // A tap on the cell does not toggle the box, so this passes the state the
                        // box already had.
                        listener.onItemClicked(position, checkBox.isChecked(), checkBox, items.get(position));
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Views found once per inflated image cell and reused on later binds.
     */
    class ImageHolder {
        ImageView imageView;
        public CheckBox checkBox;
    }

    /**
     * Holder for the reused header view.
     */
    class TimeHeaderHolder {
        /**
         * 组控件(显示时间)
         */
        public TextView headerText;
    }

    /**
     * Callbacks the adapter raises: the camera cell calls onCameraClick, and photo cells call the
     * other two.
     */
    public interface GridListener {
        /**
         * 相机点击
         */
        void onCameraClick();

        /**
         * 单项复选框选择事件监听器
         *
         * @param position     位置
         * @param isChecked    是否选择
         * @param checkBox     复选框
         */
        void onItemChecked(int position, boolean isChecked, CheckBox checkBox);

        /**
         * 单项点击事件监听器
         *
         * @param position     位置
         * @param isChecked    是否选择
         * @param checkBox     复选框
         * @param imageItem    image 图片信息
         */
        void onItemClicked(int position, boolean isChecked, CheckBox checkBox, ImageItem imageItem);
    }
}
