/*
 * Shows a list of PopMenu entries in a full-screen popup with a transparent background, built from
 * the pop_menu layout. The constructor inflates the layout, binds the list through PopMenuAdapter,
 * and installs a touch listener that dismisses the popup when a touch ends outside the pop_layout
 * view. Each row click goes to the PopMenuClickListener set through setOnImageClickListener, with
 * the entry and its position. The adapter keeps the caller's list reference, so after changing
 * that list the caller calls refresh to redraw the rows.
 */
package com.alreto.zzzssafehelper.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.domain.PopMenu;

import java.util.List;

public class PopMenuWindow extends PopupWindow {

    private View contentView;
    public ListView listView;
    PopMenuAdapter adapter;
    /**
     * Read when a row is clicked, not when it is bound, so a listener set after the popup is shown
     * still receives clicks. While it is null, clicks do nothing.
     */
    PopMenuClickListener clickListener;

    public PopMenuWindow(final Activity context, final List<PopMenu> list) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_menu,
                null);

        listView = (ListView) contentView.findViewById(R.id.listView);
        adapter = new PopMenuAdapter(context, list);
        listView.setAdapter(adapter);

        // 设置弹出窗体的View
        setContentView(this.contentView);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 软键盘弹出时不调整弹出窗体
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // 设置弹出窗体背景色
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
        this.setBackgroundDrawable(dw);
        // contentView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        contentView.setOnTouchListener(new View.OnTouchListener() {
            // The bounds come from getLeft, getRight, getTop and getBottom of pop_layout, which
            // are measured in its parent's coordinates, while the touch x and y are measured in
            // contentView's. Only ACTION_UP is checked, and the edges count as inside: with
            // pop_layout spanning y 800 to 1200, lifting at y 300 dismisses and lifting at y 800
            // does not. Returning true consumes every touch on contentView.
            public boolean onTouch(View v, MotionEvent event) {
                int tagLeft = PopMenuWindow.this.contentView.findViewById(R.id.pop_layout)
                        .getLeft();
                int tagRight = PopMenuWindow.this.contentView.findViewById(R.id.pop_layout).getRight();
                int tagTop = PopMenuWindow.this.contentView.findViewById(R.id.pop_layout).getTop();
                int tagBottom = PopMenuWindow.this.contentView.findViewById(R.id.pop_layout).getBottom();

                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (x < tagLeft || x > tagRight || y < tagTop || y > tagBottom) {
                        dismiss();

                    }
                }
                return true;
            }
        });

    }

    /**
     * Needed after the list given to the constructor changes, because the adapter reads that same
     * list on each bind.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置点击监听
     */
    public void setOnImageClickListener(PopMenuClickListener listener) {
        this.clickListener = listener;
    }

    class PopMenuAdapter extends BaseAdapter {
        Context context;
        List<PopMenu> menus;

        public PopMenuAdapter(Context context, List<PopMenu> menus) {
            this.context = context;
            this.menus = menus;
        }

        public PopMenu getMenuItem(int position) {
            return menus.get(position);
        }

        @Override
        public int getCount() {
            return menus.size();
        }

        @Override
        public Object getItem(int position) {
            return getMenuItem(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PopMenuViewHolder holder;
            // A null convertView means there is no recycled row, so a new row is inflated and its
            // views are cached in a PopMenuViewHolder on the tag. A recycled row reuses the cached
            // views.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_menu, null);
                holder = new PopMenuViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (PopMenuViewHolder) convertView.getTag();
            }
            final PopMenu menu = menus.get(position);
            holder.titleText.setText(menu.title);
            // An imgUrlId of 0 means no icon, and GONE also removes the icon's space. VISIBLE must
            // be set again because a recycled row may have been hidden.
            if (menu.imgUrlId != 0) {
                holder.iconImage.setImageResource(menu.imgUrlId);
                holder.iconImage.setVisibility(View.VISIBLE);
            } else {
                holder.iconImage.setVisibility(View.GONE);
            }

            // Set again on every bind so a recycled row reports the entry and position it now
            // shows, not those it was first built for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onImageClick(menu, position);
                    }
                }
            });
            return convertView;
        }
    }

    public interface PopMenuClickListener {
        void onImageClick(PopMenu menu, int position);
    }

    static class PopMenuViewHolder {
        ImageView iconImage;
        TextView titleText;
    }
}
