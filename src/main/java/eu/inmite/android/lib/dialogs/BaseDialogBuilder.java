package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Collects a dialog's arguments and shows the dialog fragment made from them.
 */
public abstract class BaseDialogBuilder<T extends BaseDialogBuilder<T>> {

	public static final String DEFAULT_TAG = "dialog";

	protected final Context mContext;

	protected final FragmentManager mFragmentManager;

	protected final Class<? extends BaseDialogFragment> mClass;

	public BaseDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends BaseDialogFragment> clazz) {
		mContext = context;
		mFragmentManager = fragmentManager;
		mClass = clazz;
	}

	protected abstract T self();

	protected abstract Bundle prepareArguments();

	/**
	 * Creates the fragment with the prepared arguments; subclasses hand it what a Bundle can't
	 * hold (listeners).
	 */
	protected BaseDialogFragment create() {
		return (BaseDialogFragment) Fragment.instantiate(mContext, mClass.getName(), prepareArguments());
	}

	public DialogFragment show() {
		BaseDialogFragment fragment = create();
		fragment.show(mFragmentManager, DEFAULT_TAG);
		return fragment;
	}
}
