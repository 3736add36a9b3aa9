package eu.inmite.android.lib.dialogs;

/**
 * Button clicks of a SimpleDialogFragment; the dialog closes after the call.
 */
public interface ISimpleDialogListener {

	void onPositiveButtonClicked(int requestCode);

	void onNegativeButtonClicked(int requestCode);
}
