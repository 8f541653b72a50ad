/*
 * Shows images given as path strings, loading each with Glide into a reused cell and, when size is
 * non-zero, forcing every cell to a square of that size.
 */
package com.alreto.zzzssafehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.alreto.zzzssafehelper.R;

import java.util.ArrayList;

public class ImagePathAdapter extends BaseAdapter {

    Context ctx;
    /**
     * 0 leaves the cell at the size its layout gives; any other value becomes both width and
     * height, in pixels.
     */
    int size = 0;
    ArrayList<String> paths;
    public ImagePathAdapter(Context ctx, ArrayList<String> paths, int size) {
        this.size = size;
        this.ctx = ctx;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ImageHolder holder;
        if (convertView == null) {
            holder = new ImageHolder();
            // Inflating against parent without attaching keeps the root's layout params, which the
            // resize below reads and changes.
            convertView = LayoutInflater.from(ctx).inflate(R.layout.img_gv, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ImageHolder) convertView.getTag();
        }
        if (size != 0) {
            ViewGroup.LayoutParams para = convertView.getLayoutParams();
            para.height = size;
            para.width = size;
            convertView.setLayoutParams(para);
        }

        final String path = paths.get(position);
        // pic_default shows while the image loads and pic_no_default if the load fails.
        Glide.with(ctx).load(path).placeholder(R.drawable.pic_default).error(R.drawable.pic_no_default).into(holder.imageView);

        return convertView;
    }

    private class ImageHolder {
        public ImageView imageView;
    }
}
