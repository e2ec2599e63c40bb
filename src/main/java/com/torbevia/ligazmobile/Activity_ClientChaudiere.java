/*
 * Shows and edits a customer and boiler form backed by shared state in the application object
 * myApp. On creation it binds the fields, can lock them read-only, then starts DownloadTask. On a
 * background thread, DownloadTask refreshes the selected client and boiler from the app lists and,
 * when Bluetooth GATT characteristics are known, requests their details. RelisteAllInfos then
 * copies the shared objects into the views on the UI thread, and SaveOnlineDataSet copies the
 * views back into myApp and its intervention record. Dates are edited through picker dialogs that
 * share one listener keyed by editing_date_id, and a date in the year 1960 stands for an empty
 * date.
 */
package com.torbevia.ligazmobile;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.torbevia.bluetooth.KigazGattAttributes;
import com.torbevia.data.Boiler;
import com.torbevia.data.Burner;
import com.torbevia.data.Customer;
import com.torbevia.data.Fuel;
import com.torbevia.data.ListTypeAnalyse;
import com.torbevia.data.ListTypeEnergie;
import com.torbevia.data.ListTypeSelection;
import com.torbevia.data.Liste_Type_Intervention_Kigaz;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the yes/no callbacks of GenericDialogFragment, used for the SHARE question and for
 * forwarding CONTINUE to a footer fragment.
 */
public class Activity_ClientChaudiere extends Activity_BaseMenu implements GenericDialogFragment.DialogYesNoListener{
  private EditText editNomClient,editPrenomClient,editAdresseClient1,editAdresseClient2,
  editCodePostalClient,editVilleClient,editTelClient,editMailClient;
  private EditText editMarqueChaudiere,editModeleChaudiere,editSerialChaudiere,
  editPuissanceChaudiere,editServiceChaudiere,editEntretienChaudiere,editRamonageChaudiere;
  private EditText editMarqueBruleur,editModeleBruleur,editDateBruleur;
  private Spinner spinnerCombustibleChaudiere,spinnerEvacuation;
  private ArrayAdapter<Fuel> fuelAdapter;
  /**
   * Hold the dates behind the four date fields. SaveOnlineDataSet stores these, not the text
   * fields, and a date in 1960 means no date.
   */
  private Date dateServiceChaudiere,dateEntretienChaudiere,dateRamonageChaudiere,dateBruleur;
  private DateFormat defaultDateFormat = DateFormat.getDateInstance(DateFormat.SHORT,Locale.getDefault());
  /**
   * Dialog ids passed to showDialog and matched in onCreateDialog and datePickerListener; the four
   * values must stay distinct.
   */
  static final int DATE_DIALOG_SERVICE_ID = 111;
  static final int DATE_DIALOG_ENTRETIEN_ID = 222;
  static final int DATE_DIALOG_RAMONAGE_ID = 333;
  static final int DATE_DIALOG_BRULEUR_ID = 444;
  /**
   * readOnly and needInfos come from the launching intent. IS_LOADED turns true once
   * RelisteAllInfos has filled the views, and IS_WORKING is true while onCreate or DownloadTask is
   * busy.
   */
  private Boolean readOnly = false,IS_WORKING = false,IS_LOADED=false,needInfos=false;
  ProgressDialog progressDialog;
  /**
   * Two-byte request buffer, rebuilt by PreRemplirCombustible for each per-fuel request.
   */
  byte[] command;
  
  public ListTypeSelection selectionType;
  
  private Button btnValidStep,btnCancelStep;
  
  int typeCommand=0;
  
  /**
   * Names the date field that the shared picker listener writes to; every picker-opening listener
   * sets it, and so does onCreateDialog.
   */
  private int editing_date_id =DATE_DIALOG_SERVICE_ID;
  
  /**
   * Dismisses only when the dialog's owning activity is neither finishing nor destroyed, so it
   * never dismisses into a window that is going away. The reference is cleared whether or not it
   * dismissed, so a second call does nothing.
   */
  public void hideProgress(){
    if (progressDialog != null) {
      if (progressDialog.isShowing()){
        // A dialog's context wraps the activity, so the base context is unwrapped to reach the
        // Activity and check its state.
        Context context = ((ContextWrapper) progressDialog.getContext()).getBaseContext();
        if (context instanceof Activity) {        		 
          if (!((Activity)context).isFinishing() && !((Activity)context).isDestroyed())
            progressDialog.dismiss();
        }
        else
          progressDialog.dismiss();
      }
      progressDialog = null;
    }
  }
  
  /**
   * Loads the form off the UI thread. doInBackground refreshes client and boiler data and posts
   * RelisteAllInfos back to the UI thread, because views can only be touched there; onPostExecute
   * closes the progress dialog and frees rotation.
   */
  private class DownloadTask extends AsyncTask<String, Void, Object> {
    @Override
    protected Object doInBackground(String... params) {
      IS_WORKING = true;
      Log.i("KIGAZ MOBILE", "Background thread starting");
      PreRemplirClient();
      PreRemplirChaudiere();
      // The runnable is queued on the main thread before doInBackground returns, so the views are
      // filled before onPostExecute hides the progress dialog.
      runOnUiThread(new Runnable(){
        @Override
        public void run(){
          RelisteAllInfos();
        }
      });
      return "OK";
    }
    @Override
    protected void onPreExecute() {
      // lock the current orientation while loading
      if (getResources().getConfiguration().orientation  == Configuration.ORIENTATION_LANDSCAPE) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
      }
    }
    @Override
    protected void onPostExecute(Object result) {
      hideProgress();
      IS_WORKING = false;
      // Gives rotation back to the sensor once loading is over, undoing the lock taken in
      // onPreExecute.
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Marks work in progress while the views are bound; it is cleared again just before the load
    // decision below.
    IS_WORKING = true;
    setContentView(R.layout.activity_client_chaudiere);
    typeActivite = ActivityType.FormClientChaudiere;
    myApp = (LigazMobileApp) getApplication();
    boolean shouldDisplayAttestation;
    // getExtras returns null when the intent carries no extras. The resulting exception is caught
    // and both flags fall back to false; a key that is absent also reads as false.
    try{
      Bundle extras = getIntent().getExtras();
      needInfos = extras.getBoolean("needInfos");
      readOnly = extras.getBoolean("readOnly");
    }
    catch (Exception ex){
      needInfos = false;
      readOnly = false;
    }
    btnValidStep = (Button) findViewById(R.id.button_valid_step);
    btnCancelStep = (Button) findViewById(R.id.button_cancel_step);
    Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Sansation_Regular.ttf");
    
    btnValidStep.setTypeface(font);
    btnCancelStep.setTypeface(font);
    editNomClient = (EditText) findViewById(R.id.editNomClient);
    // In read-only mode every input is disabled; the same pattern repeats for each field below.
    editNomClient.setEnabled(!readOnly);
    editPrenomClient = (EditText) findViewById(R.id.editPrenomClient);
    editPrenomClient.setEnabled(!readOnly);
    editAdresseClient1 = (EditText) findViewById(R.id.editAdresseClient1);
    editAdresseClient1.setEnabled(!readOnly);
    editAdresseClient2 = (EditText) findViewById(R.id.editAdresseClient2);
    editAdresseClient2.setEnabled(!readOnly);
    editCodePostalClient = (EditText) findViewById(R.id.editCodePostalClient);
    editCodePostalClient.setEnabled(!readOnly);
    editVilleClient = (EditText) findViewById(R.id.editVilleClient);
    editVilleClient.setEnabled(!readOnly);
    editTelClient = (EditText) findViewById(R.id.editTelClient);
    editTelClient.setEnabled(!readOnly);
    editMailClient = (EditText) findViewById(R.id.editMailClient);
    editMailClient.setEnabled(!readOnly);
    
    editMarqueChaudiere = findViewById(R.id.editMarqueChaudiere);
    editMarqueChaudiere.setEnabled(!readOnly);
    editModeleChaudiere = findViewById(R.id.editModeleChaudiere);
    editModeleChaudiere.setEnabled(!readOnly);
    editPuissanceChaudiere = findViewById(R.id.editPuissanceChaudiere);
    editPuissanceChaudiere.setEnabled(!readOnly);
    editSerialChaudiere = findViewById(R.id.editSerialChaudiere);
    editSerialChaudiere.setEnabled(!readOnly);
    editServiceChaudiere = findViewById(R.id.editServiceChaudiere);
    editServiceChaudiere.setEnabled(!readOnly);
    editEntretienChaudiere = findViewById(R.id.editEntretienChaudiere);
    editEntretienChaudiere.setEnabled(!readOnly);
    editRamonageChaudiere = findViewById(R.id.editRamonageChaudiere);
    editRamonageChaudiere.setEnabled(!readOnly);
    
    editMarqueBruleur = findViewById(R.id.editMarqueBruleur);
    editMarqueBruleur.setEnabled(!readOnly);
    editModeleBruleur = findViewById(R.id.editModeleBruleur);
    editModeleBruleur.setEnabled(!readOnly);
    editDateBruleur = findViewById(R.id.editDateBruleur);
    editDateBruleur.setEnabled(!readOnly);
    
    spinnerCombustibleChaudiere = (Spinner)findViewById(R.id.spinnerCombustibleChaudiere);
    // The spinner gets its own copy of the app's fuel list. RelisteAllInfos later replaces the
    // adapter once the boiler's fuel is known.
    List<Fuel> mesFuels = new ArrayList<Fuel>();
    for (int i=0;i<myApp.listeCombustibles.size();i++){
      mesFuels.add(myApp.listeCombustibles.get(i));
    }
    
    fuelAdapter = new ArrayAdapter<Fuel>(this, android.R.layout.simple_spinner_item,mesFuels);
    fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    spinnerCombustibleChaudiere.setAdapter(fuelAdapter);
    spinnerEvacuation = findViewById(R.id.spinnerEvacuationChaudiere);
    // Read-only mode hides the three date-clearing buttons and the ButtonsClientChaudiere group.
    if (readOnly){
      findViewById(R.id.BtnEffacerDateBruleur).setVisibility(View.GONE);
      findViewById(R.id.BtnEffacerEntretienChaudiere).setVisibility(View.GONE);
      findViewById(R.id.BtnEffacerRamonageChaudiere).setVisibility(View.GONE);
      findViewById(R.id.ButtonsClientChaudiere).setVisibility(View.GONE);
    }
    // The ButtonsClientChaudiere group is also hidden whenever activityEnCours is PARTIE_MESURES,
    // even when the form is editable.
    if(myApp.activityEnCours == ListMainActivities.PARTIE_MESURES){
      findViewById(R.id.ButtonsClientChaudiere).setVisibility(View.GONE);
    }
    spinnerCombustibleChaudiere.setEnabled(!readOnly);
    spinnerEvacuation.setEnabled(!readOnly);
    
    // Position 0 is the evacuation choice until RelisteAllInfos sets it from the boiler.
    spinnerEvacuation.setSelection(0);
    
    // The date pickers are wired only when editing is allowed, so read-only date fields open no
    // dialog.
    if (!readOnly)
      addListenerOnDateText();
    IS_WORKING = false;
    // IS_LOADED is false on a new instance, so the form is filled through DownloadTask behind an
    // indeterminate progress dialog that cannot be cancelled.
    if ((!IS_WORKING) && (!IS_LOADED)){
      typeCommand = 0;
      progressDialog = ProgressDialog.show(this, getString(R.string.txt_chargement_points),getString(R.string.txt_regroupement_infos), true,false);
      new DownloadTask().execute("Chargement");
    }
    else
      RelisteAllInfos();
    
    // Defaults to true when the extra is absent; it is combined with other conditions further
    // down.
    shouldDisplayAttestation = getIntent().getBooleanExtra("ShouldDisplayAttestation", true);
    Button btnConvert = findViewById(R.id.AttestationConverterButtonClientChaudiere);
    btnConvert.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v){
        // The export file name embeds the current date as year-month-day and the time as
        // hour-minute, with a dash instead of a colon.
        Calendar myCal= Calendar.getInstance();
        SimpleDateFormat givenDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat givenHourFormat = new SimpleDateFormat("HH-mm");
        String sDate = givenDateFormat.format(myCal.getTime());
        String sTime = givenHourFormat.format(myCal.getTime());

        myApp.exportFilePath = myApp.MakeAppFilePath(false,sDate,"Online - Analyse de combustion"+"__"+sTime+"_.pdf");        
        
        // Only an intervention of type Analyse has the form copied into myApp and written to the
        // data file before conversion; other types convert whatever myApp already holds.
        if (myApp.infoIntervention.getTypeIntervention().equals(Liste_Type_Intervention_Kigaz.Analyse)){
          SaveOnlineDataSet(false);
          myApp.SaveDataFile(true);
        }
        // Conversion follows the boiler fuel's energy type. Any type other than Gaz, Solide or
        // Liquide leaves the intervention as it is and keeps its current name.
        runOnUiThread(new Runnable(){
          @Override
          public void run(){
            selectionType = ListTypeSelection.Resume;
            switch (myApp.infosChaudiere.getBoilerCombustible().getEnergieType()){
              case Gaz:
                myApp.infoIntervention = myApp.infoIntervention.ConvertToGazAttestation(myApp,getApplicationContext());
                myApp.infoIntervention.setNomIntervention(getString(R.string.gaz_attestation));
                break;
              case Solide:
                myApp.infoIntervention = myApp.infoIntervention.ConvertToSolidAttestation(myApp,getApplicationContext());
                myApp.infoIntervention.setNomIntervention(getString(R.string.solid_attestation));
                break;
              case Liquide:
                myApp.infoIntervention = myApp.infoIntervention.ConvertToLiquidAttestation(myApp,getApplicationContext());
                myApp.infoIntervention.setNomIntervention(getString(R.string.liquid_attestation));
                break;
            }
            runOnUiThread(new Runnable(){
              @Override
              public void run(){
                // The converted intervention is marked offline and online recording stops before
                // the summary opens. FLAG_ACTIVITY_NO_HISTORY keeps Activity_Selection off the
                // back stack once the user leaves it, and PreviousActivityType passes this form's
                // ActivityType ordinal.
                myApp.infoIntervention.setIsOnline(false);
                myApp.onlineRecording = false;
                Intent intent2 = new Intent(mCtx, Activity_Selection.class);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                Bundle b = new Bundle();
                b.putInt("selectionType",ListTypeSelection.Resume.ordinal());
                b.putBoolean("AttestationAsked",true);
                b.putInt("PreviousActivityType", ActivityType.FormClientChaudiere.ordinal());
                intent2.putExtras(b);
                startActivity(intent2);
              }
            });
          }
        });
      }
    });
    
    // The button stays visible only when the extra allows it, the default language's display name
    // starts with fr (French displays as français), and the intervention holds at least 10 voies.
    // With 9 voies, for example, it is hidden.
    if ( (!shouldDisplayAttestation) || (!Locale.getDefault().getDisplayLanguage().startsWith("fr")) || (myApp.infoIntervention.getVoiesIntervention().size()<10) ){
      findViewById(R.id.AttestationConverterButtonClientChaudiere).setVisibility(View.GONE);
    }
    
    // build-variant check: the conversion button is hidden in this variant
    if ( !"Standard".equals("Partner") ){
      findViewById(R.id.AttestationConverterButtonClientChaudiere).setVisibility(View.GONE);
    }
    // Keeps the soft keyboard hidden whenever the window gains focus, so a focused field does not
    // raise it on entry.
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  }
  
  /**
   * Copies myApp's client and boiler objects into the views, then links client, boiler and
   * appareil into the current intervention. It touches views, so it must run on the UI thread. A
   * null client leaves the client fields as they are; a null boiler leaves the boiler fields
   * untouched and selects evacuation position 1.
   */
  private void RelisteAllInfos(){
    if (myApp.infosClient != null){
      editNomClient.setText(myApp.infosClient.getCustomerNom());
      editPrenomClient.setText(myApp.infosClient.getCustomerPrenom());
      editAdresseClient1.setText(myApp.infosClient.getCustomerAddresse1());
      editAdresseClient2.setText(myApp.infosClient.getCustomerAddresse2());
      editCodePostalClient.setText(myApp.infosClient.getCustomerCodePostal());
      editVilleClient.setText(myApp.infosClient.getCustomerVille());
      editTelClient.setText(myApp.infosClient.getCustomerTel());
      editMailClient.setText(myApp.infosClient.getCustomerMail());
    }
    
    // Fresh copy of the fuel list, used for whichever adapter is built below.
    List<Fuel> fuels = new ArrayList<Fuel>();
    for (int i=0;i<myApp.listeCombustibles.size();i++){
      fuels.add(myApp.listeCombustibles.get(i));
    }
    
    if (myApp.infosChaudiere != null){
      editMarqueChaudiere.setText(myApp.infosChaudiere.getBoilerMarque());
      editModeleChaudiere.setText(myApp.infosChaudiere.getBoilerModele());
      editSerialChaudiere.setText(myApp.infosChaudiere.getBoilerSerial());
      editPuissanceChaudiere.setText(myApp.infosChaudiere.getBoilerPuissance());
      
      // an invalid fuel index leaves the boiler's current fuel unchanged
      if (myApp.infosMesure.getMeasureType() == ListTypeAnalyse.AnalyseCombustion){
        // For a combustion analysis, the app-wide idxCombustible picks the boiler's fuel.
        try{
          myApp.infosChaudiere.setBoilerCombustible(myApp.listeCombustibles.get(myApp.idxCombustible));
        }
        catch (Exception e){
        }
      }
      else if (!myApp.listeCombustibles.isEmpty()){
        // Outside a combustion analysis, and only when fuels are loaded, the boiler's own
        // combustible index picks the fuel.
        try{
          myApp.infosChaudiere.setBoilerCombustible(myApp.listeCombustibles.get(myApp.infosChaudiere.getCombustibleIndex()));
        }
        catch (Exception e){
        }
      }
      
      // Read after the index lookup, so it reflects any replacement just made.
      Fuel maCombust = myApp.infosChaudiere.getBoilerCombustible();
      
      if (!myApp.listeCombustibles.isEmpty()){
        fuelAdapter = new ArrayAdapter<Fuel>(this, android.R.layout.simple_spinner_item,fuels);
        fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCombustibleChaudiere.setAdapter(fuelAdapter);
        fuelAdapter.getPosition(maCombust);
        // select based on name
        for (int i = 0; i < spinnerCombustibleChaudiere.getCount(); i++) {
          // Matching is by fuel name, not by object identity, so a boiler fuel that is a different
          // instance from the list entries still selects its row. With no match the spinner stays
          // on its first entry.
          if (((Fuel)spinnerCombustibleChaudiere.getItemAtPosition(i)).getFuelName().equals(maCombust.getFuelName())) {
            // set the selection
            spinnerCombustibleChaudiere.setSelection(i);
            break;
          }
        }
      }
      else{
        // With no loaded fuels, the boiler's own fuel becomes the only spinner entry, so it can
        // still be shown and read back by SaveOnlineDataSet.
        fuels.add(myApp.infosChaudiere.getBoilerCombustible());
        fuelAdapter = new ArrayAdapter<Fuel>(this, android.R.layout.simple_spinner_item,fuels);
        fuelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCombustibleChaudiere.setAdapter(fuelAdapter);
        spinnerCombustibleChaudiere.setSelection(0);
      }
      
      // A null service date becomes the 1960 placeholder, which keeps dateServiceChaudiere
      // non-null for the picker and for saving.
      dateServiceChaudiere = myApp.infosChaudiere.getBoilerDateService();
      if (dateServiceChaudiere == null){
        Calendar dateService = Calendar.getInstance();
        dateService.set(1960,0,1);
        dateServiceChaudiere = dateService.getTime();
      }
      editServiceChaudiere.setText(defaultDateFormat.format(dateServiceChaudiere));
      
      // Same placeholder rule. FormatDateToString then turns the 1960 value into an empty field,
      // so a null entretien date shows blank but is held as a 1960 date.
      dateEntretienChaudiere = myApp.infosChaudiere.getBoilerDateEntretien();
      if (dateEntretienChaudiere == null){
        Calendar dateEntretien = Calendar.getInstance();
        dateEntretien.set(1960,0,1);
        dateEntretienChaudiere = dateEntretien.getTime();
      }
      editEntretienChaudiere.setText(FormatDateToString(dateEntretienChaudiere));
      
      dateRamonageChaudiere = myApp.infosChaudiere.getBoilerDateRamonage();
      if (dateRamonageChaudiere == null){
        Calendar dateRamonage = Calendar.getInstance();
        dateRamonage.set(1960,0,1);
        dateRamonageChaudiere = dateRamonage.getTime();
      }
      editRamonageChaudiere.setText(FormatDateToString(dateRamonageChaudiere));
      
      editMarqueBruleur.setText(myApp.infosChaudiere.getBoilerBruleur().getBurnerMarque());
      editModeleBruleur.setText(myApp.infosChaudiere.getBoilerBruleur().getBurnerModele());
      
      // The burner date follows the same rule and is read from the boiler's burner object.
      dateBruleur = myApp.infosChaudiere.getBoilerBruleur().getBurnerDateService();
      if (dateBruleur == null){
        Calendar dateBruleurCal = Calendar.getInstance();
        dateBruleurCal.set(1960,0,1);
        dateBruleur = dateBruleurCal.getTime();
      }
      editDateBruleur.setText(FormatDateToString(dateBruleur));
      spinnerEvacuation.setSelection(!myApp.infosChaudiere.getBoilerEtancheite() ? 1 : 0);
    }
    else{
      spinnerEvacuation.setSelection(1);
    }
    
    // The intervention is relinked even when client or boiler is null, so it points at whatever
    // myApp currently holds.
    myApp.infoIntervention.setClientIntervention(myApp.infosClient);
    myApp.infoIntervention.setChaudiereIntervention(myApp.infosChaudiere);
    myApp.infoIntervention.setAppareilIntervention(myApp.infosAppareil);
    
    // Marks the form as filled; onCreate tests this flag before starting a load.
    IS_LOADED = true;
  }
  
  @Override
  protected void onResume() 
  {
    super.onResume();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    return super.onOptionsItemSelected(item);
  }
  
  public void addListenerOnDateText(){
    // Click and focus listeners are both set because the first tap on an unfocused EditText gives
    // it focus without a click. showDialog creates each picker only once, so the date being
    // edited is named each time a picker opens.
    editServiceChaudiere.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v){
        showDialog(editing_date_id = DATE_DIALOG_SERVICE_ID);
      }
    });
    editServiceChaudiere.setOnFocusChangeListener(new View.OnFocusChangeListener(){
      @Override
      public void onFocusChange(View v,boolean focused){
        if(focused) {
          showDialog(editing_date_id = DATE_DIALOG_SERVICE_ID);
        }
      }
    });
    editEntretienChaudiere.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v){
        showDialog(editing_date_id = DATE_DIALOG_ENTRETIEN_ID);
      }
    });
    editEntretienChaudiere.setOnFocusChangeListener(new View.OnFocusChangeListener(){
      @Override
      public void onFocusChange(View v,boolean focused){
        if(focused) {
          showDialog(editing_date_id = DATE_DIALOG_ENTRETIEN_ID);
        }
      }
    });
    editRamonageChaudiere.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v){
        showDialog(editing_date_id = DATE_DIALOG_RAMONAGE_ID);
      }
    });
    editRamonageChaudiere.setOnFocusChangeListener(new View.OnFocusChangeListener(){
      @Override
      public void onFocusChange(View v,boolean focused){
        if(focused) {
          showDialog(editing_date_id = DATE_DIALOG_RAMONAGE_ID);
        }
      }
    });
    editDateBruleur.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v){
        showDialog(editing_date_id = DATE_DIALOG_BRULEUR_ID);
      }
    });
    editDateBruleur.setOnFocusChangeListener(new View.OnFocusChangeListener(){
      @Override
      public void onFocusChange(View v,boolean focused){
        if(focused) {
          showDialog(editing_date_id = DATE_DIALOG_BRULEUR_ID);
        }
      }
    });
  }
  
  /**
   * One listener serves all four pickers, and editing_date_id, set when the picker opened, decides
   * which date and field receive the choice. Calendar.set keeps the current time of day, and the
   * month stays zero-based as DatePicker reports it. An id that matches none of the four changes
   * nothing.
   */
  private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
    @Override
    public void onDateSet(DatePicker view, int selectedYear,int selectedMonth, int selectedDay) {
      Calendar myDateCal = Calendar.getInstance();
      myDateCal.set(selectedYear, selectedMonth,selectedDay);
      Date myDate = myDateCal.getTime();
      if (editing_date_id == DATE_DIALOG_SERVICE_ID){
        dateServiceChaudiere = myDate;
        editServiceChaudiere.setText(FormatDateToString(myDate));
      }
      else if (editing_date_id == DATE_DIALOG_ENTRETIEN_ID){
        dateEntretienChaudiere = myDate;
        editEntretienChaudiere.setText(FormatDateToString(myDate));
      }
      else if (editing_date_id == DATE_DIALOG_RAMONAGE_ID){
        dateRamonageChaudiere = myDate;
        editRamonageChaudiere.setText(FormatDateToString(myDate));
      }
      else if (editing_date_id == DATE_DIALOG_BRULEUR_ID){
        dateBruleur = myDate;
        editDateBruleur.setText(FormatDateToString(myDate));
      }
    }
  };
  
  /**
   * Converts to the attestation of the boiler's fuel (solid when it is neither gas nor liquid), and
   * copies listeVoies into it before opening the summary, editable.
   */
  public void ShowAttestation(){
    Intent inteattent1 = new Intent(this, Activity_Selection.class);
    Bundle b1 = new Bundle();
    ListTypeEnergie energie = myApp.infosChaudiere.getBoilerCombustible().getEnergieType();
    if (energie == ListTypeEnergie.Gaz)
      myApp.infoIntervention = myApp.infoIntervention.ConvertToGazAttestation(myApp,getApplicationContext());
    else if (energie == ListTypeEnergie.Liquide)
      myApp.infoIntervention = myApp.infoIntervention.ConvertToLiquidAttestation(myApp,getApplicationContext());
    else
      myApp.infoIntervention = myApp.infoIntervention.ConvertToSolidAttestation(myApp,getApplicationContext());
    myApp.infoIntervention.setVoiesIntervention(myApp.listeVoies);
    // Unlike the attestation button, this launch adds no NO_HISTORY flag and no
    // PreviousActivityType.
    b1.putInt("selectionType",ListTypeSelection.Resume.ordinal()); 
    b1.putBoolean("AttestationAsked",true);
    inteattent1.putExtras(b1);
    startActivity(inteattent1);
  }
  
  /**
   * Copies every field back into myApp, creating the customer, boiler or burner object when it is
   * null, then relinks them into the intervention. Dates come from the held Date fields, not from
   * the text, so a cleared date is stored as its 1960 placeholder. An IllegalArgumentException or
   * IllegalStateException is printed and the remaining fields are skipped; the activity still
   * finishes when quitAfter is true.
   */
  public void SaveOnlineDataSet(Boolean quitAfter){
    try{
      if (myApp.infosClient == null)
        myApp.infosClient = new Customer(myApp.appContext);
      myApp.infosClient.setCustomerNom(editNomClient.getText().toString());
      myApp.infosClient.setCustomerPrenom(editPrenomClient.getText().toString());
      myApp.infosClient.setCustomerAddresse1(editAdresseClient1.getText().toString());
      myApp.infosClient.setCustomerAddresse2(editAdresseClient2.getText().toString());
      myApp.infosClient.setCustomerCodePostal(editCodePostalClient.getText().toString());
      myApp.infosClient.setCustomerVille(editVilleClient.getText().toString());
      myApp.infosClient.setCustomerTel(editTelClient.getText().toString());
      myApp.infosClient.setCustomerMail(editMailClient.getText().toString());
      
      if (myApp.infosChaudiere == null)
        myApp.infosChaudiere = new Boiler(myApp.appContext);
      myApp.infosChaudiere.setBoilerMarque(editMarqueChaudiere.getText().toString());
      myApp.infosChaudiere.setBoilerModele(editModeleChaudiere.getText().toString());
      myApp.infosChaudiere.setBoilerSerial(editSerialChaudiere.getText().toString());
      // The selected Fuel object itself is stored on the boiler.
      Fuel maCombust = (Fuel) spinnerCombustibleChaudiere.getSelectedItem();
      myApp.infosChaudiere.setBoilerCombustible(maCombust);
      myApp.infosChaudiere.setBoilerPuissance(editPuissanceChaudiere.getText().toString());
      myApp.infosChaudiere.setBoilerDateService(dateServiceChaudiere);
      myApp.infosChaudiere.setBoilerDateEntretien(dateEntretienChaudiere);
      myApp.infosChaudiere.setBoilerDateRamonage(dateRamonageChaudiere);
      // Position 0 is sealed, as RelisteAllInfos shows it
      myApp.infosChaudiere.setBoilerEtancheite(spinnerEvacuation.getSelectedItemPosition() == 0);
      
      if (myApp.infosChaudiere.getBoilerBruleur() == null)
        myApp.infosChaudiere.setBoilerBruleur(new Burner(myApp.appContext));
      
      myApp.infosChaudiere.getBoilerBruleur().setBurnerMarque(editMarqueBruleur.getText().toString());
      myApp.infosChaudiere.getBoilerBruleur().setBurnerModele(editModeleBruleur.getText().toString());
      myApp.infosChaudiere.getBoilerBruleur().setBurnerDateService(dateBruleur);
      
      myApp.infoIntervention.setClientIntervention(myApp.infosClient);
      myApp.infoIntervention.setChaudiereIntervention(myApp.infosChaudiere);
      myApp.infoIntervention.setAppareilIntervention(myApp.infosAppareil);
    }
    catch (IllegalArgumentException e){
      e.printStackTrace();
    }
    catch (IllegalStateException e1){
      e1.printStackTrace();
    }
    
    if (quitAfter)
      finish();
  }
  
  /**
   * Shows the share question under the tag SHARE, the same string that onDialogYes and onDialogNo
   * test for.
   */
  public void AskDirectShare(){
    GenericDialogFragment dlg = new GenericDialogFragment();
    dlg.myApp = myApp;
    dlg.show(getFragmentManager(), "SHARE");
  }
  
  @Override
  public void onDialogYes(String which){
    if (which.equals("SHARE")){
      SaveOnlineDataSet(false);
      AskExportFormat(getString(R.string.txt_fichier_envoyer));
    }
    if (which == "CONTINUE"){
      try{
        // A footer id absent from the current layout yields null, and the call then throws, which
        // moves on to the next id. A cast to FragmentFooter that fails does the same, and a
        // failure on the last id is ignored.
        FragmentFooter ff = (FragmentFooter) getFragmentManager().findFragmentById(R.id.fragFooterSelection);
        ff.onDialogYes("CONTINUE");
      }
      catch (Exception ex){
        try{
          FragmentFooter ff = (FragmentFooter) getFragmentManager().findFragmentById(R.id.fragFooterMesures);
          ff.onDialogYes("CONTINUE");
        }
        catch (Exception ex1){
          try{
            FragmentFooter ff = (FragmentFooter) getFragmentManager().findFragmentById(R.id.fragFooterMesuresLand);
            ff.onDialogYes("CONTINUE");
          }
          catch (Exception ex2){
            try{
              FragmentFooter ff = (FragmentFooter) getFragmentManager().findFragmentById(R.id.fragFooterClientChaudiere);
              ff.onDialogYes("CONTINUE");
            }
            catch (Exception ex3){
              try{
                FragmentFooter ff = (FragmentFooter) getFragmentManager().findFragmentById(R.id.fragFooterChart);
                ff.onDialogYes("CONTINUE");
              }
              catch (Exception ex4){
                
              }
            }
          }
        }

      }
    }
    else super.onDialogYes(which);
  }
  
  @Override
  public void onDialogNo(String which){
    if (which.equals("SHARE"))
      finish();
  }
  
  /**
   * The save must come first, so that ShowAttestation reads the fuel just chosen in the spinner
   * when it picks the conversion.
   */
  public void valid_step(View view){
    SaveOnlineDataSet(false);
    ShowAttestation();
  }
  
  /**
   * Closes without copying any field back to myApp.
   */
  public void cancel_step(View view){
    finish();
  }
  
  // the year 1960 marks an empty date
  private String FormatDateToString(Date dIn){
    // Any day in 1960 gives an empty string, not only the placeholder's first of January.
    String myDateStr= defaultDateFormat.format(dIn);
    Calendar myCal = Calendar.getInstance();
    myCal.setTime(dIn);
    return ((myCal.get(Calendar.YEAR)==1960) ? "" : myDateStr);
  }
  
  /**
   * Clears the entretien date by storing the 1960 placeholder. The field then shows empty, and the
   * placeholder is what gets saved.
   */
  public void EffacerDateEntretien(View v){
    Calendar dateEntretien = Calendar.getInstance();
    dateEntretien.set(1960,0,1);
    dateEntretienChaudiere = dateEntretien.getTime();
    editEntretienChaudiere.setText(FormatDateToString(dateEntretienChaudiere));
  }
  
  /**
   * Same clearing rule for the ramonage date.
   */
  public void EffacerDateRamonage(View v){
    Calendar dateRamonage = Calendar.getInstance();
    dateRamonage.set(1960,0,1);
    dateRamonageChaudiere = dateRamonage.getTime();
    editRamonageChaudiere.setText(FormatDateToString(dateRamonageChaudiere));
  }
  
  /**
   * Same clearing rule for the burner date; the next save stores the placeholder on the burner.
   */
  public void EffacerDateBruleur(View v){
    Calendar dateBruleurCal = Calendar.getInstance();
    dateBruleurCal.set(1960,0,1);
    dateBruleur = dateBruleurCal.getTime();
    editDateBruleur.setText(FormatDateToString(dateBruleur));
  }
  
  /**
   * Runs on the DownloadTask thread. It skips when there is no current client, the client list is
   * empty, or activityEnCours is PARTIE_SAUVEGARDES. Otherwise it replaces infosClient with the
   * list entry whose ID equals idxClient, keeping the current one when none matches. If GATT
   * characteristics are known, it requests the client's details and then the operator, each in the
   * order: set current_cmd, send, WaiterBLE, StartReading.
   */
  public void PreRemplirClient(){
    if ((myApp.infosClient == null)||(myApp.listeClients.isEmpty())||(myApp.activityEnCours == ListMainActivities.PARTIE_SAUVEGARDES))
      return;
    
    for (int i=0;i<myApp.listeClients.size();i++){
      if (myApp.listeClients.get(i).getID() == myApp.idxClient){
        myApp.infosClient = myApp.listeClients.get(i);
        break;
      }
    }
    
    myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_cli.getValue();
    
    if ((myApp.myCharacteristics != null) && (myApp.myCharacteristics.size() > 0)){
      // IS_SCANNING_SERVICES on the shared GATT callback is set around each send and read. This
      // method leaves it false after the client read and true after the operator read.
      myApp.gattCallBack.IS_SCANNING_SERVICES = true;
      myApp.comm.DemandeInfosClient(myApp.idxClient);
      myApp.WaiterBLE(false);
      myApp.gattCallBack.IS_SCANNING_SERVICES = true;
      myApp.gattCallBack.StartReading();
      myApp.gattCallBack.IS_SCANNING_SERVICES = false;
      
      
      myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_operateur.getValue();
      myApp.gattCallBack.IS_SCANNING_SERVICES = true;
      myApp.comm.DemandeOperateur(255);
      myApp.WaiterBLE(false);
      myApp.gattCallBack.IS_SCANNING_SERVICES = true;
      myApp.gattCallBack.StartReading();
      myApp.gattCallBack.IS_SCANNING_SERVICES = true;
    }
  }
  
  /**
   * Skips when fuels are already loaded or activityEnCours is PARTIE_SAUVEGARDES. Otherwise it
   * writes the one-byte fuel-count command to the ATT_COMMAND characteristic, waits and reads. If
   * the list is then non-empty, it sends one two-byte request per fuel index and reads each reply.
   */
  public void PreRemplirCombustible(){
    if ((!myApp.listeCombustibles.isEmpty()) || (myApp.activityEnCours == ListMainActivities.PARTIE_SAUVEGARDES))
      return;
    
    myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_nbr_combust.getValue(); //demande du nombre de combustibles préréglés
    if ((myApp.myCharacteristics != null)&&(myApp.myCharacteristics.size()>0)){
      // Only the characteristic whose UUID string equals ATT_COMMAND is written, and the loop
      // stops at the first match. When none matches, nothing is written, but a read is still
      // started.
      for (BluetoothGattCharacteristic bluetoothGattCharacteristic : myApp.myCharacteristics) {
        myApp.gattCallBack.IS_SCANNING_SERVICES = true;
        if (bluetoothGattCharacteristic.getUuid().toString().equals(KigazGattAttributes.ATT_COMMAND)) {
          myApp.gattCallBack.IS_SCANNING_SERVICES = true;
          bluetoothGattCharacteristic.setValue(new byte[]{ (byte) myApp.current_cmd});
          myApp.gattCallBack.myGattDevice.writeCharacteristic(bluetoothGattCharacteristic);
          myApp.WaiterBLE(false);
          break;
        }
      }
      
      myApp.gattCallBack.IS_SCANNING_SERVICES = true;
      myApp.gattCallBack.StartReading();
      myApp.gattCallBack.IS_SCANNING_SERVICES = true;
      
      // This size check runs after the read, so the per-fuel requests happen only if the list has
      // been filled by then.
      if (myApp.listeCombustibles.size()>0){
        myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_combust.getValue();
        for (int i=0;i<myApp.listeCombustibles.size();i++){    
          // numCurrentElement holds the index being fetched while that request is sent and its
          // reply is read.
          myApp.numCurrentElement = i;
          myApp.gattCallBack.IS_SCANNING_SERVICES = true;
          for (BluetoothGattCharacteristic bluetoothGattCharacteristic : myApp.myCharacteristics) {
            myApp.gattCallBack.IS_SCANNING_SERVICES = true;
            if (bluetoothGattCharacteristic.getUuid().toString().equals(KigazGattAttributes.ATT_COMMAND)) {
              myApp.gattCallBack.IS_SCANNING_SERVICES = true;
              // Byte 0 is the command and byte 1 the fuel index, written as an unsigned 8-bit
              // value; index 3, for example, gives the bytes cmd and 3.
              command = new byte[2];
              command[0] = (byte) myApp.current_cmd;
              bluetoothGattCharacteristic.setValue(command);
              bluetoothGattCharacteristic.setValue(i, BluetoothGattCharacteristic.FORMAT_UINT8, 0x01);
              myApp.gattCallBack.myGattDevice.writeCharacteristic(bluetoothGattCharacteristic);
              myApp.WaiterBLE(false);
              break;
            }
          }
          myApp.gattCallBack.IS_SCANNING_SERVICES = true;
          myApp.gattCallBack.StartReading();
          myApp.gattCallBack.IS_SCANNING_SERVICES = true;
        }
      }
    }
  }
  
  /**
   * Follows the same pattern as PreRemplirClient, for the boiler. It skips when there is no
   * current boiler, the boiler list is empty, or activityEnCours is PARTIE_SAUVEGARDES, and
   * otherwise takes the list entry whose boiler ID equals idxChaudiere. It then requests boiler
   * details for idxClient and idxChaudiere, and burner details only when the boiler, possibly just
   * replaced, reports a burner.
   */
  public void PreRemplirChaudiere(){
    if ((myApp.infosChaudiere == null)||(myApp.listeChaudieres.isEmpty())||(myApp.activityEnCours == ListMainActivities.PARTIE_SAUVEGARDES))
      return;
    
    for (int i=0;i<myApp.listeChaudieres.size();i++){
      if (myApp.listeChaudieres.get(i).getBoilderID() == myApp.idxChaudiere){
        myApp.infosChaudiere = myApp.listeChaudieres.get(i);
        break;
      }
    }
    
    myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_chaud.getValue();
    
    if ((myApp.myCharacteristics != null)&&(myApp.myCharacteristics.size()>0)){
      myApp.gattCallBack.IS_SCANNING_SERVICES = true;
      myApp.comm.DemandeInfosChaudiere(myApp.idxClient,myApp.idxChaudiere);
      myApp.WaiterBLE(false);
      myApp.gattCallBack.IS_SCANNING_SERVICES = true;
      myApp.gattCallBack.StartReading();
      myApp.gattCallBack.IS_SCANNING_SERVICES = true;
      
      if ( (myApp.infosChaudiere != null) && (myApp.infosChaudiere.getHasBruner()) ){
        myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_bruleur.getValue();
        myApp.gattCallBack.IS_SCANNING_SERVICES = true;
        myApp.comm.DemandeInfosBruleur(myApp.idxClient,myApp.idxChaudiere);
        myApp.WaiterBLE(false);
        myApp.gattCallBack.IS_SCANNING_SERVICES = true;
        myApp.gattCallBack.StartReading();
        myApp.gattCallBack.IS_SCANNING_SERVICES = true;
      }
    }
  }
  
  @Override
  protected Dialog onCreateDialog(int id){
    Calendar myInitDate=Calendar.getInstance();
    // Setting editing_date_id here as well keeps the listener aimed at the picker being created.
    editing_date_id = id;
    DatePickerDialog dialog;
    switch(id){
      case DATE_DIALOG_SERVICE_ID:
        if (dateServiceChaudiere != null)
          myInitDate.setTime(dateServiceChaudiere);
        dialog = new DatePickerDialog(this, datePickerListener, myInitDate.get(Calendar.YEAR),myInitDate.get(Calendar.MONTH), myInitDate.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(getString(R.string.txt_date_service));
        return dialog;
      case DATE_DIALOG_ENTRETIEN_ID:
        if (dateEntretienChaudiere != null)
          myInitDate.setTime(dateEntretienChaudiere);
        // For this picker and the ramonage and burner pickers, a 1960 placeholder is replaced by
        // today, so they never open in 1960; the service picker uses its stored date as is.
        if (myInitDate.get(Calendar.YEAR) == 1960)
          myInitDate = Calendar.getInstance();
        dialog = new DatePickerDialog(this, datePickerListener, myInitDate.get(Calendar.YEAR),myInitDate.get(Calendar.MONTH), myInitDate.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(getString(R.string.txt_date_entretien));
        return dialog;
      case DATE_DIALOG_RAMONAGE_ID:
        if (dateRamonageChaudiere != null)
          myInitDate.setTime(dateRamonageChaudiere);
        if (myInitDate.get(Calendar.YEAR) == 1960)
          myInitDate = Calendar.getInstance();
        dialog = new DatePickerDialog(this, datePickerListener, myInitDate.get(Calendar.YEAR),myInitDate.get(Calendar.MONTH), myInitDate.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(getString(R.string.txt_date_ramonage));
        return dialog;
      case DATE_DIALOG_BRULEUR_ID:
        if (dateBruleur != null)
          myInitDate.setTime(dateBruleur);
        if (myInitDate.get(Calendar.YEAR) == 1960)
          myInitDate = Calendar.getInstance();
        dialog = new DatePickerDialog(this, datePickerListener, myInitDate.get(Calendar.YEAR),myInitDate.get(Calendar.MONTH), myInitDate.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(getString(R.string.txt_date_bruleur));
        return dialog;
      default: return null;
    }
  }
}
