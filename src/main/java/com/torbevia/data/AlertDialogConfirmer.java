/*
 * Builds a yes/no warning dialog and stores the user's answer in confirmOK for the caller to read.
 */
package com.torbevia.data;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.torbevia.ligazmobile.R;

public class AlertDialogConfirmer extends DialogFragment
{
    /**
     * Element 0 holds the answer. It is true until a button is pressed, then true for yes and
     * false for no. The array reference is final, but its element can change.
     */
    public final boolean[] confirmOK = {true};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The message is the not-saved notice, then a CRLF line break, then the continue prompt
        // and the confirm text joined with no space between them.
        return builder
                .setIcon(R.drawable.warning_icon)
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.msg_online_not_saved) + "\r\n" +
                        getString(R.string.msg_confirme_continuer) + getString(R.string.txt_confirmer))
                .setPositiveButton(getString(R.string.txt_oui),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                confirmOK[0] = true;
                            }
                        }
                )
                .setNegativeButton(getString(R.string.txt_non),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                confirmOK[0] = false;
                            }
                        }
                )
                .create();
    }
}
