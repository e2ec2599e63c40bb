/*
 * Shows the waiting layout; the screen has no logic of its own.
 */
package com.torbevia.ligazmobile;

import android.app.Activity;
import android.os.Bundle;

public class activity_waiting extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_waiting);
	}
}
