package com.torbevia.ligazmobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.util.Xml;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.torbevia.bluetooth.KigazGattAttributes;
import com.torbevia.customui.DecimalCheckPickerDialog;
import com.torbevia.customui.DecimalPickerDialog;
import com.torbevia.customui.DecimalPickerDialogEval;
import com.torbevia.data.Boiler;
import com.torbevia.data.Channel;
import com.torbevia.data.Customer;
import com.torbevia.data.Cycle_Groupe;
import com.torbevia.data.DataFile;
import com.torbevia.data.DataFolder;
import com.torbevia.data.Etape_Groupe;
import com.torbevia.data.Intervention;
import com.torbevia.data.ListGroupeMesure;
import com.torbevia.data.ListTypeSelection;
import com.torbevia.data.Liste_Type_Intervention_Kigaz;
import com.torbevia.data.Product;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class Activity_Selection extends Activity_BaseMenu {

	/**
	 * Fragment declared in the layout; it owns listviewSelection and the up and down arrow icons
	 * that AfficheFleches shows or hides.
	 */
	private FragmentSelection fragSelection;
	/**
	 * Created afresh on each activerBlueTooth call; scanLeDevice posts the delayed end of a scan
	 * on it, and onDestroy clears its pending callbacks.
	 */
	private Handler mHandler;
    /**
     * Set once in onCreate from a comparison of two string literals; it gates the jump to
     * Activity_Attestation in RelireResume and the converter button in RelireGroupe.
     */
    private boolean isDalkia;
    private TextView textSelectionVide;
	private BluetoothAdapter mBluetoothAdapter;
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Scan length in milliseconds; when it elapses, the runnable posted by scanLeDevice stops the
	 * scan, clears the scan flags and calls callNext, which loads the product list.
	 */
	private static final long SCAN_PERIOD = 13000; // Stops scanning after 13
													// seconds.
	private String currentArchivesFolder = "";
	ProgressDialog myProgressDialog;
	/**
	 * Chooses what FillListView and DownloadTask build. RelireResume and RelireGroupe overwrite it
	 * after their first build, so from then on a refresh redraws from the intervention in memory.
	 */
	private ListTypeSelection selectionType;
	/**
	 * Public so other classes can reach the rows; every add or clear is meant to happen on the UI
	 * thread, which is why the background Lister methods wrap each add in runOnUiThread.
	 */
	public SelectionListAdapter mGenericListAdapter;

	/**
	 * True from a DownloadTask's launch until it has loaded. onResume and callNext skip refreshes
	 * meanwhile.
	 */
	private Boolean IS_WORKING = false;

	/**
	 * Guards ActiverScan against a second scan while one runs; set there and cleared when
	 * Bluetooth is unavailable, when the delayed stop fires, or when scanLeDevice(false) runs.
	 */
	private Boolean IS_SCANNING = false;

	/**
	 * Request codes for the permission chain. READ shares the value 1 with REQUEST_ENABLE_BT,
	 * which is harmless only because one goes to onRequestPermissionsResult and the other to
	 * onActivityResult.
	 */
	private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
	private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
	private final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 3;
    /**
     * Counter shown as "(n/total)" while customers, boilers or interventions are added; each
     * Lister method hides and empties it once its rows are queued.
     */
    private TextView txt_nombre_element;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selection);

		// Permissions are asked for one step at a time: read with write together, else write
		// alone, else coarse location. onRequestPermissionsResult continues the chain with
		// whatever is still missing after each answer.
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE },
					MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
		} else {
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(
						this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
			} else {
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat
							.requestPermissions(
									this,
									new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
									MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
				}
			}
		}
        // Turns the current intervention into an attestation of its boiler's energy type and opens
        // a new Resume screen on it.
        findViewById(R.id.AttestationConverterButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        selectionType = ListTypeSelection.Resume;
                        // The energy type of the stored boiler picks the conversion and the
                        // attestation title; any other type leaves the intervention as it is but
                        // still opens the new screen below.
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
                                myApp.infoIntervention =  myApp.infoIntervention.ConvertToLiquidAttestation(myApp,getApplicationContext());
                                myApp.infoIntervention.setNomIntervention(getString(R.string.liquid_attestation));
                                break;
                            default:
                                break;
                        }

                        // NO_HISTORY keeps the new screen out of the back stack once the user
                        // leaves it. AttestationAsked set to true makes ListerResume skip the
                        // device read and lets RelireResume make rows editable.
                        Intent iSelection = new Intent(mCtx, Activity_Selection.class);
                        Bundle b = new Bundle();
                        iSelection.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        b.putInt("selectionType",ListTypeSelection.Resume.ordinal());
                        b.putBoolean("AttestationAsked",true);
                        b.putInt("PreviousActivityType", ActivityType.FormGroupe.ordinal());
                        iSelection.putExtras(b);
                        startActivity(iSelection);
                    }
                });
            }
        });
        // Hidden from the start; only the non-group branch of RelireGroupe can show it again.
        findViewById(R.id.AttestationConverterButton).setVisibility(View.GONE);
        // la variante Kimo n'est pas la variante Dalkia
        isDalkia = "Kimo".equals("Dalkia");
        // Starting value only; FillListView replaces typeActivite for every selection type it
        // handles.
        typeActivite = ActivityType.Selection;

		Bundle b = this.getIntent().getExtras();
		
		// Reads the enum ordinal sent by the caller; a missing key reads as 0 and so selects the
		// first ListTypeSelection value.
		selectionType = ListTypeSelection.values()[b.getInt("selectionType")];
		View headerSelect = findViewById(R.id.layoutHeaderSelect);
		View header_connectivity = findViewById(R.id.layout_connexion);
		header_connectivity.setVisibility(View.GONE);
		txt_nombre_element = (TextView) findViewById(R.id.txt_numelem);

		// Only Folders, Files and Products hide the header, and only Products shows the connection
		// bar; Products also asks for Bluetooth early so the adapter may be on before the user
		// starts a scan.
		switch (selectionType) {
		case Folders:
			canExitApp = true;
			headerSelect.setVisibility(View.GONE);
			currentArchivesFolder = b.getString("currentFolder");
			break;
		case Files:
			headerSelect.setVisibility(View.GONE);
			break;
		case Products:
			activerBlueTooth();
			canExitApp = true;
			headerSelect.setVisibility(View.GONE);
			header_connectivity.setVisibility(View.VISIBLE);
			break;
        default:
            break;

		}

		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/Sansation_Regular.ttf");
		TextView txtDevice = (TextView) findViewById(R.id.txt_header_device);
		TextView txtSerial = (TextView) findViewById(R.id.txt_header_serial);
		textSelectionVide=(TextView)findViewById(R.id.textSelectionVide);

		txtDevice.setTypeface(tf);
		txtSerial.setTypeface(tf);

		// Device name and serial appear only while a device is both stored and connected;
		// INVISIBLE rather than GONE keeps the header height stable.
		if (myApp.infosAppareil != null && myApp.gattCallBack.appareilConnected) {
			txtDevice.setVisibility(View.VISIBLE);
			txtSerial.setVisibility(View.VISIBLE);
			txtDevice.setText(myApp.infosAppareil.getProductName());
			txtSerial.setText(myApp.infosAppareil.getProductSerial());
		} else {
			txtDevice.setVisibility(View.INVISIBLE);
			txtSerial.setVisibility(View.INVISIBLE);
		}

		// The fragment is told the selection type before the adapter is attached, so it can set up
		// its own views for that mode.
		fragSelection = (FragmentSelection) getFragmentManager()
				.findFragmentById(R.id.fragSelection);
		fragSelection.setSelectionType(selectionType);
		fragSelection.UpdateSelectionType();
		mGenericListAdapter = new SelectionListAdapter(this);

		// One click listener for every row; the row's item ID picks the editor: 5000 to 5099
		// control points, 5100 to 5199 evaluations, 5200 to 5299 advice items, anything else a
		// single measured value.
		mGenericListAdapter.itemClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectionListAdapter.ViewHolder vh = (SelectionListAdapter.ViewHolder) v.getTag();
				final GenericListItem genItem = vh.fragGenItem;
				// Control points are check rows whose ticks are bits of channel 0's value;
				// RelireResume numbers them from 5001, so 5001 is the base passed to
				// SetCheckValue.
				if (genItem.getItemID() >= 5000 && genItem.getItemID() < 5100) { // points
																			// de
																			// controles
					if (myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Liquide) {
						// Liquid rows 5005 and 5011 also carry a number (nozzle pressure or
						// blackening index), so they open SetCheckAndValue with range 0 to 100;
						// every other control row just flips its bit.
						switch (genItem.getItemID()) {
							case 5005:
								SetCheckAndValue(genItem, 5001, 0, 0, 100);
								break;
							case 5011:
								SetCheckAndValue(genItem, 5001, 0, 0, 100);
								break;
							default:
								SetCheckValue(genItem, 5001, 0);
								break;
						}
					} else SetCheckValue(genItem, 5001, 0);
					// selectionType is RelireResume by the time a row can be clicked, so this
					// redraws from the edited channels without reading the device again.
					FillListView();
				} else if (genItem.getItemID() >= 5100
						&& genItem.getItemID() < 5200) { // evaluation

					// Decimals default to 1; the last channel whose measure code ordinal equals
					// the item ID wins, and for evaluation IDs no channel may match, which keeps
					// the default.
					int decim = 1;
					for (Channel chan : myApp.infoIntervention
							.getVoiesIntervention()) {
						if (chan.getChMeasureCode().ordinal() == genItem
								.getItemID()) {
							decim = chan.getChDecimals();
						}

					}
					// The Ref and Eval texts come from GetLastValueAsString in RelireResume; any
					// text that does not parse as a float starts the picker at 0 instead of
					// failing.
					float ref =0;
					try{
						ref=Float.parseFloat(genItem.getItemRefSub());
					}catch(Exception ex){
						ref=0;
					}
					
					float eval =0;
					try{
						eval=Float.parseFloat(genItem.getItemEvalSub());
					}catch(Exception ex){
						eval=0;
					}
					
					// Both pickers are bounded 0 to 100, and the dialog returns the Ref value
					// through getFloatValue and the Eval value through getFloatValueEval.
					final DecimalPickerDialogEval dlgFloatPicker = new DecimalPickerDialogEval(
							Activity_Selection.this,
							decim,
							"S\u00c3\u00a9lectionner une valeur",
							genItem.getItemRef(),
							genItem.getItemEval(),
							ref,
							eval,
							0, 100, 0, 100);
					dlgFloatPicker.setTxtOK("Valider");
					dlgFloatPicker.setTxtCANCEL("Annuler");
					dlgFloatPicker.itemID = genItem.getItemID();
					dlgFloatPicker
							.setOnButtonOKClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Float newVal = dlgFloatPicker
											.getFloatValue();
									Float newValEVal = dlgFloatPicker.getFloatValueEval();
									
									// Evaluation k (ID 5100 + k) keeps its Eval value in channel 6
									// + 2k and its Ref value in channel 7 + 2k, the same channels
									// RelireResume reads. For example ID 5101 writes channels 8
									// and 9.
									if (dlgFloatPicker.itemID == 5100) {
										myApp.infoIntervention
													.getVoiesIntervention()
													.get(6)
													.getChValues()
													.set(0,
															newValEVal);
										myApp.infoIntervention
										.getVoiesIntervention()
										.get(7)
										.getChValues()
										.set(0,
												newVal);
									}
									else if (dlgFloatPicker.itemID == 5101) {
										myApp.infoIntervention
										.getVoiesIntervention()
										.get(8)
										.getChValues()
										.set(0,
												newValEVal);
										myApp.infoIntervention
										.getVoiesIntervention()
										.get(9)
										.getChValues()
										.set(0,
												newVal);

									} 
									else if (dlgFloatPicker.itemID == 5102) {
										myApp.infoIntervention
										.getVoiesIntervention()
										.get(10)
										.getChValues()
										.set(0,
												newValEVal);
										myApp.infoIntervention
										.getVoiesIntervention()
										.get(11)
										.getChValues()
										.set(0,
												newVal);
									}

									dlgFloatPicker.dismiss();
									FillListView();
								}
							});
					dlgFloatPicker.show();
					
					

				} else if (genItem.getItemID() >= 5200
						&& genItem.getItemID() < 5300) { // conseils
					// Advice ticks live in channel 12 for solid-fuel attestations and channel 10
					// for the others, matching where RelireResume reads them; the base 5200 turns
					// item 5203 into bit 3.
					if (myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Solide)
						SetCheckValue(genItem, 5200, 12);
					else
						SetCheckValue(genItem, 5200, 10);

					FillListView();

				} else {
					// Remaining rows are measured values; RelireGroupe gives them the channel's
					// measure code ordinal as ID, which is how the loops here find the channel
					// again.
					int decim = 1;
					for (Channel chan : myApp.infoIntervention
							.getVoiesIntervention()) {
						if (chan.getChMeasureCode().ordinal() == genItem
								.getItemID()) {
							decim = chan.getChDecimals();
						}

					}
					// The current text of the row seeds the picker, bounded 0 to 100; the title
					// joins the row name and its unit.
					final DecimalPickerDialog dlgFloatPicker = new DecimalPickerDialog(
							Activity_Selection.this, decim,
							getString(R.string.txt_select_value),
							genItem.getItemName() + " " + genItem.getItemSub(),
							Float.parseFloat(genItem.getItemVal()), 0, 100);
					dlgFloatPicker.setTxtOK("Valider");
					dlgFloatPicker.setTxtCANCEL("Annuler");

					dlgFloatPicker.itemID = genItem.getItemID();

					dlgFloatPicker
							.setOnButtonOKClickListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Float newVal = dlgFloatPicker
											.getFloatValue();
									// Every channel whose measure code matches gets the new first
									// value, so duplicated codes stay in step.
									for (Channel chan : myApp.infoIntervention
											.getVoiesIntervention()) {
										if (chan.getChMeasureCode().ordinal() == dlgFloatPicker.itemID) {
											chan.getChValues().set(0, newVal);
										}
									}
									dlgFloatPicker.dismiss();
									FillListView();
								}
							});
					dlgFloatPicker.show();
				}

			}
		};

		// Rows are filled later by FillListView from onResume, so the list is empty at this point.
		fragSelection.listviewSelection.setAdapter(mGenericListAdapter);

		mGenericListAdapter.notifyDataSetChanged();

		// pour la partie connection
		ProgressBar pBarConnect = (ProgressBar) findViewById(R.id.progressBarConnect);
		// The spinner shows only while a scan runs; ShowConnectProgress swaps it with the switch.
		pBarConnect.setVisibility(View.GONE);
		Button btnViewSelect = (Button) findViewById(R.id.btnViewConnect);
		// The button, the label and the switch all start the same scan; ActiverScan ignores
		// repeats while IS_SCANNING is set.
		btnViewSelect.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ActiverScan();
			}
		});

		TextView txtViewSelect = (TextView) findViewById(R.id.textViewConnect);
		txtViewSelect.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				ActiverScan();
				return true;
			}
		});

		Switch swichSelect = (Switch) findViewById(R.id.switchConnect);
		swichSelect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Only switching on starts a scan; switching off does nothing, and
						// ShowConnectProgress unchecks the switch itself when a scan ends.
						if (buttonView.isChecked()) {
							ActiverScan();
						}
					}
				});


		// Loads devices already known from the saved XML into myApp.listeAppareils, so the first
		// FillListView can show them without waiting for a scan.
		if (selectionType == ListTypeSelection.Products) {
			loadBleDevicesList();
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// activity retour fleche
		int id = item.getItemId();
		// The toolbar's up arrow behaves like the back key.
		switch (id) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Listens for "ble-event" broadcasts only while the screen is in front; onPause
		// unregisters the same receiver.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				new IntentFilter("ble-event"));

		try {
			// While a DownloadTask runs, a refresh here would clear the adapter under it and start
			// a second load, so it is skipped.
			if (!IS_WORKING) {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						FillListView();
						mGenericListAdapter.notifyDataSetChanged();
					}

				});
			}
		} catch (Exception ex) {
		}
	}

	@Override
	protected void onPause() {
		// Paired with the registration in onResume so a hidden screen does not react to disconnect
		// broadcasts.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Flips one tick bit of a channel that stores ticks as a number. Offset k is the item ID minus
	 * baseval, so item 5004 with base 5001 is bit 3 of channel indexvoie.
	 */
	private void SetCheckValue(GenericListItem genItem, int baseval,
			int indexvoie) {
		// decodePoints turns the integer value into a character string; the reversed copy is what
		// gets parsed back in base 2 below.
		StringBuilder oldMoyenneVal = new StringBuilder(myApp.infoIntervention.decodePoints((int) myApp.infoIntervention
				.getVoiesIntervention().get(indexvoie).GetMoyenne()));
		oldMoyenneVal.reverse();
		// The current tick is read at index k of the unreversed string, and the new character is
		// its opposite.
		char newval = myApp.infoIntervention.decodePoints((int) myApp.infoIntervention
				.getVoiesIntervention().get(indexvoie).GetMoyenne())
				.charAt(genItem.getItemID() - baseval) == '1' ? '0' : '1';
		// With a 16-character string, reversed index 15 - k is the same character as index k
		// before reversing, and in a base-2 reading that position weighs 2^k; for k = 3 it is
		// index 12, weight 8.
		oldMoyenneVal.setCharAt(
				15 - (genItem.getItemID() - baseval), newval);
		// The edited string is parsed in base 2 and stored as the channel's first value; adding 0f
		// widens the int to the float the list holds.
		myApp.infoIntervention.getVoiesIntervention().get(indexvoie)
				.getChValues()
				.set(0, Integer.parseInt(oldMoyenneVal.toString(), 2) + 0f);
	}

	/**
	 * Opens a combined value-and-check picker for liquid rows 5005 and 5011. The range arrives as
	 * floats but is truncated to int. On OK the value is saved first, then the row's bit is set
	 * to the switch through SetCheckValue and the list is rebuilt.
	 */
	private void SetCheckAndValue(final GenericListItem genItem, final int baseval,
			final int indexvoie, float val_min, float val_max) {

		int decim = 0;
		float value = 0f;

		// Item 5005 edits the nozzle pressure with one decimal and item 5011 the blackening index
		// with none; any other ID keeps the defaults 0 and 0f.
		switch (genItem.getItemID()) {
            case 5005:
                decim = 1;
                value = myApp.infoIntervention.getPressionGicleur();
                break;
            case 5011:
                decim = 0;
                value = (float) myApp.infoIntervention.getNoircissement();
                break;
        }
		// Reads the row's current tick from channel indexvoie the same way SetCheckValue does, so
		// the dialog's switch starts in step with the list.
		final boolean checked = myApp.infoIntervention
						.decodePoints(
								(int) myApp.infoIntervention.getVoiesIntervention()
										.get(indexvoie).GetMoyenne())
						.charAt(genItem.getItemID() - baseval) == '1' ? true: false;
		// The float bounds are cast to int for the dialog, so for example 99.9 becomes 99.
		final DecimalCheckPickerDialog dlgCheckPicker = new DecimalCheckPickerDialog(
				Activity_Selection.this,
				decim,
				getString(R.string.txt_select_value),
				getString(R.string.txt_pression),
				value,
				(int) val_min,
				(int) val_max,
				checked);


		dlgCheckPicker.setTxtOK("Valider");
		dlgCheckPicker.setTxtCANCEL("Annuler");
		dlgCheckPicker.itemID = genItem.getItemID();
		dlgCheckPicker.setOnButtonOKClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Float newVal = dlgCheckPicker.getFloatValue();
				// The blackening index is stored as an int, so a picked 3.0 is saved as 3.
				switch (genItem.getItemID()) {
				case 5005: 
					myApp.infoIntervention.setPressionGicleur(newVal);
					break;
				case 5011: 
					myApp.infoIntervention.setNoircissement(newVal.intValue());
					break;
				}
				// The bit is flipped only when the switch no longer matches it
				if (dlgCheckPicker.getCheckedValue() != checked)
					SetCheckValue(genItem, baseval, indexvoie);
				dlgCheckPicker.dismiss();
				FillListView();
			}
		});
		
		dlgCheckPicker.show();
	}

	// lancer la recherche des appareils
	public void ActiverScan() {
		// Starting a scan drops any connection, resets the measures and replaces the intervention
		// with a blank one, so nothing read from a previous device stays in memory.
		if (!IS_SCANNING) {
			IS_SCANNING = true;
			myApp.BluetoothDeConnexion();// on se deconnecte de tout
			myApp.initMesures();
			myApp.infoIntervention = new Intervention(myApp.appContext, 0);
			startScan();
		}
	}

	/**
	 * Clears the found flag and both device lists before scanning, so the product list after the
	 * scan holds only devices found in this run or reloaded later.
	 */
	private void startScan() {
		if (activerBlueTooth()) {
			myApp.devicesFound = false;
			myApp.mLeDevices = new ArrayList<BluetoothDevice>();
			myApp.listeAppareils = new ArrayList<Product>();
			scanLeDevice(true);
		} else {
			// Without an enabled adapter no scan starts; the switch is reset and IS_SCANNING
			// cleared so the user can try again.
			ShowConnectProgress(false);
			IS_SCANNING = false;
		}
	}

	// affichage spinner search
	private void ShowConnectProgress(boolean isProgress) {
		// Swaps the switch and the spinner; switching back also unchecks the switch.
		Switch btnScan = (Switch) findViewById(R.id.switchConnect);
		ProgressBar btnProg = (ProgressBar) findViewById(R.id.progressBarConnect);
		if (isProgress) {
			// affichage sur la page du spiner
			btnScan.setVisibility(View.GONE);
			btnProg.setVisibility(View.VISIBLE);

		} else {
			// on decoche le switch et cache le spiner
			btnScan.setChecked(false);
			btnScan.setVisibility(View.VISIBLE);
			btnProg.setVisibility(View.GONE);
		}
	}

	// Fonction de lancement de demande d'activation de bluetooth
	protected boolean activerBlueTooth() {
		// Returns true only when BLE is supported, an adapter exists and it is already on. If it
		// is off, the system prompt is started but this call still returns false, so the scan
		// waits for a later attempt.
		mHandler = new Handler();
		// FeatureSet
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, 
				getString(R.string.msg_appareil_non_compatible_ble), Toast.LENGTH_LONG).show();
			IS_SCANNING=false;
			return false;
		}

		// Bluetooth Supported / not supported
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, getString(R.string.txt_device_not_ble),
					Toast.LENGTH_LONG).show();

			IS_SCANNING=false;
			return false;
		}

		// Proposition d'activation adaptateur si non active
		if (!mBluetoothAdapter.isEnabled()) {
			// The answer arrives through onActivityResult with REQUEST_ENABLE_BT; this class does
			// not wait for it here.
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}

		return mBluetoothAdapter.isEnabled();
	}

	// Fonction scan des peripheriques bluetooth
	private boolean scanLeDevice(final boolean enable) {

		if (enable) {
			// The end of the scan is posted first so it fires SCAN_PERIOD after the start
			// whichever scan path is used; it then sets devicesFound and calls callNext to build
			// the product list.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mBluetoothAdapter.stopLeScan(myApp.gattCallBack.mLeScanCallback);
					invalidateOptionsMenu();

					ShowConnectProgress(false);
					myApp.devicesFound = true;
					IS_SCANNING = false;
					myApp.IS_CONNECTING = false;
					callNext();
				}
			}, SCAN_PERIOD);

			// Marked disconnected for the scan, which ActiverScan has already made true by
			// disconnecting.
			myApp.gattCallBack.appareilConnected = false;

			myApp.mLeDevices.clear();
			// Below API 21 the LE scan with the shared gattCallBack callback is used; from 21 on a
			// classic discovery runs instead and mReceiver collects the results.
			if (Build.VERSION.SDK_INT < 21) {
				mBluetoothAdapter.startLeScan(myApp.gattCallBack.mLeScanCallback);
			} else {
				IntentFilter filter = new IntentFilter();

				filter.addAction(BluetoothDevice.ACTION_FOUND);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				// Registered on the application object, not this activity, so it is unregistered
				// on the same object when discovery finishes or in onDestroy.
				myApp.registerReceiver(mReceiver, filter);
				mBluetoothAdapter.startDiscovery();
			}
			ShowConnectProgress(true);
		} else {
			ShowConnectProgress(false);
			mBluetoothAdapter.stopLeScan(myApp.gattCallBack.mLeScanCallback);
			IS_SCANNING = false;
		}
		invalidateOptionsMenu();

		return true;
	}

	/**
	 * Handles classic discovery results on API 21 and later: it keeps devices whose name holds one
	 * of two keywords, in any letter case, and unregisters itself when discovery finishes.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				try {
					// A second unregister, here or in onDestroy, throws IllegalArgumentException,
					// which is swallowed.
					myApp.unregisterReceiver(mReceiver);
				}
				catch (Exception ex){}
				

			} else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Devices without a name are kept as an empty name, which matches no keyword.
				String directdeviceName = device.getName();
				if (directdeviceName == null)
					directdeviceName = "";

				// Each match is added to both mLeDevices and listeAppareils as a Product with its
				// address; discovery can report the same device more than once, and nothing here
				// skips repeats.
				if (directdeviceName.toUpperCase().contains("KIMO") || directdeviceName.toUpperCase().contains("KIGAZ")) {
					Log.i("GATT", "Discovery Apppareil trouvé : "
							+ directdeviceName + " / " + device.getAddress());
					myApp.devicesFound = true;
					myApp.mLeDevices.add(device);
					Product curDevice = new Product(myApp.appContext, directdeviceName,
							device.getAddress());
					curDevice.bleDevice = device;
					myApp.listeAppareils.add(curDevice);
					Toast.makeText(myApp.getApplicationContext(),
							myApp.getString(R.string.txt_kigaz_trouve),
							Toast.LENGTH_SHORT).show();

				}

			}

		}
	};

	// Device scan callback. API 18
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		// Same name filter as mReceiver for LE scan results, run on the UI thread so the shared
		// lists change on one thread; a device already in mLeDevices is skipped.
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!myApp.mLeDevices.contains(device)) {
						if (device.getName() != null) {
							String deviceName = device.getName();

							if (deviceName.toUpperCase().contains("KIMO") || deviceName.toUpperCase().contains("KIGAZ")) {

								myApp.devicesFound = true;
								myApp.mLeDevices.add(device);
								Product curDevice = new Product(myApp.appContext,
										device.getName(), device.getAddress());
								curDevice.bleDevice = device;
								myApp.listeAppareils.add(curDevice);
								Toast.makeText(getApplicationContext(),
										getString(R.string.txt_kigaz_trouve),
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});
		}
	};

	@Override
	public void onDestroy() {
		try {
			// The receiver may already be unregistered by the discovery-finished branch, so the
			// exception is swallowed.
			if (mReceiver != null) {
				myApp.unregisterReceiver(mReceiver);
			}
		}
		catch (Exception ex){}
		// A running scan ends here, else its end would load the list on this closed screen
		if (mHandler != null)
			mHandler.removeCallbacksAndMessages(null);
		// Stops the LE scan only if one is marked running; mBluetoothAdapter is set whenever
		// IS_SCANNING was set through startScan.
		if (IS_SCANNING)
			mBluetoothAdapter.stopLeScan(myApp.gattCallBack.mLeScanCallback);
		
		super.onDestroy();
	}


	/**
	 * Called when a scan ends; it refreshes the list unless a DownloadTask is already loading.
	 */
	private void callNext() {
		if (!IS_WORKING) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mGenericListAdapter.notifyDataSetChanged();
					FillListView();
				}
			});

		}

	}

	/**
	 * Dismisses the loading dialog only if the activity that shows it is neither finishing nor
	 * destroyed, since dismissing a dialog of a dead window throws; the field is cleared either
	 * way so the next load creates a new one.
	 */
	public void hideProgress() {
		if (myProgressDialog != null) {
			if (myProgressDialog.isShowing()) {
				//check for destroyed activity to prevent exception
				Context context = ((ContextWrapper) myProgressDialog.getContext()).getBaseContext();
				if (context instanceof Activity) {
					if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed())
						myProgressDialog.dismiss();
				}
				else
					myProgressDialog.dismiss();

			}
			myProgressDialog = null;
		}

	}

	public void FillListView() {
		// Clears the adapter on the calling thread, which is the UI thread in every shown caller,
		// before any rows are queued for the new build.
		mGenericListAdapter.clear();
		switch (selectionType) {
		case Folders:
			ListerDossiers();
            typeActivite = ActivityType.FormDossier;
			break;
		case Files:
			ListerFichiers();
            typeActivite = ActivityType.FormFichiers;
			break;
		// Product, customer, boiler, fuel, intervention, summary and group cases talk to the
		// device, so each shows a non-cancellable dialog and leaves the work to a DownloadTask,
		// which reads selectionType again on its own thread.
		case Products:
			myProgressDialog = ProgressDialog
					.show(Activity_Selection.this,
                            getString(R.string.txt_chargement_points),
                            getString(R.string.msg_verification_appareil),
							true, false);
			DownloadTask lancer = new DownloadTask();
			lancer.execute(new String[] { "Chargement" });
			break;
			

		case Customers:
			typeActivite = ActivityType.FormClientChaudiere;
			// Customers and Boilers get FormListeOnline instead of FormClientChaudiere while the
			// measuring part of the app is current.
			if (myApp.activityEnCours.name().equals(ListMainActivities.PARTIE_MESURES.name())) {
				typeActivite = ActivityType.FormListeOnline;
			}
            myProgressDialog = ProgressDialog.show(Activity_Selection.this,
                    getString(R.string.txt_chargement_points),
                    getString(R.string.msg_recuperation_clients), true, false);
            DownloadTask lancer3 = new DownloadTask();
            lancer3.execute(new String[]{"Chargement"});
			break;

		case Boilers:
			typeActivite = ActivityType.FormClientChaudiere;
			if (myApp.activityEnCours.name().equals(ListMainActivities.PARTIE_MESURES.name())) {
				typeActivite = ActivityType.FormListeOnline;
			}
			myProgressDialog = ProgressDialog.show(Activity_Selection.this,
                    getString(R.string.txt_chargement_points),
                    getString(R.string.msg_recuperation_chaudieres), true, false);
			DownloadTask lancer2 = new DownloadTask();
			lancer2.execute(new String[] { "Chargement" });
			break;
		case Fuels:
			typeActivite = ActivityType.FormListeOnline;
			myProgressDialog = ProgressDialog.show(Activity_Selection.this,
                    getString(R.string.txt_chargement_points),
                    getString(R.string.msg_lecture_combustibles), true, false);
			DownloadTask lancer4 = new DownloadTask();
			lancer4.execute(new String[] { "Chargement" });
			break;
		case Interventions:
			typeActivite = ActivityType.FormClientChaudiere;
			myProgressDialog = ProgressDialog.show(Activity_Selection.this,
                    getString(R.string.txt_chargement_points),
                    getString(R.string.msg_lecture_interventions), true, false);
			DownloadTask lancer5 = new DownloadTask();
			lancer5.execute(new String[] { "Chargement" });
			break;
			
		case Resume:
			myProgressDialog = ProgressDialog.show(
					Activity_Selection.this,
                    getString(R.string.txt_chargement_points),
					getString(R.string.msg_lecture_intervention), true, false);
			DownloadTask lancer6 = new DownloadTask();
			lancer6.execute(new String[] { "Chargement" });
			typeActivite = ActivityType.FormResume;
			break;
		case Groupe:
			myProgressDialog = ProgressDialog.show(
					Activity_Selection.this,
                    getString(R.string.txt_chargement_points),
					getString(R.string.msg_lecture_intervention), true, false);
			DownloadTask lancer7 = new DownloadTask();
			lancer7.execute(new String[] { "Chargement" });
			typeActivite = ActivityType.FormGroupe;
			break;
			
		// Measurement rows are built from memory at once, then a DownloadTask reads fuels and
		// operators from the device without adding rows.
		case Measurements:
			typeActivite = ActivityType.FormListeOnline;
			ListerMesures();

			myProgressDialog = ProgressDialog.show(Activity_Selection.this,
                    getString(R.string.txt_chargement_points),
                    getString(R.string.msg_lecture_combustibles), true, false);
			DownloadTask lancer8 = new DownloadTask();
			lancer8.execute(new String[] { "Chargement" });
			break;
			
			
		// These two redraw from the intervention already in memory, synchronously and without a
		// dialog.
		case RelireResume:
			RelireResume();
            typeActivite = ActivityType.FormResume;
			break;
		case RelireGroupe:
			RelireGroupe();
            typeActivite = ActivityType.FormGroupe;
		}

		// Queued after the rows the Lister methods queued earlier, so the notify and arrows see
		// them; the empty-list text is hidden only when rows exist.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGenericListAdapter.notifyDataSetChanged();
				AfficheFleches();
				if(!mGenericListAdapter.isEmpty())
					textSelectionVide.setVisibility(View.INVISIBLE);
			}
		});
	}

	// permet d'afficher les fleches en fonction du nombre d'enregistrement
	public void AfficheFleches() {
		// Posted to the list so it runs after the next layout, when child positions and heights
		// are known.
		fragSelection.listviewSelection.post(new Runnable() {
			@Override
			public void run() {
				int nbre = fragSelection.listviewSelection.getCount();
				boolean listFits = true;
				if (nbre > 0){
					textSelectionVide.setVisibility(View.GONE);
					int lastVisibleItemPosition = fragSelection.listviewSelection
							.getLastVisiblePosition();

					// The list fits when its last row is laid out and its bottom is inside the
					// list height. For example 3 rows with the last bottom at 450 in a 600-pixel
					// list fit, so both arrows are hidden.
					listFits = (fragSelection.listviewSelection
							.getChildAt(lastVisibleItemPosition) != null)
							&& (lastVisibleItemPosition == (fragSelection.listviewSelection
									.getCount() - 1) && fragSelection.listviewSelection
									.getChildAt(lastVisibleItemPosition)
									.getBottom() <= fragSelection.listviewSelection
									.getHeight());
				}
				else
					textSelectionVide.setVisibility(View.VISIBLE);

				if (listFits) {
					fragSelection.iconUp.setVisibility(View.GONE);
					fragSelection.iconDown.setVisibility(View.GONE);
				} else {
					fragSelection.iconUp.setVisibility(View.VISIBLE);
					fragSelection.iconDown.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	// Affiche la liste des resumes
	private void RelireResume() {

        // AttestationAsked marks an intervention just converted to an attestation, and only then
        // are the rows editable. PreviousActivityType defaults to Selection when absent.
        comesFromCombustion = getIntent().getBooleanExtra("AttestationAsked",false);
        int previousActivity = getIntent().getIntExtra("PreviousActivityType", ActivityType.Selection.ordinal());
		// The attestation screen is started on top, but the rows below are still built for this
		// screen.
		if (isDalkia) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent iAdress = new Intent(mCtx, Activity_Attestation.class);
					Bundle b = new Bundle();
					b.putBoolean("AttestationAsked", comesFromCombustion);
					b.putInt("PreviousActivityType", previousActivity);
					iAdress.putExtras(b);
					startActivity(iAdress);
				}
			});

		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Summary rows carry no logo.
				mGenericListAdapter.setIdLogo(0);
			}
		});

		GenericListItem genItem;
		Channel monChannel;
		boolean isChecked = false;
		// The summary shows the channel list held in myApp.listeVoies, which the device reads
		// fill.
		myApp.infoIntervention.setVoiesIntervention(myApp.listeVoies);

		// Each attestation type has its own control, measure, evaluation and advice layout; other
		// types build nothing and leave the list empty.
		switch (myApp.infoIntervention.getTypeIntervention()) {
		case Attestation_Gaz:
			genItem = new GenericListItem(getString(R.string.txt_points_controle));
			genItem.setItemID(2001);
			mGenericListAdapter.addSectionHeaderItem(genItem);

			// Eleven gas control rows, labelled from string resources CTRL_GAZ_1 to CTRL_GAZ_11
			// and given IDs 5001 to 5011.
			for (int i = 0; i < 11; i++) {
				String mPackageName = getPackageName();
				Resources mResources = getResources();
				final String fName = "CTRL_GAZ_" + (i + 1);
				// getIdentifier returns 0 for a missing name, and getString(0) then throws, so
				// every numbered resource must exist.
				int mResourceId = mResources.getIdentifier(fName, "string",
						mPackageName);
				genItem = new GenericListItem(getString(mResourceId));
				genItem.setItemID(0 + 5000 + 1 + i);

				// Positions 0, 2 and 8 are subheadings without a tick; the others read tick i from
				// channel 0, the same index SetCheckValue flips for item 5001 + i.
				if (i == 0 || i == 2 || i == 8) {
					mGenericListAdapter.addSousTitre(genItem);
				} else {

					monChannel = myApp.infoIntervention.getVoiesIntervention()
							.get(0);
					// A tick is set when the decoded string holds '1' at index i.
					isChecked = myApp.infoIntervention
							.decodePoints((int) monChannel.GetMoyenne())
							.charAt(i) == '1';
					genItem.setItemChecked(isChecked);
					if (!comesFromCombustion)
						genItem.setIsMutable(false);
					mGenericListAdapter.addCaseItem(genItem);
				}
			}

			genItem = new GenericListItem(getString(R.string.txt_Mesures));
			genItem.setItemID(2002);
			mGenericListAdapter.addSectionHeaderItem(genItem);
			// Measures come from channels 1 to 5; only the fifth can be edited, and only for a
			// freshly converted attestation.
			for (int i = 0; i < 5; i++) {
				
				monChannel = myApp.infoIntervention.getVoiesIntervention().get(1 + i);
				
				genItem = new GenericListItem(monChannel, true);
				
				genItem.setItemVal(monChannel.GetLastValueAsString());
				genItem.setItemName(monChannel.getChName());
				genItem.setItemSub(monChannel.getChUnit());
				// seule la derniere mesure est modifiable
				if(i<4) genItem.setIsMutable(false);
				
				if (!comesFromCombustion)
                    genItem.setIsMutable(false);
				mGenericListAdapter.addMesureResume(genItem);
				
			}

			genItem = new GenericListItem(
					getString(R.string.txt_evaluations));
			genItem.setItemID(2003);
			mGenericListAdapter.addSectionHeaderItem(genItem);
			// Two gas evaluations, efficiency then NOx, with IDs 5100 and 5101; each reads Eval
			// from channel 6 + 2i and Ref from 7 + 2i.
			for (int i = 0; i < 2; i++) {
				genItem = new GenericListItem("Essai Evaluation 1");
				genItem.setItemID(0 + 5000 + 100 + i);

				if (i == 0) {
					genItem.setItemName(getString(R.string.txt_rendement));
					genItem.setItemSub("%");
				} else {
					genItem.setItemName("NOx");
					genItem.setItemSub("mg/kWh, 0% d'O2");
				}
				
				// deux voies par evaluation : evaluation puis reference
				monChannel = myApp.infoIntervention.getVoiesIntervention().get(6 + 2 * i);
				genItem.setItemEval("Eval.");
				genItem.setItemEvalSub(monChannel.GetLastValueAsString());
				monChannel = myApp.infoIntervention.getVoiesIntervention()
						.get(6 + 2 * i + 1);
				genItem.setItemRef("Ref.");
				genItem.setItemRefSub(monChannel.GetLastValueAsString());
				// mutable
				if (!comesFromCombustion)
                    genItem.setIsMutable(false);
				mGenericListAdapter.addEvaluationItem(genItem);
			}

			genItem = new GenericListItem(
					getString(R.string.txt_recommandations));
			genItem.setItemID(2004);
			mGenericListAdapter.addSectionHeaderItem(genItem);
			// Fifteen advice rows, RECO_GAZ_1 to RECO_GAZ_15 with IDs 5200 to 5214; positions 0
			// and 9 are subheadings and the rest read tick i from channel 10.
			for (int i = 0; i < 15; i++) {
				String mPackageName = getPackageName();
				Resources mResources = getResources();
				final String fName = "RECO_GAZ_" + (i + 1);
				int mResourceId = mResources.getIdentifier(fName, "string",
						mPackageName);
				genItem = new GenericListItem(getString(mResourceId));
				genItem.setItemID(0 + 5000 + 200 + i);
				if (i == 0 || i == 9) {
					mGenericListAdapter.addSousTitre(genItem);
				} else {

					monChannel = myApp.infoIntervention.getVoiesIntervention()
							.get(10);
					isChecked = myApp.infoIntervention
							.decodePoints((int) monChannel.GetMoyenne())
							.charAt(i) == '1';
					genItem.setItemChecked(isChecked);
					if (!comesFromCombustion)
                        genItem.setIsMutable(false);
					mGenericListAdapter.addCaseItem(genItem);
				}
			}
			break;

		// The liquid layout matches the gas one except for its control labels, the subheading
		// positions 0 and 5, and a single advice subheading.
		case Attestation_Liquide:
			genItem = new GenericListItem(getString(R.string.txt_points_controle));
			genItem.setItemID(2001);
			mGenericListAdapter.addSectionHeaderItem(genItem);

			for (int i = 0; i < 11; i++) {
				String mPackageName = getPackageName();
				Resources mResources = getResources();
				final String fName = "CTRL_LIQ_" + (i + 1);
				int mResourceId = mResources.getIdentifier(fName, "string",
						mPackageName);
				genItem = new GenericListItem(getString(mResourceId));
				
				//ajouter le gicleur et sa pression
				if(i==4){
					genItem.setItemName(genItem.getItemName() + " "
						+ myApp.infoIntervention.getChaudiereIntervention().getGicleur());
					genItem.setItemName(genItem.getItemName()
                            + " " + getString(R.string.txt_pression) + " "
							+ myApp.infoIntervention.getPressionGicleur()
							+ " " + getString(R.string.UNIT_bar));
					
				}
				// Row 5011 shows the blackening index only when it is 0 or more, so a negative
				// value hides it.
				if(i==10){
					if(myApp.infoIntervention.getNoircissement()>=0)
						genItem.setItemName(genItem.getItemName()
							+ " : "
							+ myApp.infoIntervention.getNoircissement());
				}
				
				genItem.setItemID(0 + 5000 + 1 + i);

				if (i == 0 || i == 5) {
					mGenericListAdapter.addSousTitre(genItem);
				} else {

					monChannel = myApp.infoIntervention.getVoiesIntervention()
							.get(0);
					isChecked = myApp.infoIntervention
							.decodePoints((int) monChannel.GetMoyenne())
							.charAt(i) == '1';
					genItem.setItemChecked(isChecked);
					if (!comesFromCombustion)
                        genItem.setIsMutable(false);
					mGenericListAdapter.addCaseItem(genItem);
				}
			}

			genItem = new GenericListItem(getString(R.string.txt_Mesures));
			genItem.setItemID(2002);
			mGenericListAdapter.addSectionHeaderItem(genItem);
			for (int i = 0; i < 5; i++) {
				
				//index des mesures
				monChannel = myApp.infoIntervention.getVoiesIntervention().get(1 + i);
				
				genItem = new GenericListItem(monChannel, true);
				genItem.setItemVal(monChannel.GetLastValueAsString());
				genItem.setItemName(monChannel.getChName());
				genItem.setItemSub(monChannel.getChUnit());
				if(i<4) genItem.setIsMutable(false);
				
				if (!comesFromCombustion)
                    genItem.setIsMutable(false);
					
				mGenericListAdapter.addMesureResume(genItem);
			}

			genItem = new GenericListItem(
					getString(R.string.txt_evaluations));
			genItem.setItemID(2003);
			mGenericListAdapter.addSectionHeaderItem(genItem);
			for (int i = 0; i < 2; i++) {
				genItem = new GenericListItem("Essai Evaluation 1");
				genItem.setItemID(0 + 5000 + 100 + i);

				if (i == 0) {
					genItem.setItemName(getString(R.string.txt_rendement));
					genItem.setItemSub("%");
				} else {
					genItem.setItemName("NOx");
					genItem.setItemSub("mg/kWh, 0% d'O2");
				}
				
				monChannel = myApp.infoIntervention.getVoiesIntervention().get(6 + 2 * i);
				
				genItem.setItemEval("Eval.");
				genItem.setItemEvalSub(monChannel.GetLastValueAsString());
				
				monChannel = myApp.infoIntervention.getVoiesIntervention().get(6 + 2 * i + 1);
				genItem.setItemRef("Ref.");
				genItem.setItemRefSub(monChannel.GetLastValueAsString());
				// ajout condition for mutable
				if (!comesFromCombustion)
                    genItem.setIsMutable(false);
				mGenericListAdapter.addEvaluationItem(genItem);
			}

			genItem = new GenericListItem(
					getString(R.string.txt_recommandations));
			genItem.setItemID(2004);
			mGenericListAdapter.addSectionHeaderItem(genItem);
			

			// Only one advice line, the first gas advice text, shown as a subheading with ID 5200.
			String mPackageName = getPackageName();
			Resources mResources = getResources();
			final String fName = "RECO_GAZ_" + (1);
			int mResourceId = mResources.getIdentifier(fName, "string",
					mPackageName);
			genItem = new GenericListItem(getString(mResourceId));
			genItem.setItemID(5200);
			mGenericListAdapter.addSousTitre(genItem);

			
			break;

		// Thirteen solid-fuel control rows with subheadings at 0, 4, 7 and 11, ticks from channel
		// 0.
		case Attestation_Solide:
			genItem = new GenericListItem(getString(R.string.txt_points_controle));
			genItem.setItemID(2001);
			mGenericListAdapter.addSectionHeaderItem(genItem);

			for (int i = 0; i < 13; i++) {
				String mPackageName2 = getPackageName();
				Resources mResources2 = getResources();
				final String fName2 = "CTRL_SOL_" + (i + 1);
				int mResourceId2 = mResources2.getIdentifier(fName2, "string",
						mPackageName2);
				genItem = new GenericListItem(getString(mResourceId2));
				genItem.setItemID(0 + 5000 + 1 + i);

				if (i == 0 || i == 4 || i == 7 || i == 11) {
					mGenericListAdapter.addSousTitre(genItem);
				} else {

					monChannel = myApp.infoIntervention.getVoiesIntervention()
							.get(0);
					isChecked = myApp.infoIntervention
							.decodePoints((int) monChannel.GetMoyenne())
							.charAt(i) == '1';
					genItem.setItemChecked(isChecked);
					if (!comesFromCombustion)
                        genItem.setIsMutable(false);
					mGenericListAdapter.addCaseItem(genItem);
				}
			}

			genItem = new GenericListItem(getString(R.string.txt_Mesures));
			genItem.setItemID(2002);
			mGenericListAdapter.addSectionHeaderItem(genItem);

			for (int i = 0; i < 5; i++) {
				
				//index des mesures
				monChannel = myApp.infoIntervention.getVoiesIntervention().get(1 + i);
				
				genItem = new GenericListItem(monChannel, true);
				genItem.setItemVal(monChannel.GetLastValueAsString());
				genItem.setItemName(monChannel.getChName());
				genItem.setItemSub(monChannel.getChUnit());
				if(i<4) genItem.setIsMutable(false);
				if (!comesFromCombustion)
                    genItem.setIsMutable(false);
					
				mGenericListAdapter.addMesureResume(genItem);
				
			}

			genItem = new GenericListItem(
					getString(R.string.txt_evaluations));
			genItem.setItemID(2003);
			mGenericListAdapter.addSectionHeaderItem(genItem);

			// Three solid-fuel evaluations (efficiency, dust, COV) use channels 6 to 11 in
			// Eval/Ref pairs, which is why the click handler also knows ID 5102 with channels 10
			// and 11.
			for (int i = 0; i < 3; i++) {
				genItem = new GenericListItem("Essai Evaluation 1");
				genItem.setItemID(0 + 5000 + 100 + i);

				if (i == 0) {
					genItem.setItemName(getString(R.string.txt_rendement));
					genItem.setItemSub("%");
				} else if (i == 1) {
					genItem.setItemName(getString(R.string.txt_poussieres));
					genItem.setItemSub("mg/Nm3 \u00e0 10% d'O2");
				} else {
					genItem.setItemName("COV");
					genItem.setItemSub("mgC3H8/Nm3 \u00e0 10% d'O2");
				}
				
				monChannel = myApp.infoIntervention.getVoiesIntervention().get(6 + 2 * i);
				
				genItem.setItemEval("Eval.");
				genItem.setItemEvalSub(monChannel.GetLastValueAsString());
				monChannel = myApp.infoIntervention.getVoiesIntervention().get(6 + 2 * i + 1);
				genItem.setItemRef("Ref.");
				genItem.setItemRefSub(monChannel.GetLastValueAsString());
				// ajout condition for mutable
				if (!comesFromCombustion)
                    genItem.setIsMutable(false);
				mGenericListAdapter.addEvaluationItem(genItem);
			}

			genItem = new GenericListItem(
					getString(R.string.txt_recommandations));
			genItem.setItemID(2004);
			mGenericListAdapter.addSectionHeaderItem(genItem);
			for (int i = 0; i < 15; i++) {
				String mPackageName3 = getPackageName();
				Resources mResources3 = getResources();
				final String fName3 = "RECO_GAZ_" + (i + 1);
				int mResourceId3 = mResources3.getIdentifier(fName3, "string",
						mPackageName3);

				genItem = new GenericListItem(getString(mResourceId3));
				genItem.setItemID(0 + 5000 + 200 + i);
				if (i == 0 || i == 9) {
					mGenericListAdapter.addSousTitre(genItem);
				} else {

					// Solid-fuel advice ticks live in channel 12, after the six evaluation
					// channels.
					monChannel = myApp.infoIntervention.getVoiesIntervention()
							.get(12);
					isChecked = myApp.infoIntervention
							.decodePoints((int) monChannel.GetMoyenne())
							.charAt(i) == '1';
					genItem.setItemChecked(isChecked);
					if (!comesFromCombustion)
                        genItem.setIsMutable(false);
					mGenericListAdapter.addCaseItem(genItem);
				}
			}
			break;
        default:
            break;
		}

		// Called on the calling thread, which is the UI thread on every shown path, so the post
		// inside runs after this build.
		AfficheFleches();

		// From now on FillListView redraws from memory through this method instead of reading the
		// device again.
		selectionType = ListTypeSelection.RelireResume;
	}
    /**
     * Set by RelireResume from the AttestationAsked extra; when false every summary row is made
     * read-only.
     */
    public boolean comesFromCombustion;

    /**
     * Builds the measures view of an intervention from memory: grouped ones as step headings with
     * their cycles' channels, plain ones as one row per channel.
     */
    private void RelireGroupe() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGenericListAdapter.setIdLogo(0);
			}
		});

		GenericListItem genItem;

		// Group, custom-procedure and three-measure-average interventions share the stepped
		// layout; without a loaded group structure nothing is shown.
		if (myApp.infoIntervention.getIs_Groupe()
				|| myApp.infoIntervention.getIs_Proc_Perso() || myApp.infoIntervention.getIS_Moyenne_3_Mesure()) {

			if (myApp.infoIntervention.getLeGroupeMesure() != null) {

				for (final Etape_Groupe etape : myApp.infoIntervention
						.getLeGroupeMesure().etapes) {

					genItem = new GenericListItem((etape.getEtapeID() + 1)
							+ " . " + etape.getNomEtape());

					// A step without a measure group gets 3000, replaced by 6000, 6001 or 6002 for
					// gas, liquid or solid attestations; a step with a group gets the group's
					// value.
					if(etape.getGrpMesure().ordinal()==ListGroupeMesure.GROUPE_NULL.ordinal()){
						genItem.setItemID(3000);
	
						switch (myApp.infoIntervention.getTypeIntervention()) {
						case Attestation_Gaz:
							genItem.setItemID(6000);
							break;
						case Attestation_Liquide:
							genItem.setItemID(6001);
							break;
						case Attestation_Solide:
							genItem.setItemID(6002);
							break;
            default:
                break;
        		}
						
					}else{
						genItem.setItemID(etape.getGrpMesure().getmValue());
					}
					mGenericListAdapter.addSectionHeaderItem(genItem);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AfficheFleches();
						}
					});

					// Every channel of every cycle is listed read-only; the arrows are
					// re-evaluated after each row is added.
					for (final Cycle_Groupe cycle : etape.lesCycles) {

						for (Channel laMesure : cycle.getVoiesIntervention()) {
							genItem = new GenericListItem(laMesure, true);
							genItem.setIsMutable(false);
							mGenericListAdapter.addMesureResume(genItem);

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									AfficheFleches();
								}
							});
						}
					}
				}
			}

		}
		else {
							
			// The converter button appears only for a combustion intervention, a French display
			// language and the isDalkia variant.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(myApp.infoIntervention.getGroupeMesure().equals(ListGroupeMesure.COMBUSTION)
							&& Locale.getDefault().getDisplayLanguage().startsWith("fr")) {
                        if (isDalkia)
						    findViewById(R.id.AttestationConverterButton).setVisibility(View.VISIBLE);
					}
				}
			});

			for (int i = 0; i < myApp.infoIntervention.getNombreMesures(); i++) {
				genItem = new GenericListItem(myApp.infoIntervention
						.getVoiesIntervention().get(i), true);
				// The row ID is the channel's measure code ordinal, which is how the click handler
				// finds this channel again.
				genItem.setItemID((myApp.infoIntervention.getVoiesIntervention().get(i).getChMeasureCode()).ordinal());
				mGenericListAdapter.addMesureItem(genItem);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AfficheFleches();
					}
				});

			}
		}

		// From now on FillListView redraws from memory through this method.
		selectionType = ListTypeSelection.RelireGroupe;

	}

	/**
	 * Runs on the DownloadTask thread. It reads boiler attestation info, then the attestation
	 * matching the intervention type, and then builds the rows on the UI thread, which the list
	 * reads them from. The read is skipped when the intervention is already loaded
	 * (interChargee) or was just converted (AttestationAsked), so the converted intervention in
	 * memory is shown as it is.
	 */
	private void ListerResume() {

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGenericListAdapter.setIdLogo(0);

			}
		});

		// The boiler's attestation info is asked for first with its own command code, then the
		// attestation of the intervention's type.
		myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_chaudiere_attestation
				.getValue();
		boolean attestationAsked = getIntent().getBooleanExtra("AttestationAsked",false);

		if (!myApp.interChargee && !attestationAsked) {
			
			myApp.gattCallBack.IS_SCANNING_SERVICES = true;
			// The intervention to read is the one at idxIntervention in the list
			// ListerInterventions filled.
			int ID_inter = myApp.listeInterventions
					.get(myApp.idxIntervention).GetIDIntervention();
			myApp.comm.DemandeInfosChaudiereAttestation(myApp.idxClient,
					myApp.idxChaudiere, ID_inter);

			myApp.WaiterBLE(false);
			myApp.gattCallBack.IS_SCANNING_SERVICES = true;

			myApp.gattCallBack.StartReading();
			myApp.gattCallBack.IS_SCANNING_SERVICES = true;

			// Each request sets current_cmd before it is sent, since the shared read path uses it
			// to know which answer it gets; any type other than liquid or solid is read as a gas
			// attestation.
			switch (myApp.infoIntervention.getTypeIntervention()) {
			case Attestation_Gaz:
				myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_attestation_gaz
						.getValue();
				ID_inter = myApp.listeInterventions.get(myApp.idxIntervention)
						.GetIDIntervention();
				myApp.comm.DemandeInfosAttestationGAZ(myApp.idxClient,
						myApp.idxChaudiere, ID_inter);
				break;
			case Attestation_Liquide:
				myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_attestation_liq
						.getValue();
				ID_inter = myApp.listeInterventions.get(myApp.idxIntervention)
						.GetIDIntervention();
				myApp.comm.DemandeInfosAttestationLIQUIDE(myApp.idxClient,
						myApp.idxChaudiere, ID_inter);
				break;
			case Attestation_Solide:
				myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_attestation_sol
						.getValue();
				ID_inter = myApp.listeInterventions.get(myApp.idxIntervention)
						.GetIDIntervention();
				myApp.comm.DemandeInfosAttestationSOLIDE(myApp.idxClient,
						myApp.idxChaudiere, ID_inter);
				break;
			default:
				myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_attestation_gaz
						.getValue();
				ID_inter = myApp.listeInterventions.get(myApp.idxIntervention)
						.GetIDIntervention();
				myApp.comm.DemandeInfosAttestationGAZ(myApp.idxClient,
						myApp.idxChaudiere, ID_inter);
				break;

			}

			myApp.WaiterBLE(false);
			myApp.gattCallBack.IS_SCANNING_SERVICES = true;
			myApp.gattCallBack.StartReading();
			myApp.gattCallBack.IS_SCANNING_SERVICES = true;

		}

		// The rows are built on the UI thread after the reads, because the adapter must only
		// change there.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RelireResume();
			}
		});
	}

	/**
	 * Runs on the DownloadTask thread. It reads the intervention from the device unless
	 * interChargee is set, then builds the rows with RelireGroupe on the UI thread.
	 */
	private void listerGroupe() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGenericListAdapter.setIdLogo(0);
			}
		});

		// Same split as RelireGroupe: stepped interventions read their procedure, steps, cycles
		// and channels; plain ones read their analysis and channels.
		if (myApp.infoIntervention.getIs_Groupe()
				|| myApp.infoIntervention.getIs_Proc_Perso() || myApp.infoIntervention.getIS_Moyenne_3_Mesure()) {
			if (!myApp.interChargee) {

				// The procedure header comes first, since it fills the group structure whose step
				// count drives the loops below.
				myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_lecture_pro_perso
						.getValue();
				myApp.numCurrentElement = myApp.infoIntervention
						.getID_Procedure();
				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.comm.DemandeLectureProPerso(myApp.infoIntervention.getID_Procedure());

				myApp.WaiterBLE(false);

				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.gattCallBack.StartReading();
				myApp.gattCallBack.IS_SCANNING_SERVICES = false;

				if (myApp.infoIntervention.getLeGroupeMesure() != null) {
					// For each step: its definition, then its measure count, then for each cycle
					// and each channel a header and its values.
					for (int numEtape = 0; numEtape < myApp.infoIntervention.getLeGroupeMesure().getNbEtapes(); numEtape++) {
						myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_lecture_etape
								.getValue();
						myApp.numCurrentElement = numEtape;
						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						myApp.comm.DemandeLectureEtapes(
								myApp.infoIntervention.getID_Procedure(),
								numEtape);

						myApp.WaiterBLE(false);

						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						myApp.gattCallBack.StartReading();
						myApp.gattCallBack.IS_SCANNING_SERVICES = false;

						// lire les cycles
						myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_lecture_nbr_mesure_etape
								.getValue();
						// numCurrentElement, numCurrentElement2 and indexVoieInfos tell the shared
						// read path where to store each answer, so they are set before every
						// request.
						myApp.numCurrentElement2 = numEtape;
						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						myApp.comm.DemandeInfosEtape(myApp.idxClient, myApp.idxChaudiere, myApp.infoIntervention.GetIDIntervention(), 
								numEtape);

						myApp.WaiterBLE(false);

						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						myApp.gattCallBack.StartReading();
						myApp.gattCallBack.IS_SCANNING_SERVICES = false;

						for (int i=0; i<myApp.infoIntervention.getLeGroupeMesure().etapes
								.get(numEtape).getNb_cycle(); i++) {
							// lire les voies
							myApp.listeVoies = myApp.infoIntervention.getLeGroupeMesure().etapes.get(numEtape).lesCycles.get(i).getVoiesIntervention();

							// myApp.listeVoies points at this cycle's channel list before its
							// channels are read.
							for (int v=0; v<myApp.infoIntervention.getLeGroupeMesure().etapes
									.get(numEtape).lesCycles.get(i).getNbrMes(); v++) {
								myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_lecture_entete_mesure_etape
										.getValue();
								myApp.numCurrentElement2 = i;
								myApp.indexVoieInfos = v;
								myApp.gattCallBack.IS_SCANNING_SERVICES = true;
								myApp.comm.DemandeLectureEntete(myApp.idxClient, myApp.idxChaudiere, myApp.infoIntervention.GetIDIntervention(), 
										numEtape, v);

								myApp.WaiterBLE(false);

								myApp.gattCallBack.IS_SCANNING_SERVICES = true;
								myApp.gattCallBack.StartReading();
								myApp.gattCallBack.IS_SCANNING_SERVICES = false;

								// les valeurs
								myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_lecture_valeur_etape
										.getValue();
								myApp.numCurrentElement2 = i;
								myApp.indexVoieInfos = v;
								myApp.gattCallBack.IS_SCANNING_SERVICES = true;
								// A three-measure average always asks for the values of cycle 0;
								// other interventions ask for cycle i.
								if (!myApp.infoIntervention.getIS_Moyenne_3_Mesure())
									myApp.comm.DemandeLectureValeursEtape(myApp.idxClient, myApp.idxChaudiere, myApp.infoIntervention.GetIDIntervention(), 
											numEtape, i);
								else
									myApp.comm.DemandeLectureValeursEtape(myApp.idxClient, myApp.idxChaudiere, myApp.infoIntervention.GetIDIntervention(), 
											numEtape, 0);

								myApp.WaiterBLE(false);

								myApp.gattCallBack.IS_SCANNING_SERVICES = true;
								myApp.gattCallBack.StartReading();
								myApp.gattCallBack.IS_SCANNING_SERVICES = false;
							}
						}
					}

				}
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RelireGroupe();
				}
			});

		} else {

			// demander les mesures
			if (!myApp.interChargee) {

				// Analysis info first; its answer gives getNombreMesures, the channel count used
				// by the loop below.
				myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_lecture_info_analyse
						.getValue();
				myApp.numCurrentElement = myApp.idxIntervention;
				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				int ID_inter = myApp.listeInterventions.get(myApp.idxIntervention)
						.GetIDIntervention();
				myApp.comm.DemandeInfosAnalyse(myApp.idxClient, myApp.idxChaudiere,
						ID_inter);
				
				myApp.WaiterBLE(false);
				
				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.gattCallBack.StartReading();
				myApp.gattCallBack.IS_SCANNING_SERVICES = false;

				// on lit l' element
				myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_element_inter
						.getValue();
				Log.i("Mesures", "reading");
				// Channel reads need discovered GATT characteristics; without them only the
				// analysis request above is made.
				if (myApp.myCharacteristics != null
						&& myApp.myCharacteristics.size() > 0) {

					for (int i = 0; i < myApp.infoIntervention.getNombreMesures(); i++) {

						myApp.numCurrentElement = i;

						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						ID_inter = myApp.listeInterventions.get(myApp.idxIntervention)
								.GetIDIntervention();
						myApp.comm.DemandeInfosElementInter(myApp.idxClient,
								myApp.idxChaudiere, ID_inter, i);
						
						myApp.WaiterBLE(false);
						
						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						myApp.gattCallBack.StartReading();
						myApp.gattCallBack.IS_SCANNING_SERVICES = false;

					}
				}

			}

			// Rows are built on the UI thread once all reads are done.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RelireGroupe();
				}
			});
		}

	}

	// pre remplir la table infosclient
	public void PreRemplirClient() {
		// Runs only with a stored customer, a loaded list and outside the backup part; it first
		// swaps in the listed customer whose ID equals idxClient.
		if (myApp.infosClient != null && !myApp.listeClients.isEmpty() && myApp.activityEnCours != ListMainActivities.PARTIE_SAUVEGARDES) {
			for (int i = 0; i < myApp.listeClients.size(); i++) {
				if (myApp.listeClients.get(i).getID() == myApp.idxClient) {
					myApp.infosClient = myApp.listeClients.get(i);
					break;
				}
			}

			// Customer details are read first, then the operator with argument 255.
			myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_cli
					.getValue();
			

			if (myApp.myCharacteristics != null
					&& myApp.myCharacteristics.size() > 0) {

				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.comm.DemandeInfosClient(myApp.idxClient);
				myApp.WaiterBLE(false);
				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.gattCallBack.StartReading();
				myApp.gattCallBack.IS_SCANNING_SERVICES = false;

				// operateur
				myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_operateur.getValue();
				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.comm.DemandeOperateur(255);
				myApp.WaiterBLE(false);
				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.gattCallBack.StartReading();
				myApp.gattCallBack.IS_SCANNING_SERVICES = false;

			}

		}
	};

	// pre remplir la table infos combustible
	byte command[];
	/**
	 * Reads the fuel count and then each fuel by writing raw commands to the command
	 * characteristic instead of going through myApp.comm; it runs only when no fuels are loaded
	 * yet and outside the backup part.
	 */
	public void PreRemplirCombustible() {
		if (myApp.listeCombustibles.isEmpty() && myApp.activityEnCours != ListMainActivities.PARTIE_SAUVEGARDES) {

			// combustible
			myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_nbr_combust
					.getValue();

			
			if (myApp.myCharacteristics != null
					&& myApp.myCharacteristics.size() > 0) {
				boolean charactAquired = false;
				// Only the characteristic whose UUID equals ATT_COMMAND is written; the others are
				// skipped.
				for (BluetoothGattCharacteristic charact : myApp.myCharacteristics) {

					myApp.gattCallBack.IS_SCANNING_SERVICES = true;
					charactAquired = charact.getUuid().toString()
							.equals(KigazGattAttributes.ATT_COMMAND);
					if (charactAquired) {

						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						charact.setValue(new byte[] { (byte) myApp.current_cmd });
						myApp.gattCallBack.myGattDevice.writeCharacteristic(charact);
						myApp.WaiterBLE(false);
						break;
					}

				}

				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.gattCallBack.StartReading();
				myApp.gattCallBack.IS_SCANNING_SERVICES = true;

				if (myApp.listeCombustibles.size() > 0) {
					myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_combust
							.getValue();
					for (int i = 0; i < myApp.listeCombustibles.size(); i++) {
						myApp.numCurrentElement = i;

						myApp.gattCallBack.IS_SCANNING_SERVICES = true;

						for (BluetoothGattCharacteristic charact : myApp.myCharacteristics) {

							myApp.gattCallBack.IS_SCANNING_SERVICES = true;
							charactAquired = charact.getUuid().toString()
									.equals(KigazGattAttributes.ATT_COMMAND);
							if (charactAquired) {

								
								myApp.gattCallBack.IS_SCANNING_SERVICES = true;

								// Each fuel request is two bytes, the command then the fuel index,
								// so fuel 3 sends {current_cmd, 3}.
								command = new byte[2];
								command[0] = (byte) myApp.current_cmd;
								charact.setValue(command);

								charact.setValue(i, BluetoothGattCharacteristic.FORMAT_UINT8, 1);
								myApp.gattCallBack.myGattDevice.writeCharacteristic(charact);
								myApp.WaiterBLE(false);
								break;
							}
						}

						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						myApp.gattCallBack.StartReading();
						myApp.gattCallBack.IS_SCANNING_SERVICES = false;
					}
				}

			}

		}

	}

	// pre remplir la table infos chaudiere et bruleur
	public void PreRemplirChaudiere() {
		// Same pattern as PreRemplirClient: pick the listed boiler whose ID equals idxChaudiere,
		// then read its details.
		if (myApp.infosChaudiere != null && !myApp.listeChaudieres.isEmpty() && myApp.activityEnCours != ListMainActivities.PARTIE_SAUVEGARDES) {
			for (int i = 0; i < myApp.listeChaudieres.size(); i++) {
				if (myApp.listeChaudieres.get(i).getBoilderID() == myApp.idxChaudiere) {
					myApp.infosChaudiere = myApp.listeChaudieres.get(i);
					break;
				}
			}

			myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_chaud
					.getValue();

			if (myApp.myCharacteristics != null
					&& myApp.myCharacteristics.size() > 0) {

				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.comm.DemandeInfosChaudiere(myApp.idxClient,
						myApp.idxChaudiere);

				myApp.WaiterBLE(false);
				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.gattCallBack.StartReading();
				myApp.gattCallBack.IS_SCANNING_SERVICES = false;

				// Burner details are read only for boilers that report a burner.
				if (myApp.infosChaudiere != null && myApp.infosChaudiere.getHasBruner()) {
					// bruleur
					myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_bruleur
							.getValue();
					
					myApp.gattCallBack.IS_SCANNING_SERVICES = true;
					myApp.comm.DemandeInfosBruleur(myApp.idxClient,
							myApp.idxChaudiere);

					myApp.WaiterBLE(false);
					myApp.gattCallBack.IS_SCANNING_SERVICES = true;

					myApp.gattCallBack.StartReading();
					myApp.gattCallBack.IS_SCANNING_SERVICES = false;
				}
			}

		}
	};

	/**
	 * Runs on the DownloadTask thread. It lists devices already identified, then identifies the
	 * others one by one by connecting, asking their identity and disconnecting, and finally saves
	 * the list.
	 */
	private void ListerProduits() {
		
		mGenericListAdapter.setIdLogo(R.drawable.kigaz_icon);

		// A blank intervention replaces the current one whenever the device list is shown.
		myApp.infoIntervention = new Intervention(myApp.appContext, 0);
		GenericListItem curItem = null;

		int i = 0;
		// Devices loaded from the XML or identified earlier are shown first; one is marked visible
		// when its address matches the connected device.
		while (i < myApp.listeAppareils.size()) {
			if (myApp.listeAppareils.get(i).deviceLoaded) {
				curItem = new GenericListItem(myApp.listeAppareils.get(i));
				curItem.setIsAppareil(true);

				if (myApp.gattCallBack.appareilConnected && myApp.infosAppareil != null) {
                    if (myApp.infosAppareil.bleDevice != null) {
                        if (myApp.infosAppareil.bleDevice.getAddress().equals(
                                myApp.listeAppareils.get(i).bleDevice.getAddress())) {

                            curItem.setIsVisible(true);

                        } else {
                            curItem.setIsVisible(false);
                        }
                    } else curItem.setIsVisible(false);
				} else
					curItem.setIsVisible(false);

				// Devices with an empty build string are not shown in this first pass.
				if (!myApp.listeAppareils.get(i).getProductBuild().equals("")) {
					final GenericListItem itemCopy = curItem;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mGenericListAdapter.addItem(itemCopy);
						}
					});
				}
			}

			i++;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGenericListAdapter.notifyDataSetChanged();
				AfficheFleches();
			}
		});

		// Identification happens only while no device is connected, one device at a time under
		// IS_CONNECTING.
		if (!myApp.gattCallBack.appareilConnected) {
			i = 0;
			while (i < myApp.listeAppareils.size()) {
				if (!myApp.listeAppareils.get(i).deviceLoaded
						&& !myApp.IS_CONNECTING) {
					myApp.IS_CONNECTING = true;

					myApp.myCharacteristics = null;
					myApp.myServices = null;
					myApp.infosAppareil = myApp.listeAppareils.get(i);
					
					myApp.gattCallBack.IS_SCANNING_SERVICES = true;
					Log.i("PRODUITS", "avant notify");
					myApp.gattCallBack.NOTIFY_OK=false;
					// Characteristics and services are cleared beforehand so the checks below
					// reflect this connection only.
					myApp.CreateBluetoothConnexion(true);

					if (myApp.gattCallBack.appareilConnected && myApp.myCharacteristics != null) {
						
						myApp.gattCallBack.IS_SCANNING_SERVICES = true;

						myApp.EnableNotifications();
						Log.i("PRODUITS", "apres notify");
						myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_id.getValue();
						
						myApp.WaiterBLE(false);
						// The identity request is sent only once notifications are confirmed, so
						// the reply can arrive.
						if (myApp.gattCallBack.appareilConnected && myApp.gattCallBack.NOTIFY_OK && myApp.myCharacteristics != null
								&& myApp.myCharacteristics.size() > 0) {
							for (BluetoothGattCharacteristic charact : myApp.myCharacteristics) {
								boolean charactAquired = charact.getUuid()
										.toString()
										.equals(KigazGattAttributes.ATT_COMMAND);
								if (charactAquired) {
									Log.i("PRODUITS", "LISTING");
									myApp.comm.DemandeIdentificationAppareil(charact);
									
									myApp.WaiterBLE(false);
									break;
								}

							}

							myApp.gattCallBack.IS_SCANNING_SERVICES = true;
							myApp.gattCallBack.StartReading();
							myApp.gattCallBack.IS_SCANNING_SERVICES = false;

							// The reply replaces infosAppareil, which is then shown as a row and
							// the source device is marked loaded.
							if (myApp.infosAppareil != null) {
								myApp.listeAppareils.get(i).deviceLoaded = true;
								curItem = new GenericListItem(myApp.infosAppareil);
								curItem.setIsAppareil(true);
								curItem.setIsVisible(false);
								
								
								final GenericListItem itemCopy = curItem;
								
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										mGenericListAdapter.addItem(itemCopy);
										mGenericListAdapter.notifyDataSetChanged();
										AfficheFleches();
									}
								});
							}
						}
					}

					// Each device is disconnected after its identification, whether it succeeded
					// or not.
					myApp.BluetoothDeConnexion();
					myApp.IS_CONNECTING = false;
				}

				i++;
			}
		}

		// Writes the current list to BLEDevices.xml so the next screen can reload it.
		saveBleDevicesList();
	}

	/**
	 * Runs on the DownloadTask thread. An empty customer list is read from the device (count, then
	 * each name) and sorted by last name then first name; a filled list is shown as it is.
	 */
	private void ListerClients() {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txt_nombre_element.setVisibility(View.VISIBLE);
				mGenericListAdapter.setIdLogo(R.drawable.client_icon);

			}
		});

		int i = 0;
		// Device reads happen only when connected with notifications on and characteristics found;
		// otherwise an empty list stays empty.
		if (myApp.listeClients.isEmpty()) {
			Log.i("CLients", "read nbr");
			if (myApp.gattCallBack.appareilConnected && myApp.gattCallBack.NOTIFY_OK) {
				myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_nbr_cli
						.getValue();
				
				if (myApp.myCharacteristics != null && myApp.myCharacteristics.size() > 0) {

					myApp.gattCallBack.IS_SCANNING_SERVICES = true;
					myApp.comm.DemandeNombreClients();

					myApp.WaiterBLE(false);

					myApp.gattCallBack.IS_SCANNING_SERVICES = true;
					myApp.gattCallBack.StartReading();
					myApp.gattCallBack.IS_SCANNING_SERVICES = true;

					if (myApp.listeClients.size() > 0) {
						myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_nom_cli
								.getValue();
						
						for (i = 0; i < myApp.listeClients.size(); i++) {

							myApp.numCurrentElement = i;
							myApp.gattCallBack.IS_SCANNING_SERVICES = true;
							myApp.comm.DemandeNomClient(i);

							myApp.WaiterBLE(false);

							myApp.gattCallBack.IS_SCANNING_SERVICES = true;
							myApp.gattCallBack.StartReading();
							myApp.gattCallBack.IS_SCANNING_SERVICES = true;

						}

						// Sorting compares the joined last and first names, so two customers with
						// equal joined text keep no guaranteed order.
						Collections.sort(myApp.listeClients,
								new Comparator<Customer>() {
									@Override
									public int compare(Customer p1,
											Customer p2) {
										return (p1.getCustomerNom() + p1
												.getCustomerPrenom())
												.compareTo(p2
														.getCustomerNom()
														+ p2.getCustomerPrenom());
									}
								});

						for (i = 0; i < myApp.listeClients.size(); i++) {

							if (myApp.listeClients.get(i) != null) {
								final int finalIdx = i;

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										GenericListItem curItem = new GenericListItem(
												myApp.listeClients.get(finalIdx));
										mGenericListAdapter.addItem(curItem);
										// Each queued row also updates the counter, for example
										// "(4/12)" for the fourth of twelve expected elements.
										txt_nombre_element.setText("(" + (finalIdx+1) + "/" + myApp.nombreElementVoulue + ")");
										AfficheFleches();
									}

								});

							}
						}

					}
				}
			}

		} else {

			// A list already in memory is shown without any device traffic.
			for (i = 0; i < myApp.listeClients.size(); i++) {

				if (myApp.listeClients.get(i) != null) {
					final int finalIdx = i;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GenericListItem curItem = new GenericListItem(
									myApp.listeClients.get(finalIdx));
							mGenericListAdapter.addItem(curItem);
							txt_nombre_element.setText("(" + (finalIdx+1) + "/" + myApp.nombreElementVoulue + ")");
							AfficheFleches();
						}

					});

				}
			}
		}
		
		// Queued after every row, so the counter is hidden only once all rows have been added.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txt_nombre_element.setText("");
				txt_nombre_element.setVisibility(View.INVISIBLE);
			}

		});
	}

	/**
	 * Same scheme as ListerClients for the current customer's boilers, sorted by model then brand.
	 */
	private void ListerChaudieres() {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txt_nombre_element.setVisibility(View.VISIBLE);
				mGenericListAdapter.setIdLogo(R.drawable.chaudiere_icon);

			}
		});

		int i = 0;
		if (myApp.listeChaudieres.isEmpty()) {
			// les chaudieres
			myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_nbr_chaud
					.getValue();

			if (myApp.gattCallBack.appareilConnected && myApp.gattCallBack.NOTIFY_OK
					&& myApp.myCharacteristics != null
					&& myApp.myCharacteristics.size() > 0) {

				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.comm.DemandeNombreChaudieres(myApp.idxClient);

				myApp.WaiterBLE(false);
				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.gattCallBack.StartReading();
				myApp.gattCallBack.IS_SCANNING_SERVICES = false;

				if (myApp.listeChaudieres.size() > 0) {

					myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_modele_chaud
							.getValue();

					for (i = 0; i < myApp.listeChaudieres.size(); i++) {

						myApp.numCurrentElement = i;
						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						myApp.comm.DemandeModeleChaudiere(myApp.idxClient, i);

						myApp.WaiterBLE(false);

						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						myApp.gattCallBack.StartReading();
						myApp.gattCallBack.IS_SCANNING_SERVICES = false;

					}

					// Sorting compares model and brand joined, in that order.
					Collections.sort(myApp.listeChaudieres,
							new Comparator<Boiler>() {
								@Override
								public int compare(Boiler p1,
										Boiler p2) {
									return (p1.getBoilerModele() + p1
											.getBoilerMarque())
											.compareTo(p2.getBoilerModele()
													+ p2.getBoilerMarque());
								}
							});

					for (i = 0; i < myApp.listeChaudieres.size(); i++) {
						if (myApp.listeChaudieres.get(i) != null) {
							final int finalIdx2 = i;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									GenericListItem curItem = new GenericListItem(
											myApp.listeChaudieres.get(finalIdx2));
									mGenericListAdapter.addItem(curItem);
									txt_nombre_element.setText("(" + (finalIdx2+1) + "/" + myApp.nombreElementVoulue + ")");
									AfficheFleches();
								}

							});

						}
					}
				}
			}

		} else {

			for (i = 0; i < myApp.listeChaudieres.size(); i++) {
				if (myApp.listeChaudieres.get(i) != null) {
					final int finalIdx2 = i;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GenericListItem curItem = new GenericListItem(
									myApp.listeChaudieres.get(finalIdx2));
							mGenericListAdapter.addItem(curItem);
							txt_nombre_element.setText("(" + (finalIdx2+1) + "/" + myApp.nombreElementVoulue + ")");
							AfficheFleches();
						}

					});

				}
			}

		}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txt_nombre_element.setText("");
				txt_nombre_element.setVisibility(View.INVISIBLE);
			}

		});
	}

	/**
	 * Lists the interventions of the current customer and boiler and gives each row an ID by kind.
	 */
	private void ListerInterventions() {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txt_nombre_element.setVisibility(View.VISIBLE);
				mGenericListAdapter.setIdLogo(0);

			}
		});

		// Cleared so that opening any intervention from this list reads it from the device again.
		myApp.interChargee = false; // l'intervention n'est pas encore chargee
		int i = 0;
		if (myApp.listeInterventions.isEmpty()) {
			myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_nbr_inter
					.getValue();
			if (myApp.gattCallBack.appareilConnected && myApp.gattCallBack.NOTIFY_OK
					&& myApp.myCharacteristics != null
					&& myApp.myCharacteristics.size() > 0) {
				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.comm.DemandeNombreInterventions(myApp.idxClient, myApp.idxChaudiere);
				myApp.WaiterBLE(false);
				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.gattCallBack.StartReading();
				myApp.gattCallBack.IS_SCANNING_SERVICES = false;

				if (myApp.listeInterventions.size() > 0) {

					////////////////////////// LISTE INTERVENTIONS
					myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_inter
							.getValue();

					// For each intervention: main info, then its extra analysis info, each as its
					// own request and read.
					for (i = 0; i < myApp.listeInterventions.size(); i++) {
						myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_inter
								.getValue();
						myApp.numCurrentElement = i;
						myApp.gattCallBack.IS_SCANNING_SERVICES = true;

						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						int ID_inter = myApp.listeInterventions
								.get(i).GetIDIntervention();
						myApp.comm.DemandeInfosIntervention(myApp.idxClient,
								myApp.idxChaudiere, ID_inter);
						myApp.WaiterBLE(false);
						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						myApp.gattCallBack.StartReading();
						myApp.gattCallBack.IS_SCANNING_SERVICES = false;

						// lecture des informations complementaires de l'intervention
						myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_lecture_info_analyse
								.getValue();
						myApp.numCurrentElement = i;
						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						ID_inter = myApp.listeInterventions.get(i).GetIDIntervention();
						myApp.comm.DemandeInfosComplementIntervention(myApp.idxClient,
								myApp.idxChaudiere, ID_inter);
						
						myApp.WaiterBLE(false);
						
						myApp.gattCallBack.IS_SCANNING_SERVICES = true;
						myApp.gattCallBack.StartReading();
						
						myApp.gattCallBack.IS_SCANNING_SERVICES = false;
						////ajouter dans la liste d'intervention

						if (myApp.listeInterventions.get(i) != null) {
							final int finalIdx4 = i;
							final GenericListItem genericItemCopy = new GenericListItem(
									myApp.listeInterventions.get(finalIdx4),mCtx);
							
							// First choice of ID: a group gets its measure group value, or 6000 to
							// 6002 by attestation type when it has none; a plain intervention
							// starts at 3000, then its group value, then 6000 to 6002 if it is an
							// attestation.
							if(myApp.listeInterventions.get(finalIdx4).getIs_Groupe()){
								if(myApp.listeInterventions.get(finalIdx4).getGroupeMesure().ordinal()==ListGroupeMesure.GROUPE_NULL.ordinal()){
									genericItemCopy.setItemID(3000);
									
									switch (myApp.listeInterventions.get(finalIdx4).getTypeIntervention()) {
									case Attestation_Gaz:
										genericItemCopy.setItemID(6000);
										break;
									case Attestation_Liquide:
										genericItemCopy.setItemID(6001);
										break;
									case Attestation_Solide:
										genericItemCopy.setItemID(6002);
										break;
                        default:
                            break;
                    				}
									
								}else{
									genericItemCopy.setItemID(myApp.listeInterventions.get(finalIdx4).getGroupeMesure().getmValue());
								}
							}
							else {
								genericItemCopy.setItemID(3000);

                                try {
                                    genericItemCopy.setItemID(myApp.listeInterventions.get(finalIdx4).getGroupeMesure().getmValue());
                                } catch (Exception ex) {
                                }
                                try{

                                    switch (myApp.listeInterventions.get(finalIdx4).getTypeIntervention()) {
                                        case Attestation_Gaz:
                                            genericItemCopy.setItemID(6000);
                                            break;
                                        case Attestation_Liquide:
                                            genericItemCopy.setItemID(6001);
                                            break;
                                        case Attestation_Solide:
                                            genericItemCopy.setItemID(6002);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                catch(Exception ex){

                                }
							}
							
							// Kind flags then override that ID, the first true flag winning: group
							// 4000, custom procedure 4001 and so on up to 4007. A group
							// intervention therefore always ends at 4000.
							if(myApp.listeInterventions.get(finalIdx4).getIs_Groupe()){
								genericItemCopy.setItemID(4000);
							}else if(myApp.listeInterventions.get(finalIdx4).getIs_Proc_Perso()){
								genericItemCopy.setItemID(4001);
							}else if(myApp.listeInterventions.get(finalIdx4).getIs_ChutePression()){
								genericItemCopy.setItemID(4002);
							}else if(myApp.listeInterventions.get(finalIdx4).getIs_DebitGaz()){
								genericItemCopy.setItemID(4003);
							}else if(myApp.listeInterventions.get(finalIdx4).getIs_Etancheite()){
								genericItemCopy.setItemID(4004);
							}else if(myApp.listeInterventions.get(finalIdx4).getIs_PuissanceThermique()){
								genericItemCopy.setItemID(4005);
							}else if(myApp.listeInterventions.get(finalIdx4).getIs_UNI10845()){
								genericItemCopy.setItemID(4006);
							}else if(myApp.listeInterventions.get(finalIdx4).getIs_UNI11137()){
								genericItemCopy.setItemID(4007);
							}

							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mGenericListAdapter.addItem(genericItemCopy);
									txt_nombre_element.setText("(" + (finalIdx4+1) + "/" + myApp.nombreElementVoulue + ")");
									AfficheFleches();
								}

							});

						}

					}

				}
			}

		} else {

			// Interventions already in memory get their IDs by the same rules without a device
			// read.
			for (i = 0; i < myApp.listeInterventions.size(); i++) {

				if (myApp.listeInterventions.get(i) != null) {

					final GenericListItem genericItemCopy = new GenericListItem(
							myApp.listeInterventions.get(i),mCtx);
					
					if(myApp.listeInterventions.get(i).getIs_Groupe()){
						
						if(myApp.listeInterventions.get(i).getGroupeMesure().ordinal()==ListGroupeMesure.GROUPE_NULL.ordinal()){
							
							genericItemCopy.setItemID(3000);
							switch (myApp.listeInterventions.get(i).getTypeIntervention()) {
							case Attestation_Gaz:
								genericItemCopy.setItemID(6000);
								break;
							case Attestation_Liquide:
								genericItemCopy.setItemID(6001);
								break;
							case Attestation_Solide:
								genericItemCopy.setItemID(6002);
								break;
                default:
                    break;
        				}
							
							
						}else{
							genericItemCopy.setItemID(myApp.listeInterventions.get(i).getGroupeMesure().getmValue());
						}

					}
					else {
						genericItemCopy.setItemID(3000);
						
						try{
							genericItemCopy.setItemID(myApp.listeInterventions.get(i).getGroupeMesure().getmValue());
						}catch(Exception ex){
							
						}

                        switch (myApp.listeInterventions.get(i).getTypeIntervention()) {
                            case Attestation_Gaz:
                                genericItemCopy.setItemID(6000);
                                break;
                            case Attestation_Liquide:
                                genericItemCopy.setItemID(6001);
                                break;
                            case Attestation_Solide:
                                genericItemCopy.setItemID(6002);
                                break;
                            default:
                                break;
                        }

					}
					
					if(myApp.listeInterventions.get(i).getIs_Groupe()){
						genericItemCopy.setItemID(4000);
					}else if(myApp.listeInterventions.get(i).getIs_Proc_Perso()){
						genericItemCopy.setItemID(4001);
					}else if(myApp.listeInterventions.get(i).getIs_ChutePression()){
						genericItemCopy.setItemID(4002);
					}else if(myApp.listeInterventions.get(i).getIs_DebitGaz()){
						genericItemCopy.setItemID(4003);
					}else if(myApp.listeInterventions.get(i).getIs_Etancheite()){
						genericItemCopy.setItemID(4004);
					}else if(myApp.listeInterventions.get(i).getIs_PuissanceThermique()){
						genericItemCopy.setItemID(4005);
					}else if(myApp.listeInterventions.get(i).getIs_UNI10845()){
						genericItemCopy.setItemID(4006);
					}

					final int finalIdx5 = i;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mGenericListAdapter.addItem(genericItemCopy);
							txt_nombre_element.setText("(" + (finalIdx5+1) + "/" + myApp.nombreElementVoulue + ")");
							AfficheFleches();
						}

					});

				}

			}
		}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				txt_nombre_element.setText("");
				txt_nombre_element.setVisibility(View.INVISIBLE);
			}

		});

	}

	/**
	 * Rows come from listeMesures, with the source device index as row ID.
	 */
	private void ListerMesures() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGenericListAdapter.setIdLogo(0);
			}

		});

		for (int i = 0; i < myApp.listeMesures.size(); i++) {
			final int finalI = i;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GenericListItem curItem = new GenericListItem(myApp.listeMesures.get(finalI), myApp);
					// Each added row also resets onlinePoints and listRefreshed on myApp.
					curItem.setItemID(myApp.listeMesures.get(finalI).getIdxAppareil());
					mGenericListAdapter.addItem(curItem);
					myApp.onlinePoints = 0;
					myApp.listRefreshed = false;
					AfficheFleches();
				}

			});

		}
		myApp.onlinePoints = 0;
	}

	/**
	 * Reads the operator and the fuel list from the device when connected and no fuels are loaded;
	 * rows are added only when addItems is true, so other modes can use it just to fill the lists.
	 */
	private void ListerCombustiblesEtOperateur(Boolean addItems) {
		if (addItems)
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mGenericListAdapter.setIdLogo(0);
				}

			});

		// Operateur
		myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_operateur
				.getValue();

		// Device reads need a connected device and an empty fuel list; otherwise the lists in
		// memory are used as they are.
		if (myApp.gattCallBack.appareilConnected && myApp.listeCombustibles.isEmpty()) {
			// lecture liste des operateurs
			if (myApp.myCharacteristics != null
					&& myApp.myCharacteristics.size() > 0) {
				myApp.gattCallBack.IS_SCANNING_SERVICES = true;

				myApp.comm.DemandeOperateur(255);
				myApp.WaiterBLE(false);
				myApp.gattCallBack.IS_SCANNING_SERVICES = true;
				myApp.gattCallBack.StartReading();
				myApp.gattCallBack.IS_SCANNING_SERVICES = false;
			}

			// combustible
			if (myApp.listeCombustibles.isEmpty()) {
				myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_nbr_combust
						.getValue();
				if (myApp.myCharacteristics != null
						&& myApp.myCharacteristics.size() > 0) {
					myApp.gattCallBack.IS_SCANNING_SERVICES = true;

					myApp.comm.DemandeNombreCombustibles();
					myApp.WaiterBLE(false);
					myApp.gattCallBack.IS_SCANNING_SERVICES = true;
					myApp.gattCallBack.StartReading();
					myApp.gattCallBack.IS_SCANNING_SERVICES = false;

					if (myApp.listeCombustibles.size() > 0) {
						myApp.current_cmd = KigazGattAttributes.liste_commande.cmd_infos_combust
								.getValue();
						for (int i = 0; i < myApp.listeCombustibles.size(); i++) {
							myApp.numCurrentElement = i;
							myApp.gattCallBack.IS_SCANNING_SERVICES = true;

							myApp.comm.DemandeInfosCombustible(i);

							myApp.WaiterBLE(false);

							myApp.gattCallBack.IS_SCANNING_SERVICES = true;
							myApp.gattCallBack.StartReading();
							myApp.gattCallBack.IS_SCANNING_SERVICES = false;

							if (addItems) {
								if (myApp.listeCombustibles.get(i) != null) {
									try{
									final int finalIdx3 = i;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											GenericListItem curItem = new GenericListItem(
													myApp.listeCombustibles
															.get(finalIdx3));
											// Row ID is 1000 plus the fuel's energy type ordinal,
											// so a type with ordinal 2 gets 1002.
											curItem.setItemID(myApp.listeCombustibles
													.get(finalIdx3)
													.getEnergieType()
													.ordinal() + 1000);
											mGenericListAdapter
													.addItem(curItem);
											AfficheFleches();
										}

									});
									}catch(Exception ex){
										
									}
								}
							}
						}
					}
				}
			} else {
				if (addItems) {
					for (int i = 0; i < myApp.listeCombustibles.size(); i++) {
						if (myApp.listeCombustibles.get(i) != null) {
							final int finalIdx3 = i;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									GenericListItem curItem = new GenericListItem(
											myApp.listeCombustibles
													.get(finalIdx3));
									curItem.setItemID(myApp.listeCombustibles
											.get(finalIdx3)
											.getEnergieType().ordinal() + 1000);
									mGenericListAdapter.addItem(curItem);
									AfficheFleches();
								}

							});

						}
					}
				}
			}
		} else {
			// Both branches below add the same rows; with an empty list neither adds anything.
			if (addItems) {
				if (!myApp.listeCombustibles.isEmpty()) {
					for (int i = 0; i < myApp.listeCombustibles.size(); i++) {
						if (myApp.listeCombustibles.get(i) != null) {
							final int finalIdx3 = i;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									GenericListItem curItem = new GenericListItem(
											myApp.listeCombustibles
													.get(finalIdx3));
									curItem.setItemID(myApp.listeCombustibles
											.get(finalIdx3)
											.getEnergieType().ordinal() + 1000);
									mGenericListAdapter.addItem(curItem);
									AfficheFleches();
								}

							});

						}

					}
				} else {
					for (int i = 0; i < myApp.listeCombustibles.size(); i++) {
						if (myApp.listeCombustibles.get(i) != null) {
							final int finalIdx3 = i;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									GenericListItem curItem = new GenericListItem(
											myApp.listeCombustibles
													.get(finalIdx3));
									curItem.setItemID(myApp.listeCombustibles
											.get(finalIdx3)
											.getEnergieType().ordinal() + 1000);
									mGenericListAdapter.addItem(curItem);
									AfficheFleches();
								}

							});

						}

					}
				}
			}
		}

	}

	/**
	 * Runs the slow, device-bound part of FillListView off the UI thread for the current
	 * selectionType and locks the screen orientation meanwhile.
	 */
	private class DownloadTask extends AsyncTask<String, Void, Object> {

		@Override
		protected Object doInBackground(String... arg0) {

			// Set again on the worker thread; onPreExecute has already set it at launch.
			IS_WORKING = true;

			switch (selectionType) {
			case Products:

				Log.i("KIGAZ MOBILE", "Produits thread starting");
				ListerProduits();
                // Choosing a device invalidates everything read from the previous one, so the
                // customer, boiler and intervention lists are emptied once the devices are listed.
                myApp.listeClients.clear();
                myApp.listeChaudieres.clear();
                myApp.listeInterventions.clear();
                myApp.listeInterventionsNonEffectuees.clear();
				break;
			case Fuels:

				Log.i("KIGAZ MOBILE", "Combustibles thread starting");
				ListerCombustiblesEtOperateur(true);
				break;
				
			case Customers:

				Log.i("KIGAZ MOBILE", "Clients thread starting");
				// Fuels and operators are read first so later screens have them; then customers
				// are listed and lists below the customer level are emptied.
				ListerCombustiblesEtOperateur(false);
				ListerClients();
                myApp.listeChaudieres.clear();
                myApp.listeInterventions.clear();
                myApp.listeInterventionsNonEffectuees.clear();
				break;

			case Boilers:

				Log.i("KIGAZ MOBILE", "Chaudieres thread starting");
					
				// The current customer is read first, then its boilers.
				PreRemplirClient();
				ListerChaudieres();
                myApp.listeInterventions.clear();
                myApp.listeInterventionsNonEffectuees.clear();
				break;

			case Interventions:

				Log.i("KIGAZ MOBILE", "Interventions thread starting");
				
				// The intervention lists are emptied after PreRemplirChaudiere and before
				// ListerInterventions, so the interventions are always read again for the chosen
				// boiler.
				PreRemplirChaudiere();
                myApp.listeInterventions.clear();
                myApp.listeInterventionsNonEffectuees.clear();
				ListerInterventions();
				break;
			
			case Measurements:

				ListerCombustiblesEtOperateur(false);
				
				break;
				
			case Resume:
				
				ListerResume();
				// Marks the intervention as loaded so a later read of the same summary or group is
				// skipped.
				myApp.interChargee = true;
				break;
			case Groupe:
				listerGroupe();
				myApp.interChargee = true;
				break;
            default:
                break;
			}

			Log.i("KIGAZ MOBILE", "Liste thread termine");

			return "OK";
		}

		@Override
		protected void onPostExecute(Object result) {
			Log.i("Thread", "Post Execute");
			
			// UI work after the load: the dialog goes, the list is notified, IS_WORKING is cleared
			// and rotation is allowed again.
			hideProgress();
			
			if(!mGenericListAdapter.isEmpty())
				textSelectionVide.setVisibility(View.INVISIBLE);
			mGenericListAdapter.notifyDataSetChanged();
			IS_WORKING = false;
			// Releases the lock set in onPreExecute so the screen follows the sensor again.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			AfficheFleches();
		}

		@Override
		protected void onPreExecute() {

			// From the launch on, so that a resume or the end of a scan meanwhile loads nothing twice
			IS_WORKING = true;
			// bloquer l'orientation pendant le chargement
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				// Locks to the current orientation, since a rotation would recreate the activity
				// in the middle of the load.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			}

		}
	}

	/**
	 * Accepts names whose last dot is after the first character and whose extension is exactly
	 * ".kml", in that letter case: "a.kml" passes, ".kml" and "b.KML" do not.
	 */
	private FilenameFilter CreateFileFilterByExtension() {
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.lastIndexOf('.') > 0) {
					// get last index for '.' char
					int lastIndex = name.lastIndexOf('.');

					// get extension
					String str = name.substring(lastIndex);

					// match path name extension
					if (str.equals(".kml")) {
						return true;
					}
				}
				return false;
			}
		};
		return filter;
	}

	/**
	 * Lists the dated subfolders of currentArchivesFolder that hold at least one .kml file, newest
	 * first, with their file count.
	 */
	private void ListerDossiers() {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGenericListAdapter.setIdLogo(R.drawable.folder_icon);
				mGenericListAdapter.setDeleting(false);
			}
		});

		if (currentArchivesFolder == null)
			return;
		File directory = new File(currentArchivesFolder);
		FilenameFilter file_filtre = CreateFileFilterByExtension();

		// listFiles returns null for a missing or unreadable folder, and the list then stays
		// empty.
		File[] subFolders = directory.listFiles();
		if (subFolders == null)
			return;

		// trier les dossiers

		Arrays.sort(subFolders, new Comparator() {

			// Folder names are read as year-month-day dates and sorted newest first; a name that
			// does not parse gives null, the comparison throws, and the pair counts as equal.
			@Override
				public int compare(Object o1, Object o2) {
					
					try {
						Date date1 = stringToDate(((File) o1).getName(), "yyyy-MM-dd");
						Date date2 = stringToDate(((File) o2).getName(), "yyyy-MM-dd");

						if (date1.getTime() > date2.getTime()) {
							return -1;
						} else if (date1.getTime() < date2.getTime()) {
							return 1;
						}
						return 0;

					} catch (Exception e) {
					}
					return 0;
				}

		});

		int nbrFiles = 0;
		for (File file : subFolders) {
			if (file.isDirectory()) {
				// Only .kml files are counted, so a folder holding other files only is left out.
				File[] files = file.listFiles(file_filtre);
				nbrFiles = files.length;
				if (nbrFiles > 0) {
					final DataFolder dirToAdd = new DataFolder(
							file.getName(), nbrFiles);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GenericListItem curItem = new GenericListItem(
									dirToAdd, mCtx);
							mGenericListAdapter.addItem(curItem);
							AfficheFleches();

						}

					});

				}
			}
		}

	}

	/**
	 * Parses from the start of the text with a ParsePosition, which ignores trailing text and
	 * returns null instead of throwing when nothing parses; a null input also gives null.
	 */
	private Date stringToDate(String aDate, String aFormat) {

		if (aDate == null)
			return null;
		ParsePosition pos = new ParsePosition(0);
		SimpleDateFormat simpledateformat = new SimpleDateFormat(aFormat);
		return simpledateformat.parse(aDate, pos);

	}

	/**
	 * Lists the .kml files of the selected archive folder, most recently modified first; a missing
	 * folder leaves the list empty.
	 */
	private void ListerFichiers() {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGenericListAdapter.setIdLogo(R.drawable.file_icon);
				mGenericListAdapter.setDeleting(false);
			}
		});

			String dir = myApp.MakeAppDirPath(false,
					myApp.selectedArchiveFolder);

		File directory = new File(dir);

		if (!directory.exists())
			return;

		// Creation du filtre
		FilenameFilter file_filtre = CreateFileFilterByExtension();

		File[] files = directory.listFiles(file_filtre);

		// Sorted by modification time, newest first; equal times compare as equal.
		Arrays.sort(files, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {

				if (((File) o1).lastModified() > ((File) o2).lastModified()) {

					return -1;

				} else if (((File) o1).lastModified() < ((File) o2)
						.lastModified()) {

					return 1;
				}

				return 0;
			}

		});
		for (File file : files) {
			if (!file.isDirectory()) {
				final DataFile fileToAdd = new DataFile(file);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GenericListItem curItem = new GenericListItem(
								fileToAdd);
						mGenericListAdapter.addItem(curItem);
						AfficheFleches();
					}
				});

			}
		}

	}

	/**
	 * Copies the master checkbox state to every row's tick, then redraws.
	 */
	public void select_all(View view) {
		for (int i = 0; i < fragSelection.listviewSelection.getCount(); i++) {
			GenericListItem data = ((GenericListItem) fragSelection.listviewSelection
					.getItemAtPosition(i));
			CheckBox cb = (CheckBox) view;
			data.setItemChecked(cb.isChecked());
		}

		if (mGenericListAdapter != null) {
			mGenericListAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Unchecks the master box and every row; a row that cannot be read as an item is skipped.
	 */
	private void uncheckAllChildrenCascade() {
		CheckBox master = (CheckBox) findViewById(R.id.checkSelectAll);
		master.setChecked(false);

		for (int i = 0; i < fragSelection.listviewSelection.getCount(); i++) {
			try {
				GenericListItem data = ((GenericListItem) fragSelection.listviewSelection
						.getItemAtPosition(i));
				data.setItemChecked(false);
			} catch (Exception ex) {

			}
		}

	}

	public void confirm_suppr(View view) {
		AskOption().show();
	}

	/**
	 * Confirmation dialog for deleting the ticked rows: folders in Folders mode, otherwise files
	 * of the selected archive folder. Both buttons clear all ticks and refill the list.
	 */
	private AlertDialog AskOption() {
		AlertDialog myQuittingDialogBox = new AlertDialog.Builder(this)
				// set message, title, and icon
				.setTitle(R.string.txt_Supprimer)
				.setMessage(R.string.msg_ConfirmerSuppression)
				.setIcon(R.drawable.ic_action_discard)

				.setPositiveButton(R.string.txt_Supprimer,

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {

						for (int i = 0; i < fragSelection.listviewSelection
								.getCount(); i++) {
							GenericListItem data = ((GenericListItem) fragSelection.listviewSelection
									.getItemAtPosition(i));
							File rep_courant = null;

							if (data.isItemChecked()) {
								// Folder paths are built from the root folder and the row's folder
								// name; file paths add the selected archive folder and the file's
								// system name.
								if (selectionType == ListTypeSelection.Folders) {
									rep_courant = new File(
											myApp.MakeRootDirPath(false)
													+ "/"
													+ ((DataFolder) ((GenericListItem) fragSelection.listviewSelection
															.getItemAtPosition(i))
															.getItemObj())
															.getDataFolderName());
								} else {
									rep_courant = new File(
											myApp.MakeRootDirPath(false)
													+ "/"
													+ myApp.selectedArchiveFolder
													+ "/"
													+ ((DataFile) ((GenericListItem) fragSelection.listviewSelection
															.getItemAtPosition(i))
															.getItemObj())
															.getDataFileSysName());
								}

								// Only paths that still exist are deleted, folders with everything
								// inside them.
								if (rep_courant.exists()) {
									DeleteRecursive(rep_courant);
								}
							}
						}

						dialog.dismiss();

						// After deletion the list is rebuilt from disk, so the deleted entries
						// disappear.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								uncheckAllChildrenCascade();
								FillListView();
							}
						});

					}

				})

				.setNegativeButton(R.string.txt_annuler,

				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						// User clicked Cancel.

						dialog.dismiss();

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								uncheckAllChildrenCascade();
								FillListView();
							}
						});
					}
				}).create();
		return myQuittingDialogBox;

	}

	/**
	 * Deletes depth first: children before their folder, since a folder must be empty before
	 * File.delete can remove it.
	 */
	void DeleteRecursive(File f) {
		if (f.isDirectory()) {
			for (File child : f.listFiles())
				DeleteRecursive(child);
		}

		f.delete();
	}

	/**
	 * Writes the known devices as XML: a root element, an inner element with file_version, then
	 * one device element per distinct address with its description, serial, version and build.
	 */
	public void saveBleDevicesList() {

		if (myApp.listeAppareils == null)
			return;

		String filePath = myApp.getBleListFolderPath() + "BLEDevices.xml";

		FileOutputStream fileos = null;
		ArrayList<String> allmac = new ArrayList<String>();
		int size = myApp.listeAppareils.size();

		try {
			fileos = new FileOutputStream(filePath);

			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, Boolean.valueOf(true));
			serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

			serializer.startTag("", "root");
			serializer.startTag("", "kigaz");
			serializer.attribute("", "file_version", "1.0");

			for (int i = 0; i < size; i++) {
				Product prod = myApp.listeAppareils.get(i);

				if (prod != null) {

					// Devices without an address, with an empty one, or with an address already
					// written are skipped, so each address appears once.
					if (prod.bleDevice.getAddress() != null) {
						if (!prod.bleDevice.getAddress().equals("")
								&& !allmac.contains(prod.bleDevice.getAddress())) {

							allmac.add(prod.bleDevice.getAddress());

							serializer.startTag("", "device");
							serializer.attribute("", "mac",
									prod.bleDevice.getAddress());
							serializer.attribute("", "description",
									prod.getProductName());
							serializer.attribute("", "serial",
									prod.getProductSerial());
							serializer.attribute("", "version",
									prod.getProductVersion());
							serializer.attribute("", "build",
									prod.getProductBuild());
							serializer.endTag("", "device");
						} else
							Log.i("", "");
					}
				}
			}
			serializer.endTag("", "kigaz");
			serializer.endTag("", "root");
			serializer.endDocument();
			serializer.flush();
			// The stream is closed only on success; an exception is printed and the file may be
			// left partly written.
			fileos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads BLEDevices.xml when it exists; a missing file leaves myApp.listeAppareils as it is,
	 * and a parse error stops silently.
	 */
	public void loadBleDevicesList() {

		String dir = myApp.getBleListFolderPath();
		String filePath = dir + "BLEDevices.xml";
		FileInputStream input = null;

		try {
			input = new FileInputStream(filePath);
		} catch (FileNotFoundException e) {
			input = null;
		}

		if (input != null) {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory
						.newInstance();
				XmlPullParser xmlPullParser = factory.newPullParser();
				xmlPullParser.setInput(input, "UTF-8");

				parseXML(xmlPullParser);

			} catch (XmlPullParserException e) {

			} catch (IOException e) {

			}
		}
	}

	/**
	 * Walks the XML events once. The start of the document replaces the device list, each device
	 * start tag builds a Product, and each device end tag adds it marked as loaded.
	 */
	private void parseXML(XmlPullParser parser) throws XmlPullParserException,
			IOException {
		int eventType = parser.getEventType();
		Product currentDevice = null;

		while (eventType != XmlPullParser.END_DOCUMENT) {
			String eltName = null;

			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				myApp.listeAppareils = new ArrayList<Product>();
				break;
			case XmlPullParser.START_TAG:
				eltName = parser.getName();

				if (eltName.equals("device")) {
					final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
					currentDevice = new Product(myApp.appContext);

					for (int i = 0; i < parser.getAttributeCount(); i++) {
						final String attri = parser.getAttributeName(i);
						// The address becomes a BluetoothDevice through the default adapter; a
						// "name" attribute is read but ignored, and commas in the version are
						// stored as dots.
						if (attri.equals("mac"))
							currentDevice.bleDevice = btAdapter
									.getRemoteDevice(parser.getAttributeValue(i));
						else if (attri.equals("name")) {
							// attribut ignore
						}
						else if (attri.equals("description"))
							currentDevice.setProductName(parser
									.getAttributeValue(i));
						else if (attri.equals("serial"))
							currentDevice.setProductSerial(parser
									.getAttributeValue(i));
						else if (attri.equals("version"))
                            currentDevice.setProductVersion(parser
                                    .getAttributeValue(i).replace(",", "."));
						else if (attri.equals("build"))
                            currentDevice.setProductBuild(parser
									.getAttributeValue(i));

					}

				}

				break;

			case XmlPullParser.END_TAG:
				eltName = parser.getName();

				// Loaded devices count as identified, so ListerProduits shows them without
				// connecting to them.
				if (eltName.equalsIgnoreCase("device") && currentDevice != null)

				{
					currentDevice.deviceLoaded = true;
					myApp.listeAppareils.add(currentDevice);
				}

				break;
			}

			eventType = parser.next();

		}

	}

	/**
	 * Continues the permission chain after each answer by asking for the next permission still
	 * missing; the location answer ends the chain.
	 */
	@SuppressLint("Override")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
			if (ContextCompat
                    .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
								MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
			} else if (ContextCompat
                    .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
								MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
			}
			break;

		}

		case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
			if (ContextCompat
                    .checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat
						.requestPermissions(
								this,
								new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
								MY_PERMISSIONS_REQUEST_COARSE_LOCATION);
			}
			break;

		}
		case MY_PERMISSIONS_REQUEST_COARSE_LOCATION: {

		}
		}
	}

    /**
     * Reacts to "ble-event" messages; on "DECO" it stops a running or paused online session and
     * tells the user the device disconnected.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");

            // A message without the "message" extra is null, which this comparison handles without
            // throwing.
            if ("DECO".equals(message)) {
                try {
                    if (myApp.onlineStarted || myApp.onlinePaused) {
                        myApp.StopOnline(null);
                    }

                    AlertDialog.Builder dial = new AlertDialog.Builder(mCtx)
                            .setTitle(R.string.txt_attention)
                            .setMessage(R.string.msg_appareil_deconnecte)
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int which) {
                                            // Confirming closes this screen and opens a fresh
                                            // device selection in Products mode.
                                            finish();
                                            Intent iSelection = new Intent(
                                                    mCtx, Activity_Selection.class);
                                            Bundle b = new Bundle();
                                            b.putInt(
                                                    "selectionType",
                                                    ListTypeSelection.Products
                                                            .ordinal());
                                            iSelection.putExtras(b);
                                            startActivity(iSelection);
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert);

                    dial.show();

                } catch (Exception ex) {

                }
            } else if (message.equals("relist")) {
            }
        }
    };

}
