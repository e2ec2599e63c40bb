/*
 * Shows an export dialog where the user picks a format (PDF, CSV, XML or clipboard copy) and a
 * file name, then runs the export through the application object and reports the result to the
 * host activity. onCreateDialog builds the view and wires the radio group, the character filter
 * and the text watcher. It also fills in a default name from the application's current part,
 * intervention type and selected archive file. The OK button reference is taken in onShow and
 * onStart, because the button does not exist until the dialog is shown. The host activity must
 * implement DialogExportListener, which receives either the final name or a cancel.
 */
package com.torbevia.ligazmobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbevia.data.Liste_Type_Intervention_Kigaz;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DialogFragment_Export extends DialogFragment {

	/**
	 * Bundle keys under which onSaveInstanceState stores the typed file name and whether CSV is
	 * selected; onCreateDialog reads them back.
	 */
	final static String STATE_FILE = "STATE_FILE";
	final static String STATE_CSV = "STATE_CSV";
	private Button btnValid;
	private EditText editFileName = null;
	private RadioGroup radioGroupFormat;
	private RadioButton rbPDF, rbCSV, rbXML, rbCopy;
	private TextView textWarning = null;
	private CheckBox cbPreviewPDF;
	/**
	 * Characters removed from typed file names by the input filter in onCreateDialog; the default
	 * name instead has a similar set replaced by underscores.
	 */
	private String reservedChars = "|\\?*<\":>+[]/'";
	private LigazMobileApp myApp = null;
	private static Context mContext;

	/**
	 * Callbacks the host activity must implement; onValidExport gets the final name, with ".pdf"
	 * appended for attestation PDFs, and whether to preview it.
	 */
	public interface DialogExportListener {
		void onValidExport(String fileName, Boolean previewPDF);

		void onCancelExport();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Checks the listener contract early, because both dialog buttons cast getActivity() to
		// DialogExportListener.
		if (!(activity instanceof DialogExportListener)) {
			throw new ClassCastException(activity.toString() + " must implement YesNoListener");
		}
	}


	@Override
	public void onDestroyView() {
		// For a retained fragment, clearing the dismiss message keeps the dialog from being
		// dismissed when its view is destroyed during a configuration change.
		if (getDialog() != null && getRetainInstance())
			getDialog().setDismissMessage(null);
		super.onDestroyView();
	}



	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Only these two values are written here; onCreateDialog restores them when
		// savedInstanceState is non-null.
		savedInstanceState.putString(STATE_FILE, editFileName.getText().toString());
		savedInstanceState.putBoolean(STATE_CSV, rbCSV.isChecked());
		super.onSaveInstanceState(savedInstanceState);
	}



	@Override
	public void onStart() {
		super.onStart();
		AlertDialog d = (AlertDialog) getDialog();
		if (d != null) {
			// AlertDialog buttons exist only once the dialog has been shown, so this refreshes the
			// reference that may still be null from creation.
			btnValid = d.getButton(AlertDialog.BUTTON_POSITIVE);
		}
	}



	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		myApp = (LigazMobileApp) getActivity().getApplicationContext();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton(getString(R.string.txt_OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				String fileName = "";
				// The preview choice is read first so the auto-numbering branch below can override
				// it.
				Boolean preview = cbPreviewPDF.isChecked();

				fileName = editFileName.getText().toString();

				// An empty name skips every export, but the listener below is still called with
				// the empty name.
				if (!fileName.isEmpty()) {

					// Vérification de l'ouverture depuis une intervention qui n'a pas encore de nom = Auto-remplissage avec M + n° série + incrémentation
					if ((myApp.onlineRecording) && myApp.onlinePoints > 0 && "".equals(myApp.infoIntervention.GetNumIntervention())) {
						// Auto-numbered online measurements are never previewed.
						preview = false;

						// The counter starts at 1 and is stored back incremented, so each
						// auto-named intervention gets the next number: with increment 7 the
						// number becomes "M" + formatted serial + "00007" and 8 is saved; commit()
						// writes synchronously.
						SharedPreferences prefs = myApp.getSharedPreferences("LIGAZ_MOBILE_PREFS", Context.MODE_PRIVATE);
						int increment = prefs.getInt("incrementMesure", 1);

						myApp.infoIntervention.SetNumIntervention("M"
								+ myApp.infosAppareil.getProductSerialFormatted()
								+ String.format("%05d", increment));

						SharedPreferences.Editor editor = prefs.edit();
						editor.putInt("incrementMesure", increment + 1);
						editor.commit();
					}

					if (rbPDF.isChecked() == true) {
						// COMBUSTION

						// Fichier PDF prédéfini
						if (myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Gaz
								|| myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Liquide
								|| myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Solide

							) {

							// Attestation PDFs are not generated here; only the suffix is added so
							// the listener receives the full file name.
							fileName += ".pdf";

							// Fichier à créer
						} else {
							myApp.exportFilePath = "/" + fileName + ".pdf";
							// Saves the data file before exporting, except when the current part
							// is the saves part, which has already saved it.
							if (!myApp.activityEnCours.equals(ListMainActivities.PARTIE_SAUVEGARDES)) { // La Sauvegarde a déjà été effectuée depuis la partie Sauvegardes
								myApp.SaveDataFile(true);
							}
							myApp.ExportAsPDF(myApp.exportFilePath);
						}
					} else if (rbXML.isChecked() == true) {
						myApp.ExportAsXML(fileName);
					}
					/** Copier dans le Presse-papier */
					else if (rbCopy.isChecked() == true) {
						myApp.copyToClipboard();

						// Confirms the clipboard copy in a separate alert; the copy itself does
						// not use the file name.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(getString(R.string.txt_copieTermine));
						builder.setTitle(getString(R.string.app_name));
						builder.setPositiveButton(getString(R.string.txt_OK), null);
						builder.setCancelable(true);

						builder.create().show();
					} else {
						// Reached when CSV is selected and also when no format is checked.
						myApp.ExportAsCSV(fileName);
					}
				}

				// Runs for empty and non-empty names alike, and after every export branch.
				DialogExportListener activity = (DialogExportListener) getActivity();
				activity.onValidExport(fileName, preview);
			}
		})
				.setNegativeButton(getString(R.string.txt_annuler), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						DialogExportListener activity = (DialogExportListener) getActivity();
						activity.onCancelExport();
					}
				});

		// Wraps the inflated layout so it can be centred with 20-pixel margins; setMargins takes
		// pixels.
		RelativeLayout rl = new RelativeLayout(getActivity());

		RelativeLayout.LayoutParams lp =
				new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(20, 20, 20, 20);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_export, null);
		rl.addView(v, lp);
		builder.setView(rl);

		AlertDialog customDialog = builder.create();
		customDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface d) {
				AlertDialog aDialog = (AlertDialog) d;
				btnValid = aDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			}
		});

		this.editFileName = (EditText) v.findViewById(R.id.edit_export_filename);
		this.textWarning = (TextView) v.findViewById(R.id.text_export_warning);
		this.rbPDF = (RadioButton) v.findViewById(R.id.radiobutton_export_pdf);
		this.rbCSV = (RadioButton) v.findViewById(R.id.radiobutton_export_csv);
		this.rbXML = (RadioButton) v.findViewById(R.id.radiobutton_export_xml);
		this.rbCopy = (RadioButton) v.findViewById(R.id.radiobutton_copie_csv);
		this.cbPreviewPDF = (CheckBox) v.findViewById(R.id.checkBox_pdfPreview);

		// This is null because the dialog has not been shown yet; onShow and onStart assign the
		// real button, which is why the text watcher checks for null.
		this.btnValid = customDialog.getButton(DialogInterface.BUTTON_POSITIVE);

		this.radioGroupFormat = (RadioGroup) v.findViewById(R.id.radioGroup_export_type);

		// Attestation interventions offer only PDF or copy, so CSV and XML are disabled.
		switch (myApp.infoIntervention.getTypeIntervention()) {
			case Attestation_Gaz:
			case Attestation_Liquide:
			case Attestation_Solide:
				rbCSV.setEnabled(false);
				rbXML.setEnabled(false);
				break;
			default:
				rbCSV.setEnabled(true);
				rbXML.setEnabled(true);
		}

		this.radioGroupFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each change re-enables the name field first, and only the copy option disables
				// it again; only PDF leaves the preview checkbox usable, and every other format
				// also unchecks it.
				editFileName.setEnabled(true);

				if (rbPDF.isChecked() == true) {
					cbPreviewPDF.setEnabled(true);
				} else if (rbCSV.isChecked() == true) {
					cbPreviewPDF.setChecked(false);
					cbPreviewPDF.setEnabled(false);
				} else if (rbXML.isChecked() == true) {
					cbPreviewPDF.setChecked(false);
					cbPreviewPDF.setEnabled(false);
				} else if (rbCopy.isChecked() == true) {
					editFileName.setEnabled(false);
					cbPreviewPDF.setChecked(false);
					cbPreviewPDF.setEnabled(false);
				}
			}
		});

		// Every reserved character of the inserted text is dropped. Returning null keeps the
		// insert unchanged.
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
									   Spanned dest, int dstart, int dend) {

				// Empty sources, such as deletions, pass through unchanged.
				if (source.length() < 1)
					return null;

				StringBuilder kept = new StringBuilder();
				for (int k = start; k < end; k++) {
					if (reservedChars.indexOf(source.charAt(k)) < 0)
						kept.append(source.charAt(k));
				}
				// Example: pasting "a/b" yields "ab"; typing "x" removes nothing and returns null.
				return kept.length() == end - start ? null : kept.toString();
			}
		};

		editFileName.setFilters(new InputFilter[]{filter});

		editFileName.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
			}

			@Override
			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty field shows the warning and disables OK; any non-empty text hides the
				// warning and re-enables OK once the button is known.
				if (s.length() == 0) {
					textWarning.setVisibility(View.VISIBLE);
					if (btnValid != null) {
						btnValid.setEnabled(false);
					}
				} else {
					textWarning.setVisibility(View.GONE);
					if (btnValid != null) {
						btnValid.setEnabled(true);
					}
				}
			}
		});

		if (savedInstanceState != null) {
			// Restores the two saved values and skips the default-name logic.
			editFileName.setText(savedInstanceState.getString(STATE_FILE));
			rbCSV.setChecked(savedInstanceState.getBoolean(STATE_CSV));
		} else {
			// Initialisation par défaut du nom de fichier
			String nomFichier = "";

			if (myApp.activityEnCours == ListMainActivities.PARTIE_INTERVENTIONS) {
				String Customer = myApp.infosClient.getCustomerNom();

				// A blank customer name (empty or a single space) falls back to "Online - " plus
				// the measurement name.
				if (Customer != null && !Customer.isEmpty() && !Customer.equals(" ")) {
					if (myApp.onlineRecording == true) {
						nomFichier = Customer + " - " + myApp.infosMesure.FindMesureName(myApp.appContext, myApp);
						myApp.infoIntervention.setIsOnline(true);
					} else
						nomFichier = Customer + " - " + myApp.infoIntervention.getNomIntervention();
				} else {
					nomFichier = "Online - " + myApp.infosMesure.FindMesureName(myApp.appContext, myApp);
				}
			} else if (myApp.activityEnCours == ListMainActivities.PARTIE_MESURES) {
				if (myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Gaz
						|| myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Liquide
						|| myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Solide

					) {
					// Attestations in the measurements part reuse the selected archive file name
					// as is.
					nomFichier = myApp.selectedArchiveFile;
				} else if (myApp.onlineRecording == true) {
					// Online and offline both produce "Online - " plus the measurement name; only
					// the online case marks the intervention as online.
					nomFichier = "Online - " + myApp.infosMesure.FindMesureName(myApp.appContext, myApp);
					myApp.infoIntervention.setIsOnline(true);
				} else {
					nomFichier = "Online - " + myApp.infosMesure.FindMesureName(myApp.appContext, myApp);
				}
			}
			else if ((myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Gaz
					|| myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Liquide
					|| myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Solide
			) && (
					getActivity() instanceof Activity_Attestation && ((Activity_Attestation) getActivity()).comesFromCombustion
							|| getActivity() instanceof Activity_Selection && ((Activity_Selection) getActivity()).comesFromCombustion
			)
					) {
				final Calendar c = Calendar.getInstance();
				@SuppressLint("SimpleDateFormat") SimpleDateFormat mdformat = new SimpleDateFormat("HH-mm");
				String strDate = mdformat.format(c.getTime());
				// Builds the archive name and stores it in the application, e.g. "<customer> -
				// Attestation Gaz__14-05_" at 14:05.
				myApp.selectedArchiveFile = myApp.infoIntervention.getClientIntervention().getCustomerNom();

				if (myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Liquide) {
					myApp.selectedArchiveFile += " - Attestation Liquid__" + strDate + "_";
				} else if (myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Gaz) {
					myApp.selectedArchiveFile += " - Attestation Gaz__" + strDate + "_";
				} else if (myApp.infoIntervention.getTypeIntervention() == Liste_Type_Intervention_Kigaz.Attestation_Solide) {
					myApp.selectedArchiveFile += " - Attestation Solid__" + strDate + "_";
				}

				nomFichier = myApp.selectedArchiveFile;
			} else {
				// Every other case derives the name from the selected archive file, removing each
				// "@" and ".kml", and locks the field.
				nomFichier = myApp.selectedArchiveFile.replace("@", "");
				nomFichier = nomFichier.replace(".kml", "");
				editFileName.setEnabled(false);
			}

			// Remplace par "_" les caractères non autorisés dans un nom de fichier
			nomFichier = nomFichier.replaceAll("[|\u00c2\u00b0?*<\":>+\\[\\]/']", "_");

			editFileName.setText(nomFichier);
			// Places the cursor at the end of the prefilled name.
			editFileName.setSelection(editFileName.getText().length());
		}
		return customDialog;
	}


}
