/*
 * Lists group-join requests as rows and lets the user approve or decline each one through
 * GroupApi. getView binds a recycled row, builds its text from the notice and reads notice.remark
 * as a state code. With "0" both buttons are ready to press, with "1", "2" or "3" one disabled
 * button carries a status caption, and any other value, null included, hides both. When the server
 * answers "ok", the callback rewrites remark on the list element and calls notifyDataSetChanged,
 * so the next bind redraws that row in its handled state; any other answer shows the returned msg
 * in a toast. Tapping elsewhere on the row opens notice.url.
 */
package com.alreto.zzzssafehelper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.domain.BaseResult;
import com.alreto.zzzssafehelper.domain.RecordBean;
import com.alreto.zzzssafehelper.data.api.GroupApi;
import com.alreto.zzzssafehelper.net.callback.ResultCallback;
import com.alreto.zzzssafehelper.util.AppUtils;
import com.alreto.zzzssafehelper.util.NavigationUtil;
import com.alreto.zzzssafehelper.util.ToastUtil;

import java.util.List;

public class GroupNoticeAdapter extends BaseAdapter {

    Context context;
    /**
     * Held by reference, so the caller's changes to this list appear on the next
     * notifyDataSetChanged, and the remark updates made here land in the caller's list.
     */
    List<RecordBean> notices;

    public GroupNoticeAdapter(Context ctx, List<RecordBean> notices) {
        this.context = ctx;
        this.notices = notices;
    }

    /**
     * Typed accessor behind getItem; an index outside 0 to getCount()-1 throws
     * IndexOutOfBoundsException from List.get.
     */
    public RecordBean getNotice(int position) {
        return notices.get(position);
    }

    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return getNotice(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot rather than the notice when the
        // list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so layout attributes that the row's root sets for its
            // parent are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_groups_notice, null);
            holder = new ViewHolder();
            holder.contentView = (TextView) convertView.findViewById(R.id.content);
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.statusView = (TextView) convertView.findViewById(R.id.status);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            holder.agreeButton = (Button) convertView.findViewById(R.id.agreeBtn);
            holder.refuseButton = (Button) convertView.findViewById(R.id.refuseBtn);
            // Storing the holder lets later binds of this recycled view skip the findViewById
            // lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners below capture this exact list element.
        final RecordBean notice = notices.get(position);
        holder.titleView.setText(notice.otherName);
        String userNick = AppUtils.getUserNick(notice.extra);
        // The text is the value AppUtils.getUserNick derives from notice.extra, then the fixed
        // text 申请加入, then notice.content.
        holder.contentView.setText(userNick + "申请加入" + notice.content);
        String str_agree = context.getResources().getString(R.string.agree);
        String str_has_agreed = context.getResources().getString(R.string.Has_agreed_to);
        String str_has_refused = context.getResources().getString(R.string.Has_refused_to);
        String str_has_ignored = context.getResources().getString(R.string.Has_ignored_to);

        // 设置按钮的状态
        if ("0".equals(notice.remark)) {
            // Pending request. Rows are recycled, so this branch must restore the visibility,
            // enabled state, background and text colour that a handled row may have changed.
            holder.refuseButton.setVisibility(View.VISIBLE);
            holder.agreeButton.setVisibility(View.VISIBLE);
            holder.agreeButton.setText(str_agree);
            holder.agreeButton.setBackgroundResource(R.drawable.btn_bg_s);
            holder.agreeButton.setEnabled(true);
            holder.agreeButton.setTextColor(context.getResources().getColor(R.color.white));
        } else if ("1".equals(notice.remark)) {
            holder.refuseButton.setVisibility(View.GONE);
            holder.agreeButton.setVisibility(View.VISIBLE);
            holder.agreeButton.setText(str_has_agreed);
            // Removing the background and disabling the button turns it into a plain status label
            // for the handled states.
            holder.agreeButton.setBackgroundDrawable(null);
            holder.agreeButton.setTextColor(context.getResources().getColor(R.color.textcolor_unclicked));
            holder.agreeButton.setEnabled(false);
        } else if ("2".equals(notice.remark)) {
            holder.refuseButton.setVisibility(View.GONE);
            holder.agreeButton.setVisibility(View.VISIBLE);
            holder.agreeButton.setText(str_has_refused);
            holder.agreeButton.setBackgroundDrawable(null);
            holder.agreeButton.setTextColor(context.getResources().getColor(R.color.textcolor_unclicked));
            holder.agreeButton.setEnabled(false);
        } else if ("3".equals(notice.remark)) {
            holder.refuseButton.setVisibility(View.GONE);
            holder.agreeButton.setVisibility(View.VISIBLE);
            holder.agreeButton.setText(str_has_ignored);
            holder.agreeButton.setBackgroundDrawable(null);
            holder.agreeButton.setTextColor(context.getResources().getColor(R.color.textcolor_unclicked));
            holder.agreeButton.setEnabled(false);
        } else {
            // Any other remark; the equals calls are made on the literals, so a null remark
            // reaches this branch instead of throwing.
            holder.agreeButton.setVisibility(View.GONE);
            holder.refuseButton.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind so that a recycled view acts on the notice it now
        // shows, not the one it showed before.
        holder.agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends notice.title and notice.url; the answer arrives later through
                // ResultCallback.onResult.
                GroupApi.getInstance(context).agree(notice.title, notice.url,
                        new ResultCallback() {

                            @Override
                            public void onResult(BaseResult callResult) {
                                // Comparing on the literal sends a null result field down the
                                // failure path.
                                if ("ok".equals(callResult.result)) {
                                    // notice is the same object as the list element, so the list
                                    // entry itself changes.
                                    notice.remark = "1"; // 已处理-同意
                                    // Redraws the list, and the next getView for this row takes
                                    // the "1" branch with the agreed caption.
                                    notifyDataSetChanged();
                                } else {
                                    ToastUtil.show(context, callResult.msg);
                                }
                            }
                        });
            }
        });
        holder.refuseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupApi.getInstance(context).refuse(notice.title, notice.url,
                        new ResultCallback() {

                            @Override
                            public void onResult(BaseResult result) {
                                if ("ok".equals(result.result)) {
                                    // Next bind takes the "2" branch and shows the refused
                                    // caption.
                                    notice.remark = "2"; // 已处理-拒绝
                                    notifyDataSetChanged();
                                } else {
                                    ToastUtil.show(context, result.msg);
                                }
                            }
                        });
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the row outside the buttons open notice.url through NavigationUtil.
                NavigationUtil.navigate(context, notice.url, true, true);
            }
        });
        return convertView;
    }

    /**
     * Views found once per inflated row and reused on every later bind of that row.
     */
    static class ViewHolder {
        TextView contentView, titleView, statusView;
        Button agreeButton;
        Button refuseButton;
        ImageView avatarView;
    }
}
