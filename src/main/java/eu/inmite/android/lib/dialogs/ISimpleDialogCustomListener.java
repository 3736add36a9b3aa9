package eu.inmite.android.lib.dialogs;

import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Callback used to wire up the controls of a dialog's custom view once that view exists.
 */
public interface ISimpleDialogCustomListener {

	/**
	 * Interface for setting up UI controls for a custom dialog View.
	 * 
	 * @param baseDialogFragment
	 *            dialog that owns the custom view
	 * @param rootView
	 *            the created custom view
	 */
	void onCustomViewCreated(DialogFragment baseDialogFragment, View rootView);
}
