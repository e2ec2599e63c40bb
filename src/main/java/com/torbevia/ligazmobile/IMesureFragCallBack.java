package com.torbevia.ligazmobile;

/**
 * Call back interface for the Measures Fragment
 */
public interface IMesureFragCallBack {
	/**
	 * Receives the index of the selected item.
	 */
	void onItemSelected(int idx);
}
