package com.torbevia.ligazmobile;

/**
 * Call back interface for the fragments
 */
public interface IFragmentChartCallBack {
	/**
	 * Called with an integer index and the new colour value.
	 */
	void onColorChanged(int which, int color);
}
