/*
 * Shows the rows of a cursor over DialbackNotify, each with its title and its time formatted as
 * year-month-day hours:minutes. CursorAdapter calls newView only when no row can be recycled and
 * calls bindView for every row, so all data is set in bindView.
 */
package com.solmetra.dialback.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.solmetra.dialback.R;
import com.solmetra.dialback.provider.DialbackNotify;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统消息列表适配器，显示 DialbackNotify 的标题和时间
 */
public class SystemMessageAdapter extends CursorAdapter {
    private LayoutInflater mInflater;
    private DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public SystemMessageAdapter(Context context, Cursor c) {
        // The activity's loader owns the cursor, so no auto-requery
        super(context, c, 0);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.item_system_message, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.title)).setText(
                cursor.getString(cursor.getColumnIndex(DialbackNotify.TITLE)));
        ((TextView) view.findViewById(R.id.time)).setText(
                format.format(new Date(cursor.getLong(cursor.getColumnIndex(DialbackNotify.TIME)))));
    }
}
