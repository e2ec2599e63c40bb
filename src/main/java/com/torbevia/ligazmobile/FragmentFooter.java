/*
 * Footer with three buttons that switch between the backups, measures and interventions sections,
 * with an indicator under the current one. A tap only acts when the acquisition service is
 * stopped. If online data is unsaved, a dialog tagged CONTINUE appears first. When onDialogYes
 * reports yes, the data is marked saved, online acquisition stops and the chosen section opens.
 * The current section is kept in myApp.activityEnCours, which also sets the indicators when the
 * view is built.
 */
package com.torbevia.ligazmobile;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.torbevia.data.ListTypeSelection;

public class FragmentFooter extends Fragment implements GenericDialogFragment.DialogYesNoListener {

	private LigazMobileApp myApp = null;
	ToggleButton btnSauvegardes = null;
	ToggleButton btnMesures = null;
	ToggleButton btnInterventions = null;
	LinearLayout indSauvegardes = null;
	LinearLayout indMesures = null;
	LinearLayout indInterventions = null;
	
	/**
	 * Resource id of the highlighted button; it stays 0 until switchButtons highlights a known
	 * section.
	 */
	int selectedButton =0;
	
	
	/**
	 * Section chosen by the last tap: 0 backups, 1 measures, 2 interventions. It must survive
	 * until the confirmation dialog answers, because onDialogYes reads it then.
	 */
	int typeActivity = 0;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.footer, container, false);
		myApp = (LigazMobileApp)getActivity().getApplication();
		btnSauvegardes = (ToggleButton)rootView.findViewById(R.id.button_sauvegardes);
		btnMesures = (ToggleButton) rootView.findViewById(R.id.button_mesures);
		btnInterventions = (ToggleButton) rootView.findViewById(R.id.button_interventions);
		
		indSauvegardes = (LinearLayout)rootView.findViewById(R.id.indicateur_sauvegardes);
		indMesures = (LinearLayout) rootView.findViewById(R.id.indicateur_mesures);
		indInterventions = (LinearLayout) rootView.findViewById(R.id.indicateur_interventions);
		Typeface font = Typeface.createFromAsset( getActivity().getAssets(), "fonts/Eurostile.otf" );
		btnSauvegardes.setTypeface(font);
		btnMesures.setTypeface(font);
		btnInterventions.setTypeface(font);
		
		
		// The indicators start from the section already recorded in the shared app state.
		switchButtons(myApp.activityEnCours);
		
		btnSauvegardes.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// Taps are ignored while the service is in any state other than stopped.
				if(myApp.serviceState==EnumServiceState.stopped) {
					//ON VERIFIE SI L'ACQUISITION EST STOPPEE
					typeActivity = 0;
					// Unsaved online data first needs confirmation; saved data moves on at once.
					if(!myApp.onlineSaved) {
						confirmChangeActivite();					
					}
					else {
						callNextActivity(typeActivity);
					}
				}
			}
		});
		btnMesures.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(myApp.serviceState==EnumServiceState.stopped) {
					//ON VERIFIE SI L'ACQUISITION EST STOPPEE
					typeActivity = 1;
					if(!myApp.onlineSaved) {
						confirmChangeActivite();					
					}
					else {
						callNextActivity(typeActivity);
					}
				}
			}
		});
		btnInterventions.setOnClickListener( new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(myApp.serviceState==EnumServiceState.stopped) {
					//ON VERIFIE SI L'ACQUISITION EST STOPPEE
					typeActivity = 2;
					if(!myApp.onlineSaved) {
						confirmChangeActivite();					
					}
					else {
						callNextActivity(typeActivity);
					}
				}
			}
		});
 
        return rootView;
    }
    
    private void callNextActivity(int type) {
    	// Highlights the section, records it in the shared state and then starts its activity; any
    	// other value does nothing.
    	switch(type) {
    	case 0:
			switchButtons(ListMainActivities.PARTIE_SAUVEGARDES);
			myApp.activityEnCours=ListMainActivities.PARTIE_SAUVEGARDES;
			startActiviteSauvegardes();
    		break;
    	case 1:
			switchButtons(ListMainActivities.PARTIE_MESURES);
			myApp.activityEnCours=ListMainActivities.PARTIE_MESURES;
			startActiviteMesures();
    		break;
    	case 2:
			switchButtons(ListMainActivities.PARTIE_INTERVENTIONS);
			myApp.activityEnCours=ListMainActivities.PARTIE_INTERVENTIONS;
			startActiviteInterventions();
    		break;
    	default:
    		break;
    	}
    }
    
    
	public void switchButtons(ListMainActivities clickedButton)
	{
		
		// All indicators are hidden first, so a known section ends with exactly one visible and
		// any other value with none.
		selectButton(btnSauvegardes, indSauvegardes,false);
		selectButton(btnMesures, indMesures,false);
		selectButton(btnInterventions, indInterventions,false);
		
		switch(clickedButton)
		{
		case PARTIE_SAUVEGARDES:
			
			selectButton(btnSauvegardes, indSauvegardes,true);
			selectedButton = R.id.button_sauvegardes;
			break;
		case PARTIE_MESURES:	
			
			selectButton(btnMesures, indMesures,true);
			selectedButton = R.id.button_mesures;
			break;
		case PARTIE_INTERVENTIONS:	
			
			selectButton(btnInterventions, indInterventions,true);
			selectedButton = R.id.button_interventions;
			break;
		default:
			break;
		}
	}
	/**
	 * Only the indicator's visibility changes; INVISIBLE keeps its layout space, and the
	 * ToggleButton itself is left as it is.
	 */
	private void selectButton(ToggleButton button, LinearLayout indicateur, boolean select) {
		if(select) {
			indicateur.setVisibility(View.VISIBLE);
		}
		else {
			indicateur.setVisibility(View.INVISIBLE);
		}
	}
	
    /**
     * Shows the yes/no dialog tagged CONTINUE; the answer returns through onDialogYes or
     * onDialogNo.
     */
    private void confirmChangeActivite()
	{ 	
    	boolean isCreation[] = new boolean[1];
    	isCreation[0] = true;
 		GenericDialogFragment dialogContinue = new GenericDialogFragment();
		dialogContinue.myApp = myApp;
		dialogContinue.show(getFragmentManager(), "CONTINUE");	
	}
    
    @Override
	public void onDialogYes(String source) {
		if(source == "CONTINUE") {
			// Marking the data saved and stopping online acquisition before switching means a
			// later tap skips the dialog.
			myApp.onlineSaved = true;
			myApp.StopOnline(null);
			
			callNextActivity(typeActivity);
		}
		else if (source.equals("BACK_ONLINE")) {
		}
	}
    
	/**
	 * A "no" answer leaves both the section and the shared state unchanged.
	 */
	@Override
	public void onDialogNo(String source) {
		
	}
	
	private void startActiviteSauvegardes() {
		
			// The backups browser opens on the root folder in a cleared task, so the existing back
			// stack is dropped.
			String rootDirPath = myApp.MakeRootDirPath(false);	
	        Intent intent = new Intent(getActivity(), Activity_Selection.class);
	       
	        Bundle b = new Bundle();   
	        b.putInt("selectionType", ListTypeSelection.Folders.ordinal());           
	        b.putString("currentFolder", rootDirPath);   
	        intent.putExtras(b);   
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	        startActivity(intent);
	}

	/**
	 * Measures resets the shared point count before opening product selection, and finishes this
	 * activity so Back does not return to it.
	 */
	private void startActiviteMesures() {
			
		
		Intent intent = new Intent(getActivity(), Activity_Selection.class);		       
        Bundle b = new Bundle();   
        b.putInt("selectionType", ListTypeSelection.Products.ordinal());              
        myApp.onlinePoints=0;
        intent.putExtras(b);   
        startActivity(intent);
        getActivity().finish();
	}
	
	
	/**
	 * Interventions opens the same product selection as measures but leaves onlinePoints
	 * untouched.
	 */
	private void startActiviteInterventions() {
		
		Intent intent = new Intent(getActivity(), Activity_Selection.class);		       
        Bundle b = new Bundle();   
        b.putInt("selectionType", ListTypeSelection.Products.ordinal());              
        intent.putExtras(b);   
        startActivity(intent);    
        getActivity().finish();
   
	}
	
}
