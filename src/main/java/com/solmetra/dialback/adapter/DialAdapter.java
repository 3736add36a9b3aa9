/*
 * Lists call log entries with name, date text and a label for the call type. The given list is
 * kept, not copied, and rows are recycled through a ViewHolder in the view's tag.
 */
package com.solmetra.dialback.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solmetra.dialback.R;
import com.solmetra.dialback.model.CallLogBean;

import java.util.List;

/**
 * 通话记录列表适配器
 */
public class DialAdapter extends BaseAdapter {
    private List<CallLogBean> list;
    private LayoutInflater mInflater;

    public DialAdapter(Context context, List<CallLogBean> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public CallLogBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are looked up only when a row is first inflated; recycled rows read them back from
        // the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_call_log, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.type = (TextView) convertView.findViewById(R.id.call_type);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CallLogBean bean = list.get(position);
        holder.name.setText(bean.getName());
        // The date is shown as the ready-made text; dateLong is not used here.
        holder.date.setText(bean.getDate());
        // Type values follow CallLog.Calls; incoming, outgoing and missed each map to their own
        // string resource.
        switch (bean.getType()) {
            case CallLog.Calls.INCOMING_TYPE:
                holder.type.setText(R.string.widget_call_incoming);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                holder.type.setText(R.string.widget_call_outgoing);
                break;
            case CallLog.Calls.MISSED_TYPE:
                holder.type.setText(R.string.widget_call_missed);
                break;
            default:
                // Other types clear the label, because a recycled row would otherwise keep the
                // previous entry's text.
                holder.type.setText("");
                break;
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView name;
        public TextView type;
        public TextView date;
    }
}
