/*
 * Shows a single-choice list that drives a step-by-step selection flow: device, customer, boiler,
 * intervention, measurement, fuel, archive folder and archive file. The hosting activity sets
 * selectionType, and UpdateSelectionType then sets the title and the button row. A tap first
 * stores the picked item in the shared LigazMobileApp state through SaveSelectionInfos.
 * LoadNextActivity then opens the next step, usually by relaunching Activity_Selection with a new
 * "selectionType" extra. For a device, LoadNextActivity first connects over Bluetooth, asks the
 * device to identify itself and reads its info before moving on.
 */
package com.torbevia.ligazmobile;

import android.app.Fragment;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbevia.bluetooth.KigazGattAttributes;
import com.torbevia.data.DataFile;
import com.torbevia.data.Fuel;
import com.torbevia.data.Intervention;
import com.torbevia.data.ListTypeAnalyse;
import com.torbevia.data.ListTypeSelection;
import com.torbevia.data.Liste_Type_Intervention_Kigaz;
import com.torbevia.data.Measure;
import com.torbevia.data.Product;

public class FragmentSelection extends Fragment {

	private LigazMobileApp myApp = null;
	private TextView textViewTitre;
	private LinearLayout layoutChoiceButtons;
	/**
	 * The step this list shows. It must be set before UpdateSelectionType or any tap, because each
	 * switch here dereferences it and a switch on a null enum throws NullPointerException.
	 */
	private ListTypeSelection selectionType;
	private Button btnCancelList;
	public ListView listviewSelection;
	public ImageView  iconDown;
	public ImageView  iconUp;
	private TextView txtConnect;
	private ProgressBar pbConnect;
	
	// suppression
	private Button btnSupprimer;
	private CheckBox chkSelectAll;
	/**
	 * Position tapped in a summary list. LoadNextActivity's Resume branch reads it: 0 opens the
	 * client/boiler screen, and 1 or 4 open the control points.
	 */
	private int idxItem;
	/**
	 * Adapter item from the last tap. Most branches cast it to GenericListItem and use the object
	 * it wraps, so the adapter must hold GenericListItem rows for those types.
	 */
	public Object selectedObj = null;
	
	public ListTypeSelection getSelectionType() {
		return selectionType;
	}

	public void setSelectionType(ListTypeSelection selectionType) {
		this.selectionType = selectionType;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		
		View view = inflater.inflate(R.layout.selection_list, container, false);
		// The application object holds the selection state that every screen of the flow reads and
		// writes.
		myApp=(LigazMobileApp)getActivity().getApplication();
		textViewTitre=(TextView) view.findViewById(R.id.textViewTitreChoix);
		listviewSelection=(ListView) view.findViewById(R.id.listViewChoices);
		btnCancelList=(Button) view.findViewById(R.id.buttonCancelList);
		layoutChoiceButtons=(LinearLayout) view.findViewById(R.id.layoutChoiceButtons);
		iconDown = (ImageView) view.findViewById(R.id.icon_go_down_selectionlist);
		iconUp = (ImageView) view.findViewById(R.id.icon_go_up_selectionlist);
		
		Typeface fontLiga = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Sansation_Regular.ttf");
		textViewTitre.setTypeface(fontLiga);

		txtConnect = (TextView) view.findViewById(R.id.textViewConnect);
		pbConnect = (ProgressBar) view.findViewById(R.id.progressBarConnect);
		
		listviewSelection.setSelector(R.drawable.listitem_background);
		// Single choice means only one row can be marked at a time. The click handler also clears
		// the choices itself before marking the tapped row.
		listviewSelection.setChoiceMode(ListView.CHOICE_MODE_SINGLE);	
		
		// suppression
		btnSupprimer=(Button) view.findViewById(R.id.btnConfirmerSuppression);
		chkSelectAll=(CheckBox) view.findViewById(R.id.checkSelectAll);
		
		listviewSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View currentView, int idxClick, long arg3) {
				// Taps on summary and group lists, live or replayed, do nothing in this listener.
				// Every other type saves the pick and moves on.
				if (selectionType == ListTypeSelection.Groupe || selectionType == ListTypeSelection.Resume ||
					selectionType== ListTypeSelection.RelireResume || selectionType == ListTypeSelection.RelireGroupe){
					
				} else {
					listviewSelection.clearChoices();
					currentView.setSelected(true);
					// Order matters: selectedObj must be set before SaveSelectionInfos and
					// LoadNextActivity, because both cast and read it.
					selectedObj = listviewSelection.getAdapter().getItem(idxClick);
					SaveSelectionInfos(idxClick);

					((Activity_BaseMenu) getActivity()).HideFileIcons();
					LoadNextActivity();
				}
			}		
		});		
		
		btnCancelList.setOnClickListener(new View.OnClickListener() {    		        
	        @Override
	        public void onClick(View v) {
	        	SkipSelectionActivity();
	        }
	    });  
		
		return view;
	}
	
	public void UpdateSelectionType(){
	
		// In the interventions part the button row is always hidden. Elsewhere the switch below
		// hides it too, except for Customers, Boilers, Interventions and unlisted types.
		if (myApp.activityEnCours.ordinal()==ListMainActivities.PARTIE_INTERVENTIONS.ordinal()){
			layoutChoiceButtons.setVisibility(View.GONE);
		} else {
			layoutChoiceButtons.setVisibility(View.VISIBLE);
		}
		
		switch (selectionType) {
			case Products:
				layoutChoiceButtons.setVisibility(View.GONE);
				textViewTitre.setText(R.string.msg_selectionner_appareil);
				break;
			case Customers:
				textViewTitre.setText(R.string.msh_selectionner_client);
				break;
			case Boilers:
				textViewTitre.setText(R.string.msg_selectionner_chaudiere);
				break;
			case Interventions:
				textViewTitre.setText(R.string.msg_selectionner_intervention);
				break;
			case Measurements:
				layoutChoiceButtons.setVisibility(View.GONE);
				textViewTitre.setText(R.string.msg_selectionner_mesure);
				break;
			case Fuels:
				layoutChoiceButtons.setVisibility(View.GONE);
				textViewTitre.setText(R.string.msg_selectionner_combustible);
				break;
			case Folders:
				layoutChoiceButtons.setVisibility(View.GONE);
				textViewTitre.setText(R.string.msg_selectionner_dossier);
				break;
			case Files:
				layoutChoiceButtons.setVisibility(View.GONE);
				textViewTitre.setText(R.string.msg_selectionner_fichier);
				break;
			case Resume:
			case Groupe:
			case RelireGroupe:
			case RelireResume:
				// The title is built from the intervention that is already loaded, so
				// infoIntervention must be set before any of these four types is shown.
				textViewTitre.setText(myApp.infoIntervention.getNomIntervention() + " ("+myApp.infoIntervention.GetNumIntervention()+")");
				layoutChoiceButtons.setVisibility(View.GONE);
				break;
			default:
				textViewTitre.setText(R.string.msg_choix_autre);
				break;
		}
	}// End UpdateSelectionType
	
	public void SaveSelectionInfos(int idxData){
		// For Customers and Boilers, idxData indexes the app's lists directly, so those lists must
		// be in the same order as the adapter rows. The other types read selectedObj instead.
		switch (selectionType){
			case Products :
				myApp.infosAppareil = (Product)((GenericListItem) selectedObj).getItemObj();	
				break;
			case Customers :
				myApp.idxClient= myApp.listeClients.get(idxData).getID();		
				myApp.infosClient=myApp.listeClients.get(idxData);				
				break;
			case Boilers :
				myApp.idxChaudiere = myApp.listeChaudieres.get(idxData).getBoilderID();		
				myApp.infosChaudiere=myApp.listeChaudieres.get(idxData);		
				break;
			case Interventions :
				// The chosen intervention gets the boiler, client and device picked in the earlier
				// steps attached, so those fields must already be filled.
				myApp.infoIntervention = ((Intervention) ((GenericListItem) selectedObj).getItemObj());
				myApp.infoIntervention.setChaudiereIntervention(myApp.infosChaudiere);
				myApp.infoIntervention.setClientIntervention(myApp.infosClient);
				myApp.infoIntervention.setAppareilIntervention(myApp.infosAppareil);			
				myApp.idxIntervention = idxData;
				break;
			case Measurements :
				myApp.infosMesure = (Measure)((GenericListItem) selectedObj).getItemObj();
				break;
			case Fuels :
				Fuel f = (Fuel)((GenericListItem) selectedObj).getItemObj();
				// A fuel is written into both the current intervention and the current
				// measurement, so both must exist. The Measurements step sets infosMesure before
				// Fuels is reached.
				myApp.infoIntervention.setTypeEnergie(f.getEnergieType());
				myApp.infosMesure.setMeasureCombustible(f);
				myApp.idxCombustible = idxData;		
				break;
			case Folders :
				myApp.selectedArchiveFolder = ((GenericListItem) selectedObj).getItemName();
				break;
			case Files :
				DataFile tmpDF = (DataFile)((GenericListItem) selectedObj).getItemObj(); 
				myApp.selectedArchiveFile = tmpDF.getDataFileSysName();
				break;
			case Resume :
			case Groupe :
				idxItem = idxData;
				break;
			default :
				
				break;
		}
	}
	
	// Cas ou l'on souhaite passer en parametre une valeur differente et un resultat different de ceux par default
	public void LoadActivityVoulue(ListTypeSelection typeVoulu) {
		// Only Folders and Files start a new selection screen. Any other type is ignored.
		switch (typeVoulu) {
		case Folders:
			StartNextSelectionActivity(ListTypeSelection.Folders.ordinal()); // Charge l'activité Selection avec ie type Folders
			break;
		case Files:
			StartNextSelectionActivity(ListTypeSelection.Files.ordinal());
			break;
		default:
			break;
		}	
	}// End LoadActivityVoulue

	
	public void LoadNextActivity(){
		// Routes to the next screen according to the step just completed. It relies on
		// SaveSelectionInfos having already stored the pick.
		switch (selectionType){
			case Products:
				// IS_CONNECTING blocks a second tap from re-entering the long Bluetooth sequence.
				// It is cleared again after the block, so the flag is false whenever this case
				// returns normally.
				if (!myApp.IS_CONNECTING) {
					myApp.IS_CONNECTING = true;
					// Picking another device than the one linked clears the fuel and customer
					// lists cached from the previous one.
					if (myApp.gattCallBack.myGattDevice == null || !myApp.gattCallBack.myGattDevice.getDevice().equals(myApp.infosAppareil.bleDevice)) {
						myApp.listeCombustibles.clear();
						myApp.listeClients.clear();
					}
					// Déconnexion si un autre appareil est connecté
					try {
						// If no device is linked yet, this call throws. The empty catch swallows
						// it, so no disconnect happens and the flow goes on to the connection
						// check.
						if (!myApp.gattCallBack.myGattDevice.getDevice().getAddress().equals(myApp.infosAppareil.bleDevice.getAddress())) {
							myApp.BluetoothDeConnexion();
						}
					} catch (Exception e) { }
					// Si non connecté,
					if (!myApp.gattCallBack.appareilConnected) {
						// Charge et connxion à l'appareil
						myApp.infosAppareil = ((Product)((GenericListItem)selectedObj).getItemObj());
						// Cached characteristics and services are dropped so that the new
						// connection finds them again.
						myApp.myCharacteristics = null;
						myApp.myServices=null;
						
						myApp.CreateBluetoothConnexion(true);						
					}
					if (myApp.gattCallBack.appareilConnected){						
						myApp.gattCallBack.IS_SCANNING_SERVICES=true;
						// NOTIFY_OK is reset before EnableNotifications. The checks below
						// therefore depend only on the value left after this enable and wait.
						myApp.gattCallBack.NOTIFY_OK = false;
						myApp.EnableNotifications();
						// current_cmd is set before each request: identification first, then
						// device info at the second request.
						myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_id.getValue();	
						myApp.WaiterBLE(false);
						
						// demande identification appareil
						if ((myApp.gattCallBack.appareilConnected) && (myApp.gattCallBack.NOTIFY_OK) && 
							(myApp.myCharacteristics != null) && (myApp.myCharacteristics.size() > 0)) {
							// The command is written only to the first characteristic whose UUID
							// string matches ATT_COMMAND, and the loop stops there.
							for (BluetoothGattCharacteristic Chr : myApp.myCharacteristics){							
								if (Chr.getUuid().toString().equals(KigazGattAttributes.ATT_COMMAND)) {
									Log.i("PRODUITS","LISTING");
									myApp.comm.DemandeIdentificationAppareil(Chr);
									myApp.WaiterBLE(false);
									break;
								}
							}
							// Lance la lecture
							myApp.gattCallBack.IS_SCANNING_SERVICES=true;
							myApp.gattCallBack.StartReading();
							myApp.gattCallBack.IS_SCANNING_SERVICES=false;
						}  
						myApp.WaiterBLE(true);
						
						// Acquisition info appareil
							if ((myApp.gattCallBack.appareilConnected) && (myApp.gattCallBack.NOTIFY_OK) && 
							(myApp.myCharacteristics != null) && (myApp.myCharacteristics.size() > 0)) {
							for (BluetoothGattCharacteristic Chr : myApp.myCharacteristics) {
								if (Chr.getUuid().toString().equals(KigazGattAttributes.ATT_COMMAND)) {
									Log.i("PRODUITS", "LISTING");
									myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_info_app.getValue();
									myApp.comm.DemandeInfosAppareil(Chr);
									myApp.WaiterBLE(false);								
									break;
								}
							}
							// Lance la lecture
							myApp.gattCallBack.IS_SCANNING_SERVICES=true;
							myApp.gattCallBack.StartReading();
							myApp.gattCallBack.IS_SCANNING_SERVICES=false;
						}  
						myApp.WaiterBLE(true);
						myApp.IS_CONNECTING = false;
						((Activity_Selection)getActivity()).saveBleDevicesList(); // Save la liste dans un mémoire long term vu qu'on a validé un équipement

						// Passage à la sélection suivante : clients ou mesures
						if ((myApp.gattCallBack.appareilConnected) && (myApp.gattCallBack.NOTIFY_OK)) {
							myApp.InitCharacteristics();							
							if (myApp.activityEnCours.ordinal()==ListMainActivities.PARTIE_INTERVENTIONS.ordinal()){
								StartNextSelectionActivity(ListTypeSelection.Customers.ordinal());
							} else {
								StartNextSelectionActivity(ListTypeSelection.Measurements.ordinal());
							}
						} // end if connected
					} // end if (myApp.gattCallBack.appareilConnected)
					
				}// end WAITING CONNEXION
				myApp.IS_CONNECTING = false;
			
				break;
			case Customers:
				// The boiler list is emptied so that the Boilers step loads the boilers for the
				// newly picked customer.
				myApp.listeChaudieres.clear();
				StartNextSelectionActivity(ListTypeSelection.Boilers.ordinal());
				break;
			case Boilers:
				// In the interventions part, picking a boiler leads to its interventions.
				// Elsewhere it opens the client/boiler screen, editable and with needInfos true.
				if (myApp.activityEnCours.ordinal()==ListMainActivities.PARTIE_INTERVENTIONS.ordinal()){
					StartNextSelectionActivity(ListTypeSelection.Interventions.ordinal());
				} else {
					Intent intentClientChaudiere= new Intent(getActivity(), Activity_ClientChaudiere.class);
					intentClientChaudiere.putExtra("needInfos",true);
					intentClientChaudiere.putExtra("readOnly",false);
					startActivity(intentClientChaudiere);
				}
				break;	
			case Interventions:
				myApp.onlineRecording = false;
				if (myApp.operateur != null) {
					myApp.infoIntervention.SetOperateur(myApp.operateur);
				}
				
				if (myApp.activityEnCours.ordinal()==ListMainActivities.PARTIE_INTERVENTIONS.ordinal()){
					// An intervention whose date time is 0 or less opens nothing. The three
					// attestation types open the summary list, and every other type opens the
					// group list.
					if (myApp.infoIntervention.getDateIntervention().getTime()>0){
						if ((myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Gaz)||
							(myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Liquide)||
							(myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Solide)){
							StartNextSelectionActivity(ListTypeSelection.Resume.ordinal());
						}else if ((myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Groupe_De_Mesure)||
								(myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Procedure_Personnalisee)||
				        		(myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Moyenne_3_Mesure)){
							StartNextSelectionActivity(ListTypeSelection.Groupe.ordinal());												
						} else {
							StartNextSelectionActivity(ListTypeSelection.Groupe.ordinal());												
						} 
					}
				} else {
					// Outside the interventions part, an intervention opens the client/boiler
					// screen read-only.
					Intent intentClientChaudiere= new Intent(getActivity(), Activity_ClientChaudiere.class);
					intentClientChaudiere.putExtra("needInfos",true);
					intentClientChaudiere.putExtra("readOnly",true);
					startActivity(intentClientChaudiere);
				}
				break;
			case Measurements:
				// A new live measurement starts with its online counters, channels and
				// reorientation flag reset.
				myApp.onlineRecording = true;
				myApp.onlinePoints = 0;
				myApp.listeVoies = null;
				myApp.reorientationOK = false;
				Measure infosMsr = ((Measure)((GenericListItem)selectedObj).getItemObj());
				myApp.mesureUnique = infosMsr.getMeasureUnique();
				// A combustion analysis needs a fuel first, so the Fuels step comes before
				// Activity_Mesure. Every other analysis type opens Activity_Mesure directly.
				if (infosMsr.getMeasureType()==ListTypeAnalyse.AnalyseCombustion) {	
					StartNextSelectionActivity(ListTypeSelection.Fuels.ordinal());
				} else {
					if (myApp.mesureUnique) {
						startActivity(new Intent(getActivity(), Activity_Mesure.class));
					} else {
						startActivity(new Intent(getActivity(), Activity_Mesure.class));
					}
				}
				break;
			case Fuels:			
				startActivity(new Intent(getActivity(), Activity_Mesure.class));
				break;
			case Resume:
				myApp.onlineRecording = false;
				// Summary row 0 opens the client/boiler screen, editable and with needInfos false.
				// Rows 1 and 4 open the control points, and any other row does nothing.
				switch (idxItem) {
					case 0:
						Intent iActivity_ClientChaudiere = 	new Intent(getActivity(), Activity_ClientChaudiere.class);
						iActivity_ClientChaudiere.putExtra("needInfos",false);
						iActivity_ClientChaudiere.putExtra("readOnly",false);
						startActivity(iActivity_ClientChaudiere);	
						break;
					case 1:
					case 4:
						startActivity(new Intent(getActivity(), Activity_Points_Controle.class));
						break;
				}
				break;
			case Folders:
				StartNextSelectionActivity(ListTypeSelection.Files.ordinal());
				break;
			case Files:
				myApp.onlineRecording = false;
				// LoadDataFile works from the archive file name saved by SaveSelectionInfos. If
				// loadingDone stays false, nothing opens.
				myApp.LoadDataFile();
				if (myApp.loadingDone) {
					// An archived offline intervention with a date above 0 is replayed as
					// RelireResume for attestations and as RelireGroupe otherwise. An online one
					// goes straight to Activity_Mesure in RelireOnline mode, and when it is not a
					// single measurement NO_HISTORY keeps that screen off the back stack.
					if (!myApp.infoIntervention.getIsOnline()) {
						// Relecture mesure archivée
						if (myApp.infoIntervention.getDateIntervention().getTime()>0){
							if ((myApp.infoIntervention.getTypeIntervention().equals(Liste_Type_Intervention_Kigaz.Attestation_Gaz))||
								(myApp.infoIntervention.getTypeIntervention().equals(Liste_Type_Intervention_Kigaz.Attestation_Liquide))||
								(myApp.infoIntervention.getTypeIntervention().equals(Liste_Type_Intervention_Kigaz.Attestation_Solide))){
								StartNextSelectionActivity(ListTypeSelection.RelireResume.ordinal());
							}else if ((myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Groupe_De_Mesure)||
									(myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Procedure_Personnalisee)||
					        		(myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Moyenne_3_Mesure)){
								StartNextSelectionActivity(ListTypeSelection.RelireGroupe.ordinal());												
							} else {
								StartNextSelectionActivity(ListTypeSelection.RelireGroupe.ordinal());												
							} 
						}
					} else {
						// Relecture mesure online, selon flag mesure unique
						if (myApp.mesureUnique) {
							Intent iActivity_Mesure = new Intent(getActivity(), Activity_Mesure.class);
							iActivity_Mesure.putExtra("selectionType",ListTypeSelection.RelireOnline.ordinal());
							startActivity(iActivity_Mesure);
						} else {
							Intent iActivity_Mesure = new Intent(getActivity(), Activity_Mesure.class);
							iActivity_Mesure.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							iActivity_Mesure.putExtra("selectionType",ListTypeSelection.RelireOnline.ordinal());
							startActivity(iActivity_Mesure);
						}
					}
				}
				break;
		    default :
		    	break;

		}
	}
	
	// Appelée par le bouton d'annulation : saute la sélection en cours et ouvre la saisie client / chaudière
	public void SkipSelectionActivity(){
		// Customers falls through into Boilers. Cancelling at the customer step clears both client
		// and boiler, while cancelling at the boiler step clears only the boiler. Both then open
		// the editable client/boiler screen with needInfos false, and other types do nothing.
		switch (selectionType){
			case Customers:
				myApp.infosClient=null;
			case Boilers:	
				myApp.infosChaudiere=null;	
				Intent intentClientChaudiere= new Intent(getActivity(), Activity_ClientChaudiere.class);
				intentClientChaudiere.putExtra("needInfos",false);  		
				intentClientChaudiere.putExtra("readOnly",false);
				startActivity(intentClientChaudiere);
			break;
			default :
				break;
		}
	}
	
	// Charge l'activité qui gère les selections. 
	private void StartNextSelectionActivity(int ActivityToLoad){
		// Each step is a new Activity_Selection instance. The step type travels as the enum
		// ordinal in "selectionType", so the receiver must decode it with the same
		// ListTypeSelection order.
		Intent iActivity_Selection = new Intent(getActivity(), Activity_Selection.class);
		if ((ActivityToLoad == ListTypeSelection.RelireResume.ordinal())||(ActivityToLoad==ListTypeSelection.Resume.ordinal())||(ActivityToLoad==ListTypeSelection.Groupe.ordinal())||
				(ActivityToLoad == ListTypeSelection.RelireGroupe.ordinal())||(ActivityToLoad == ListTypeSelection.RelireOnline.ordinal())) {
			if ("Kimo".equals("Dalkia")) {
				iActivity_Selection.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			}
		}
		Bundle Extras =  new Bundle(); 
		Extras.putInt("selectionType",ActivityToLoad);
		iActivity_Selection.putExtras(Extras);    
		startActivity(iActivity_Selection);
	}
}
