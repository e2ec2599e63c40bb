package com.torbevia.ligazmobile;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

/**
 * Hosts the client and boiler forms as child activities, one per tab, through the deprecated
 * TabActivity.
 */
@SuppressWarnings("deprecation")
@SuppressLint("InflateParams")
public class Activity_ClientChaudiere_Tab extends TabActivity {
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_client_chaudiere_tab);
		
		// Etape 1 Création des onglets les onglets seront générés
		// automatiquement à partir des TabSpec

		// Etape 2 Création de l'hote “widget qui servira à afficher le TabHost
		final TabHost host = (TabHost) findViewById(android.R.id.tabhost);
		
		// Etape 3 configuration des onglets

		//Tab 1 Client
		TabSpec tclient = host.newTabSpec("First Tab");
		
		// Configuration de l'indicator on uitilise le layout pour inflater
		// l'indicator
		View vclient = getLayoutInflater().inflate(R.layout.kimotheme_tab_indicator_holo, host.getTabWidget(), false);
		// on affecte le texte de l'indicator
		((TextView) vclient.findViewById(android.R.id.title)).setText(R.string.txt_client);
		// on affecte l'indicator à l'onlget
		tclient.setIndicator(vclient);
		// On définit le content à cet indicator
		tclient.setContent(new Intent(this, Activity_ClientData.class));

		//Tab 2 Chaudiere
		TabSpec tchaudiere = host.newTabSpec("Second Tab");
		
		// Configuration de l'indicator on uitilise le layout pour inflater
		// l'indicator
		View vchaudiere = getLayoutInflater().inflate(R.layout.kimotheme_tab_indicator_holo, host.getTabWidget(), false);
		// on affecte le texte de l'indicator
		((TextView) vchaudiere.findViewById(android.R.id.title)).setText(R.string.txt_chaudiere);
		// on affecte l'indicator à l'onlget
		tchaudiere.setIndicator(vchaudiere);
		// On définit le content à cet indicator
		tchaudiere.setContent(new Intent(this, Activity_ChaudiereData.class));
		
		// Etape 4 ajout des onglets au tabhost
		try { 
			// Both tabs are added in one try, so a failure on the first skips the second and
			// nothing is reported.
			host.addTab(tclient); 
			host.addTab(tchaudiere); 
		} catch (Exception ex) { 
		}
	}
}
