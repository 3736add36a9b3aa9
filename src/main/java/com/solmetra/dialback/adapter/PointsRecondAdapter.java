/*
 * Lists points records, each row showing time, points and reason text from PointsRecondBean. The
 * adapter holds the caller's list without copying, so changes become visible after
 * notifyDataSetChanged. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.solmetra.dialback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solmetra.dialback.R;
import com.solmetra.dialback.model.HttpPointsRecondResponseBean.PointsRecondBean;

import java.util.List;

/**
 * 积分记录列表适配器：时间、积分、类型
 */
public class PointsRecondAdapter extends BaseAdapter {
    private List<PointsRecondBean> list;
    private LayoutInflater mInflater;

    public PointsRecondAdapter(Context context, List<PointsRecondBean> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PointsRecondBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids move when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its three text views are found once; a recycled row gets them
        // from the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_points_recond, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.points = (TextView) convertView.findViewById(R.id.points);
            holder.reason = (TextView) convertView.findViewById(R.id.reason);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // All three texts are set for each position, so a recycled row carries nothing over.
        PointsRecondBean bean = list.get(position);
        holder.time.setText(bean.getTime());
        holder.points.setText(bean.getPoints());
        holder.reason.setText(bean.getReason());
        return convertView;
    }

    public final class ViewHolder {
        public TextView time;
        public TextView points;
        public TextView reason;
    }
}
