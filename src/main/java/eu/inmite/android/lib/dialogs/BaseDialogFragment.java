/*
 * Dialogs are built in two steps: onCreateDialog makes a bare, untitled, transparent window, and
 * onCreateView asks the subclass's build to fill a Builder. The Builder's create then inflates the
 * shared dialog_frame layout and shows only the parts that were set. Each call to onCreateView
 * gets a fresh Builder, so no parts carry over between creations.
 */
package eu.inmite.android.lib.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solmetra.dialback.R;

/**
 * Base of the dialogs: a plain window without title bar whose content is the view that
 * build(Builder) describes.
 */
public abstract class BaseDialogFragment extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Made here rather than by the superclass so the window can be set up first;
		// requestWindowFeature has to come before the content view is set.
		Dialog dialog = new Dialog(getActivity());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// the content draws its own background (see Builder.setBackground)
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new Builder per call, so parts set during one creation do not carry into the next.
		return build(new Builder(inflater, container)).create();
	}

	/**
	 * Must return a Builder, normally the one it was given, because that Builder's create supplies
	 * the fragment's view.
	 */
	protected abstract Builder build(Builder builder);

	/**
	 * support-v4 r7's DialogFragment has none: closing the dialog leads to its onDismiss, which
	 * removes the fragment allowing state loss.
	 */
	public void dismissAllowingStateLoss() {
		// When no dialog exists yet, nothing happens.
		if (getDialog() != null) {
			getDialog().dismiss();
		}
	}

	/**
	 * The parts of a dialog: title with icon, message, custom view, list, buttons, background.
	 */
	public static class Builder {

		private LayoutInflater mInflater;

		private ViewGroup mContainer;

		private String mTitle;

		private int mIcon;

		private CharSequence mMessage;

		private View mView;

		private ListAdapter mListAdapter;

		private int mListSelection;

		private AdapterView.OnItemClickListener mOnItemClickListener;

		private String mPositiveText;

		private View.OnClickListener mPositiveListener;

		private String mNegativeText;

		private View.OnClickListener mNegativeListener;

		private int mBackground;

		public Builder(LayoutInflater inflater, ViewGroup container) {
			mInflater = inflater;
			mContainer = container;
		}

		public LayoutInflater getLayoutInflater() {
			return mInflater;
		}

		public Builder setTitle(String title) {
			mTitle = title;
			return this;
		}

		/**
		 * @param icon
		 *            drawable shown before the title, 0 for none
		 */
		public Builder setIcon(int icon) {
			mIcon = icon;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			mMessage = message;
			return this;
		}

		public Builder setView(View view) {
			mView = view;
			return this;
		}

		/**
		 * @param selection
		 *            the row the list is scrolled to
		 */
		public Builder setItems(ListAdapter adapter, int selection, AdapterView.OnItemClickListener listener) {
			mListAdapter = adapter;
			mListSelection = selection;
			mOnItemClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String text, View.OnClickListener listener) {
			mPositiveText = text;
			mPositiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, View.OnClickListener listener) {
			mNegativeText = text;
			mNegativeListener = listener;
			return this;
		}

		/**
		 * @param background
		 *            drawable drawn behind the whole dialog instead of the default white
		 */
		public Builder setBackground(int background) {
			mBackground = background;
			return this;
		}

		public View create() {
			// Inflated with the container for layout parameters but not attached, since the dialog
			// fragment adds the view itself.
			View content = mInflater.inflate(R.layout.dialog_frame, mContainer, false);
			// 0 keeps the layout's own background.
			if (mBackground != 0) {
				content.setBackgroundResource(mBackground);
			}

			// The title row appears when either a title or an icon is set; with only an icon the
			// text is empty, and an icon of 0 leaves no drawable.
			if (mTitle != null || mIcon != 0) {
				TextView title = (TextView) content.findViewById(R.id.dialog_title);
				title.setText(mTitle);
				title.setCompoundDrawablesWithIntrinsicBounds(mIcon, 0, 0, 0);
				title.setVisibility(View.VISIBLE);
			}

			if (mMessage != null) {
				TextView message = (TextView) content.findViewById(R.id.dialog_message);
				message.setText(mMessage);
				message.setVisibility(View.VISIBLE);
			}

			if (mView != null) {
				FrameLayout custom = (FrameLayout) content.findViewById(R.id.dialog_custom);
				// A View that already has a parent makes addView throw, so one View can't be given
				// to two Builders that both get created.
				custom.addView(mView);
				custom.setVisibility(View.VISIBLE);
			}

			if (mListAdapter != null) {
				ListView list = (ListView) content.findViewById(R.id.dialog_list);
				list.setAdapter(mListAdapter);
				list.setOnItemClickListener(mOnItemClickListener);
				// Scrolls to the given row; 0, the default, leaves the list at its top.
				list.setSelection(mListSelection);
				list.setVisibility(View.VISIBLE);
			}

			// The button bar shows only when at least one button has text; a button with text but
			// a null listener still shows and does nothing on click.
			if (mPositiveText != null || mNegativeText != null) {
				content.findViewById(R.id.dialog_buttons).setVisibility(View.VISIBLE);
				if (mPositiveText != null) {
					Button positive = (Button) content.findViewById(R.id.dialog_positive);
					positive.setText(mPositiveText);
					positive.setOnClickListener(mPositiveListener);
					positive.setVisibility(View.VISIBLE);
				}
				if (mNegativeText != null) {
					Button negative = (Button) content.findViewById(R.id.dialog_negative);
					negative.setText(mNegativeText);
					negative.setOnClickListener(mNegativeListener);
					negative.setVisibility(View.VISIBLE);
				}
			}
			return content;
		}
	}
}
