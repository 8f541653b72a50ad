/*
 * Shows a grid of ImageItem photos, plus a trailing add cell when showAddButton is set. Each photo
 * cell loads its path through Glide and can show a delete icon. The add cell shows the add icon
 * and an optional caption, and is blanked once the selection shared through SelectedImages reaches
 * its maximum. Taps reach the PhotoGridListener as add, item or delete events; the adapter never
 * changes images itself, so whoever owns the listener must edit the list and refresh the grid.
 */
package com.alreto.zzzssafehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.photo_picker.util.ImageItem;
import com.alreto.zzzssafehelper.photo_picker.util.SelectedImages;
import com.alreto.zzzssafehelper.util.AppUtils;
import com.alreto.zzzssafehelper.util.LogUtil;

import java.util.List;

public class PhotoGridAdapter extends BaseAdapter {
    Context context;
    PhotoGridListener listener;
    List<ImageItem> images;

    boolean deletable; // 是否显示删除按钮
    boolean showAddButton;// 是否显示添加按钮
    /**
     * 0 keeps the size from the cell layout; any other value forces a square of that many pixels.
     */
    int itemSize = 0;
    int addIconRes = R.drawable.cell_icon_addpictures;
    /**
     * Empty text hides the caption under the add icon.
     */
    String addText = "";

    public PhotoGridAdapter(Context ctx, List<ImageItem> images,
                            boolean deletable, boolean showAddButton, int size) {
        this.itemSize = size;
        this.context = ctx;
        this.images = images;
        this.deletable = deletable;
        this.showAddButton = showAddButton;
    }

    public void setAddIconRes(int addIconRes) {
        this.addIconRes = addIconRes;
    }

    synchronized public void setListener(PhotoGridListener listener) {
        this.listener = listener;
    }

    public void setAddText(String text) {
        addText = text;
    }

    @Override
    public int getCount() {
        // The add cell takes the last slot: with 3 images and showAddButton the count is 4, and
        // position 3 is the add cell.
        return showAddButton ? images.size() + 1 : images.size();
    }

    @Override
    public Object getItem(int position) {
        // The add cell has no image of its own, so each call returns a new empty ImageItem for it.
        return showAddButton && position == images.size() ? new ImageItem()
                : images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoGridHolder holder = null;
        if (convertView == null) {
            holder = new PhotoGridHolder();
            // Inflated against parent without attaching so the root keeps layout params for the
            // resize below to change.
            convertView = LayoutInflater.from(context).inflate(R.layout.img_gv, parent,
                    false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img);
            holder.deleteView = (ImageView) convertView.findViewById(R.id.delete);
            holder.textView = (TextView) convertView.findViewById(R.id.addImgText);
            convertView.setTag(holder);
        } else {
            holder = (PhotoGridHolder) convertView.getTag();
        }

        if (itemSize != 0) {
            ViewGroup.LayoutParams para = convertView.getLayoutParams();
            para.height = itemSize;
            para.width = itemSize;
            convertView.setLayoutParams(para);
        }

        // Uses the same test as getItem, so the position just past the last image is always the
        // add cell.
        if (showAddButton && position == images.size()) {
            // Once the shared selection reaches SelectedImages.maxCount, the add cell shows
            // neither image, caption nor delete view.
            if (SelectedImages.selected.size() >= SelectedImages.maxCount) {
                holder.deleteView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.GONE);
                holder.textView.setVisibility(View.GONE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                // Scale type is set on each bind because a recycled view may come from a photo
                // cell that used CENTER_CROP.
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // The resource id is boxed to Integer so that Glide loads it as a drawable
                // resource; the same id also serves as the placeholder.
                Glide.with(context).load(Integer.valueOf(addIconRes)).placeholder(addIconRes).into(holder.imageView);
                holder.imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        LogUtil.log("", ">>>>>>>>>:onAddClick");
                        if (listener != null) {
                            listener.onAddClick();
                        }
                    }
                });

                if (AppUtils.isEmpty(addText)) {
                    holder.textView.setVisibility(View.GONE);
                } else {
                    holder.textView.setVisibility(View.VISIBLE);
                    holder.textView.setText(addText);
                }
            }
        } else { // 显示照片项
            // Resets the caption and image visibility that a recycled add cell may have hidden.
            holder.textView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            final ImageItem item = images.get(position);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            Glide.with(context).load(item.getImagePath()).placeholder(R.drawable.pic_default).error(R.drawable.pic_no_default).into(holder.imageView);

            if (deletable) {
                holder.deleteView.setVisibility(View.VISIBLE);
            } else {
                holder.deleteView.setVisibility(View.GONE);
            }
            // Set on every bind, though a hidden icon cannot be tapped.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // images.get runs at click time, so it reads the list as it is then, not
                        // the item captured as item at bind time.
                        listener.onDeleteClick(images.get(position), position);
                    }
                }
            });
            holder.imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(images.get(position), position);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Views found once per inflated cell; textView holds the add cell's caption.
     */
    private class PhotoGridHolder {
        public ImageView imageView;
        public ImageView deleteView;
        public TextView textView;
    }

    public interface PhotoGridListener {
        void onAddClick();

        void onItemClick(ImageItem item, int position);

        void onDeleteClick(ImageItem item, int position);
    }
}
