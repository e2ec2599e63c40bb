/*
 * Builds an editable gas-boiler attestation form from the app-wide channel list
 * myApp.infoIntervention.getVoiesIntervention() and keeps the form and the list in step while the
 * user edits. onCreateView runs the Fill methods in a fixed order. Each one reads the channel at
 * the cursor nbItems, adds header, choice, measure, evaluation, free-text or date rows to one
 * LinearLayout, and moves the cursor on, appending default channels when a record ends early. Row
 * listeners write each edit straight back into its channel by index. Choices tied to boiler type,
 * norm, power or service date call ComputeGazEvaluations, which fills the efficiency and emission
 * rows; reorder then moves the rows into display order by fixed child positions.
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
import com.torbevia.data.ListClasseChaudiere;
import com.torbevia.data.ListCodesMesures;
import com.torbevia.data.ListTypeChaudiere;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Most methods depend on the channel positions and child counts the Fill methods produce, so
 * changing the rows or channels of any section means rechecking the hard-coded indexes in reorder,
 * AddFreeTextItem, AddDatePicker and both Compute methods.
 */
public class GazAttestationActivityFragment extends Fragment {

    private LinearLayout attestationContainer;
    /**
     * Every item built for the form; ComputeGazEvaluations and ComputeGazEmissions scan it for IDs
     * 5100 and 5101 to refresh the values that a later tap on those rows starts its picker from.
     */
    ArrayList<GenericListItem> genericListItems;
    /**
     * Item ID counter; each section restarts it at its own base (5001, 5100, 5201, 5301, 5401,
     * 5501, 5601), and for choice rows the ID minus that base is the value index written in the
     * section's ChannelString.
     */
    private int idCounter;
    /**
     * Cursor into the channel list: the index of the channel the current section reads and writes,
     * advanced as each section consumes its channels, so it also decides which channel every
     * listener is bound to.
     */
    private int nbItems;
    /**
     * The application object, cast from the activity's application context; it holds the
     * intervention record and channel list that every row reads and writes.
     */
    private LigazMobileApp myApp;
    /**
     * efficientView and noxView are set in AddEvalItem and read by the Compute methods, so they
     * exist only once FillEvaluations has run.
     */
    private View efficientView;
    private View noxView;
    /**
     * When true, rows get a gray background and no listeners, so nothing in the form can be
     * changed; with no arguments it is never set here, so a new instance keeps false.
     */
    private boolean shouldDataBeLocked;
    private LayoutInflater layoutInflater;

    public GazAttestationActivityFragment() {
    }

    /**
     * Factory storing the lock flag under "dataLocked", the key onCreateView reads back with a
     * default of true.
     */
    public static GazAttestationActivityFragment newInstance(boolean dataLocked) {
        GazAttestationActivityFragment fragment = new GazAttestationActivityFragment();
        Bundle args = new Bundle();
        args.putBoolean("dataLocked", dataLocked);

        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Rebuilds the whole form on each view creation: the item list and both counters are reset,
     * the sections are filled in channel order, and reorder runs once every row exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;

        // Inflate the layout for this fragment
        View myView = layoutInflater.inflate(R.layout.fragment_attestation_gaz, container, false);
        attestationContainer = (LinearLayout) myView.findViewById(R.id.gazAttContainer);
        genericListItems = new ArrayList<>();

        // The application context must be a LigazMobileApp, or this cast throws before any row is
        // built.
        myApp = (LigazMobileApp) getActivity().getApplicationContext();

        // The form is locked only when the flag asks for it and the current activity is not
        // PARTIE_INTERVENTIONS; for example, dataLocked true while that activity is current still
        // gives an editable form.
        if (getArguments() != null) {
            shouldDataBeLocked = getArguments().getBoolean("dataLocked", true)
                    && (myApp.activityEnCours != ListMainActivities.PARTIE_INTERVENTIONS);
        }

        // Every Fill method indexes into getVoiesIntervention(), so the channels from listeVoies
        // must be installed before the first of them runs.
        myApp.infoIntervention.setVoiesIntervention(myApp.listeVoies);
        // Control points start at 5001, so their first value index, ID minus 5001, is 0.
        idCounter = 5001;
        nbItems = 0;

        // The call order is the channel order: control points take channel 0, measures the next
        // ones, evaluations two per entry, then advices, free texts, boiler, fuel and other info;
        // swapping two calls would bind rows to the wrong channels.
        FillControlPoints();
        FillMeasures();

        FillEvaluations();

        FillAdvices();
        FillFreeText();

        FillBoilerInfo();
        FillFuelInfo();
        FillOtherInfo();

        // Must come after every Fill call, because it picks rows by the position at which they
        // were created.
        reorder();

       // Needs efficientView and noxView, which exist only after FillEvaluations. Only a form
       // just converted from an analysis is computed on opening; a saved one keeps its results.
       if (getArguments() != null && !getArguments().getBoolean("dataLocked", true))
           ComputeGazEvaluations();

        return myView;
    }

    /**
     * The cleaning, check and optional-check lists all share channel 0, which is converted to a
     * ChannelString with 11 "--" values if it is not one already; IDs run on from 5001 across the
     * three lists, so each row owns value index ID minus 5001.
     */
    private void FillControlPoints() {

        //control points : cleaning
        AddHeader(layoutInflater, getString(R.string.attestation_control_points), getResources().getDrawable(R.drawable.attestation_controle));
        AddSubHeader(layoutInflater, getString(R.string.attestation_control_points_cleaning));

        ChannelToStringChannel(11,nbItems);
        ChannelString dummyChSTr = (ChannelString) myApp.infoIntervention.getVoiesIntervention().get(nbItems);

        String[] cleaningControlPoints = getResources().getStringArray(R.array.gaz_attestation_control_points_cleaning_array);
        for (String controlPointCleaning : cleaningControlPoints){
            // The item name comes from the string resource CTRL_SOL_n with n = ID minus 5000, so
            // ID 5003 reads CTRL_SOL_3, while the row title shown comes from the array entry.
            int labelId = getResources().getIdentifier("CTRL_SOL_"+(idCounter-5000), "string", getContext().getPackageName());
            GenericListItem item = new GenericListItem(getString(labelId));
            item.setItemID(idCounter);
            // Only the first character of the stored value is kept, so each stored value needs at
            // least one character, and the three lists together may not index more values than the
            // channel holds.
            item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(idCounter-5001).charAt(0) + "");
            idCounter++;
            genericListItems.add(item);
            // Passing nbItems with base 5001 makes a choice write back into this same channel at
            // index ID minus 5001.
            AddMultiChoiceItem(layoutInflater, item, controlPointCleaning, getResources().getStringArray(R.array.validation), nbItems, 5001);
        }



        //control points : check
        AddSubHeader(layoutInflater, getString(R.string.attestation_control_points_check));
        String[] checkControlPoints = getResources().getStringArray(R.array.gaz_attestation_control_points_check_array);

        for (String controlPointsCheck : checkControlPoints){
            int labelId = getResources().getIdentifier("CTRL_SOL_"+(idCounter-5000), "string", getContext().getPackageName());
            GenericListItem item = new GenericListItem(getString(labelId));
            item.setItemID(idCounter);
            item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(idCounter-5001).charAt(0) + "");
            idCounter++;
            genericListItems.add(item);
            AddMultiChoiceItem(layoutInflater, item, controlPointsCheck, getResources().getStringArray(R.array.validation), nbItems, 5001);
        }

        //control points : optionnal check
        AddSubHeader(layoutInflater, getString(R.string.attestation_control_points_optionnal_check));
        String[] optionalCheckControlPoints = getResources().getStringArray(R.array.gaz_attestation_control_points_optionnal_check_array);
        for (String  controlPointsOptionalCheckControlPoints : optionalCheckControlPoints){
            int labelId = getResources().getIdentifier("CTRL_SOL_"+(idCounter-5000), "string", getContext().getPackageName());
            GenericListItem item = new GenericListItem(getString(labelId));
            item.setItemID(idCounter);
            item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(idCounter-5001).charAt(0) + "");
            idCounter++;
            genericListItems.add(item);
            // Optional points use the validation_na list, whose stored value is read 1-based only
            // if that list has exactly two entries and 0-based otherwise.
            AddMultiChoiceItem(layoutInflater, item, controlPointsOptionalCheckControlPoints, getResources().getStringArray(R.array.validation_na), nbItems, 5001);
        }

        // The cursor moves on only once, since all three lists share channel 0.
        nbItems++;
    }

    /**
     * Measure rows read channels 1 up to the number of measure names. Every row before the last
     * one (or last two) is locked and gets its measure code set to PRESS_SMOKE_MEAS; the remaining
     * rows follow shouldDataBeLocked.
     */
    private void FillMeasures(){
        AddHeader(layoutInflater, getString(R.string.attestation_measures), getResources().getDrawable(R.drawable.attestation_mesures));
        int offset=1;
        String[] measureNames = getResources().getStringArray(R.array.gaz_attestation_measures_array);
        String[] measureUnits = getResources().getStringArray(R.array.gaz_attestation_measures_unit_array);


        // A list of exactly 11 channels is one measure channel short: a new Channel with value 0,
        // the sixth name and unit, and the DALKIA_RENDEMENT_MESURE code is inserted at index 6,
        // shifting later channels up, and offset grows so its row can be edited too.
        if (myApp.infoIntervention.getVoiesIntervention().size()==11){// insert the missing channel at index 6
            Date now = Calendar.getInstance().getTime();
            Channel missingTCh = new Channel(this.getContext());
            missingTCh.AddNewValue(0, now);
            missingTCh.setChName(measureNames[5]);
            missingTCh.setChUnit(measureUnits[5]);
            missingTCh.setChMeasureCode(ListCodesMesures.DALKIA_RENDEMENT_MESURE);
            myApp.infoIntervention.getVoiesIntervention().add(6,missingTCh);
            offset++;

        }

        for (int i =0; i< measureNames.length; i++) {

            // Measure i reads channel i+1 because channel 0 holds the control points.
            Channel ch = myApp.infoIntervention.getVoiesIntervention().get(i + 1);
            GenericListItem item = new GenericListItem(ch, true);
            item.setItemVal(ch.GetLastValueAsString());
            item.setItemName(ch.getChName());
            item.setItemSub(ch.getChUnit());
            genericListItems.add(item);

            // With six names, offset 1 lets only i = 5 follow the lock flag, while offset 2 lets i
            // = 4 and 5 follow it.
            if (i>=measureNames.length-offset){

                AddMeasureItem(layoutInflater, item, measureNames[i], measureUnits[i], shouldDataBeLocked);
            }else{
                // This overwrites the stored code, which matters because AddMeasureItem finds the
                // channels to update by measure code ordinal.
                ch.setChMeasureCode(ListCodesMesures.PRESS_SMOKE_MEAS);
                AddMeasureItem(layoutInflater, item, measureNames[i], measureUnits[i], true);
            }

            nbItems++;
        }


    }

    /**
     * Each evaluation entry uses two channels, the evaluated value at nbItems and the reference at
     * nbItems+1, with IDs from 5100; AddEvalItem draws only IDs 5100 (efficiency) and 5101
     * (emissions).
     */
    private void FillEvaluations(){
        AddHeader(layoutInflater, getString(R.string.attestation_evaluation), getResources().getDrawable(R.drawable.attestation_evaluation));

        String[] evaluationHeaders = getResources().getStringArray(R.array.attestation_evaluation_array);
        String[] evaluationUnits = getResources().getStringArray(R.array.attestation_evaluation_unit_array);

        idCounter=5100;
        for(int i =0; i< evaluationHeaders.length; i++){
            GenericListItem item = new GenericListItem();
            item.setItemID(idCounter);
            Channel ch = myApp.infoIntervention.getVoiesIntervention().get(nbItems);
            item.setItemEval("Eval.");
            item.setItemEvalSub(ch.GetLastValueAsString());

            ch = myApp.infoIntervention.getVoiesIntervention().get(nbItems+1);
            // This replaces the "Eval." label set above, so every item ends up with "Ref." as its
            // eval label; the two subtitle fields carry the actual channel values.
            item.setItemEval("Ref.");
            item.setItemRefSub(ch.GetLastValueAsString());

            genericListItems.add(item);
            AddEvalItem(layoutInflater, item, evaluationHeaders[i], evaluationUnits[i], nbItems);
            idCounter++;
            // Two channels per entry; the Compute methods hard-code channels 7–8 for efficiency
            // and 9–10 for emissions, so those must be where the first two entries land.
            nbItems=nbItems+2;
        }

    }

    /**
     * All advice rows share one ChannelString at nbItems, with IDs from 5201 and value index ID
     * minus 5201: indexes 0–1 for the boiler, 2–3 for fuel (reusing the boiler labels and lists),
     * then one per whole-advice entry.
     */
    private void FillAdvices() {

        idCounter = 5201;
        // Converts a channel that is not already a ChannelString into 16 "--" values, which the
        // rows below show as "--".
        ChannelToStringChannel(16,nbItems);
        ChannelString dummyChSTr = (ChannelString) myApp.infoIntervention.getVoiesIntervention().get(nbItems);

        AddHeader(layoutInflater, getString(R.string.attestation_recommendations), getResources().getDrawable(R.drawable.attestation_recomandation));

        //advices: boiler
        AddSubHeader(layoutInflater, getString(R.string.attestation_recommendations_boiler_advice));

        String[] adviceBoiler = getResources().getStringArray(R.array.attestation_recommendations_advice_array);
        GenericListItem item = new GenericListItem(adviceBoiler[0]);
        item.setItemID(idCounter);
        // Unlike the control points, the whole stored string is passed on, so a stored "--" fails
        // to parse and shows as "--".
        item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(idCounter - 5201));
        idCounter++;
        genericListItems.add(item);
        AddMultiChoiceItem(layoutInflater, item, adviceBoiler[0], getResources().getStringArray(R.array.state_satisfaction), nbItems, 5201);

        item = new GenericListItem(adviceBoiler[1]);
        item.setItemID(idCounter);
        item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(idCounter - 5201));
        idCounter++;
        genericListItems.add(item);
        AddMultiChoiceItem(layoutInflater, item, adviceBoiler[1], getResources().getStringArray(R.array.advice), nbItems, 5201);

        //advices: fuel
        AddSubHeader(layoutInflater, getString(R.string.attestation_recommendations_fuel_advice));
        // The fuel subsection repeats the two boiler labels and lists but writes value indexes 2
        // and 3.
        item = new GenericListItem(adviceBoiler[0]);
        item.setItemID(idCounter);
        item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(idCounter - 5201));
        idCounter++;
        genericListItems.add(item);
        AddMultiChoiceItem(layoutInflater, item, adviceBoiler[0], getResources().getStringArray(R.array.state_satisfaction), nbItems, 5201);

        item = new GenericListItem(adviceBoiler[1]);
        item.setItemID(idCounter);
        item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(idCounter - 5201));
        idCounter++;
        genericListItems.add(item);
        AddMultiChoiceItem(layoutInflater, item, adviceBoiler[1], getResources().getStringArray(R.array.advice), nbItems, 5201);

        //advices: whole
        AddSubHeader(layoutInflater, getString(R.string.attestation_recommendations_whole_advice));

        String[] adviceAll = getResources().getStringArray(R.array.attestation_recommendations_whole_advice_array);
        for (String adviceAllItem : adviceAll){
            item = new GenericListItem(adviceAllItem);
            item.setItemID(idCounter);
            // A stored channel shorter than the whole-advice list throws here; the catch calls
            // AddNewValue on the channel and shows choice "0" for that row.
            try {
                item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(idCounter - 5201));
            } catch (IndexOutOfBoundsException e) {
                dummyChSTr.AddNewValue(0,Calendar.getInstance().getTime());
                item.setSelectedMultiChoice("0");
            }
            genericListItems.add(item);
            // These rows use the state_satisfaction_na list; like every row here, they write to
            // the shared advice channel with base 5201.
            AddMultiChoiceItem(layoutInflater, item, adviceAllItem, getResources().getStringArray(R.array.state_satisfaction_na), nbItems, 5201);

            idCounter++;
        }

        // The cursor moves once past the shared advice channel.
        nbItems++;

    }

    /**
     * Two free-text channels follow the advices, the CO anomaly text and the observation, each
     * holding its text at value 0.
     */
    private void FillFreeText() {
        idCounter = 5301;

        // A list that ends exactly at the cursor is a record without these channels yet, so two
        // FREETEXT channels holding "" are appended; a longer record keeps its stored text. The
        // boiler, fuel and other-info sections use the same test.
        if (myApp.infoIntervention.getVoiesIntervention().size() == nbItems) {
            ChannelString dummyChStr = new ChannelString();
            dummyChStr.setChMeasureCode(ListCodesMesures.FREETEXT);
            dummyChStr.addChStringValue("");
            myApp.infoIntervention.getVoiesIntervention().add(dummyChStr);

            dummyChStr = new ChannelString();
            dummyChStr.setChMeasureCode(ListCodesMesures.FREETEXT);
            dummyChStr.addChStringValue("");
            myApp.infoIntervention.getVoiesIntervention().add(dummyChStr);
        }

        //freetext: co anomalie
        GenericListItem item = new GenericListItem();
        item.setItemID(idCounter);
        item.setItemName(getString(R.string.attestation_freetext_co_anomalie));
        ChannelString dummyChSTr = (ChannelString) myApp.infoIntervention.getVoiesIntervention().get(nbItems);
        item.setItemFreeText(dummyChSTr.getChStringValues().get(0));
        AddFreeTextItem(layoutInflater, item, getString(R.string.attestation_freetext_co_anomalie), nbItems);
        idCounter++;
        nbItems++;

        //freetext: observation
        item = new GenericListItem();
        item.setItemID(idCounter);
        item.setItemName(getString(R.string.attestation_freetext_observation));
        dummyChSTr = (ChannelString) myApp.infoIntervention.getVoiesIntervention().get(nbItems);
        item.setItemFreeText(dummyChSTr.getChStringValues().get(0));
        genericListItems.add(item);
        AddFreeTextItem(layoutInflater, item, getString(R.string.attestation_freetext_observation), nbItems);
        idCounter++;
        nbItems++;
    }


    /**
     * Boiler info uses one ChannelString of four choices (IDs 5401–5404, value indexes 0–3),
     * followed by one text channel per entry of the gas free-text list; labels containing DATE get
     * a date picker instead of a text field.
     */
    private void FillBoilerInfo() {
        idCounter = 5401;
        AddHeader(layoutInflater, getString(R.string.attestation_boiler_info), getResources().getDrawable(R.drawable.chaudiere_icon));
        // For a new record, a DALKIA_BOILER_INFO Channel is appended and then converted in place
        // into four "--" values with the same code, and one empty FREETEXT channel is appended per
        // free-text label.
        if (myApp.infoIntervention.getVoiesIntervention().size() == nbItems) {
            Channel dummyChannel = new Channel();
            dummyChannel.setChMeasureCode(ListCodesMesures.DALKIA_BOILER_INFO);
            myApp.infoIntervention.getVoiesIntervention().add(dummyChannel);
            ChannelToStringChannel(4,nbItems);
            String [] boilerChoicesFreeText=getResources().getStringArray(R.array.attestation_boiler_info_gaz_freetext);
            for (int i = 0; i <boilerChoicesFreeText.length;i++ ) {
                ChannelString dummyChStr = new ChannelString();
                dummyChStr.setChMeasureCode(ListCodesMesures.FREETEXT);
                dummyChStr.addChStringValue("");
                myApp.infoIntervention.getVoiesIntervention().add(dummyChStr);
            }
        }
        // An existing record must already hold a ChannelString here, since only newly appended
        // channels are converted.
        ChannelString dummyChSTr=(ChannelString) myApp.infoIntervention.getVoiesIntervention().get(nbItems);
        //Boiler info: p3
        GenericListItem item = new GenericListItem();
        item.setItemID(idCounter);
        item.setItemName(getString(R.string.attestation_boiler_info_p3));

        item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(0));
        AddMultiChoiceItem(layoutInflater, item, getString(R.string.attestation_boiler_info_p3), getResources().getStringArray(R.array.attestation_boiler_info_p3_answer), nbItems, 5401);
        genericListItems.add(item);
        idCounter++;

        //Boiler info: boiler type
        item = new GenericListItem();
        item.setItemID(idCounter);
        item.setItemName(getString(R.string.attestation_boiler_info_boiler_type));

        item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(1));
        // ID 5402 is the boiler type; choosing it sets the efficiency type ID that
        // ComputeGazEvaluations switches on.
        AddMultiChoiceItem(layoutInflater, item, getString(R.string.attestation_boiler_info_boiler_type), getResources().getStringArray(R.array.attestation_boiler_info_boiler_type_answer), nbItems, 5401);
        genericListItems.add(item);
        idCounter++;

        //Boiler info: evacuation mode
        item = new GenericListItem();
        item.setItemID(idCounter);
        item.setItemName(getString(R.string.attestation_boiler_info_evacuation_mode));
        item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(2));
        AddMultiChoiceItem(layoutInflater, item, getString(R.string.attestation_boiler_info_evacuation_mode), getResources().getStringArray(R.array.attestation_boiler_info_evacuation_mode_gaz_answer), nbItems, 5401);
        genericListItems.add(item);
        idCounter++;

        //Boiler info: boiler norm
        item = new GenericListItem();
        item.setItemID(idCounter);
        item.setItemName(getString(R.string.attestation_boiler_info_boiler_norm));
        item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(3));
        // ID 5404 is the norm; choosing it sets the ChaudiereNormes type and a class from 6 up for
        // ComputeGazEmissions.
        AddMultiChoiceItem(layoutInflater, item, getString(R.string.attestation_boiler_info_boiler_norm), getResources().getStringArray(R.array.attestation_boiler_info_boiler_norm_answer), nbItems, 5401);
        genericListItems.add(item);
        idCounter++;
        // The cursor moves once past the choice channel, then once per free-text channel below.
        nbItems++;

        String [] boilerFreeText=getResources().getStringArray(R.array.attestation_boiler_info_gaz_freetext);
        for (String boilerFreeTextVal : boilerFreeText){
            //Boiler info: Freetext
            item = new GenericListItem();
            item.setItemID(idCounter);
            item.setItemName(boilerFreeTextVal);
            dummyChSTr = (ChannelString) myApp.infoIntervention.getVoiesIntervention().get(nbItems);
            item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(0));
            genericListItems.add(item);
            // The test is on the upper-cased label, so "date" in any case gives a date row bound
            // to the same channel slot a text row would use.
            if (boilerFreeTextVal.toUpperCase().contains("DATE")) {
                AddDatePicker(layoutInflater, item, boilerFreeTextVal, nbItems);
            }else {
                AddFreeTextItem(layoutInflater, item, boilerFreeTextVal, nbItems);
            }
            idCounter++;
            nbItems++;
        }

    }

    /**
     * Fuel info follows the boiler pattern: one ChannelString of two choices (IDs 5501–5502, value
     * indexes 0–1) created with the DALKIA_FUEL_INFO code for a new record, then one text channel
     * per fuel free-text label.
     */
    private void FillFuelInfo() {
        idCounter = 5501;

        if (myApp.infoIntervention.getVoiesIntervention().size() == nbItems) {
            Channel dummyChannel = new Channel();
            dummyChannel.setChMeasureCode(ListCodesMesures.DALKIA_FUEL_INFO);
            myApp.infoIntervention.getVoiesIntervention().add(dummyChannel);
            ChannelToStringChannel(2,nbItems);
            String[] freeTextFuelArray=getResources().getStringArray(R.array.attestation_fuel_info_gaz_freetext);
            for (int i = 0; i < freeTextFuelArray.length; i++){
                ChannelString dummyChStr = new ChannelString();
                dummyChStr.setChMeasureCode(ListCodesMesures.FREETEXT);
                dummyChStr.addChStringValue("");
                myApp.infoIntervention.getVoiesIntervention().add(dummyChStr);
            }
        }

        //Fuel info: header
       AddHeader(layoutInflater, getString(R.string.attestation_fuel_info), getResources().getDrawable(R.drawable.combustion));

        //Fuel info: air aspiration
       ChannelString dummyChSTr = (ChannelString) myApp.infoIntervention.getVoiesIntervention().get(nbItems);
        GenericListItem item = new GenericListItem();
        item.setItemID(idCounter);
        item.setItemName(getString(R.string.attestation_fuel_info_air_aspiration));
        item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(0));
        AddMultiChoiceItem(layoutInflater, item, getString(R.string.attestation_fuel_info_air_aspiration), getResources().getStringArray(R.array.attestation_fuel_info_air_aspiration_answer), nbItems, 5501);
        genericListItems.add(item);
        idCounter++;

        //Fuel info: norm
        item = new GenericListItem();
        item.setItemID(idCounter);
        item.setItemName(getString(R.string.attestation_fuel_info_norm));
        item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(1));
        // ID 5502, the fuel norm, is the choice that sets the ChaudiereSouffle type and a class
        // from 12 up in AddMultiChoiceItem.
        AddMultiChoiceItem(layoutInflater, item, getString(R.string.attestation_fuel_info_norm), getResources().getStringArray(R.array.attestation_fuel_info_norm_answer), nbItems, 5501);
        genericListItems.add(item);
        idCounter++;
        nbItems++;

        String [] fuelFreeText=getResources().getStringArray(R.array.attestation_fuel_info_gaz_freetext);
        for (String boilerFreeTextVal : fuelFreeText) {
            //Fuel info: Freetext
            item = new GenericListItem();
            item.setItemID(idCounter);
            item.setItemName(boilerFreeTextVal);
            dummyChSTr = (ChannelString) myApp.infoIntervention.getVoiesIntervention().get(nbItems);
            item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(0));
            if (boilerFreeTextVal.toUpperCase().contains("DATE")) {
                AddDatePicker(layoutInflater, item, boilerFreeTextVal, nbItems);
            } else {
                AddFreeTextItem(layoutInflater, item, boilerFreeTextVal, nbItems);
            }
            genericListItems.add(item);

            idCounter++;
            nbItems++;
        }

    }

    /**
     * Last section: a single FREETEXT channel for the name, appended empty when the record ends
     * here.
     */
    private void FillOtherInfo() {
        idCounter=5601;
        // Appended channels become the last ones in the list, matching the cursor that
        // FillFuelInfo left here.
        if (myApp.infoIntervention.getVoiesIntervention().size()==nbItems) {
            ChannelString dummyChStr = new ChannelString();
            dummyChStr.setChMeasureCode(ListCodesMesures.FREETEXT);
            dummyChStr.addChStringValue("");
            myApp.infoIntervention.getVoiesIntervention().add(dummyChStr);
        }
        //Other info: header
        AddHeader(layoutInflater, getString(R.string.attestation_other_info), getResources().getDrawable(R.drawable.logo_ligaz));

        //Other info: name
        String freeAsk=getString(R.string.attestation_other_info_name);
       GenericListItem item = new GenericListItem();
        item.setItemID(idCounter);
        item.setItemName(freeAsk);
        ChannelString dummyChSTr=(ChannelString) myApp.infoIntervention.getVoiesIntervention().get(nbItems);
        item.setSelectedMultiChoice(dummyChSTr.getChStringValues().get(0));
        AddFreeTextItem(layoutInflater, item,freeAsk ,nbItems);
        genericListItems.add(item);
        idCounter++;
        nbItems++;

    }

    /**
     * Appends a header row with title and icon; like every row, it counts as one child in the
     * fixed positions reorder uses.
     */
    private void AddHeader(LayoutInflater i, String text, Drawable logo) {
        View myView = i.inflate(R.layout.listitem_header, null);

        ((TextView) myView.findViewById(R.id.textHeader)).setText(text);
        ((ImageView) myView.findViewById(R.id.headerLogo)).setImageDrawable(logo);
        attestationContainer.addView(myView);
    }

    /**
     * A subtitle row, also one child in reorder's positions.
     */
    private void AddSubHeader(LayoutInflater i, String text) {
        View myView = i.inflate(R.layout.listitem_soustitre, null);

        ((TextView) myView.findViewById(R.id.textSousTitre)).setText(text);
        attestationContainer.addView(myView);
    }

    /**
     * Choice row bound to value (ID minus offsetId) of the ChannelString at index offset.
     * Two-entry lists store 1-based values and longer lists 0-based ones; a tap opens a list
     * dialog, saves the choice, and for IDs 5402, 5404 and 5502 also updates the boiler data and
     * recomputes.
     */
    private void AddMultiChoiceItem(LayoutInflater i, final GenericListItem genItem, final String title, final String[] possibleValues, final int offset, final int offsetId) {
        final View myView = i.inflate(R.layout.listitem_multi_choice, null);
        ((TextView) myView.findViewById(R.id.MultiChoiceLabel)).setText(title);
        String defaultValue = "--";

        try {
            // For a two-entry list, stored "1" shows the first entry and "2" the second; for
            // longer lists "0" shows the first.
            if(possibleValues.length == 2)
                defaultValue = possibleValues[Integer.parseInt(genItem.getSelectedMultiChoice()) - 1];
            else
                defaultValue = possibleValues[Integer.parseInt(genItem.getSelectedMultiChoice())];
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // "--", any other non-number, or an out-of-range index (including "0" on a two-entry
            // list) ends here: the row shows "--" and the item holds "0", while the channel keeps
            // what it had.
            defaultValue = "--";
            genItem.setSelectedMultiChoice("0");
        }

        ((TextView) myView.findViewById(R.id.MultiChoiceValue)).setText(defaultValue);

        // Listeners are attached only when unlocked, so a locked row can never write to its
        // channel.
        if (!shouldDataBeLocked) {
            myView.setClickable(true);
            myView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(title)
                            .setItems(possibleValues, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int val) {
                                    // The item keeps the 0-based dialog position, while the
                                    // channel gets the stored form computed just below.
                                    genItem.setSelectedMultiChoice(val + "");
                                    ((TextView) myView.findViewById(R.id.MultiChoiceValue)).setText(possibleValues[val]);

                                    // Two-entry lists are stored 1-based to match the read above:
                                    // picking the second entry stores "2".
                                    if(possibleValues.length == 2)
                                        val = val + 1;

                                    ((ChannelString) myApp.infoIntervention.getVoiesIntervention().get(offset)).setChStringValue(genItem.getItemID() - offsetId, val + "");

                                    // The value, after the two-entry shift, becomes the efficiency
                                    // type ID that ComputeGazEvaluations switches on.
                                    if (genItem.getItemID() == 5402) {
                                        myApp.infoIntervention.getChaudiereIntervention().setBoilerTypeRendementID(val);
                                        ComputeGazEvaluations();
                                    }

                                    if (genItem.getItemID() == 5404) {

                                        myApp.infoIntervention.getChaudiereIntervention().setBoilerTypeChaudiereID(ListTypeChaudiere.ChaudiereNormes.ordinal());
                                        // The class is constant index val + 6, so val 2 gives
                                        // class 8, which ComputeGazEmissions maps to 100 when the
                                        // type ID is 3; val + 6 must stay within
                                        // ListClasseChaudiere's constants or the lookup throws.
                                        myApp.infoIntervention.getChaudiereIntervention().setTypeClasse(ListClasseChaudiere.values()[val + 6].ordinal());
                                        ComputeGazEvaluations();
                                    }
                                    if (genItem.getItemID() == 5502) {

                                        myApp.infoIntervention.getChaudiereIntervention().setBoilerTypeChaudiereID(ListTypeChaudiere.ChaudiereSouffle.ordinal());
                                        // Same pattern with offset 12: val 0 from a list of more
                                        // than two entries gives class 12, which
                                        // ComputeGazEmissions maps to 170 when the type ID is 4.
                                        myApp.infoIntervention.getChaudiereIntervention().setTypeClasse(ListClasseChaudiere.values()[val + 12].ordinal());
                                        ComputeGazEvaluations();
                                    }




                                }
                            });
                    builder.show();
                }
            });
        } else {
            // Locked rows get no listener; the gray background is the only visible sign.
            myView.setBackgroundColor(Color.GRAY);
        }
        attestationContainer.addView(myView);
    }

    /**
     * Measure row showing a channel's last value; when unlocked, a tap opens a decimal picker that
     * starts from the shown value, or from 0 if that does not parse.
     */
    private void AddMeasureItem(LayoutInflater i, final GenericListItem genItem, final String title, final String unit, boolean locked) {
        final View myView = i.inflate(R.layout.listitem_mesure, null);
        ((TextView) myView.findViewById(R.id.nomMesure)).setText(title);
        ((TextView) myView.findViewById(R.id.nomUnite)).setText(unit);
        ((TextView) myView.findViewById(R.id.textValeur)).setText(genItem.getItemVal());

        if (!locked){
            myView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    float startingVal = 0f;
                    try{startingVal = Float.parseFloat(genItem.getItemVal());}
                    catch(NumberFormatException nfe){}

                    final DecimalPickerDialog dlgFloatPicker = new DecimalPickerDialog(getContext(), 1,
                            getString(R.string.txt_select_value), title + " " + unit, startingVal , 0, 100);

                    dlgFloatPicker.setTxtOK("Valider");
                    dlgFloatPicker.setTxtCANCEL("Annuler");
                    dlgFloatPicker.itemID = genItem.getItemID();
                    dlgFloatPicker.setOnButtonOKClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Float chValue = dlgFloatPicker.getFloatValue();
                            // The value goes to every channel whose measure code ordinal equals
                            // the item ID, not to a fixed index, so several channels may change,
                            // and none does if no code matches.
                            for (Channel ch : myApp.infoIntervention.getVoiesIntervention()){
                                if(ch.getChMeasureCode().ordinal() == dlgFloatPicker.itemID){
                                    // An empty value list first gets a single 0 so that set(0) has
                                    // a slot to replace.
                                    if (ch.getChValues().size() == 0){
                                        ArrayList<Float> fl = new ArrayList<>(1);
                                        fl.add(0.0f);
                                        ch.setChValues(fl);
                                    }
                                    ch.getChValues().set(0, chValue);

                                }
                            }

                            // The row text comes from the picker value again, so the shown and
                            // stored values stay equal.
                            genItem.setItemVal(String.valueOf(dlgFloatPicker.getFloatValue()));
                            ((TextView) myView.findViewById(R.id.textValeur)).setText(genItem.getItemVal());
                            dlgFloatPicker.dismiss();
                        }
                    });
                    dlgFloatPicker.show();
                }
            });
        }else{
            myView.setBackgroundColor(Color.GRAY);
        }
        attestationContainer.addView(myView);
    }

    /**
     * Only IDs 5100 and 5101 get a view; any other evaluation ID adds no row and leaves both view
     * fields unchanged.
     */
    private void AddEvalItem(LayoutInflater i, final GenericListItem item, final String header, String subHeader, int currentItemNumber){
        switch(item.getItemID()){
            case 5100: //efficiency
                efficientView = i.inflate(R.layout.listitem_evaluation, null);
                AddEfficiencyItem(item, header, subHeader, currentItemNumber);
                break;

            case 5101: //emissions
                noxView = i.inflate(R.layout.listitem_evaluation, null);
                AddEmissionsItem(item, header, subHeader, currentItemNumber);
                break;
        }
    }

    /**
     * Efficiency row: shows the evaluated and reference values from the item, and when unlocked a
     * tap opens a two-value picker that saves the evaluated value to channel currentItemNumber and
     * the reference to the next one, the same pair FillEvaluations read.
     */
    private void AddEfficiencyItem(final GenericListItem item, final String header, String subHeader, int currentItemNumber){
        ((TextView) efficientView.findViewById(R.id.evaluationHeader)).setText(header);
        ((TextView) efficientView.findViewById(R.id.evaluationSubHeader)).setText(subHeader);
        ((TextView) efficientView.findViewById(R.id.evaluationEvalSub)).setText(item.getItemEvalSub());
        ((TextView) efficientView.findViewById(R.id.evaluationRefSub)).setText(item.getItemRefSub());

        if (!shouldDataBeLocked) {
            // Copied into a final local so that the anonymous listener can use it.
            final int currentItemNum = currentItemNumber;
            efficientView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    float refStart = 0f;
                    try {
                        refStart = Float.parseFloat(item.getItemRefSub());
                    } catch (NumberFormatException nfe) {
                    }

                    float evalStart = 0f;
                    try {
                        evalStart = Float.parseFloat(item.getItemEvalSub());
                    } catch (NumberFormatException nfe) {
                    }
                    final DecimalPickerDialogEval dlgFloatPicker = new DecimalPickerDialogEval(getContext(), 1,
                            getString(R.string.txt_select_value), "Ref.", "Eval.", refStart, evalStart, 0, 100, 0, 100);


                    dlgFloatPicker.setTxtOK("Valider");
                    dlgFloatPicker.setTxtCANCEL("Annuler");
                    dlgFloatPicker.itemID = item.getItemID();
                    dlgFloatPicker.setOnButtonOKClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Float refVal = dlgFloatPicker.getFloatValue();
                            Float evalVal = dlgFloatPicker.getFloatValueEval();

                            // set(0) needs each channel to hold a value already;
                            // ComputeGazEvaluations writes channels 7 and 8 the same way, so its
                            // next run can overwrite a manual entry.
                            myApp.infoIntervention.getVoiesIntervention().get(currentItemNum).getChValues().set(0, evalVal);
                            myApp.infoIntervention.getVoiesIntervention().get(currentItemNum + 1).getChValues().set(0, refVal);

                            item.setItemEvalSub(String.valueOf(evalVal));
                            item.setItemRefSub(String.valueOf(refVal));
                            ((TextView) efficientView.findViewById(R.id.evaluationEvalSub)).setText(item.getItemEvalSub());
                            ((TextView) efficientView.findViewById(R.id.evaluationRefSub)).setText(item.getItemRefSub());

                            dlgFloatPicker.dismiss();
                        }
                    });
                    dlgFloatPicker.show();
                }
            });
        }else{
            efficientView.setBackgroundColor(Color.GRAY);
        }
        attestationContainer.addView(efficientView);
    }

    /**
     * Emission row with the same flow as the efficiency row, but on noxView; ComputeGazEmissions
     * replaces these values with its table value and a 35.0 reference whenever it runs.
     */
    private void AddEmissionsItem(final GenericListItem item, final String header, String subHeader, int currentItemNumber){
        ((TextView) noxView.findViewById(R.id.evaluationHeader)).setText(header);
        ((TextView) noxView.findViewById(R.id.evaluationSubHeader)).setText(subHeader);
        ((TextView) noxView.findViewById(R.id.evaluationEvalSub)).setText(item.getItemEvalSub());
        ((TextView) noxView.findViewById(R.id.evaluationRefSub)).setText(item.getItemRefSub());

        if (!shouldDataBeLocked) {
            final int currentItemNum = currentItemNumber;
            noxView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    float refStart = 0f;
                    try {
                        refStart = Float.parseFloat(item.getItemRefSub());
                    } catch (NumberFormatException nfe) {
                    }

                    float evalStart = 0f;
                    try {
                        evalStart = Float.parseFloat(item.getItemEvalSub());
                    } catch (NumberFormatException nfe) {
                    }
                    final DecimalPickerDialogEval dlgFloatPicker = new DecimalPickerDialogEval(getContext(), 1,
                            getString(R.string.txt_select_value), "Ref.", "Eval.", refStart, evalStart, 0, 100, 0, 100);


                    dlgFloatPicker.setTxtOK("Valider");
                    dlgFloatPicker.setTxtCANCEL("Annuler");
                    dlgFloatPicker.itemID = item.getItemID();
                    dlgFloatPicker.setOnButtonOKClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Float refVal = dlgFloatPicker.getFloatValue();
                            Float evalVal = dlgFloatPicker.getFloatValueEval();

                            // The evaluated value goes to channel currentItemNumber and the
                            // reference to the next one, the pair ComputeGazEmissions writes as
                            // channels 9 and 10.
                            myApp.infoIntervention.getVoiesIntervention().get(currentItemNum).getChValues().set(0, evalVal);
                            myApp.infoIntervention.getVoiesIntervention().get(currentItemNum + 1).getChValues().set(0, refVal);

                            item.setItemEvalSub(String.valueOf(evalVal));
                            item.setItemRefSub(String.valueOf(refVal));
                            ((TextView) noxView.findViewById(R.id.evaluationEvalSub)).setText(item.getItemEvalSub());
                            ((TextView) noxView.findViewById(R.id.evaluationRefSub)).setText(item.getItemRefSub());

                            dlgFloatPicker.dismiss();
                        }
                    });
                    dlgFloatPicker.show();
                }
            });
        }else{
            noxView.setBackgroundColor(Color.GRAY);
        }
        attestationContainer.addView(noxView);
    }

    /**
     * Free-text row bound to value 0 of the ChannelString at idItem; its starting text is read
     * from the channel, not from the item.
     */
    private void AddFreeTextItem(LayoutInflater i, final GenericListItem item, String label, final int idItem){
        final View txtView = i.inflate(R.layout.listitem_free_text, null);

        TextView txtLabel = (TextView) txtView.findViewById(R.id.FreeTextLabel);
        txtLabel.setText(label);

        ChannelString txtVal =  (ChannelString) myApp.infoIntervention.getVoiesIntervention().get(idItem);

        ((EditText) txtView.findViewById(R.id.FreeTextValue)).setText(txtVal.getChStringValues().get(0));
        // When locked, the field is disabled and no watcher is added, so the channel text cannot
        // change from here.
        if (shouldDataBeLocked){
            ((EditText) txtView.findViewById(R.id.FreeTextValue)).setEnabled(false);
            txtView.setBackgroundColor(Color.GRAY);
        }else{
            ((EditText) txtView.findViewById(R.id.FreeTextValue)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every keystroke updates both the item and the channel, so no separate save
                    // step is needed when leaving the form.
                    item.setItemFreeText(s.toString());
                    ChannelString txtVal =  (ChannelString) myApp.infoIntervention.getVoiesIntervention().get(idItem);
                    txtVal.setChStringValue(0, s.toString());

                    // Channel 20 is treated as the boiler power: each edit stores the text as the
                    // power (or "0" if that throws) and recomputes, so typing "15" recomputes once
                    // with 1 and again with 15.
                    if (idItem == 20) { //puissance
                        try {
                            myApp.infoIntervention.getChaudiereIntervention().setBoilerPuissance(s.toString());
                        } catch (Exception e) {
                            myApp.infoIntervention.getChaudiereIntervention().setBoilerPuissance("0");
                        }
                        ComputeGazEvaluations();
                    }

                }
            });
        }

        attestationContainer.addView(txtView);

    }

    /**
     * Date row built on the measure layout: the label goes in the name field, the date in the unit
     * field, and the value field is left empty; dates are written as dd/MM/yyyy.
     */
    private void AddDatePicker(LayoutInflater i, final GenericListItem item, String label, final int idItem){
        final View txtView = i.inflate(R.layout.listitem_mesure, null);
        final Calendar myCal = Calendar.getInstance();
        String dateTxt = FormatDate(myCal.get(Calendar.DAY_OF_MONTH)) + "/" +
                FormatDate(myCal.get(Calendar.MONTH)+1)+"/"+
                myCal.get(Calendar.YEAR);

        // Only channel 21 (the maintenance date) shows its stored text, and a failed read keeps
        // today; every other date row starts at today's date until one is picked, though picking
        // still saves into its channel.
        if (idItem == 21){
            try{
                dateTxt = ((ChannelString) myApp.infoIntervention.getVoiesIntervention().get(idItem)).getChStringValues().get(0);
            }catch (Exception e) { }
        }
        // The item text is what the picker parses on the next tap.
        item.setItemFreeText(dateTxt);
        ((TextView) txtView.findViewById(R.id.nomMesure)).setText(label); //label for text for which the date is
        ((TextView) txtView.findViewById(R.id.textValeur)).setText("");


        final TextView dateView= ((TextView) txtView.findViewById(R.id.nomUnite));
        dateView.setText(dateTxt);
        if (shouldDataBeLocked){
            txtView.findViewById(R.id.nomUnite).setEnabled(false);
            txtView.setBackgroundColor(Color.GRAY);
        }else{

            dateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int dd;
                    int dm;
                    int dy;
                    try{
                        // Splits the text at its first and last '/': the day comes before, the
                        // month between (minus 1, as the picker counts months from 0), and the
                        // year after; any parse failure falls back to today.
                        dd=Integer.parseInt(item.getItemFreeText().substring(0,item.getItemFreeText().indexOf("/")));
                        dm=Integer.parseInt(item.getItemFreeText().substring(item.getItemFreeText().indexOf("/")+1,item.getItemFreeText().lastIndexOf("/")))-1;
                        dy=Integer.parseInt(item.getItemFreeText().substring(item.getItemFreeText().lastIndexOf("/")+1));
                    }catch(Exception e){
                        dd=myCal.get(Calendar.DAY_OF_MONTH);
                        dm=myCal.get(Calendar.MONTH);
                        dy=myCal.get(Calendar.YEAR);
                    }
                    DatePickerDialog dTDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                            String dateText=FormatDate(datePicker.getDayOfMonth())+"/"+
                                    FormatDate(datePicker.getMonth()+1)+"/"+
                                    datePicker.getYear();
                            item.setItemFreeText(dateText);

                            ((ChannelString) myApp.infoIntervention.getVoiesIntervention().get(idItem)).setChStringValue(0, dateText);
                            dateView.setText(dateText);
                            if (idItem == 21) { //date maintenance
                                // The deprecated Date constructor adds 1900 to the year it is
                                // given and getYear subtracts it again, so getYear on this Date
                                // returns the picker's full year, which ComputeGazEvaluations
                                // compares with 1900, 1980 and the other thresholds.
                                myApp.infoIntervention.getChaudiereIntervention().setBoilerDateService(new Date(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth()));
                                ComputeGazEvaluations();
                            }
                        }
                    }, dy, dm, dd);
                    dTDialog.show();
                }
            });
        }

        attestationContainer.addView(txtView);
    }

    /**
     * Pads one-digit numbers with a leading zero: 7 gives "07", while 12 stays "12".
     */
    private String FormatDate(int f){
        if (Integer.toString(f).length()==1){
            return "0"+Integer.toString(f);
        }
        return Integer.toString(f);
    }

    /**
     * Replaces the channel at offset with a ChannelString holding nbVal "--" values and the same
     * measure code; a channel that is already a ChannelString is left alone, which keeps saved
     * answers across openings.
     */
    private void ChannelToStringChannel(int nbVal,int offset) {
        if (!(myApp.infoIntervention.getVoiesIntervention().get(offset) instanceof ChannelString)) {
            ChannelString chStr = new ChannelString();
            for(int i =0;i<nbVal;i++){
                chStr.addChStringValue("--");
            }
            chStr.setChMeasureCode(myApp.infoIntervention.getVoiesIntervention().get(offset).getChMeasureCode());
            myApp.infoIntervention.getVoiesIntervention().set(offset,chStr);

        }
    }

    // rebuilds the container in display order using fixed child indexes
    public void reorder(){
        // Takes a snapshot of every child before removeAllViews, since the getChildAt indexes are
        // gone once the views are removed.
        int nbChild=attestationContainer.getChildCount();
        View childs[] = new View[nbChild];
        for(int cCount=0; cCount<nbChild;cCount++){
            childs[cCount]=attestationContainer.getChildAt(cCount);

        }

        attestationContainer.removeAllViews();

        // The final order is children 47–64 first, then 0–46, then 65–66. Positions are creation
        // order, so the form must produce at least 67 children or this throws, and any child past
        // 66 is removed without being added back.
        for(int i=47; i<=54;i++){
            attestationContainer.addView(childs[i]);
        }
        for(int i=55; i<=64;i++){
            attestationContainer.addView(childs[i]);
        }
        for(int i=0; i<=14;i++){
            attestationContainer.addView(childs[i]);
        }
        for(int i=15; i<=21;i++){
            attestationContainer.addView(childs[i]);
        }
        for(int i=22; i<=24;i++){
            attestationContainer.addView(childs[i]);
        }
        for(int i=25; i<=44;i++){
            attestationContainer.addView(childs[i]);
        }
        for(int i=45; i<=46;i++){
            attestationContainer.addView(childs[i]);
        }
        for(int i=65; i<=66;i++){
            attestationContainer.addView(childs[i]);
        }

    }



    /**
     * Computes efficiency from power p3 and service year. With p3 > 0 and a year after 1900, it
     * applies log10(p3) in a formula chosen by the efficiency type ID and era, shows the evaluated
     * and reference values, and writes them to channels 7 and 8; it then always recomputes
     * emissions.
     */
    private void ComputeGazEvaluations(){
        //efficiency &emmission
        float p3=0;
        int boilerYear=0;
        // Year and power are read in one try: if reading the date throws, the power is never read
        // and stays 0, as does a power that is not a number.
        try{boilerYear= myApp.infoIntervention.getChaudiereIntervention().getBoilerDateService().getYear();
        p3=Float.valueOf(myApp.infoIntervention.getChaudiereIntervention().getBoilerPuissance());}
        catch(Exception e){}
        // Starts true, so a missing power or year skips the switch yet still writes 0.0 for both
        // values.
        boolean performanceComputed = true;
        float eff=0.0f;
        float nominalEff=0.0f;
        if (p3>0 && boilerYear>1900){
            // For example, p3 = 100 gives logP3 = 2.
            float logP3  = (float) Math.log10(p3);

            switch ((int)myApp.infoIntervention.getChaudiereIntervention().getBoilerTypeRendementID()){

                case 0: //atmosphérique
                    // Type 0 gives the same evaluated and reference values: p3 = 10 gives 91 + 1 =
                    // 92 for both.
                    eff = 91 + (1 * logP3);
                    nominalEff=eff;
                    break;
                // Types 1 and 2 share their era formulas and differ only from 1991 on; the
                // reference is 91 + logP3 in every branch, and the two pre-1980 branches give the
                // same result whatever the power.
                case 1: //tirage forcé
                    if (boilerYear<1980 && p3 < 14) {
                        eff = 79 + (2 * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    else if (boilerYear<1980 && p3 >= 14) {
                        eff = 79 + (2 * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    else if (boilerYear >=1980 && boilerYear < 1986) {
                        // For 1980–1985 with p3 = 100: 82 + 2 × 2 = 86 against a reference of 93.
                        eff = 82 + (2 * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    else if (boilerYear >=1986 && boilerYear < 1991) {
                        eff = 83 + (2 * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    else {
                        // Type 1 from 1991: p3 = 100 gives 87.5 + 1.5 × 2 = 90.5 against a
                        // reference of 93.
                        eff = 87.5f + (1.5f * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    break;
                case 2: //ventilateur et extracteur
                    if (boilerYear<1980 && p3 < 14) {
                        eff = 79 + (2 * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    else if (boilerYear<1980 && p3 >= 14) {
                        eff = 79 + (2 * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    else if (boilerYear >=1980 && boilerYear < 1986) {
                        eff = 82 + (2 * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    else if (boilerYear >=1986 && boilerYear < 1991) {
                        eff = 83 + (2 * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    else {
                        // Type 2 from 1991: p3 = 100 gives 84 + 2 × 2 = 88.
                        eff = 84 + (2 * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    break;
                case 3: //ventilateur et ventilateur
                    if (boilerYear<1980 && p3 < 14) {
                        eff = 79 + (2 * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    else if (boilerYear<1980 && p3 >= 14) {
                        eff = 79 + (2 * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    else if (boilerYear >=1980 && boilerYear < 1986) {
                        eff = 82 + (2 * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    else if (boilerYear >=1986 && boilerYear < 1991) {
                        eff = 83 + (2 * logP3);
                        nominalEff = 91 + (1 * logP3);
                    }
                    else {
                        // For type 3 from 1991 on, and for any unlisted type ID, performanceComputed
                        // is false: the shown values and channels 7–8 keep what they had, but
                        // emissions are still recomputed.
                        performanceComputed=false;
                    }
                    break;
                // Any type ID other than 0–3 leaves the efficiency row and channels 7–8 as they
                // were.
                default:
                    performanceComputed=false;
                    break;
            }

        }
        // The shown text uses the device locale's "%.1f", so it may show a comma, while the item
        // copies below use Locale.US.
        if (performanceComputed){
            ((TextView) efficientView.findViewById(R.id.evaluationEvalSub)).setText(String.format("%.1f", eff));
            ((TextView) efficientView.findViewById(R.id.evaluationRefSub)).setText(String.format("%.1f", nominalEff));
            // set(0) needs channels 7 and 8 to hold a value, and they must be the efficiency pair
            // that FillEvaluations built.
            myApp.infoIntervention.getVoiesIntervention().get(7).getChValues().set(0, eff);
            myApp.infoIntervention.getVoiesIntervention().get(8).getChValues().set(0, nominalEff);
            // The item copies keep the shown value so a later tap starts the picker from it,
            // with the '.' that Float.parseFloat reads whatever the device locale.
            for(int i=0;i<genericListItems.size();i++) { //liste d'items
                GenericListItem gi=genericListItems.get(i);
                if(gi.getItemID()==5100){
                    gi.setItemEvalSub(String.format(Locale.US, "%.1f", eff));
                    gi.setItemRefSub(String.format(Locale.US, "%.1f", nominalEff));
                }
            }
        }

        // Emissions depend on neither power nor year, so they are refreshed even when efficiency
        // is not.
        ComputeGazEmissions();
    }


    /**
     * Picks an emission value from a table by boiler type ID and, for types 1, 3 and 4, by class;
     * shows it against a fixed 35.0 reference and writes both to channels 9 and 10 and to the item
     * with ID 5101.
     */
    private void ComputeGazEmissions(){
        float emissions = 0f;
        boolean emissionComputed = true;

        // Type IDs come from choices 5404 and 5502, which set the ChaudiereNormes or
        // ChaudiereSouffle ordinal, or from the stored boiler data.
        switch ((int)myApp.infoIntervention.getChaudiereIntervention().getBoilerTypeChaudiereID()) { //on choix le type de class chaudide

            case 0: //equpemt insuffisant
                emissions = 300;
                break;

            // Type 1 accepts classes 0–4 only; class 2, for example, gives 50.
            case 1:
                switch (myApp.infoIntervention.getChaudiereIntervention().getTypeClasse()) { //on choix le classe
                    case 0:

                        emissions = 170;
                        break;

                    case 1:

                        emissions = 130;
                        break;

                    case 2:

                        emissions = 50;
                        break;

                    case 3:

                        emissions = 45;
                        break;

                    case 4:

                        emissions = 35;
                        break;

                    default:

                        emissionComputed = false;
                }
                break;

            // Type 2 gives -30 whatever the class.
            case 2:
                emissions = -30;
                break;

            // Type 3 takes classes 5–9, so class 8 gives 100; choice 5404 sets classes from 6 up.
            case 3: //atmosphérique
                switch (myApp.infoIntervention.getChaudiereIntervention().getTypeClasse()) { //on choix le classe
                    case 5: //avant 1978

                        emissions = 260;
                        break;

                    case 6: //1978-1999

                        emissions = 200;
                        break;

                    case 7://2000-à2004

                        emissions = 150;
                        break;
                    case 8://2005-à2014

                        emissions = 100;
                        break;
                    case 9://apres2014

                        emissions = 70;
                        break;
                    default:

                        emissionComputed = false;

                }
                break;

            // Type 4 takes classes 10–14; choice 5502 sets classes from 12 up, so its first entry,
            // class 12, gives 170.
            case 4: //A combustion forcée
                switch (myApp.infoIntervention.getChaudiereIntervention().getTypeClasse()){ //on choix le classe

                    case 10://Classe A

                        emissions = 130;
                        break;

                    case 11:// classe B

                        emissions = 90;
                        break;

                    case 12://classe C

                        emissions = 170;
                        break;

                    case 13://classe D

                        emissions = 120;
                        break;

                    case 14:// classe E

                        emissions = 80;
                        break;

                    default:

                        emissionComputed = false;
                }
                break;
            default:
                emissionComputed = false;

                break;
        }

        // Any unmatched type or class shows 0.0 rather than keeping an older value.
        if (!emissionComputed) {
            emissions=0;
        }
        ((TextView) noxView.findViewById(R.id.evaluationEvalSub)).setText(String.format("%.1f", emissions));
        ((TextView) noxView.findViewById(R.id.evaluationRefSub)).setText(String.format("%.1f", 35.0f));
        // The fixed channels 9 and 10 must be the emission pair from FillEvaluations, and set(0)
        // needs each of them to hold a value.
        myApp.infoIntervention.getVoiesIntervention().get(9).getChValues().set(0, emissions);
        myApp.infoIntervention.getVoiesIntervention().get(10).getChValues().set(0, 35.0f);
        for(int i=0;i<genericListItems.size();i++) { //liste d'items
            GenericListItem gi=genericListItems.get(i);
            if(gi.getItemID()==5101){
                gi.setItemEvalSub(String.format(Locale.US, "%.1f",emissions));
                gi.setItemRefSub(String.format(Locale.US, "%.1f", 35.0f));
            }
        }
    }


}
