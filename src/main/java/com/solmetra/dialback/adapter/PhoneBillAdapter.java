/*
 * Lists billed calls: a display name, the called number, the time, the duration and the fee. The
 * caller's list is kept as is, and the stored context supplies the format strings for duration and
 * fee. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.solmetra.dialback.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solmetra.dialback.R;
import com.solmetra.dialback.model.HttpPhoneBillResponseBean.PhoneBillBean;

import java.util.List;

/**
 * 电话清单列表适配器
 */
public class PhoneBillAdapter extends BaseAdapter {
    private List<PhoneBillBean> list;
    private LayoutInflater mInflater;
    private Context context;

    public PhoneBillAdapter(Context context, List<PhoneBillBean> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PhoneBillBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The five view lookups happen only on inflation; recycled rows reuse them, and every
        // field is reset below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_phone_bill, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.called = (TextView) convertView.findViewById(R.id.called);
            holder.time = (TextView) convertView.findViewById(R.id.time);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.fee = (TextView) convertView.findViewById(R.id.fee);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhoneBillBean bean = list.get(position);
        // The name is set only when the called number is a contact
        holder.name.setText(TextUtils.isEmpty(bean.getName()) ? bean.getCalled() : bean.getName());
        holder.called.setText(bean.getCalled());
        holder.time.setText(bean.getTime());
        // Duration and fee are passed as format arguments to widget_duration and widget_fee, so
        // their units and layout live in the string resources.
        holder.duration.setText(context.getString(R.string.widget_duration, bean.getDuration()));
        holder.fee.setText(context.getString(R.string.widget_fee, bean.getFee()));
        return convertView;
    }

    public final class ViewHolder {
        public TextView name;
        public TextView called;
        public TextView time;
        public TextView duration;
        public TextView fee;
    }
}
