/*
 * The builder gathers the dialog's settings, stores the ones a Bundle can hold as fragment
 * arguments and hands the two listeners straight to the new fragment. build later reads the
 * arguments back into a BaseDialogFragment.Builder. A custom layout is inflated inside build and
 * passed to ISimpleDialogCustomListener before the frame is assembled, so that listener can bind
 * its views.
 */
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.solmetra.dialback.R;

/**
 * Message or custom-view dialog with up to two buttons. A button calls the listener with the
 * request code (the target request code, 0 when no target is set) and closes the dialog.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

	/**
	 * Argument keys shared by prepareArguments, which writes them, and build, which reads them
	 * back.
	 */
	private static String ARG_MESSAGE = "message";

	private static String ARG_POSITIVE_BUTTON = "positive_button";

	private static String ARG_NEGATIVE_BUTTON = "negative_button";

	private static String ARG_VIEW = "view";

	private static String ARG_BACKGROUND = "background";

	private static String ARG_HIDE_DEFAULT_BUTTON = "hide_default_button";

	/**
	 * Handed over by the builder, so each dialog keeps its own; not kept across a re-creation.
	 */
	ISimpleDialogListener mListener;

	ISimpleDialogCustomListener mCustomListener;

	public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
		return new SimpleDialogBuilder(context, fragmentManager, SimpleDialogFragment.class);
	}

	@Override
	protected Builder build(Builder builder) {
		Bundle args = getArguments();

		// A message set on the builder is always a string here, as the resource variant resolves
		// it when set.
		String message = args.getString(ARG_MESSAGE);
		if (message != null) {
			builder.setMessage(message);
		}

		int layoutId = args.getInt(ARG_VIEW);
		if (layoutId != 0) {
			// Inflated with no parent, so the root element's layout_ attributes are dropped and
			// the custom frame lays it out.
			View view = builder.getLayoutInflater().inflate(layoutId, null);
			builder.setView(view);
			if (mCustomListener != null) {
				// Called before the frame is built, so the listener can fill in or wire the
				// freshly inflated view.
				mCustomListener.onCustomViewCreated(this, view);
			}
		}

		int background = args.getInt(ARG_BACKGROUND);
		if (background != 0) {
			builder.setBackground(background);
		}

		// Hiding the buttons skips both button texts and the default confirm button.
		if (!args.getBoolean(ARG_HIDE_DEFAULT_BUTTON)) {
			String positive = args.getString(ARG_POSITIVE_BUTTON);
			String negative = args.getString(ARG_NEGATIVE_BUTTON);
			// with no button set, a confirm button closes the dialog
			if (positive == null && negative == null) {
				positive = getString(R.string.confirm);
			}
			if (positive != null) {
				builder.setPositiveButton(positive, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							// getTargetRequestCode is 0 unless a target fragment was set, so
							// dialogs shown without a target all report 0.
							mListener.onPositiveButtonClicked(getTargetRequestCode());
						}
						// The dialog closes after the listener returns, and also when no listener
						// is set.
						dismiss();
					}
				});
			}
			if (negative != null) {
				builder.setNegativeButton(negative, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mListener != null) {
							mListener.onNegativeButtonClicked(getTargetRequestCode());
						}
						dismiss();
					}
				});
			}
		}
		return builder;
	}

	public static class SimpleDialogBuilder extends BaseDialogBuilder<SimpleDialogBuilder> {

		private String mMessage;

		private String mPositiveButtonText;

		private String mNegativeButtonText;

		private int mViewId;

		private int mBackground;

		private boolean mHideDefaultButton;

		private ISimpleDialogListener mListener;

		private ISimpleDialogCustomListener mCustomListener;

		protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager,
				Class<? extends SimpleDialogFragment> clazz) {
			super(context, fragmentManager, clazz);
		}

		@Override
		protected SimpleDialogBuilder self() {
			return this;
		}

		public SimpleDialogBuilder setMessage(int messageResourceId) {
			// Resolved now with the builder's context, so the argument holds the text rather than
			// the id.
			mMessage = mContext.getString(messageResourceId);
			return this;
		}

		public SimpleDialogBuilder setMessage(String message) {
			mMessage = message;
			return this;
		}

		public SimpleDialogBuilder setPositiveButtonText(int textResourceId) {
			mPositiveButtonText = mContext.getString(textResourceId);
			return this;
		}

		public SimpleDialogBuilder setNegativeButtonText(int textResourceId) {
			mNegativeButtonText = mContext.getString(textResourceId);
			return this;
		}

		/**
		 * @param layoutId
		 *            layout inflated into the dialog; bind it in setCustomListener
		 */
		public SimpleDialogBuilder setView(int layoutId) {
			mViewId = layoutId;
			return this;
		}

		public SimpleDialogBuilder setBackground(int drawableId) {
			mBackground = drawableId;
			return this;
		}

		/**
		 * @param hide
		 *            true shows no buttons at all
		 */
		public SimpleDialogBuilder hideDefaultButton(boolean hide) {
			mHideDefaultButton = hide;
			return this;
		}

		public SimpleDialogBuilder setListener(ISimpleDialogListener listener) {
			mListener = listener;
			return this;
		}

		public SimpleDialogBuilder setCustomListener(ISimpleDialogCustomListener listener) {
			mCustomListener = listener;
			return this;
		}

		@Override
		protected Bundle prepareArguments() {
			Bundle args = new Bundle();
			// Unset texts go in as null and unset ids as 0, which build reads as absent.
			args.putString(ARG_MESSAGE, mMessage);
			args.putString(ARG_POSITIVE_BUTTON, mPositiveButtonText);
			args.putString(ARG_NEGATIVE_BUTTON, mNegativeButtonText);
			args.putInt(ARG_VIEW, mViewId);
			args.putInt(ARG_BACKGROUND, mBackground);
			args.putBoolean(ARG_HIDE_DEFAULT_BUTTON, mHideDefaultButton);
			return args;
		}

		@Override
		protected BaseDialogFragment create() {
			// Set after instantiation and before show, so both listeners are in place when
			// onCreateView runs build.
			SimpleDialogFragment fragment = (SimpleDialogFragment) super.create();
			fragment.mListener = mListener;
			fragment.mCustomListener = mCustomListener;
			return fragment;
		}
	}
}
