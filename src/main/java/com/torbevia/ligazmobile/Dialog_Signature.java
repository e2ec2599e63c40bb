/*
 * Shows a signature pad inside an AlertDialog and reports the outcome to the hosting Activity,
 * which must implement onSignature because both buttons cast getActivity() to it. A flag records
 * whether drawing has started. It is cleared when the dialog is built and when the clear button
 * wipes the pad, and set when the pad reports the start of signing. OK delivers the signature
 * bitmap only when the flag is set and otherwise shows a toast.
 */
package com.torbevia.ligazmobile;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.github.gcacace.signaturepad.views.SignaturePad;

/**
 * A {@link DialogFragment} that has a {@link SignaturePad} in it,
 * which the user can use to sign the document.
 *
 * @see DialogFragment
 */
public class Dialog_Signature extends DialogFragment {

    private LigazMobileApp myApp = null;

    /**
     * Interface that must be implemented by every
     * Activity that needs to call this Dialog Fragment.
     */
    public interface onSignature {
        void onSignatureConfirmed(Bitmap signature);
        void onSignatureCancelled();
    }
    /**
     * True once the user has begun drawing since the dialog was built or since the clear button
     * last wiped the pad.
     */
    private boolean signatureHasBeenDone;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        signatureHasBeenDone = false;

        myApp = (LigazMobileApp) getActivity().getApplicationContext();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View signatureView = inflater.inflate(R.layout.dialog_signature, null);
        final SignaturePad pad = (SignaturePad) signatureView.findViewById(R.id.signature_pad);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(signatureView);

        builder.setPositiveButton(R.string.txt_OK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Without a signature only a toast appears; the dialog still closes, since
                // AlertDialog buttons dismiss it after this listener, and neither callback is
                // called.
                if (signatureHasBeenDone)
                    ((onSignature) getActivity()).onSignatureConfirmed( pad.getTransparentSignatureBitmap(true) );
                else
                    Toast.makeText(getActivity(), R.string.missing_signature, Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(R.string.btn_annuler, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((onSignature) getActivity()).onSignatureCancelled();
            }
        });

        pad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
                signatureHasBeenDone = true;
            }

            @Override
            public void onSigned() {
            }

            // The flag is reset only by the clear button below, not here.
            @Override
            public void onClear() {
            }
        });

        View clear = signatureView.findViewById(R.id.clear_signature_pad_button);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pad.clear();
                signatureHasBeenDone = false;
            }
        });

        return builder.create();
    }
}
