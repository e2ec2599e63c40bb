/*
 * Displays the form_client layout with no logic of its own; Activity_ClientChaudiere_Tab loads it
 * as its first tab.
 */
package com.torbevia.ligazmobile;

import android.app.Activity;
import android.os.Bundle;

public class Activity_ClientData extends Activity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.form_client);
	}
}
