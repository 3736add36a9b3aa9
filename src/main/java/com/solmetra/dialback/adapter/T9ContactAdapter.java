/*
 * Backs a contact ListView that narrows to contacts matching a typed query and highlights the
 * matched characters in red. assignment supplies the full source list. The Filter from getFilter
 * sorts matches into ranked buckets on a worker thread. publishResults then swaps in the result
 * and records the query, which getView uses to wrap matches in font tags rendered through
 * Html.fromHtml. An optional FilterListener is told after each result is published. assignment
 * must be called before filtering, since an unset source yields an empty result.
 */
package com.solmetra.dialback.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.solmetra.dialback.R;
import com.solmetra.dialback.model.ContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 拨号联系人列表适配器，按姓名、拼音首字母、全拼和号码过滤
 */
public class T9ContactAdapter extends BaseAdapter implements Filterable {
    /**
     * Rows currently shown. After assignment this is the same object as allContactList, so add and
     * remove change the source too until a filter result replaces it.
     */
    private List<ContactBean> list;
    /**
     * Source that every filter pass searches. It is stored by reference and is null until
     * assignment is called.
     */
    private List<ContactBean> allContactList;

    private LayoutInflater mInflater;
    private Context context;
    private FilterListener filterListener;
    /**
     * Query of the last published filter. When null or empty, getView shows plain, unhighlighted
     * text.
     */
    private String filterNum;

    public T9ContactAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        list = new ArrayList<ContactBean>();
        this.context = context;
    }

    public void assignment(List<ContactBean> list) {
        this.allContactList = list;
        this.list = allContactList;
    }

    public void add(ContactBean bean) {
        list.add(bean);
    }

    public void remove(int position) {
        list.remove(position);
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
        // Every row reports id 0, so callers must identify rows by position or getItem rather than
        // by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New views get a fresh holder, and recycled ones reuse the holder stored as their tag;
        // both paths set the tag again before returning.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.dial_t9_contact_list_item, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.pinyin = (TextView) convertView.findViewById(R.id.name_pinyin);
            holder.number = (TextView) convertView.findViewById(R.id.number);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String displayName = list.get(position).getDisplayName();
        String pinyin = list.get(position).getPinyin();
        holder.name.setText(displayName);
        holder.number.setText(list.get(position).getPhoneNum());
        holder.pinyin.setText(pinyin);
        // Highlighting tries the display name first, then the pinyin initials, then the full
        // pinyin. The phone number is highlighted only when the name did not match.
        if (!TextUtils.isEmpty(filterNum) && !TextUtils.isEmpty(displayName)) {
            // Case-insensitive search: for name "Annie" and query "NN", nindex is 1.
            int nindex = displayName.toLowerCase().indexOf(filterNum.toLowerCase());
            if (nindex >= 0) {
                // The substring is cut from the original name so its own casing survives. In the
                // example it is "nn", not "NN".
                String replace = displayName.substring(nindex, filterNum.length() + nindex);
                // Quoting keeps regex characters in the name literal. The first exact occurrence
                // is at nindex, because any earlier one would also have been found by the
                // case-insensitive indexOf.
                displayName = displayName.replaceFirst(Pattern.quote(replace), Matcher.quoteReplacement("<font color='#cc0000'>" + replace + "</font>"));
                holder.name.setText(Html.fromHtml(displayName));
            } else {
                int sindex = list.get(position).getPinyinShort().toLowerCase().indexOf(filterNum.toLowerCase());
                if (sindex >= 0) {
                    // These values are used as offsets into the full pinyin string, one per
                    // initial, starting at initial number sindex.
                    int[] index = list.get(position).getPinyinShortIndex();
                    StringBuffer buffer = new StringBuffer(pinyin);
                    // 每插入一对标记后，后续位置偏移 4 个字符
                    for (int i = 0; i < filterNum.length(); i++) {
                        // Each "%%"/"@@" pair adds 4 characters. Closing at offset +3 wraps
                        // exactly the one initial that "%%" pushed to offset +2. Example: pinyin
                        // "zhang san" with initials at 0 and 6 and query "zs" gives "%%z@@hang
                        // %%s@@an".
                        buffer.insert(index[i + sindex] + i * 4, "%%");
                        buffer.insert(index[i + sindex] + 3 + i * 4, "@@");
                    }

                    // Markers become tags only after all insertions, so the offset arithmetic
                    // counts 2 characters per marker rather than the tag lengths.
                    pinyin = buffer.toString().replaceAll("%%", "<font color='#cc0000'>").replaceAll("@@", "</font>");

                    holder.pinyin.setText(Html.fromHtml(pinyin));
                } else {
                    // Last resort for the name: a plain case-insensitive substring match on the
                    // full pinyin, highlighted the same way as the display name.
                    int findex = list.get(position).getPinyin().toLowerCase().indexOf(filterNum.toLowerCase());
                    if (findex >= 0) {
                        String replace = pinyin.substring(findex, filterNum.length() + findex);
                        pinyin = pinyin.replaceFirst(Pattern.quote(replace), Matcher.quoteReplacement("<font color='#cc0000'>" + replace + "</font>"));
                        holder.pinyin.setText(Html.fromHtml(pinyin));
                    }

                }

                // This runs whenever the name did not match, even if no pinyin matched. The
                // replace is case-sensitive and exact, so a number that does not contain the query
                // is shown unchanged.
                holder.number.setText(Html.fromHtml(list.get(position).getPhoneNum().replaceFirst(Pattern.quote(filterNum), Matcher.quoteReplacement("<font color='#cc0000'>" + filterNum + "</font>"))));

            }
        }
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // Each call builds a new Filter, which reads allContactList and replaces list and
        // filterNum on the adapter itself.
        Filter filter = new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // The shown list becomes the filter result and no longer shares storage with
                // allContactList. The query is taken with it, so highlighting matches these rows.
                list = (ArrayList<ContactBean>) results.values;
                filterNum = constraint.toString();
                // An empty result invalidates the data set instead of just reporting a change.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

                // The listener is called after the shown list and query are already updated, so it
                // can read getCount.
                if (filterListener != null) {
                    filterListener.onFilterEnd();
                }

            }

            @Override
            protected FilterResults performFiltering(CharSequence s) {
                String str = s.toString();
                FilterResults results = new FilterResults();

                ArrayList<ContactBean> contactList = new ArrayList<ContactBean>();
                ArrayList<ContactBean> nameList = new ArrayList<ContactBean>();
                ArrayList<ContactBean> name2List = new ArrayList<ContactBean>();
                ArrayList<ContactBean> shortList = new ArrayList<ContactBean>();
                ArrayList<ContactBean> short2List = new ArrayList<ContactBean>();
                ArrayList<ContactBean> fullList = new ArrayList<ContactBean>();
                ArrayList<ContactBean> full2List = new ArrayList<ContactBean>();
                ArrayList<ContactBean> phoneList = new ArrayList<ContactBean>();
                ArrayList<ContactBean> phone2List = new ArrayList<ContactBean>();

                // With no source list, or an empty one, all buckets stay empty and the result
                // count is 0.
                if (allContactList != null && allContactList.size() != 0) {

                    for (ContactBean cb : allContactList) {
                        String lower = str.toLowerCase();
                        if (!TextUtils.isEmpty(cb.getDisplayName()) && cb.getDisplayName().toLowerCase().indexOf(lower) == 0) {
                            nameList.add(cb);
                        } else if (!TextUtils.isEmpty(cb.getDisplayName()) && cb.getDisplayName().toLowerCase().indexOf(lower) > 0) {
                            name2List.add(cb);
                        } else if (!TextUtils.isEmpty(cb.getPinyinShort()) && cb.getPinyinShort().toLowerCase().indexOf(lower) == 0) {
                            shortList.add(cb);
                        } else if (!TextUtils.isEmpty(cb.getPinyinShort()) && cb.getPinyinShort().toLowerCase().indexOf(lower) > 0) {
                            short2List.add(cb);
                        } else if (!TextUtils.isEmpty(cb.getPinyin()) && cb.getPinyin().toLowerCase().indexOf(lower) == 0) {
                            fullList.add(cb);
                        } else if (!TextUtils.isEmpty(cb.getPinyin()) && cb.getPinyin().toLowerCase().indexOf(lower) > 0) {
                            full2List.add(cb);
                        } else if (!TextUtils.isEmpty(cb.getPhoneNum()) && cb.getPhoneNum().indexOf(lower) == 0) {
                            phoneList.add(cb);
                        } else if (!TextUtils.isEmpty(cb.getPhoneNum()) && cb.getPhoneNum().indexOf(lower) > 0) {
                            phone2List.add(cb);
                        }
                    }

                }
                // Buckets are joined in rank order: name prefix, inner name, initials prefix,
                // inner initials, full pinyin prefix, inner pinyin, number prefix, inner number.
                // Within a bucket, source order is kept.
                contactList.addAll(nameList);
                contactList.addAll(name2List);
                contactList.addAll(shortList);
                contactList.addAll(short2List);
                contactList.addAll(fullList);
                contactList.addAll(full2List);
                contactList.addAll(phoneList);
                contactList.addAll(phone2List);

                results.values = contactList;
                results.count = contactList.size();

                return results;
            }

        };

        return filter;

    }

    public void setFilterListener(FilterListener listener) {
        filterListener = listener;
    }

    /**
     * Callback fired on the UI thread once a filter result has been published.
     */
    public static interface FilterListener {
        public void onFilterEnd();
    }

    /**
     * Caches the three text views of a row so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public TextView name;
        public TextView pinyin;
        public TextView number;
    }
}
