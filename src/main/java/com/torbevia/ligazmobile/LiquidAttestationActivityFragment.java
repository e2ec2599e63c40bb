/*
 * Builds an editable attestation form from the intervention's shared channel list and keeps that
 * list in step with every edit. The Fill methods run in a fixed order and walk the list with the
 * running index nbItems. Along the way they convert channels to string channels, or append missing
 * ones, so that each row has a slot to write to. Each Add method inflates one row into
 * attestationContainer and, unless data is locked, attaches a dialog, picker or text watcher that
 * writes the chosen value back into its channel. Once all rows exist, reorder moves the views into
 * display order by fixed child positions. Edits to the boiler type, power or service date call
 * ComputeLiquidEvaluations, which rewrites the efficiency and emission values in fixed channels
 * and in the two evaluation views.
 */
package com.torbevia.ligazmobile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbevia.customui.DecimalPickerDialog;
import com.torbevia.customui.DecimalPickerDialogEval;
import com.torbevia.data.Channel;
import com.torbevia.data.ChannelString;
import com.torbevia.data.ListCodesMesures;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * All state lives in the fields below and in myApp; each call to onCreateView rebuilds every row
 * from the channel list.
 */
public class LiquidAttestationActivityFragment extends Fragment {

	/**
	 * Application object whose infoIntervention holds the channel list that every row reads and
	 * writes; it is cast from getApplicationContext in onCreateView.
	 */
	private LigazMobileApp myApp;
	/**
	 * Parent of every inflated row; reorder later rearranges its children by position.
	 */
	private LinearLayout attestationContainer;
	/**
	 * Kept from onCreateView so the Fill and Add methods can inflate rows without being passed the
	 * inflater.
	 */
	private LayoutInflater view_inflater;
	
	/**
	 * Row models; the compute methods search it for item IDs 5100 and 5101 to keep the evaluation
	 * values in step with the views.
	 */
	ArrayList<GenericListItem> genericListItems;
	/**
	 * When true, rows are grayed and get no click handler or text watcher; it stays false when the
	 * fragment has no arguments.
	 */
	private boolean shouldDataBeLocked;
	/**
	 * Item ID of the next row. Each section resets it to its own base (5001, 5100, 5201, 5301,
	 * 5401, 5501, 5601), and for the string sections the ID minus the section base gives the slot
	 * in that section's channel.
	 */
	private int idCounter;
	/**
	 * Index of the next channel to bind; each Fill method starts where the previous one stopped,
	 * so their call order decides which channel each row uses.
	 */
	private int nbItems;
	/**
	 * Kept so the compute methods can rewrite the efficiency row after it is built; null until
	 * AddEvalItem meets ID 5100.
	 */
	private View efficientView;
	/**
	 * Kept so ComputeLiquidEmissions can rewrite the emission row; null until AddEvalItem meets ID
	 * 5101.
	 */
	private View noxView;
	/**
	 * Last boiler power parsed, shared by the efficiency and emission computations.
	 */
	float puissance=0
			;
	/**
	 * Passes the lock flag through the arguments bundle, which Android keeps when it re-creates
	 * the fragment; onCreateView reads it with a default of true.
	 */
	public static LiquidAttestationActivityFragment newInstance(boolean dataLocked) {
        Bundle args = new Bundle();
        args.putBoolean("dataLocked",dataLocked);
		LiquidAttestationActivityFragment fragment = new LiquidAttestationActivityFragment();
        fragment.setArguments(args);
        return fragment;
    }
	
	/**
	 * Rebuilds the whole form on each call: a new row list, a fresh walk of the channels starting
	 * at channel 0, then the reorder of the finished views.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		view_inflater = inflater;

		final View rootView = view_inflater.inflate(R.layout.fragment_attestation_liquid,
				container, false);
		attestationContainer = (LinearLayout)rootView.findViewById(R.id.liquidAttContainer);
		
		genericListItems  = new ArrayList<GenericListItem>();
		
		myApp = (LigazMobileApp)getActivity().getApplicationContext();
		
		// Locking needs both the flag and an activity other than PARTIE_INTERVENTIONS, so that
		// activity always gets an editable form.
		if(getArguments()!=null)
			shouldDataBeLocked = getArguments().getBoolean("dataLocked",true) && myApp.activityEnCours!=ListMainActivities.PARTIE_INTERVENTIONS;
		
		// Points the intervention at the app's channel list; every later get, add and set on
		// getVoiesIntervention works on that list.
		myApp.infoIntervention.setVoiesIntervention(myApp.listeVoies);
		
		// Control-point IDs start at 5001 so that the ID minus 5001 is the slot index in channel
		// 0.
		idCounter = 5001;
		nbItems = 0;		//indexes for channels

		// Order matters: each Fill method consumes channels from nbItems, and appends missing ones
		// only when the list ends exactly at its index.
		FillControlPoints();
		FillMeasures();
		FillEvaluations();
		FillAdvices();
		FillFreeText();
		FillBoilerInfo();
		FillFuelInfo();
		FillOtherInfo();
		// Must come after every Fill call, because it moves children by their positions in the
		// finished container.
		reorder();

		// Must follow the Fill calls, since it writes into efficientView and noxView. Only a form
		// just converted from an analysis is computed on opening; a saved one keeps its results.
		if(getArguments()!=null && !getArguments().getBoolean("dataLocked",true))
			ComputeLiquidEvaluations();
		return rootView;
	}


	
	//Fill Control Points
	private void FillControlPoints(){
		// Channel 0 holds all control-point answers as strings. The three sub-header lists share
		// it, and idCounter is not reset between them, so their slots run on. Example: with three
		// items in the first list, the first item of the second list has ID 5004 and reads slot 3.
		AddHeader(view_inflater,getString(R.string.attestation_control_points),getResources().getDrawable(R.drawable.attestation_controle));
		AddSubHeader(view_inflater, getString(R.string.attestation_control_points_cleaning));	
		{
			// Put these values in a dedicated class for Attestation results
			ChannelToStringChannel(10,nbItems);

			// Converting first makes the cast safe; a freshly converted channel has ten slots,
			// each set to "--".
			ChannelString attCP1 = (ChannelString)myApp.infoIntervention.getVoiesIntervention().get(nbItems);
			String[] controlPoints = getResources().getStringArray(R.array.liquid_attestation_control_points_cleaning_array);
			for(String subHeader : controlPoints) {
				// The row label is the string resource named CTRL_SOL_ plus the item's 1-based
				// position across all three lists; a name with no resource gives 0, and getString
				// then throws.
				int hID = getResources().getIdentifier("CTRL_SOL_"+(idCounter-5000),"string",getContext().getPackageName());
				GenericListItem listItem = new GenericListItem(getString(hID));
				listItem.setItemID(idCounter);	
				// Only the first character of the stored string is used; a "--" slot thus gives
				// "-", which AddMultiChoiceItem cannot parse and shows as "--".
				listItem.setSelectedMultiChoice(attCP1.getChStringValues().get(idCounter-5001).charAt(0)+"");
				idCounter++;
				genericListItems.add(listItem);
				// Passing channel index 0 and base 5001 makes a later choice land in slot ID minus
				// 5001 of channel 0.
				AddMultiChoiceItem(view_inflater, listItem, subHeader, getResources().getStringArray(R.array.validation), nbItems,5001);
			}
		}
		
		AddSubHeader(view_inflater,getString(R.string.attestation_control_points_check));
		{
			ChannelString attCP1 = (ChannelString)myApp.infoIntervention.getVoiesIntervention().get(nbItems);
			String[] controlPoints = getResources().getStringArray(R.array.liquid_attestation_control_points_check_array);
			for(String subHeader : controlPoints) {
				int hID = getResources().getIdentifier("CTRL_SOL_"+(idCounter-5000),"string",getContext().getPackageName());
				GenericListItem listItem = new GenericListItem(getString(hID));
				listItem.setItemID(idCounter);	
				listItem.setSelectedMultiChoice(attCP1.getChStringValues().get(idCounter-5001).charAt(0)+"");
				idCounter++;
				genericListItems.add(listItem);
				AddMultiChoiceItem(view_inflater, listItem, subHeader, getResources().getStringArray(R.array.validation), nbItems,5001);
			}
		}
		
		AddSubHeader(view_inflater,getString(R.string.attestation_control_points_optionnal_check));
		{
			ChannelString attCP1 = (ChannelString)myApp.infoIntervention.getVoiesIntervention().get(nbItems);
			String[] controlPoints = getResources().getStringArray(R.array.liquid_attestation_control_points_optionnal_check_array);
			for(String subHeader : controlPoints) {
				int hID = getResources().getIdentifier("CTRL_SOL_"+(idCounter-5000),"string",getContext().getPackageName());
				GenericListItem listItem = new GenericListItem(getString(hID));
				listItem.setItemID(idCounter);	
				listItem.setSelectedMultiChoice(attCP1.getChStringValues().get(idCounter-5001).charAt(0)+"");
				idCounter++;
				genericListItems.add(listItem);
				// The optional checks use the validation_na choices; if that array has more than
				// two entries, its answers are stored 0-based rather than 1-based.
				AddMultiChoiceItem(view_inflater, listItem, subHeader, getResources().getStringArray(R.array.validation_na), nbItems,5001);
			}
		}

		// All three lists used one channel, so the measures start at channel 1.
		nbItems++;
	}

	//Fill Measures
	private void FillMeasures(){
		// Binds measurement rows to channels 1 onward: row i reads channel i+1, because channel 0
		// is the control-point channel.
		AddHeader(view_inflater,getString(R.string.attestation_measures),getResources().getDrawable(R.drawable.attestation_mesures));
		
		String[] measuresHeader = getResources().getStringArray(R.array.liquid_attestation_measures_array);
		String[] measuresUnit = getResources().getStringArray(R.array.liquid_attestation_measures_unit_array);
		int nbToAdd =1;
		// A list of exactly eleven channels lacks three measure channels, which are inserted here
		// with a zero value at the current time. Each one is added at index 6, pushing the
		// previous one down. The final order is therefore header 5 at index 6, header 6 at 7 and
		// header 7 at 8, matching the i+1 rule of the loop below.
		if(myApp.infoIntervention.getVoiesIntervention().size()==11) {
			
			Date currentTime = Calendar.getInstance().getTime();
			Channel ch0 = new Channel(getContext());
			Channel ch1 = new Channel(getContext());
			Channel ch2 = new Channel(getContext());
			ch0.AddNewValue(0,currentTime);
			ch0.setChName(measuresHeader[7]);
			ch0.setChUnit(measuresUnit[7]);
			ch0.setChMeasureCode(ListCodesMesures.DALKIA_RENDEMENT_MESURE);
			myApp.infoIntervention.getVoiesIntervention().add(6,ch0);
			
			ch1.AddNewValue(0,currentTime);
			ch1.setChName(measuresHeader[6]);
			ch1.setChUnit(measuresUnit[6]);
			ch1.setChMeasureCode(ListCodesMesures.DALKIA_BACHARACH);
			myApp.infoIntervention.getVoiesIntervention().add(6,ch1);
			
			ch2.AddNewValue(0,currentTime);
			ch2.setChName(measuresHeader[5]);
			ch2.setChUnit(measuresUnit[5]);
			ch2.setChMeasureCode(ListCodesMesures.DALKIA_PRESSION_GICLEUR);
			myApp.infoIntervention.getVoiesIntervention().add(6,ch2);
			
			// The three inserted rows plus the last one become editable; otherwise only the last
			// measure row can be edited.
			nbToAdd = 4;
		}

		// nbItems advances once per header, so the evaluation section starts right after the last
		// measure channel.
		for( int i=0;i<measuresHeader.length;i++) {
			Channel dc = myApp.infoIntervention.getVoiesIntervention().get(i+1);
			GenericListItem listItem = new GenericListItem(dc,true);
			listItem.setItemVal(dc.GetLastValueAsString());
			listItem.setItemName(dc.getChName());
			listItem.setItemSub(dc.getChUnit());
			genericListItems.add(listItem);
			// Editable rows still obey the lock flag, while the others are always fixed.
			if(i>=measuresHeader.length-nbToAdd)
				AddMeasureItem(view_inflater, listItem, measuresHeader[i], measuresUnit[i],shouldDataBeLocked);
			else
				AddMeasureItem(view_inflater, listItem, measuresHeader[i], measuresUnit[i],true); //non editable for now
			nbItems++;
		}
	}

	//Fill Evaluations
	private void FillEvaluations(){
		// Each evaluation uses two consecutive channels, evaluation then reference, and takes IDs
		// from 5100 up; AddEvalItem builds rows only for 5100 and 5101.
		AddHeader(view_inflater,getString(R.string.attestation_evaluation),getResources().getDrawable(R.drawable.attestation_evaluation));

		String[] evalHeader = getResources().getStringArray(R.array.attestation_evaluation_array);
		String[] evalUnit = getResources().getStringArray(R.array.attestation_evaluation_unit_array);
		idCounter = 5100;
		for( int i=0;i<evalHeader.length;i++) {
			GenericListItem listItem = new GenericListItem();
			listItem.setItemID(idCounter);
			Channel dc = myApp.infoIntervention.getVoiesIntervention().get(nbItems);
			listItem.setItemEval("Eval.");
			listItem.setItemEvalSub(dc.GetLastValueAsString());
			Channel dcRef = myApp.infoIntervention.getVoiesIntervention().get(nbItems+1);
			listItem.setItemEval("Ref.");
			listItem.setItemRefSub(dcRef.GetLastValueAsString());
			genericListItems.add(listItem);
			// Passing the evaluation channel index lets the row's dialog write both that channel
			// and the next one.
			AddEvalItem(view_inflater,listItem,evalHeader[i], evalUnit[i],nbItems);
			idCounter++;
			nbItems+=2;
		}
	}

	//Fill Advices
	private void FillAdvices(){
		// The advice answers live in one string channel, converted with sixteen "--" slots when
		// needed; each row's slot is its ID minus 5201.
		idCounter = 5201;
		ChannelToStringChannel(16,nbItems);
		ChannelString attAdv = (ChannelString)myApp.infoIntervention.getVoiesIntervention().get(nbItems);
		AddHeader(view_inflater,getString(R.string.attestation_recommendations),getResources().getDrawable(R.drawable.attestation_recomandation));
		AddSubHeader(view_inflater,getString(R.string.attestation_recommendations_boiler_advice));
		{
			String[] satisf = getResources().getStringArray(R.array.attestation_recommendations_advice_array);
			GenericListItem listItem = new GenericListItem(satisf[0]);
			listItem.setItemID(idCounter);
			listItem.setSelectedMultiChoice(attAdv.getChStringValues().get(idCounter-5201));
			idCounter++;
			genericListItems.add(listItem);
			AddMultiChoiceItem(view_inflater, listItem, satisf[0], getResources().getStringArray(R.array.state_satisfaction), nbItems,5201);

			// The satisfaction and advice pairs under the first two sub-headers take slots 0 to 3.
			listItem = new GenericListItem(satisf[1]);
			listItem.setItemID(idCounter);
			listItem.setSelectedMultiChoice(attAdv.getChStringValues().get(idCounter-5201));
			idCounter++;
			genericListItems.add(listItem);
			AddMultiChoiceItem(view_inflater, listItem, satisf[1], getResources().getStringArray(R.array.advice), nbItems,5201);
		}
		AddSubHeader(view_inflater,getString(R.string.attestation_recommendations_fuel_advice));
		{
			String[] satisf = getResources().getStringArray(R.array.attestation_recommendations_advice_array);
			GenericListItem listItem = new GenericListItem(satisf[0]);
			listItem.setItemID(idCounter);
			listItem.setSelectedMultiChoice(attAdv.getChStringValues().get(idCounter-5201));
			idCounter++;
			genericListItems.add(listItem);
			AddMultiChoiceItem(view_inflater, listItem, satisf[0], getResources().getStringArray(R.array.state_satisfaction), nbItems,5201);

			listItem = new GenericListItem(satisf[1]);
			listItem.setItemID(idCounter);
			listItem.setSelectedMultiChoice(attAdv.getChStringValues().get(idCounter-5201));
			idCounter++;
			genericListItems.add(listItem);
			AddMultiChoiceItem(view_inflater, listItem, satisf[1], getResources().getStringArray(R.array.advice), nbItems,5201);
		}
		AddSubHeader(view_inflater,getString(R.string.attestation_recommendations_whole_advice));
		{
			// The list under the last sub-header continues from slot 4; saved data may hold fewer
			// slots than it needs, which the catch below handles.
			String[] satisf = getResources().getStringArray(R.array.attestation_recommendations_whole_advice_array);
			for(String subHeader : satisf) {
				GenericListItem listItem = new GenericListItem(subHeader);
				listItem.setItemID(idCounter);
				
				// missing values are appended to the channel
				try {
					listItem.setSelectedMultiChoice(attAdv.getChStringValues().get(idCounter-5201));
				}catch (IndexOutOfBoundsException e) { 
					attAdv.AddNewValue(0, Calendar.getInstance().getTime());
					listItem.setSelectedMultiChoice("0");
				}

				genericListItems.add(listItem);
				AddMultiChoiceItem(view_inflater, listItem, subHeader, getResources().getStringArray(R.array.state_satisfaction_na), nbItems,5201);

				idCounter++;
			}
		}
		// The whole advice section used a single channel.
		nbItems++;
	}
	
	//Fill free text info
	private void FillFreeText(){
		// Two free-text channels follow the advice channel: anomaly codes first, then
		// observations.
		idCounter = 5301;
		
		// The list ends here only when these channels were never saved, so both are appended with
		// an empty string before being read.
		if(myApp.infoIntervention.getVoiesIntervention().size()== nbItems) {
			ChannelString ch = new ChannelString();
			ch.setChMeasureCode(ListCodesMesures.FREETEXT);
			ch.addChStringValue("");
			myApp.infoIntervention.getVoiesIntervention().add(ch);
			ch = new ChannelString();
			ch.setChMeasureCode(ListCodesMesures.FREETEXT);
			ch.addChStringValue("");
			myApp.infoIntervention.getVoiesIntervention().add(ch);
		}

		// AddFreeTextItem shows the channel's own text, not the item's, so the channel is what has
		// to hold the value.
		GenericListItem listItem = new GenericListItem();
		listItem.setItemID(idCounter);
		listItem.setItemName(getString(R.string.attestation_freetext_co_anomalie));           //Anomalies
		ChannelString chStringAnomalie = (ChannelString) myApp.infoIntervention.getVoiesIntervention().get(nbItems);
		listItem.setItemFreeText(chStringAnomalie.getChStringValues().get(0));
		AddFreeTextItem(view_inflater, listItem, getString(R.string.attestation_freetext_co_anomalie), nbItems);		//label freetext = codes anomalie
		idCounter++;
		nbItems++;

		
		listItem = new GenericListItem();
		listItem.setItemID(idCounter);
		listItem.setItemName(getString(R.string.attestation_freetext_observation));
		ChannelString chStringObservation = (ChannelString) myApp.infoIntervention.getVoiesIntervention().get(nbItems);
		listItem.setItemFreeText(chStringObservation.getChStringValues().get(0));
		genericListItems.add(listItem);
		AddFreeTextItem(view_inflater, listItem, getString(R.string.attestation_freetext_observation), nbItems);
		idCounter++;
		nbItems++;

	}
	
	//Fill BoilerInfo
	private void FillBoilerInfo(){
		// Boiler IDs start at 5401. The three choices use slots 0 to 2 of one string channel, and
		// the text rows that follow continue the ID count but each have their own channel.
		idCounter = 5401;
		AddHeader(view_inflater,getString(R.string.attestation_boiler_info),getResources().getDrawable(R.drawable.chaudiere_icon));
		
		// On first use this appends the boiler channel, converts it to three "--" slots, then
		// appends one empty free-text channel per label, so every row read below has a channel.
		if(myApp.infoIntervention.getVoiesIntervention().size()== nbItems) {
			Channel ch = new Channel();
			ch.setChMeasureCode( ListCodesMesures.DALKIA_BOILER_INFO);
			myApp.infoIntervention.getVoiesIntervention().add(ch);
			ChannelToStringChannel(3,nbItems);
			
			String[] attBoilerInfoFreetext = getResources().getStringArray(R.array.attestation_boiler_info_liquid_freetext);
			for(String i : attBoilerInfoFreetext) {			
				ChannelString chString = new ChannelString();
				chString.setChMeasureCode(ListCodesMesures.FREETEXT);
				chString.addChStringValue("");
				myApp.infoIntervention.getVoiesIntervention().add(chString);
			}
		}
		
		// Reads the same channel whether it was just converted or loaded; a freshly converted one
		// shows "--" in all three rows.
		ChannelString attBoilerInfo = (ChannelString)myApp.infoIntervention.getVoiesIntervention().get(nbItems);

		GenericListItem listItem = new GenericListItem();
		listItem.setItemID(idCounter);
		listItem.setItemName(getString(R.string.attestation_boiler_info_p3));
		listItem.setSelectedMultiChoice(attBoilerInfo.getChStringValues().get(0));
		AddMultiChoiceItem(view_inflater, listItem, getString(R.string.attestation_boiler_info_p3), getResources().getStringArray(R.array.attestation_boiler_info_p3_answer), nbItems,5401);
		genericListItems.add(listItem);
		idCounter++;

		listItem = new GenericListItem();
		listItem.setItemID(idCounter);
		// ID 5402 is the boiler type row; choosing in it sets the efficiency boiler type and
		// recomputes the evaluations.
		listItem.setItemName(getString(R.string.attestation_boiler_info_boiler_type));		
		listItem.setSelectedMultiChoice(attBoilerInfo.getChStringValues().get(1));
		AddMultiChoiceItem(view_inflater, listItem, getString(R.string.attestation_boiler_info_boiler_type), getResources().getStringArray(R.array.attestation_boiler_info_boiler_type_answer), nbItems,5401);
		genericListItems.add(listItem);
		idCounter++;	
		
		listItem = new GenericListItem();
		listItem.setItemID(idCounter);
		listItem.setItemName(getString(R.string.attestation_boiler_info_evacuation_mode));		//Mode evacuation
		listItem.setSelectedMultiChoice(attBoilerInfo.getChStringValues().get(2));
		AddMultiChoiceItem(view_inflater, listItem, getString(R.string.attestation_boiler_info_evacuation_mode), getResources().getStringArray(R.array.attestation_boiler_info_evacuation_mode_liquid_answer), nbItems,5401);
		genericListItems.add(listItem);
		idCounter++;	
		
		// The three choices used one channel; each label below takes the next channel, in the
		// order the labels were appended.
		nbItems++;

		//add free textes :
		String[] attBoilerInfoLiquidFreetext = getResources().getStringArray(R.array.attestation_boiler_info_liquid_freetext);
		for(String i : attBoilerInfoLiquidFreetext) {
			listItem = new GenericListItem();		
			listItem.setItemID(idCounter);
			listItem.setItemName(i);	

			attBoilerInfo = (ChannelString)myApp.infoIntervention.getVoiesIntervention().get(nbItems);

			listItem.setSelectedMultiChoice(attBoilerInfo.getChStringValues().get(0));
			genericListItems.add(listItem);
			// Labels containing DATE in any letter case get a date picker instead of a text field;
			// the picker stores dd/MM/yyyy text in the same slot.
			if(i.toUpperCase().contains("DATE")) {
				AddDatePicker(view_inflater, listItem, i,nbItems);
			}else
				AddFreeTextItem(view_inflater, listItem, i,nbItems);
			idCounter++;
			nbItems++;
		}
	}
	
	//Fill Fuel Info
	private void FillFuelInfo(){
		// Same layout as the boiler section: one string channel with one slot for the air
		// aspiration choice, then one free-text channel per label, all appended only when the list
		// ends at this index.
		idCounter = 5501;
		if(myApp.infoIntervention.getVoiesIntervention().size()== nbItems) {
			Channel ch = new Channel();
			ch.setChMeasureCode( ListCodesMesures.DALKIA_FUEL_INFO);
			myApp.infoIntervention.getVoiesIntervention().add(ch);
			ChannelToStringChannel(1,nbItems);
			
			
			String[] attFuelInfoFreetext = getResources().getStringArray(R.array.attestation_fuel_info_liquid_freetext);
			
			for(String i : attFuelInfoFreetext) {			
				ChannelString chString = new ChannelString();
				chString.setChMeasureCode(ListCodesMesures.FREETEXT);
				chString.addChStringValue("");
				myApp.infoIntervention.getVoiesIntervention().add(chString);
			}
		}
		
		AddHeader(view_inflater,getString(R.string.attestation_fuel_info),getResources().getDrawable(R.drawable.combustion));
		
		ChannelString attFuelInfo = (ChannelString)myApp.infoIntervention.getVoiesIntervention().get(nbItems);

		GenericListItem listItem = new GenericListItem();
		listItem.setItemID(idCounter);
		listItem.setItemName(getString(R.string.attestation_fuel_info_air_aspiration));
		listItem.setSelectedMultiChoice(attFuelInfo.getChStringValues().get(0));
		AddMultiChoiceItem(view_inflater, listItem, getString(R.string.attestation_fuel_info_air_aspiration), getResources().getStringArray(R.array.attestation_fuel_info_air_aspiration_answer), nbItems,5501);
		genericListItems.add(listItem);
		idCounter++;
		nbItems++;
		
		//add free text
		String[] attFuelInfoLiquidFreetext = getResources().getStringArray(R.array.attestation_fuel_info_liquid_freetext);
		for(String i : attFuelInfoLiquidFreetext) {
			listItem = new GenericListItem();
			listItem.setItemID(idCounter);
			listItem.setItemName(i);	
			attFuelInfo = (ChannelString)myApp.infoIntervention.getVoiesIntervention().get(nbItems);
			listItem.setSelectedMultiChoice(attFuelInfo.getChStringValues().get(0));
			if(i.toUpperCase().contains("DATE")) {
				AddDatePicker(view_inflater, listItem,i,nbItems);
			}else
				AddFreeTextItem(view_inflater, listItem, i,nbItems);
			genericListItems.add(listItem);
			idCounter++;
			nbItems++;
		}
	}
	
	//Other Info
	private void FillOtherInfo(){
		// The attestor's name is stored in slot 0 of one free-text channel, appended empty when
		// missing; it is the last channel the form binds.
		idCounter = 5601;
		if(myApp.infoIntervention.getVoiesIntervention().size()== nbItems) {
			ChannelString ch = new ChannelString();
			ch.setChMeasureCode(ListCodesMesures.FREETEXT);
			ch.addChStringValue("");
			myApp.infoIntervention.getVoiesIntervention().add(ch);
		}
		AddHeader(view_inflater,getString(R.string.attestation_other_info),getResources().getDrawable(R.drawable.logo_ligaz));

		String nameAttestor = getString(R.string.attestation_other_info_name);
		GenericListItem listItem = new GenericListItem();
		listItem.setItemID(idCounter);
		listItem.setItemName(nameAttestor);
		ChannelString attOtherInfo = (ChannelString)myApp.infoIntervention.getVoiesIntervention().get(nbItems);
		listItem.setSelectedMultiChoice(attOtherInfo.getChStringValues().get(0));
		AddFreeTextItem(view_inflater, listItem, nameAttestor,nbItems);
		genericListItems.add(listItem);
		idCounter++;
		nbItems++;
	}
	

	/**
	 * Adds a section title row with its icon; headers and sub-headers each take one of the child
	 * positions that reorder relies on.
	 */
	private void AddHeader(LayoutInflater psInflater,String head,Drawable drw) {
		View convertView = psInflater.inflate(R.layout.listitem_header, null);		
		final TextView head1 = ((TextView)convertView.findViewById(R.id.textHeader));
		head1.setText(head);
		ImageView hLogo = (ImageView)convertView.findViewById(R.id.headerLogo);
		hLogo.setImageDrawable(drw);
		attestationContainer.addView(convertView);		
	}	

	/**
	 * Adds a sub-title row, which like a header takes one child position in the container.
	 */
	private void AddSubHeader(LayoutInflater psInflater,String head) {
		View convertView = psInflater.inflate(R.layout.listitem_soustitre, null);		
		final TextView head1 = ((TextView)convertView.findViewById(R.id.textSousTitre));
		head1.setText(head);		
		attestationContainer.addView(convertView);	
	}
	/**
	 * Shows a labelled choice row for one string slot. index is the channel and baseValue the
	 * section's first ID, so a choice is written to slot ID minus baseValue of that channel.
	 */
	private void AddMultiChoiceItem(LayoutInflater inflater, final GenericListItem genItem,  final String title,final String[] possibleValues, final int index, final int baseValue) {
		final View currentView = inflater.inflate(R.layout.listitem_multi_choice, null);

		((TextView)currentView.findViewById(R.id.MultiChoiceLabel)).setText(title);
		String newVal;
		try {
			// two-valued choices are stored 1-based
			if(possibleValues.length==2) {
				// Example: with two values, stored "2" shows the second entry; with more values,
				// stored "2" shows the third.
				newVal = possibleValues[Integer.parseInt(genItem.getSelectedMultiChoice())-1];
			}else {
				newVal = possibleValues[Integer.parseInt(genItem.getSelectedMultiChoice())];
			}
		}catch(NumberFormatException e) {
			// Non-numeric stored text, such as "--", shows a placeholder and resets only the row's
			// selection, not the channel.
			newVal = "--";
			genItem.setSelectedMultiChoice("0");
		}
		((TextView)currentView.findViewById(R.id.MultiChoiceValue)).setText(newVal);
		
		if(!shouldDataBeLocked) {
			currentView.setClickable(true);
			currentView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					final AlertDialog.Builder b = new AlertDialog.Builder(getContext());
					b.setTitle(title)
					.setItems(possibleValues, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							genItem.setSelectedMultiChoice(which+"");
							((TextView)currentView.findViewById(R.id.MultiChoiceValue)).setText(possibleValues[which]);
							
							// Converts the picked index to the 1-based storage of two-valued
							// lists, so choosing the first of two entries stores "1".
							if(possibleValues.length==2)
								which=which+1;
							
							((ChannelString) myApp.infoIntervention.getVoiesIntervention().get(index)).setChStringValue(genItem.getItemID()-baseValue,which+"");
							// The boiler type receives the same index that was just stored, then
							// the evaluations are recomputed with it.
							if(genItem.getItemID() == 5402) {
								myApp.infoIntervention.getChaudiereIntervention().setBoilerTypeRendementID(which);
								ComputeLiquidEvaluations();
							}
						}	//end method onClick
					});	//end setMethodList
					b.show();
				}	//end method onClick
			}); //end setOnTouch
		}else {
			currentView.setBackgroundColor(Color.GRAY);
		}


		attestationContainer.addView(currentView);
	}

	/**
	 * Shows a measurement row; when fixedMeasure is false, a tap opens a decimal picker seeded
	 * from the row's value, or 0 when that value does not parse.
	 */
	private void AddMeasureItem(LayoutInflater inflater, final GenericListItem genItem,final String title, final String subtitle,
			boolean fixedMeasure) {
		final View currentView = inflater.inflate(R.layout.listitem_mesure, null);
		
		((TextView)currentView.findViewById(R.id.nomMesure)).setText(title);

		((TextView)currentView.findViewById(R.id.nomUnite)).setText(subtitle);
		((TextView)currentView.findViewById(R.id.textValeur)).setText(genItem.getItemVal());

		if(!fixedMeasure) {
			currentView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					float itemValue = 0;
					try {
						itemValue = Float.parseFloat(genItem.getItemVal());
					}catch(NumberFormatException e) {
					}
					final DecimalPickerDialog dlgFloatPicker =
							new DecimalPickerDialog(
									getContext(),
									1,
									getString(R.string.txt_select_value),
									title+ " "+subtitle,
									itemValue,
									0,100);

					dlgFloatPicker.setTxtOK("Valider");
					dlgFloatPicker.setTxtCANCEL("Annuler");
					// The dialog carries the row's ID so the OK handler can find the channels to
					// update.
					dlgFloatPicker.itemID = genItem.getItemID();

					dlgFloatPicker.setOnButtonOKClickListener(
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									Float fValue = dlgFloatPicker.getFloatValue();
									// Updates the first value of every channel whose measure code
									// ordinal equals that ID; with no match, only the row and its
									// text change.
									for(Channel dc : myApp.infoIntervention.getVoiesIntervention()) {
										if(dc.getChMeasureCode().ordinal()== dlgFloatPicker.itemID)
											dc.getChValues().set(0, fValue);
									}

									genItem.setItemVal(String.valueOf(dlgFloatPicker.getFloatValue()));
									((TextView)currentView.findViewById(R.id.textValeur)).setText(genItem.getItemVal());
									
									dlgFloatPicker.dismiss();
									
								}

							}
							);

					dlgFloatPicker.show();
				}
			});
		}else {
			currentView.setBackgroundColor(Color.GRAY);
		}

		attestationContainer.addView(currentView);
	}

	/**
	 * Builds only the two known evaluation rows and keeps their views in fields for the compute
	 * methods; any other ID adds no view, which would shift the child positions that reorder
	 * expects.
	 */
	private void AddEvalItem(LayoutInflater inflater,  final GenericListItem genItem,String head,String sub,int currentItemNum) {
		switch (genItem.getItemID()) {
		case 5100:
			efficientView = inflater.inflate(R.layout.listitem_evaluation, null);
			AddEfficiencyItem(genItem,head,sub,currentItemNum);
			break;
		case 5101:
			noxView = inflater.inflate(R.layout.listitem_evaluation, null);
			AddEmissionsItem(genItem,head,sub,currentItemNum);
			break;
		default:
			break;
		}

	}

	/**
	 * Fills the efficiency row from the item and, unless locked, lets the user set the reference
	 * and evaluation by hand. A manual value lasts only until ComputeLiquidEvaluations runs again
	 * and overwrites both channels and texts.
	 */
	private void AddEfficiencyItem(final GenericListItem genItem,final String header,final String subHeader,final int currentItemNum) {
		final View convertView = efficientView;
		((TextView)convertView.findViewById(R.id.evaluationHeader)).setText(header);
		((TextView)convertView.findViewById(R.id.evaluationSubHeader)).setText(subHeader);
		((TextView)convertView.findViewById(R.id.evaluationEvalSub)).setText(genItem.getItemEvalSub());
		((TextView)convertView.findViewById(R.id.evaluationRefSub)).setText(genItem.getItemRefSub());

		if(shouldDataBeLocked)
			convertView.setBackgroundColor(Color.GRAY);
		else {
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					float refSub=0;
					try {
						refSub= Float.parseFloat(genItem.getItemRefSub());
					}catch(NumberFormatException e) {}

					float evalSub=0;
					try {
						evalSub= Float.parseFloat(genItem.getItemEvalSub());
					}catch(NumberFormatException e) {}

					final DecimalPickerDialogEval dlgFloatPicker =
							new DecimalPickerDialogEval(
									getContext(),
									1,getString(R.string.txt_select_value),
									"Ref.",
									"Eval.",
									refSub,evalSub,
									0,100,0,100);

					dlgFloatPicker.setTxtOK("Valider");
					dlgFloatPicker.setTxtCANCEL("Annuler");
					dlgFloatPicker.itemID = genItem.getItemID();

					dlgFloatPicker.setOnButtonOKClickListener(
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Float fRef = dlgFloatPicker.getFloatValue();
									Float fEval = dlgFloatPicker.getFloatValueEval();

									// The evaluation goes to channel currentItemNum and the
									// reference to the next channel, the same order
									// FillEvaluations reads them in.
									Channel dcEval = myApp.infoIntervention.getVoiesIntervention().get(currentItemNum);
									dcEval.getChValues().set(0, fEval);

									Channel dcRef = myApp.infoIntervention.getVoiesIntervention().get(currentItemNum+1);
									dcRef.getChValues().set(0, fRef);

									genItem.setItemEvalSub(String.valueOf(fEval));
									genItem.setItemRefSub(String.valueOf(fRef));

									((TextView)efficientView.findViewById(R.id.evaluationEvalSub)).setText(genItem.getItemEvalSub());
									((TextView)efficientView.findViewById(R.id.evaluationRefSub)).setText(genItem.getItemRefSub());
									
									dlgFloatPicker.dismiss();
								}
							}
							);
					dlgFloatPicker.show();
				}
			});
		}
		attestationContainer.addView(efficientView);
	}
	
	/**
	 * Works like the efficiency row but is bound to noxView and the 5101 row;
	 * ComputeLiquidEmissions overwrites manual values the same way.
	 */
	private void AddEmissionsItem(final GenericListItem genItem,final String header,final String subHeader, final int currentItemNum) {
		final View convertView = noxView;
		((TextView)convertView.findViewById(R.id.evaluationHeader)).setText(header);
		((TextView)convertView.findViewById(R.id.evaluationSubHeader)).setText(subHeader);
		((TextView)convertView.findViewById(R.id.evaluationEvalSub)).setText(genItem.getItemEvalSub());
		((TextView)convertView.findViewById(R.id.evaluationRefSub)).setText(genItem.getItemRefSub());

		if(shouldDataBeLocked)
			convertView.setBackgroundColor(Color.GRAY);
		else {
			convertView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					float refSub=0;
					try {
						refSub= Float.parseFloat(genItem.getItemRefSub());
					}catch(NumberFormatException e) {}

					float evalSub=0;
					try {
						evalSub= Float.parseFloat(genItem.getItemEvalSub());
					}catch(NumberFormatException e) {}

					final DecimalPickerDialogEval dlgFloatPicker =
							new DecimalPickerDialogEval(
									getContext(),
									1,getString(R.string.txt_select_value),
									"Ref.",
									"Eval.",
									refSub,evalSub,
									0,100,0,100);

					dlgFloatPicker.setTxtOK("Valider");
					dlgFloatPicker.setTxtCANCEL("Annuler");
					dlgFloatPicker.itemID = genItem.getItemID();

					dlgFloatPicker.setOnButtonOKClickListener(
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Float fRef = dlgFloatPicker.getFloatValue();
									Float fEval = dlgFloatPicker.getFloatValueEval();

									Channel dcEval = myApp.infoIntervention.getVoiesIntervention().get(currentItemNum);
									dcEval.getChValues().set(0, fEval);

									Channel dcRef = myApp.infoIntervention.getVoiesIntervention().get(currentItemNum+1);
									dcRef.getChValues().set(0, fRef);

									genItem.setItemEvalSub(String.valueOf(fEval));
									genItem.setItemRefSub(String.valueOf(fRef));

									((TextView)noxView.findViewById(R.id.evaluationEvalSub)).setText(genItem.getItemEvalSub());
									((TextView)noxView.findViewById(R.id.evaluationRefSub)).setText(genItem.getItemRefSub());
									
									dlgFloatPicker.dismiss();
								}
							}
							);
					dlgFloatPicker.show();
				}
			});
		}
		attestationContainer.addView(noxView);
	}
	
	/**
	 * Shows an editable text row for slot 0 of channel idItem, taking its initial text from the
	 * channel.
	 */
	private void AddFreeTextItem(LayoutInflater inflater, final GenericListItem item,final String title,final int idItem) {
		View currentView = inflater.inflate(R.layout.listitem_free_text, null);

		((TextView)currentView.findViewById(R.id.FreeTextLabel)).setText(title);
		ChannelString chStringFreetext= (ChannelString)myApp.infoIntervention.getVoiesIntervention().get(idItem);
		((EditText)currentView.findViewById(R.id.FreeTextValue)).setText(chStringFreetext.getChStringValues().get(0));

		// The watcher below is attached only after the initial text is set, so filling the row
		// does not trigger a recompute.
		if(shouldDataBeLocked) {
			currentView.findViewById(R.id.FreeTextValue).setEnabled(false);
			currentView.setBackgroundColor(Color.GRAY);
		}else {
			((EditText)currentView.findViewById(R.id.FreeTextValue)).addTextChangedListener(new TextWatcher(){				
				@Override
				public void afterTextChanged(Editable s) {
					// Runs after each change, keeping the item and slot 0 of the channel equal to
					// the full current text.
					item.setItemFreeText(s.toString());
					((ChannelString) myApp.infoIntervention.getVoiesIntervention().get(idItem)).setChStringValue(0, s.toString());
					
					// Channel 21 is read as the boiler power and recomputed on every change, so
					// typing "150" runs the evaluations for 1, 15 and 150 in turn.
					if(idItem==21) { //puissance
						try {
							myApp.infoIntervention.getChaudiereIntervention().setBoilerPuissance(s.toString());

						}catch (Exception e) {
							myApp.infoIntervention.getChaudiereIntervention().setBoilerPuissance("0");
						}

						ComputeLiquidEvaluations();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});
		}
		attestationContainer.addView(currentView);			
	}
	
	/**
	 * Shows a date row built from the measure layout: the title in the name field, the date in the
	 * unit field, which is also the tap target, and an empty value field.
	 */
	private void AddDatePicker(LayoutInflater inflater, final GenericListItem item, final String title, final int idItem) {
		View currentView = inflater.inflate(R.layout.listitem_mesure, null);
		final Calendar cal = Calendar.getInstance();
		// Example: 5 March 2021 gives "05/03/2021"; Calendar months are 0-based, hence the +1.
		String dateNow = FormatDate(cal.get(Calendar.DAY_OF_MONTH))+"/"+FormatDate(cal.get(Calendar.MONTH) + 1)+"/" + cal.get(Calendar.YEAR);
		// Only channel 22, the service date, loads its stored text, keeping today if the read
		// fails; any other date row starts at today, and its channel is written only when a date
		// is picked.
		if(idItem==22) {
			try {
				ChannelString chString = (ChannelString) myApp.infoIntervention.getVoiesIntervention().get(idItem);
				dateNow = chString.getChStringValues().get(0);
			}catch (Exception e) {}
		}
		
			
		item.setItemFreeText(dateNow);
		((TextView)currentView.findViewById(R.id.nomMesure)).setText(title);
		((TextView)currentView.findViewById(R.id.textValeur)).setText("");

	
		final TextView dateView = ((TextView)currentView.findViewById(R.id.nomUnite));
		dateView.setText(dateNow);
		if(shouldDataBeLocked) {
			currentView.findViewById(R.id.nomUnite).setEnabled(false);
			currentView.setBackgroundColor(Color.GRAY);
		}else {
			dateView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				
					int i_day, i_month;
					int i_year;
					// parse the stored dd/MM/yyyy date, fall back to today
					try {
						// Example: "05/03/2021" gives day 5, month index 2 and year 2021, the
						// 0-based month that DatePickerDialog expects.
						i_day = Integer.parseInt(item.getItemFreeText().substring(0,item.getItemFreeText().indexOf("/")));
						i_month = Integer.parseInt(item.getItemFreeText().substring(item.getItemFreeText().indexOf("/")+1,item.getItemFreeText().lastIndexOf("/"))) - 1;
						i_year = Integer.parseInt(item.getItemFreeText().substring(item.getItemFreeText().lastIndexOf("/")+1));
					}catch (Exception e) {
						i_day = cal.get(Calendar.DAY_OF_MONTH);
						i_month = cal.get(Calendar.MONTH) ;
						i_year = cal.get(Calendar.YEAR);
					}
				
					new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							
							// Formats the picked date as dd/MM/yyyy, shifting the picker's 0-based
							// month back to 1-based.
							String newDate = FormatDate(view.getDayOfMonth())+"/"+FormatDate(view.getMonth()+1)+"/"+view.getYear();
							item.setItemFreeText(newDate);
							((ChannelString) myApp.infoIntervention.getVoiesIntervention().get(idItem)).setChStringValue(0, newDate);
							dateView.setText(newDate);
							if(idItem == 22) {
								// The deprecated Date(year, month, day) constructor treats year as
								// an offset from 1900, and getYear() subtracts 1900 again.
								// ComputeLiquidEvaluations therefore reads back the calendar year
								// that was picked. If this Date were built another way, for
								// example from a Calendar, getYear() would return the year minus
								// 1900. That fails the boilerYear > 1900 test and leaves both
								// efficiency values at 0.
								myApp.infoIntervention.getChaudiereIntervention().setBoilerDateService(new Date(view.getYear(), view.getMonth(), view.getDayOfMonth()));
								ComputeLiquidEvaluations();
							}
						}			
						
					},i_year,i_month, i_day).show();
				}
			});
		}
		attestationContainer.addView(currentView);
	}
	
	/**
	 * Pads a one-digit number with a leading zero: 5 gives "05", while 12 stays "12".
	 */
	private String FormatDate(int d) {
		if(Integer.toString(d).length()==1) {
			return "0"+Integer.toString(d);
		}else
			return Integer.toString(d);
	}


	/**
	 * Replaces the channel at numChan with a string channel of numLabels "--" slots that keeps the
	 * old measure code. A channel that is already a ChannelString is left as is, whatever its slot
	 * count, and a replaced channel's numeric values are dropped.
	 */
	private void ChannelToStringChannel(int numLabels,int numChan) {
		if(!(myApp.infoIntervention.getVoiesIntervention().get(numChan) instanceof ChannelString)) {
			ChannelString chStr = new ChannelString();
			for(int i=0;i<numLabels;i++) {
				chStr.addChStringValue("--");
			}

			chStr.setChMeasureCode(myApp.infoIntervention.getVoiesIntervention().get(numChan).getChMeasureCode());
			myApp.infoIntervention.getVoiesIntervention().set(numChan, chStr);
		}
	}
	
	/**
	 * Rebuilds the container in display order from fixed child positions: children 48 to 61 first,
	 * then 0 to 47, then 62 and 63. It assumes exactly 64 children: fewer make the array reads
	 * throw, and any beyond 63 are removed and not added back. Adding, removing or resizing any
	 * row or resource array means updating these bounds.
	 */
	public void reorder() {
		int nbChildren = attestationContainer.getChildCount();
		View[] childArray = new View[nbChildren];
		for(int i=0;i<nbChildren;i++) {
			childArray[i]=attestationContainer.getChildAt(i);
		}
		// Views are detached first because Android refuses to add a view that still has a parent.
		attestationContainer.removeAllViews();
		
		for(int i=48;i<54;i++)
			attestationContainer.addView(childArray[i]);
		for(int i=54;i<=61;i++)
			attestationContainer.addView(childArray[i]);
		for(int i=0;i<=13;i++)
			attestationContainer.addView(childArray[i]);
		for(int i=14;i<=22;i++)
			attestationContainer.addView(childArray[i]);
		for(int i=23;i<=25;i++)
			attestationContainer.addView(childArray[i]);
		for(int i=26;i<=45;i++)
			attestationContainer.addView(childArray[i]);
		for(int i=46;i<=47;i++)
			attestationContainer.addView(childArray[i]);
		for(int i=62;i<=63;i++)
			attestationContainer.addView(childArray[i]);
		
	}
	
	/**
	 * Recomputes the efficiency pair from the service year, the boiler power and the efficiency
	 * boiler type, updates the 5100 row and channels 9 and 10, then runs ComputeLiquidEmissions.
	 * Channels 9 and 10 are the 5100 row's channels only when the measure rows end at channel 8.
	 */
	private void ComputeLiquidEvaluations() {
		int boilerYear = 0;
		try {
			// boilerYear holds the calendar year of the service date; it stays 0 when the service
			// date is missing.
			boilerYear = myApp.infoIntervention.getChaudiereIntervention().getBoilerDateService().getYear();
		}catch(Exception e) {}
		try {
			// A power that is not a number, such as "", leaves puissance at its previous value
			// (0 on the first call). ComputeLiquidEmissions reads this same field.
			puissance = Float.valueOf(myApp.infoIntervention.getChaudiereIntervention().getBoilerPuissance());

		}catch(Exception e) {}

		boolean performanceComputed = false;
		float rendement = 0;
		float rendementRef = 0;
		if(puissance>0 && boilerYear > 1900) {
			// Example: a power of 100 gives a log of 2, so type 0 yields 93.0 for both values, and
			// type 1 serviced in 1985 yields 2*2+80 = 84.0 against a reference of 93.0.
			float logPuissance = (float)Math.log10(puissance);
			// efficiency by boiler type and year of service
			switch((int)myApp.infoIntervention.getChaudiereIntervention().getBoilerTypeRendementID()){
			case 0:
				rendement = logPuissance *1.0F + 91.0F;
				rendementRef = rendement;
				performanceComputed = true;
				break;
			case 1:
				// Bands are half-open: 1970 falls in the second band, 1981 in the fourth, and 1991
				// onward in the last.
				if(boilerYear < 1970) {
					rendement = logPuissance *2.0F + 74.0F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}else if(boilerYear >= 1970 && boilerYear < 1976) {
					rendement = logPuissance *2.0F + 77.0F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}else if(boilerYear >= 1976 && boilerYear < 1981) { // until 1981
					rendement = logPuissance *2.0F + 78.0F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}else if(boilerYear >= 1981 && boilerYear < 1991) {
					rendement = logPuissance *2.0F + 80.0F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}else { //after 1991
					rendement = logPuissance *1.5F + 87.5F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}
				performanceComputed = true;
				break;
			// Types 1 to 3 share the bands before 1991 and differ only from 1991 on.
			case 2:
				if(boilerYear < 1970) {
					rendement = logPuissance *2.0F + 74.0F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}else if(boilerYear >= 1970 && boilerYear < 1976) {
					rendement = logPuissance *2.0F + 77.0F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}else if(boilerYear >= 1976 && boilerYear < 1981) { // until 1981
					rendement = logPuissance *2.0F + 78.0F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}else if(boilerYear >= 1981 && boilerYear < 1991) {
					rendement = logPuissance *2.0F + 80.0F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}else { //after 1991
					rendement = logPuissance *2.0F + 84.0F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}
				performanceComputed = true;
				break;
			case 3:
				if(boilerYear < 1970) {
					rendement = logPuissance *2.0F + 74.0F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}else if(boilerYear >= 1970 && boilerYear < 1976) {
					rendement = logPuissance *2.0F + 77.0F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}else if(boilerYear >= 1976 && boilerYear < 1981) { // until 1981
					rendement = logPuissance *2.0F + 78.0F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}else if(boilerYear >= 1981 && boilerYear < 1991) {
					rendement = logPuissance *2.0F + 80.0F;
					rendementRef = logPuissance *1.0F + 91.0F;
				}else { //after 1991
					//case not yet determined
					break;
				}
				// Type 3 from 1991 on leaves the switch at the inner break, so the flag stays
				// false and nothing below is written. The same holds for any type ID outside 0 to
				// 3, and the previous values stay on screen.
				performanceComputed = true;
				break;
			}
		}else {
			// missing power or date: values are reset to 0
			performanceComputed = true;
		}
		// The views use the default locale, but the row strings use Locale.US because the click
		// handlers read them back with Float.parseFloat, which needs a dot.
		if(performanceComputed) {
			((TextView)efficientView.findViewById(R.id.evaluationEvalSub)).setText(String.format("%.1f", rendement));
			((TextView)efficientView.findViewById(R.id.evaluationRefSub)).setText(String.format("%.1f", rendementRef));
			this.myApp.infoIntervention.getVoiesIntervention().get(9).getChValues().set(0, rendement);
			this.myApp.infoIntervention.getVoiesIntervention().get(10).getChValues().set(0, rendementRef);

			for(int i=0;i<genericListItems.size();i++) {
				GenericListItem item = genericListItems.get(i);
				if(item.getItemID()==5100) {
					item.setItemEvalSub(String.format(Locale.US, "%.1f", rendement));
					item.setItemRefSub(String.format(Locale.US, "%.1f", rendementRef));
				}
			}
		}
		// Runs whether or not efficiency was written, and only after puissance has been refreshed
		// above.
		ComputeLiquidEmissions();
	}

	/**
	 * Picks an emission value from the general boiler type ID and the power, with a fixed
	 * reference of 90.0; the type ID is a separate value from the efficiency type that the 5402
	 * row sets. Writes channels 11 and 12, the emission view and the 5101 row.
	 */
	private void ComputeLiquidEmissions() {
		boolean emissionComputed = false;
		int boilerTypeID = (int)myApp.infoIntervention.getChaudiereIntervention().getBoilerTypeChaudiereID();
		// The starting 120 is never kept: each listed case sets its own value, and an unlisted
		// type leaves emissionComputed false, which zeroes it.
		float emissions = 120.0F;
		switch(boilerTypeID){
		case 5:
			emissions = 170.0F;
			emissionComputed = true;
			break;
		// Example: type 6 at a power of 200 gives 210.0, while at 149.9 it gives 140.0; the power
		// is the field left by the last ComputeLiquidEvaluations call.
		case 6:
			if(puissance < 150)
				emissions = 140.0F;
			else
				emissions = 210.0F;
			
			emissionComputed = true;
			break;
		case 7:
			if(puissance < 150)
				emissions = 120.0F;
			else
				emissions = 180.0F;

			emissionComputed = true;
			break;
		case 8:
			emissions = 90.0F;

			emissionComputed = true;
			break;
		case 9:
			emissions = 60.0F;

			emissionComputed = true;
			break;
		case 10:		// depends on the boiler class
			// Any class other than 5, 6 or 7 leaves the flag false, so the value becomes 0.
			switch(myApp.infoIntervention.getChaudiereIntervention().getTypeClasse()){
			case 5:
				emissions = 185.0F;
				emissionComputed = true;
				break;
			case 6:
			case 7:
				emissions = 120.0F;
				emissionComputed = true;
				break;

			}
			break;	
		}
		if(!emissionComputed)
			emissions = 0.0F;
		
		((TextView)noxView.findViewById(R.id.evaluationEvalSub)).setText(String.format("%.1f", emissions));
		((TextView)noxView.findViewById(R.id.evaluationRefSub)).setText(String.format("%.1f", 90.0F));
		// Like 9 and 10 above, these fixed indexes hit the 5101 row's channels only when the
		// evaluation channels start at 9.
		this.myApp.infoIntervention.getVoiesIntervention().get(11).getChValues().set(0, emissions);
		this.myApp.infoIntervention.getVoiesIntervention().get(12).getChValues().set(0, 90.0F);

		for(int i=0;i<genericListItems.size();i++) {
			GenericListItem item = genericListItems.get(i);
			if(item.getItemID()==5101) {
				item.setItemEvalSub(String.format(Locale.US, "%.1f", emissions));
				item.setItemRefSub(String.format(Locale.US, "%.1f", 90.0F));
			}
		}
	}

}
