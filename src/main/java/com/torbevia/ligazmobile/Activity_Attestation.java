/*
 * Shows the attestation screen and picks a gas or a liquid attestation fragment from the current
 * intervention's type; any other type adds no fragment. The AttestationAsked extra, false when
 * absent, is negated before it is passed to the fragment's newInstance.
 */
package com.torbevia.ligazmobile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.torbevia.data.Liste_Type_Intervention_Kigaz;

public class Activity_Attestation extends Activity_BaseMenu {

	public boolean comesFromCombustion;
	private int previousActivityType;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.typeActivite = ActivityType.FormResume;

		Intent i = getIntent();
		comesFromCombustion = i.getBooleanExtra("AttestationAsked", false);

		// Falls back to the ordinal of Selection when the caller sent no PreviousActivityType.
		previousActivityType = i.getIntExtra("PreviousActivityType", ActivityType.Selection.ordinal());

		FragmentManager fragmentManager = getSupportFragmentManager();
		GazAttestationActivityFragment fragment;
		LiquidAttestationActivityFragment liquideFragment;
		FragmentTransaction ft;

		if (this.myApp.infoIntervention.getTypeIntervention().equals(Liste_Type_Intervention_Kigaz.Attestation_Gaz)) {
			fragment = GazAttestationActivityFragment.newInstance(!comesFromCombustion);
			ft = fragmentManager.beginTransaction();
			ft.replace(R.id.fragmentAttestation, fragment).commit();
		} else if (this.myApp.infoIntervention.getTypeIntervention().equals(Liste_Type_Intervention_Kigaz.Attestation_Liquide)) {
			liquideFragment = LiquidAttestationActivityFragment.newInstance(!comesFromCombustion);
			ft = fragmentManager.beginTransaction();
			ft.replace(R.id.fragmentAttestation, liquideFragment).commit();
		}
		// commit() runs the transaction later, so the replace happens after this layout, which
		// holds the fragment container, has been set.
		setContentView(R.layout.activity_attestation);

	}

}
