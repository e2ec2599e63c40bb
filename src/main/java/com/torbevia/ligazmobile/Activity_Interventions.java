/*
 * Shows the activity_client_chaudiere layout, marks itself as FormClientChaudiere, and keeps the
 * application object cast to LigazMobileApp in its own field.
 */
package com.torbevia.ligazmobile;

import android.os.Bundle;

public class Activity_Interventions extends Activity_BaseMenu implements GenericDialogFragment.DialogYesNoListener {

	private LigazMobileApp myApp;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_chaudiere);
		typeActivite = ActivityType.FormClientChaudiere;

		myApp = (LigazMobileApp) getApplication();

	}

}
