/*
 * Shows contacts in the order given, with a letter header above the first contact of each group. A
 * map from letter to first position is handed to QuickAlphabeticBar. Both the headers and the map
 * come from getAlpha, so they agree on which letter a contact belongs to. The grouping relies on
 * contacts with the same letter being next to each other in the list.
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
import com.solmetra.dialback.model.ContactBean;
import com.solmetra.dialback.widgets.QuickAlphabeticBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人列表适配器，按首字母分组，字母位置交给右侧索引条
 */
public class ContactListAdapter extends BaseAdapter {
    private List<ContactBean> list;
    private LayoutInflater mInflater;

    public ContactListAdapter(Context context, List<ContactBean> list, QuickAlphabeticBar alphabeticBar) {
        mInflater = LayoutInflater.from(context);
        // A copy: the application clears its list when contacts reload. T9Service has sorted
        // it by pinyin.
        this.list = new ArrayList<ContactBean>(list);

        // Keeps only the first index for each letter, so pinyin an, bo, bai, zhang give A to 0, B
        // to 1 and Z to 3; a letter with no contacts gets no entry.
        HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
        for (int i = 0; i < this.list.size(); i++) {
            String alpha = getAlpha(this.list.get(i));
            if (!alphaIndexer.containsKey(alpha)) {
                alphaIndexer.put(alpha, i);
            }
        }
        // Built once from the copy, so the bar matches this adapter's positions until a new
        // adapter is made.
        alphabeticBar.setAlphaIndexer(alphaIndexer);
    }

    /**
     * The upper-case first letter of the pinyin, or "#" when it doesn't start with a letter.
     */
    private static String getAlpha(ContactBean bean) {
        String pinyin = bean.getPinyin();
        if (!TextUtils.isEmpty(pinyin)) {
            char c = Character.toUpperCase(pinyin.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ContactBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_contact_list, parent, false);
            holder = new ViewHolder();
            holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.number = (TextView) convertView.findViewById(R.id.number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactBean bean = list.get(position);
        holder.name.setText(bean.getDisplayName());
        holder.number.setText(bean.getPhoneNum());
        // The letter heads the first contact of its group
        String alpha = getAlpha(bean);
        // Position 0 has no predecessor and always shows its letter; with the list above, position
        // 1 shows B and position 2 hides its header.
        if (position == 0 || !alpha.equals(getAlpha(list.get(position - 1)))) {
            holder.alpha.setText(alpha);
            holder.alpha.setVisibility(View.VISIBLE);
        } else {
            // Visibility is set in both branches because a recycled row keeps the visibility of
            // the row it last showed.
            holder.alpha.setVisibility(View.GONE);
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView alpha;
        public TextView name;
        public TextView number;
    }
}
