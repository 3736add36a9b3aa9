package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.solmetra.dialback.R;

/**
 * 列表对话框
 * 
 */
public class SingleChooseDialogFragment extends BaseDialogFragment {
	/**
	 * 为子项，Sub行做的标记
	 */
	public static final String SP_LINE = "@@@"; // separator line
	public static String TAG = "list";

	/**
	 * Static, so one listener is shared by every instance; it is set by setListener or filled in
	 * by onActivityCreated.
	 */
	static ISingleChooseDialogListener mListener;

	private static String ARG_TITLE = "title";

	private static String ARG_ITEMS = "items";

	private static String ARG_MESSAGE_ICON = "icon";

	private static String ARG_MODE = "mode";

	private static String ARG_SELECTION = "selection";

	private static int MODE_NONE = -1;

	private static int MODE_SINGLE = 0;

	private static int MODE_MULT = 1;

	public static SingleChooseDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {

		// Cleared so a listener from an earlier dialog is not reused by this one.
		mListener = null;
		return new SingleChooseDialogBuilder(context, fragmentManager, SingleChooseDialogFragment.class);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Fragment targetFragment = getTargetFragment();
		// An explicit listener wins; otherwise the target fragment is tried first, then the
		// activity.
		if (mListener == null) {
			if (targetFragment != null && targetFragment instanceof ISingleChooseDialogListener) {
				mListener = (ISingleChooseDialogListener) targetFragment;
			} else if (getActivity() instanceof ISingleChooseDialogListener) {
				mListener = (ISingleChooseDialogListener) getActivity();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Any pause closes the dialog, so it is never restored afterwards; allowing state loss
		// avoids an exception if state was already saved.
		dismissAllowingStateLoss();
	}

	@Override
	public Builder build(Builder builder) {
		String title = getTitle();
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}

		// An unset icon reads as 0 and is passed on unchanged.
		int icon = getIcon();
		builder.setIcon(icon);

		final int mode = getMode();
		final int[] selection = getSelection();
		// getView is overridden, so the base adapter never uses the -1 text view id.
		ListAdapter adapter = new SingleChooseAdapter(getActivity(), R.layout.dialog_item_list, -1, getItems(), mode, selection);

		builder.setItems(adapter, 0, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, final View v, final int pos, long id) {

				// In multi mode a click neither notifies the listener nor closes the dialog.
				if (mode != MODE_MULT) {
					if (mListener != null) {
						mListener.onListItemSelected(getItems()[pos], pos);
					}
					dismissAllowingStateLoss();
				}

			}
		});

		return builder;
	}

	private String getTitle() {
		return getArguments().getString(ARG_TITLE);
	}

	protected int getIcon() {
		return getArguments().getInt(ARG_MESSAGE_ICON);
	}

	private String[] getItems() {
		return getArguments().getStringArray(ARG_ITEMS);
	}

	private int getMode() {
		return getArguments().getInt(ARG_MODE);
	}

	private int[] getSelection() {
		return getArguments().getIntArray(ARG_SELECTION);
	}

	/**
	 * adapter for default dialog
	 * 
	 * 
	 */
	class SingleChooseAdapter extends ArrayAdapter<String> {
		private int resource;
		private String[] items;
		private int[] selection;
		private int mode;

		public SingleChooseAdapter(Context context, int resource, int textViewResourceId, String[] objects, int mode, int[] selection) {
			super(context, resource, textViewResourceId, objects);

			this.resource = resource;
			this.items = objects;
			this.mode = mode;
			this.selection = selection;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Recycled rows are reused, so every branch below resets what it touches.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(resource, null);
			}
			String showTxt = getItem(position);
			TextView itemText = (TextView) convertView.findViewById(R.id.list_item_text);

			TextView itemInfo = (TextView) convertView.findViewById(R.id.list_item_info);


			// Splits on the separator: "Home@@@123" shows "Home" with info "123". "Home@@@" keeps
			// one part, since trailing empties are dropped, so the raw text shows. Parts after the
			// second are ignored.
			String[] strs = showTxt.split(SP_LINE);
			if (strs.length > 1) {
				itemText.setText(strs[0]);
				itemInfo.setText(strs[1]);
				itemInfo.setVisibility(View.VISIBLE);
			} else {
				itemText.setText(showTxt);
				itemInfo.setText("");
				itemInfo.setVisibility(View.GONE);
			}




			CheckBox itemCheck = ((CheckBox) convertView.findViewById(R.id.list_item_checkbox));

			// Single mode compares only selection[0], so just one row can be checked there; multi
			// mode checks every listed row.
			if (mode == MODE_SINGLE) {
				if (selection != null && selection.length > 0 && selection[0] == position) {
					itemCheck.setChecked(true);
				} else {
					itemCheck.setChecked(false);
				}
				itemCheck.setVisibility(View.VISIBLE);
			} else if (mode == MODE_MULT) {
				boolean checked = false;
				for (int i = 0; selection != null && i < selection.length; i++) {
					checked = checked || selection[i] == position;
				}
				itemCheck.setChecked(checked);
				itemCheck.setVisibility(View.VISIBLE);
			} else if (mode != MODE_MULT) {
				itemCheck.setVisibility(View.GONE);
			}

			return convertView;
		}

		@Override
		public String getItem(int position) {
			// Reads the array passed to the constructor; an out-of-range position throws.
			return items[position];
		}
	}

	/**
	 * Builder for SingleChooseDialogFragment
	 * 
	 * 
	 */
	public static class SingleChooseDialogBuilder extends BaseDialogBuilder<SingleChooseDialogBuilder> {

		private String mTitle;

		private String[] mItems;

		private int mIcon;

		/**
		 * With no mode set, no checkboxes are shown and a click closes the dialog.
		 */
		private int mMode = MODE_NONE;

		private int[] mSelection;

		/**
		 * @param context
		 *            used to resolve default style and retrieve strings.
		 * @param fragmentManager
		 *            FragmentManager used to attach built DialogFragment
		 */
		protected SingleChooseDialogBuilder(Context context, FragmentManager fragmentManager,
				Class<? extends SingleChooseDialogFragment> clazz) {
			super(context, fragmentManager, clazz);
		}

		@Override
		protected SingleChooseDialogBuilder self() {
			return this;
		}

		@Override
		protected Bundle prepareArguments() {
			Bundle args = new Bundle();
			args.putCharSequenceArray(ARG_ITEMS, mItems);
			args.putString(ARG_TITLE, mTitle);
			args.putInt(ARG_MESSAGE_ICON, mIcon);
			args.putInt(ARG_MODE, mMode);
			args.putIntArray(ARG_SELECTION, mSelection);

			return args;
		}

		/**
		 * Set dialog title
		 * 
		 * @param titleResourceId
		 *            string resource used as title
		 * @return this builder instance so setters can be chained
		 */
		public SingleChooseDialogBuilder setTitle(int titleResourceId) {
			mTitle = mContext.getString(titleResourceId);
			return this;
		}

		/**
		 * Set dialog title
		 * 
		 * @param title
		 *            title of dialog in plain text, could be null
		 * @return this builder instance so setters can be chained
		 */
		public SingleChooseDialogBuilder setTitle(String title) {
			mTitle = title;
			return this;
		}

		/**
		 * set check mode single or none
		 * 
		 * @param isCheckMode
		 * @return this builder instance so setters can be chained
		 */
		public SingleChooseDialogBuilder setSingleCheckMode(boolean isCheckMode) {
			if (isCheckMode) {
				mMode = MODE_SINGLE;
			} else {
				mMode = MODE_NONE;
			}
			return this;
		}

		/**
		 * set a single selected item; see setMultSelection for multiple items
		 * 
		 * @param item
		 * @return this builder instance so setters can be chained
		 */
		public SingleChooseDialogBuilder setSingleSelection(int item) {
			// Replaces any earlier selection, including one set by setMultSelection.
			mSelection = new int[1];
			mSelection[0] = item;
			return this;
		}

		/**
		 * set check mode multiple or none
		 * 
		 * @param isCheckMode
		 * @return this builder instance so setters can be chained
		 */
		public SingleChooseDialogBuilder setMultCheckMode(boolean isCheckMode) {
			if (isCheckMode) {
				mMode = MODE_MULT;
			} else {
				mMode = MODE_NONE;
			}
			return this;
		}

		/**
		 * set selected items as positions inside the items array; see
		 * setSingleSelection for a single item
		 * 
		 * @param selection
		 * @return this builder instance so setters can be chained
		 */
		public SingleChooseDialogBuilder setMultSelection(int[] selection) {
			// A null keeps the previous selection. The clone keeps later edits by the caller from
			// reaching the dialog.
			if (selection != null) {
				mSelection = selection.clone();
			}
			return this;
		}

		/**
		 * Set items to be shown in dialog
		 * 
		 * @param items
		 * @return this builder instance so setters can be chained
		 */
		public SingleChooseDialogBuilder setItems(String[] items) {
			// Kept by reference; the fragment later reads these same strings.
			mItems = items;
			return this;
		}

		/**
		 * Set icon to be shown in dialog
		 * 
		 * @param icon
		 * @return this builder instance so setters can be chained
		 */
		public SingleChooseDialogBuilder setIcon(int icon) {
			mIcon = icon;
			return this;
		}


		public SingleChooseDialogBuilder setListener(ISingleChooseDialogListener listener) {
			// Writes the shared static field, so call it after createBuilder, which clears it.
			mListener = listener;
			return this;
		}
	}

}
