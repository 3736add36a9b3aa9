package eu.inmite.android.lib.dialogs;

public interface ISingleChooseDialogListener {

	/**
	 * value is the raw item, still holding any SP_LINE separator; position is its index.
	 */
	void onListItemSelected(String value, int position);
}
