/*
 * Shows the phone book with an alphabetic index bar and a search box that swaps in a filtered
 * list. Contacts come from the application object: init fills the main list once they are loaded,
 * and onLoadComplete reruns init and the current search when loading finishes. Each text change
 * calls onSearch, which feeds the full list to a lazily created T9ContactAdapter and starts its
 * filter; onFilterEnd then updates the count. Tapping a contact opens DialWaitingActivity unless
 * the number is the user's own. The header row calls customer service, and a long press offers
 * editing or deleting the system contact.
 */
package com.solmetra.dialback.fragment;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.solmetra.dialback.DialBackApplication;
import com.solmetra.dialback.DialWaitingActivity;
import com.solmetra.dialback.LoginActivity;
import com.solmetra.dialback.R;
import com.solmetra.dialback.adapter.ContactListAdapter;
import com.solmetra.dialback.adapter.T9ContactAdapter;
import com.solmetra.dialback.model.ContactBean;
import com.solmetra.dialback.utils.PreferencesWrapper;
import com.solmetra.dialback.utils.ToastUtil;
import com.solmetra.dialback.widgets.GBTitle;
import com.solmetra.dialback.widgets.QuickAlphabeticBar;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import eu.inmite.android.lib.dialogs.ISingleChooseDialogListener;
import eu.inmite.android.lib.dialogs.SimpleDialogFragment;
import eu.inmite.android.lib.dialogs.SingleChooseDialogFragment;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Serves as click listener for both lists, long-click listener for both lists, and filter listener
 * for the search adapter.
 */
public final class ContactFragment extends BaseFragment implements AdapterView.OnItemClickListener, T9ContactAdapter.FilterListener, AdapterView.OnItemLongClickListener {
    private static final String KEY_CONTENT = "ContactFragment:Content";
    /**
     * Login account read from preferences. backcall compares it with the tapped number to block
     * calling oneself, so it must be non-null.
     */
    private String account;
    private ListView contactList;
    private QuickAlphabeticBar alphabeticBar; // 右侧字母索引条
    private ProgressBar loadingBar;

    private ListView t9listView;

    private EditText editSearch;

    private View searchDel;
    private View mainLayout;

    private View searchLayout;
    private View countLayout;

    private TextView txtCount;

    private ContactListAdapter adapter;
    private T9ContactAdapter t9ContactAdapter;

    private PopupWindow popup;
    /**
     * Contact chosen by the latest long press, read later by the choice and delete dialogs.
     */
    private ContactBean currContact;

    private int mScreenY;
    private int mScreenX;

    private int lastX;
    private int lastY;

    private View t9Line;

    private DialBackApplication application;
    private PreferencesWrapper wrapper;
    private final String umengPageName = "ContactFragment";

    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            savedInstanceState.containsKey(KEY_CONTENT);
        }
        application = (DialBackApplication) getActivity().getApplication();
        wrapper = new PreferencesWrapper(getActivity());
        // If the user is not logged in, the login screen opens and this activity finishes. finish
        // does not return early, so the rest of onCreate still runs.
        if (!wrapper.getBoolean("is_login")) {
            // 未登录则跳转登录界面
            Intent it = new Intent(getActivity(), LoginActivity.class);
            startActivity(it);
            getActivity().finish();
        }

        // The host activity must contain the main_title view; otherwise the next line throws.
        gbTitle = (GBTitle) getActivity().findViewById(R.id.main_title);
        gbTitle.getPlusButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlusClick();
            }
        });
        account = wrapper.getString("account");
    }


    @Override
    public void onPause() {
        super.onPause();
        if (DialBackApplication.UMENG) {
            MobclickAgent.onPageEnd(umengPageName);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (DialBackApplication.UMENG) {
            MobclickAgent.onPageStart(umengPageName);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout parameters are not applied.
        mainLayout = inflater.inflate(R.layout.contact_list_view, null);
        contactList = (ListView) mainLayout.findViewById(R.id.contact_list);
        alphabeticBar = (QuickAlphabeticBar) mainLayout.findViewById(R.id.fast_scroller);
        loadingBar = (ProgressBar) mainLayout.findViewById(R.id.loading_bar);
        t9listView = (ListView) mainLayout.findViewById(R.id.t9_contact_list);
        t9Line = mainLayout.findViewById(R.id.t9_contact_list_line);
        searchLayout = mainLayout.findViewById(R.id.search_layout);
        countLayout = mainLayout.findViewById(R.id.count_layout);
        txtCount = (TextView) mainLayout.findViewById(R.id.txt_contact_count);

        editSearch = (EditText) mainLayout.findViewById(R.id.edit_search);
        searchDel = mainLayout.findViewById(R.id.edit_search_del);
        searchDel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                editSearch.setText("");
            }
        });
        // 添加Header
        View headView = LayoutInflater.from(getActivity()).inflate(R.layout.contact_list_head_item, null);
        // This tag marks the header row. onItemClick and onItemLongClick call equals on every
        // clicked row's tag, so each row view must carry a non-null tag.
        headView.setTag("customer_service");
        QuickContactBadge quickContactBadge = (QuickContactBadge) headView.findViewById(R.id.qcb);
        // 通过反射去掉头像上的遮罩
        try {
            // If the field cannot be found or set, the error is only printed and the badge keeps
            // its overlay.
            Field f = quickContactBadge.getClass().getDeclaredField("mOverlay");
            f.setAccessible(true);
            f.set(quickContactBadge, null);
        } catch (Exception e) {

            e.printStackTrace();
        }
        quickContactBadge.setImageResource(R.drawable.kefu_photo);
        contactList.addHeaderView(headView);

        // If contacts are not loaded yet, init leaves the lists empty; onLoadComplete calls it
        // again later.
        init();

        contactList.setOnScrollListener(new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard as soon as the user starts dragging the list.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every edit, including clearing to empty, which switches back to the
                // full list.
                onSearch(s);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    searchDel.setVisibility(View.VISIBLE);
                } else {
                    searchDel.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Item clicks are wired separately: in setAdapter for the main list and in onSearch for
        // the search list.
        contactList.setOnItemLongClickListener(this);
        t9listView.setOnItemLongClickListener(this);
        return mainLayout;
    }


    private void init() {
        // A null list means loading has not finished, and nothing is shown yet.
        if (application.getContactBeanList() != null) {
            List<ContactBean> list = application.getContactBeanList();
            this.loadingBar.setVisibility(View.GONE);
            this.searchLayout.setVisibility(View.VISIBLE);
            this.countLayout.setVisibility(View.VISIBLE);
            this.alphabeticBar.setVisibility(View.VISIBLE);
            setAdapter(list);
            txtCount.setText(getResources().getString(R.string.contact_count, String.valueOf(list.size())));
        }
    }

    /**
     * 用户在搜索框输入时，监听输入事件
     *
     * @param s
     */
    private void onSearch(CharSequence s) {
        // The search list is used only when contacts are loaded, the list is non-empty and the
        // query is non-empty; any other case restores the main list.
        if ((application.getContactBeanList() != null && application.getContactBeanList().size() >= 1) && !("".equals(s.toString()))) {
            // Created on the first real search and reused afterwards, so its listeners are
            // attached only once.
            if (t9ContactAdapter == null) {
                t9ContactAdapter = new T9ContactAdapter(getActivity());
                t9ContactAdapter.setFilterListener(this);
                t9listView.setAdapter(t9ContactAdapter);
                t9listView.setOnItemClickListener(this);
                t9listView.setTextFilterEnabled(true);
                t9listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {

                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editSearch.getWindowToken(), 0);
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {

                    }
                });
            }
            // Passed again on each keystroke so the filter searches the application's current
            // list, even if it was reloaded.
            t9ContactAdapter.assignment(application.getContactBeanList());
            contactList.setVisibility(View.GONE);
            alphabeticBar.setVisibility(View.INVISIBLE);
            t9listView.setVisibility(View.VISIBLE);
            t9Line.setVisibility(View.VISIBLE);
            // Filtering is asynchronous. The count label is updated later in onFilterEnd, not
            // here.
            t9ContactAdapter.getFilter().filter(s);
        } else {
            t9listView.setVisibility(View.GONE);
            t9Line.setVisibility(View.GONE);
            contactList.setVisibility(View.VISIBLE);
            alphabeticBar.setVisibility(View.VISIBLE);
            // Header rows are subtracted, so 120 contacts plus the customer-service header shows
            // 120.
            txtCount.setText(getResources().getString(R.string.contact_count, String.valueOf(contactList.getCount() - contactList.getHeaderViewsCount())));
        }
    }

    /**
     * 电话本数据==>listview适配器
     * <p/>
     * 设置点击事件，并关联右侧字母索引条
     *
     * @param list 生成索引列表的(电话本)List集合
     */
    private void setAdapter(List<ContactBean> list) {
        // A new adapter is built on each init, so a reload replaces the main list's data entirely.
        adapter = new ContactListAdapter(getActivity(), list, alphabeticBar);
        contactList.setAdapter(adapter);
        contactList.setOnItemClickListener(this);

        alphabeticBar.init(mainLayout);
        alphabeticBar.setListView(contactList);
        alphabeticBar.setVisibility(View.VISIBLE);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onLoadComplete(String action) {
        if ("action.load.contacts.complete".equals(action)) {
            init();
            // Reapplies any query typed while loading, so the search list reflects the new data.
            onSearch(editSearch.getText());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // For the main list, parent.getAdapter() returns the header-wrapping adapter, so position
        // maps to the right contact without subtracting the header.
        if (view.getTag().equals("customer_service")) {
            // 呼叫客服
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getResources().getString(R.string.contact_customer_service_number)));
            startActivity(intent);
        } else {
            ContactBean bean = (ContactBean) parent.getAdapter().getItem(position);
            if (bean != null) {
                backcall(bean.getPhoneNum(), bean.getDisplayName());
            }
        }
    }

    /**
     * 回拨电话
     */
    private void backcall(String phone, String name) {
        // Calling one's own login number is refused with a toast instead of starting the call
        // screen.
        if (account.equals(phone)) {
            ToastUtil.showToast(getActivity(), R.string.dial_error_self);
        } else {

            Intent it = new Intent(getActivity(), DialWaitingActivity.class);
            it.putExtra("phone", phone);
            it.putExtra("name", name);
            startActivity(it);

        }
    }

    @Override
    public void onFilterEnd() {
        // Reads the adapter's count after publishResults has replaced its rows.
        txtCount.setText(getResources().getString(R.string.contact_count, String.valueOf(t9ContactAdapter.getCount())));
    }


    public void onPlusClick() {
        // Each setType call replaces the previous type, so the intent is sent with the raw_contact
        // type.
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType("vnd.android.cursor.dir/person");
        intent.setType("vnd.android.cursor.dir/contact");
        intent.setType("vnd.android.cursor.dir/raw_contact");
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The header row gets no menu, but the method still returns true, so the long press is
        // consumed either way.
        if (!view.getTag().equals("customer_service")) {
            ContactBean bean = (ContactBean) parent.getAdapter().getItem(position);
            if (bean != null) {
                // Stored in a field so the dialog listener and the delete dialog, which run later,
                // can reach the chosen contact.
                currContact = bean;
                SingleChooseDialogFragment.createBuilder(getActivity(), getFragmentManager())
                        .setItems(new String[]{getString(R.string.contact_modify), getString(R.string.contact_delete)})
                        .setListener(new ISingleChooseDialogListener() {
                            @Override
                            public void onListItemSelected(String value, int number) {
                                if (currContact != null) {
                                    // The choice is identified by comparing its label text with
                                    // the same string resources used to build the items.
                                    if (value.equals(getString(R.string.contact_modify))) {
                                        // The contact id selects the aggregate contact in the
                                        // system contacts provider for editing.
                                        Uri editUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, currContact.getContactId());
                                        startActivity(new Intent(Intent.ACTION_EDIT, editUri));
                                    } else if (value.equals(getString(R.string.contact_delete))) {
                                        showContactDeleteDlg();
                                    }
                                }

                            }
                        })
                        .show();
            }
        }
        return true;
    }

    /**
     * 显示删除对话框
     */
    private void showContactDeleteDlg() {
        if (currContact != null) {
            SimpleDialogFragment.createBuilder(getActivity(), getFragmentManager())
                    .setMessage(getString(R.string.comfirm_contact_delete, currContact.getDisplayName()))
                    .setPositiveButtonText(R.string.confirm)
                    .setNegativeButtonText(R.string.cancel)
                    .setListener(new ISimpleDialogListener() {
                        @Override
                        public void onPositiveButtonClicked(int requestCode) {
                            // Deletes the contact row for currContact's id through the contacts
                            // provider, which needs the WRITE_CONTACTS permission.
                            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, currContact.getContactId());
                            getActivity().getContentResolver().delete(contactUri, null, null);
                        }


                        @Override
                        public void onNegativeButtonClicked(int requestCode) {
                        }
                    }).show();
        }
    }
}
