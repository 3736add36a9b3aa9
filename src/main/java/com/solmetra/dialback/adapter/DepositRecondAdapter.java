/*
 * Lists deposit records, each row showing the record's time and amount as text from
 * DepositRecondBean. The adapter keeps the list it is given, not a copy, so changes to that list
 * appear after notifyDataSetChanged. Rows are recycled through a ViewHolder stored as the view's
 * tag.
 */
package com.solmetra.dialback.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solmetra.dialback.R;
import com.solmetra.dialback.model.HttpDepositRecondResponseBean.DepositRecondBean;

import java.util.List;

/**
 * 充值记录列表适配器：时间、金额
 */
public class DepositRecondAdapter extends BaseAdapter {
    private List<DepositRecondBean> list;
    private LayoutInflater mInflater;

    public DepositRecondAdapter(Context context, List<DepositRecondBean> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DepositRecondBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views looked up once; a recycled row takes them from the
        // tag, and both texts are reset each time so no old values stay.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_deposit_recond, parent, false);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DepositRecondBean bean = list.get(position);
        holder.time.setText(bean.getTime());
        holder.amount.setText(bean.getAmount());
        return convertView;
    }

    public final class ViewHolder {
        public TextView time;
        public TextView amount;
    }
}
