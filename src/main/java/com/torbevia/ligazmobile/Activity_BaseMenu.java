package com.torbevia.ligazmobile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.torbevia.data.Liste_Type_Intervention_Kigaz;

import java.io.FileOutputStream;

/**
 * Base of the app's screens: the options menu (export, send, sign, customer and boiler, delete,
 * settings, about, quit),
 * the back key, and the dialogs that need their host activity as listener. Subclasses set
 * typeActivite and canExitApp, which decide what the menu and the back key offer.
 */
public class Activity_BaseMenu extends FragmentActivity implements GenericDialogFragment.DialogYesNoListener,
		DialogFragment_Export.DialogExportListener, Dialog_Signature.onSignature {

	protected LigazMobileApp myApp;
	protected Context mCtx;
	protected ActivityType typeActivite = ActivityType.Autre;
	protected boolean canExitApp = false;

	// Set when the export was asked in order to send the file by e-mail afterwards
	private boolean sendAfterExport = false;
	// The last signature made on this screen, saved again under the name the export gives the archive
	private Bitmap signature = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApp = (LigazMobileApp) getApplication();
		mCtx = this;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_base, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(!canExitApp);

		boolean archive = myApp.activityEnCours == ListMainActivities.PARTIE_SAUVEGARDES;
		menu.findItem(R.id.menu_export).setVisible(isReport());
		menu.findItem(R.id.menu_send).setVisible(isReport() || this instanceof Activity_ClientChaudiere);
		menu.findItem(R.id.menu_sign).setVisible(typeActivite == ActivityType.FormResume && isAttestation());
		// The customer and boiler of the measurement shown (Activity_ClientChaudiere)
		menu.findItem(R.id.menu_client).setVisible(isReport() && !isAttestation());
		menu.findItem(R.id.menu_delete).setVisible(typeActivite == ActivityType.FormDossier
				|| typeActivite == ActivityType.FormFichiers || (archive && isReport()));
		return super.onPrepareOptionsMenu(menu);
	}

	/** Screens that show one intervention or measurement, which can be exported. */
	private boolean isReport() {
		switch (typeActivite) {
			case MesureOnline:
				return myApp.serviceState == EnumServiceState.stopped && myApp.onlinePoints > 0;
			case MesureArchive:
			case FormResumeOnline:
			case FormResume:
			case FormGroupe:
				return true;
			default:
				return false;
		}
	}

	private boolean isAttestation() {
		Liste_Type_Intervention_Kigaz type = myApp.infoIntervention.getTypeIntervention();
		return type == Liste_Type_Intervention_Kigaz.Attestation_Gaz || type == Liste_Type_Intervention_Kigaz.Attestation_Liquide
				|| type == Liste_Type_Intervention_Kigaz.Attestation_Solide;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The charts go back up to the measurement they belong to
			if (this instanceof Activity_MultiChart || this instanceof Activity_SingleChart)
				myApp.GoBackToMesureActivity(this);
			else
				onBackPressed();
		} else if (id == R.id.menu_export) {
			AskExportFormat(null);
		} else if (id == R.id.menu_send) {
			AskDirectShare();
		} else if (id == R.id.menu_sign) {
			new Dialog_Signature().show(getSupportFragmentManager(), "SIGNATURE");
		} else if (id == R.id.menu_client) {
			startActivity(new Intent(this, Activity_ClientChaudiere.class));
		} else if (id == R.id.menu_delete) {
			// The archive lists turn on their delete mode; an opened archive asks before it is deleted
			if (typeActivite == ActivityType.FormDossier || typeActivite == ActivityType.FormFichiers) {
				SelectionListAdapter adapter = ((Activity_Selection) this).mGenericListAdapter;
				adapter.setDeleting(!adapter.getDeleting());
			} else
				showYesNo("DELETE");
		} else if (id == R.id.menu_settings) {
			startActivity(new Intent(this, Activity_Settings.class));
		} else if (id == R.id.menu_about) {
			Dialog_About about = new Dialog_About(this);
			about.myApp = myApp;
			about.show();
		} else if (id == R.id.menu_quit) {
			showYesNo("QUIT");
		} else
			return super.onOptionsItemSelected(item);
		return true;
	}

	@Override
	public void onBackPressed() {
		if (canExitApp)
			showYesNo("QUIT");
		else if (this instanceof Activity_Mesure && typeActivite == ActivityType.MesureOnline && !myApp.onlineSaved)
			showYesNo("BACK_ONLINE");
		else
			super.onBackPressed();
	}

	private void showYesNo(String tag) {
		GenericDialogFragment dlg = new GenericDialogFragment();
		dlg.myApp = myApp;
		dlg.show(getFragmentManager(), tag);
	}

	/**
	 * Opens the export dialog. A text means the exported file is sent by e-mail afterwards; it is
	 * shown to the user first.
	 */
	public void AskExportFormat(String text) {
		sendAfterExport = text != null;
		if (text != null)
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		new DialogFragment_Export().show(getFragmentManager(), "EXPORT");
	}

	/** Sends the current intervention; a screen that must save its form first asks before. */
	public void AskDirectShare() {
		AskExportFormat(getString(R.string.txt_fichier_envoyer));
	}

	/** Leaves the delete mode of the archive lists before the next screen opens. */
	public void HideFileIcons() {
		if (this instanceof Activity_Selection) {
			SelectionListAdapter adapter = ((Activity_Selection) this).mGenericListAdapter;
			if (adapter != null && adapter.getDeleting())
				adapter.setDeleting(false);
		}
		invalidateOptionsMenu();
	}

	@Override
	public void onValidExport(String fileName, Boolean previewPDF) {
		if (fileName.isEmpty())
			return;
		// The dialog leaves the attestation PDFs to its host
		if (isAttestation() && fileName.endsWith(".pdf")) {
			myApp.exportFilePath = "/" + fileName;
			if (myApp.activityEnCours != ListMainActivities.PARTIE_SAUVEGARDES)
				myApp.SaveDataFile(true);
			if (signature != null)
				onSignatureConfirmed(signature);
			myApp.ExportAsPDF(myApp.exportFilePath);
		}
		if (sendAfterExport)
			myApp.SendEmail(this, myApp.exportFilePath.endsWith(".pdf"));
		sendAfterExport = false;
		invalidateOptionsMenu();
	}

	@Override
	public void onCancelExport() {
		sendAfterExport = false;
	}

	/** Saves the signature where ExportAsPDF reads it for the attestation of this archive. */
	@Override
	public void onSignatureConfirmed(Bitmap signature) {
		this.signature = signature;
		try {
			String name = myApp.selectedArchiveFile.replace("@[", "").replace("]@", "").replace(".kml", "").substring(1);
			FileOutputStream out = new FileOutputStream(myApp.MakeAppFilePath(true, "DalkiaSignature", name + "Signature.png"));
			signature.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSignatureCancelled() {
	}

	@Override
	public void onDialogYes(String tag) {
		if (tag.equals("QUIT")) {
			// Arrête une acquisition en cours ou en pause avant de déconnecter
			if (myApp.onlineStarted || myApp.onlinePaused) {
				myApp.stopAsked = true;
				myApp.StopOnline(null);
			}
			myApp.BluetoothDeConnexion();
			finishAffinity();
		} else if (tag.equals("DELETE")) {
			myApp.DeleteDataFile();
			finish();
		} else if (tag.equals("CONTINUE")) {
			footer().onDialogYes(tag);
		}
	}

	@Override
	public void onDialogNo(String tag) {
		if (tag.equals("CONTINUE"))
			footer().onDialogNo(tag);
	}

	private FragmentFooter footer() {
		int[] ids = {R.id.fragFooterSelection, R.id.fragFooterMesures, R.id.fragFooterMesuresLand,
				R.id.fragFooterClientChaudiere, R.id.fragFooterChart};
		for (int id : ids) {
			if (getFragmentManager().findFragmentById(id) instanceof FragmentFooter)
				return (FragmentFooter) getFragmentManager().findFragmentById(id);
		}
		return null;
	}
}
