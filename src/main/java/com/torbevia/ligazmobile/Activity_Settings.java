/*
 * Lets the user edit the app's settings, kept in the private preferences file
 * "LIGAZ_MOBILE_PREFS": company name, copy address, auto-save, send-copy flag, intervention
 * counter and company logo. onCreate loads the stored values into the widgets. valid_step writes
 * every widget back and closes the screen, cancel_step closes without saving, and the reset dialog
 * clears the whole file and closes. A logo chosen through ImagePicker arrives in onActivityResult
 * and is held both on the logo button and in the app-wide logoEntreprise; on save it is written
 * from the button as Base64 JPEG text, and the next onCreate decodes it back.
 */
package com.torbevia.ligazmobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torbevia.customui.ImagePicker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Activity_Settings extends Activity {

    private LigazMobileApp myApp;
    private Button btnValidStep;
    private Button btnCancelStep;
    private Button btnResetSettings;
    private Button btn_raz_inter;
    private EditText editNomEntreprise;
    private EditText editMailCopie;
    private ImageButton btnLogoEntreprise;
    private CheckBox chkEnvoieCopie;
    private CheckBox chkSaveAuto;
    private EditText edit_num_inter;
    private TextView txtSaveAuto;

    /**
     * The same constant must be used when starting the picker and when matching its result in
     * onActivityResult.
     */
    private static final int PICK_IMAGE_ID = 234; // the number doesn't matter


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (LigazMobileApp)getApplication();

        setContentView(R.layout.activity_settings);

        editNomEntreprise = (EditText) findViewById(R.id.editNomEntreprise);
        editMailCopie = (EditText) findViewById(R.id.editmailCopie);
        btnLogoEntreprise = (ImageButton) findViewById(R.id.btnLogoEntreprise);
        btnResetSettings = (Button) findViewById(R.id.btnResetSettings);
        chkSaveAuto = (CheckBox) findViewById(R.id.checkSaveAuto);
        txtSaveAuto = (TextView) findViewById(R.id.txt_saveAuto);
        chkEnvoieCopie = (CheckBox) findViewById(R.id.chkEnvoieCopieMail);
        edit_num_inter = (EditText)findViewById(R.id.edit_num_inter);
        btn_raz_inter = (Button)findViewById(R.id.btn_raz_num_inter);

        // Defaults when keys are absent are empty texts, auto-save on, copy mail off and counter
        // 1, as where the counter is used. The file name and keys must match those used in
        // valid_step and ClearPrefs.
        SharedPreferences mPrefs = this.getSharedPreferences("LIGAZ_MOBILE_PREFS", MODE_PRIVATE);
        editNomEntreprise.setText(mPrefs.getString("Nom_Entreprise", ""));
        editMailCopie.setText((mPrefs.getString("Mail_Copie", "")));
        chkSaveAuto.setChecked(mPrefs.getBoolean("Save Auto", true));
        chkEnvoieCopie.setChecked(mPrefs.getBoolean("Envoie Copie", false));
        // The counter is shown padded with zeros to five digits, so a stored 42 appears as
        // "00042".
        edit_num_inter.setText(String.format("%05d",mPrefs.getInt("incrementMesure", 1)));
        // Tapping the label toggles the checkbox, as if the box itself were tapped.
        txtSaveAuto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chkSaveAuto.setChecked(!chkSaveAuto.isChecked());
            }
        });
        // The logo is stored as Base64 text, and an empty string means no logo.
        String encodedLogo = mPrefs.getString("Logo_Entreprise", "");
        if (!encodedLogo.equalsIgnoreCase("")) {
            byte[] b = Base64.decode(encodedLogo, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
            btnLogoEntreprise.setImageBitmap(bitmap);
            // The decoded logo is also put on the app object, which onResume reads back.
            myApp.logoEntreprise = bitmap;
        }
        else {
            AssetManager mgr = getApplicationContext().getAssets();
            Bitmap bmapLOGO = null;
            btnLogoEntreprise.setImageBitmap(bmapLOGO);
            // With no stored logo, both the button image and the app-wide logo are set to null.
            myApp.logoEntreprise = bmapLOGO;
        }
        btnResetSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Activity_Settings.this);
                alertDialog.setTitle(R.string.txt_reset_title);
                alertDialog.setMessage(getString(R.string.msg_restaurer_parametres) + " :\r\n" + getString(R.string.msg_confirmer));
                // One listener serves both buttons and acts only on the positive one.
                alertDialog.setPositiveButton(getString(R.string.txt_oui), dialogClearClickListener);
                alertDialog.setNegativeButton(getString(R.string.txt_non), dialogClearClickListener);
                alertDialog.show();
            }
        });
        btn_raz_inter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Activity_Settings.this);
                alertDialog.setTitle(R.string.txt_reset_title);
                alertDialog.setMessage(getString(R.string.msg_reinitialiser_numero) + " :\r\n" + getString(R.string.msg_confirmer));
                alertDialog.setPositiveButton(getString(R.string.txt_oui), dialogRAZListener);
                alertDialog.setNegativeButton(getString(R.string.txt_non), dialogRAZListener);
                alertDialog.show();
            }
        });

        // The soft keyboard stays hidden when the screen opens, even though the first widgets are
        // text fields.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen resumes, the button is reset to the app-wide logo, provided there
        // is one.
        if (myApp.logoEntreprise != null)
            btnLogoEntreprise.setImageBitmap(myApp.logoEntreprise);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode)
        {
            case PICK_IMAGE_ID:
                    Bitmap bitmap = ImagePicker.getImageFromResult(this, resultCode, data);
                    // When the picker yields no bitmap, the logo already shown is kept.
                    if (bitmap != null) {
                        btnLogoEntreprise.setImageBitmap(bitmap);
                        myApp.logoEntreprise = bitmap;
                    }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Reads an image from the app's assets and returns null when the file cannot be opened or
     * read; the stream is closed in every case.
     */
    public static Bitmap getBitmapFromAsset(AssetManager mgr, String path) {
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = mgr.open(path);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (final IOException e) {
            bitmap = null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // Ignore.
                }
            }
        }
        return bitmap;
    }

    //region DialogInterface.OnClickListener listener
    DialogInterface.OnClickListener dialogClearClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Only the positive button resets; the negative one just lets the dialog
                    // close.
                    ClearPrefs();
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    DialogInterface.OnClickListener dialogRAZListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    // Only the field is reset to "00001"; the counter is stored only when
                    // valid_step saves.
                    edit_num_inter.setText(String.format("%05d",1) );
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    };

    private void ClearPrefs() {
        Log.i("SETTINGS", "reset");
        SharedPreferences mPrefs = getSharedPreferences("LIGAZ_MOBILE_PREFS", MODE_PRIVATE);
        // Clearing removes every key, so the next onCreate falls back to the defaults; the screen
        // then closes without running valid_step.
        mPrefs.edit().clear().commit();
        finish();
    }

    public void valid_step(View v) {
        Log.i("FOOTER", "valid");
        SharedPreferences mPrefs = getSharedPreferences("LIGAZ_MOBILE_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("Nom_Entreprise", editNomEntreprise.getText().toString());
        editor.putString("Mail_Copie", editMailCopie.getText().toString());
        editor.putBoolean("Save Auto", chkSaveAuto.isChecked());
        editor.putBoolean("Envoie Copie", chkEnvoieCopie.isChecked());
        // Stored as an int, so the five-digit padding is applied again on the next load. An empty
        // field, or a number too large for an int, keeps the stored counter.
        if (edit_num_inter.getText().length() > 0) {
            try {
                editor.putInt("incrementMesure", Integer.parseInt(edit_num_inter.getText().toString()));
            } catch (NumberFormatException e) {
            }
        }

        // The logo is taken from the button's current image, whether it came from storage or from
        // the picker.
        Bitmap bitmap = ((BitmapDrawable)btnLogoEntreprise.getDrawable()).getBitmap();
        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The image is saved as JPEG at quality 100 and then encoded as Base64 text, the form
            // onCreate decodes.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            editor.putString("Logo_Entreprise", Base64.encodeToString(byteArray, Base64.DEFAULT));
        }
        else
        editor.putString("Logo_Entreprise", "");
        // commit writes synchronously, so the values are stored before the screen closes.
        editor.commit();
        finish();
    }

    public void cancel_step(View v) {
        Log.i("FOOTER", "cancel");
        // Leaving discards every edit, but a newly picked logo remains in the app-wide
        // logoEntreprise.
        finish();
    }

    public void change_image(View v) {
        // The picked image comes back to onActivityResult under PICK_IMAGE_ID.
        startActivityForResult(ImagePicker.getPickImageIntent(this), PICK_IMAGE_ID);
    }
    //endregion

}
