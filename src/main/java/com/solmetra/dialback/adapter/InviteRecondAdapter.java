/*
 * Lists invite records, each row showing the record's time and the invited phone number from
 * InviteRecondBean. It keeps the caller's list rather than a copy, so the caller updates it and
 * then calls notifyDataSetChanged.
 */
package com.solmetra.dialback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solmetra.dialback.R;
import com.solmetra.dialback.model.HttpInviteRecondResponseBean.InviteRecondBean;

import java.util.List;

/**
 * 邀请记录列表适配器：时间、被邀请的手机号
 */
public class InviteRecondAdapter extends BaseAdapter {
    private List<InviteRecondBean> list;
    private LayoutInflater mInflater;

    public InviteRecondAdapter(Context context, List<InviteRecondBean> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public InviteRecondBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when entries are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated and looked up only for a new row; a recycled row brings its
        // ViewHolder in the tag, and both texts are overwritten for every position.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_invite_recond, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.phone = (TextView) convertView.findViewById(R.id.phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        InviteRecondBean bean = list.get(position);
        holder.time.setText(bean.getTime());
        holder.phone.setText(bean.getPhone());
        return convertView;
    }

    public final class ViewHolder {
        public TextView time;
        public TextView phone;
    }
}
