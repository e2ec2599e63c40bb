/*
 * Builds a two-button AlertDialog whose texts are chosen from the fragment's tag: QUIT, DELETE,
 * SHARE, CONTINUE, BACK_ONLINE or SONDE. The button pressed is passed back, with that tag, to the
 * host activity through DialogYesNoListener. The host is checked to implement that interface when
 * the fragment attaches. For SONDE, myApp and typeSonde must be set before the dialog is shown.
 */
package com.torbevia.ligazmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class GenericDialogFragment extends DialogFragment {
	/**
	 * Read only for the SONDE tag, and it must be non-null then.
	 */
	public LigazMobileApp myApp;
	/**
	 * Probe text appended on a new line under each SONDE message. It is empty unless the caller
	 * sets it.
	 */
	public String typeSonde = "";
	public interface DialogYesNoListener
		{
		    void onDialogYes(String tag);
		    void onDialogNo(String tag);
		}
	
		
	private String dlgTag = "";
    	
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    // Failing at attach reports a wrong host right away, instead of at the later cast when a
	    // button is clicked.
	    if (!(activity instanceof DialogYesNoListener)) {
	         throw new ClassCastException(activity.toString()
	                 + " must implement YesNoListener");
	    }
	}
	
	@Override
    public void onDestroyView() {
		    // For a retained instance, clearing the dismiss message keeps the dialog from being
		    // dismissed when its view is destroyed on a configuration change.
		    if (getDialog() != null && getRetainInstance())
		    getDialog().setDismissMessage(null);
		    super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	
    	// The tag given when showing the dialog must be non-null, or the equals calls below throw.
    	// An unknown tag keeps the generic confirm text with yes/no buttons.
    	dlgTag = this.getTag();
        String msgTitle = getString(R.string.app_name);
        String msgText = getString(R.string.txt_confirmer);
    	String btnYes = getString(R.string.txt_oui);
    	String btnNo = getString(R.string.txt_non);
        
        if (dlgTag.equals("QUIT")){
        	msgTitle = getString(R.string.app_name);
           	msgText = getString(R.string.msg_quitter_application);
        } else if (dlgTag.equals("DELETE")){
        	msgTitle = getString(R.string.app_name);
           	msgText = getString(R.string.msg_supprimer_fichier);
        } else if (dlgTag.equals("SHARE")){
        	msgTitle = getString(R.string.app_name);
           	msgText = getString(R.string.msg_fichier_intervention_sauvegarde) + "\r\n" + getString(R.string.msg_confirmer_envoie_rapport);
        }else if (dlgTag.equals("CONTINUE")){
        	msgTitle = getString(R.string.app_name);
           	msgText = getString(R.string.msg_online_not_saved) + "\r\n" + getString(R.string.msg_confirme_continuer);
        }else if (dlgTag.equals("BACK_ONLINE")){
        	msgTitle = getString(R.string.app_name);
           	msgText = getString(R.string.msg_online_not_saved) + "\r\n" + getString(R.string.msg_confirme_continuer);
        }else if (dlgTag.equals("SONDE")){
        	msgTitle = getString(R.string.app_name);
           	msgText = getString(R.string.msg_brancher_sonde) + "\r\n" + typeSonde;
           	// The preheating text replaces the plug-in message, and the wrong-probe text replaces
           	// both because it is checked last. For SONDE the buttons become retry and cancel.
           	if (myApp.prechauffage)
           		msgText = getString(R.string.txt_prechauffage) +"\r\n" + typeSonde;
           	if (myApp.bad_sonde)
           		msgText = getString(R.string.txt_mauvaise_sonde) +"\r\n" + typeSonde;
           	btnNo = getString(R.string.btn_annuler);
           	btnYes = getString(R.string.txt_reesayer);
        }
        	

        return new AlertDialog.Builder(getActivity())
                   .setTitle(msgTitle)
                    .setMessage(msgText)
                    .setPositiveButton(btnYes,new DialogInterface.OnClickListener() {
                        // The current activity is cast on each click. Both callbacks pass the tag,
                        // so one activity can tell several dialogs apart.
                        public void onClick(DialogInterface dialog, int whichButton) {
                               ((DialogYesNoListener)getActivity()).onDialogYes(dlgTag);
                           }
                         }
                    )
                   .setNegativeButton(btnNo,new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {
                           ((DialogYesNoListener)getActivity()).onDialogNo(dlgTag);
                      }
                   }
                             )
                              .create();
       }
}
