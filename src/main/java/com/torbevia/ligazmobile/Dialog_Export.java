/*
 * Shows a dialog where the user names an export file and picks PDF, CSV, XML or a copy option,
 * then passes the name to the application's export methods. PromptForResult sets the OK and Cancel
 * buttons and shows the dialog. Showing it runs onCreate, which binds the views, wires the format
 * and name listeners and fills in a suggested name. After OK, the caller's PromptRunnable receives
 * the name and whether a PDF preview was requested.
 */
package com.torbevia.ligazmobile;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class Dialog_Export extends AlertDialog
{
    /**
     * Static and overwritten by each constructor, so it refers to the context of the most recently
     * built dialog; onCreate gets the application object from it.
     */
    private static Context mContext = null;
    private LigazMobileApp myApp = null;
    private EditText editFileName = null;
    private TextView textWarning = null;
    private String reservedChars = "|\\?*<\":>+[]/'";
    private RadioButton rbPDF = null, rbCSV = null,  rbXML = null,  rbCopy = null ;
    private CheckBox cbPreviewPDF = null;
    private RadioGroup radioGroupFormat = null;

    /**
     * Constructs the export dialog.
     *
     * @param context The context of the Activity to display it.
     */
    public Dialog_Export(Context context)
    {
        super(context);
        mContext = context;
        RelativeLayout dialogLayout = new RelativeLayout(context);

        // Width fills the dialog and height wraps the inflated content; setMargins takes pixels,
        // so the margins are 20 pixels.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 20, 20, 20);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        View subview = getLayoutInflater().inflate(R.layout.dialog_export, null);
        dialogLayout.addView(subview, lp);

        this.setTitle(context.getString(R.string.txt_exportation_donnees));
        // The inflated views are only looked up in onCreate, after the dialog has installed this
        // content.
        this.setView(dialogLayout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        myApp = (LigazMobileApp) mContext.getApplicationContext();

        editFileName = (EditText)findViewById(R.id.edit_export_filename);
        textWarning = (TextView) findViewById(R.id.text_export_warning);
        rbPDF = (RadioButton) findViewById(R.id.radiobutton_export_pdf);
        rbCSV = (RadioButton) findViewById(R.id.radiobutton_export_csv);
        rbXML = (RadioButton) findViewById(R.id.radiobutton_export_xml);
        rbCopy = (RadioButton) findViewById(R.id.radiobutton_copie_csv);
        cbPreviewPDF = (CheckBox) findViewById(R.id.checkBox_pdfPreview);
        radioGroupFormat = (RadioGroup) findViewById(R.id.radioGroup_export_type);
        // Runs on every format change. The name field is re-enabled first, so leaving the copy
        // option restores it. PDF enables the preview box without ticking it, while CSV, XML and
        // copy untick and disable it.
        radioGroupFormat.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                editFileName.setEnabled(true);
                if (rbPDF.isChecked()) {
                    cbPreviewPDF.setEnabled(true);
                }
                else if (rbCSV.isChecked()) {
                    cbPreviewPDF.setChecked(false);
                    cbPreviewPDF.setEnabled(false);
                }
                else if (rbXML.isChecked()) {
                    cbPreviewPDF.setChecked(false);
                    cbPreviewPDF.setEnabled(false);
                }
                else if (rbCopy.isChecked()) {
                    editFileName.setEnabled(false);
                    cbPreviewPDF.setChecked(false);
                    cbPreviewPDF.setEnabled(false);
                }
            }
        });


        // Every reserved character of the inserted text is dropped: typing '?' returns an empty
        // replacement, so nothing is inserted; null keeps the input unchanged.
        InputFilter filter = new InputFilter() { // only non reserved characters are authorized
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions arrive with an empty source, and returning null lets them through
                // unchanged.
                if (source.length() < 1)
                    return null;

                StringBuilder kept = new StringBuilder();
                for (int k = start; k < end; k++) {
                    if ("?:\"*|/\\<>".indexOf(source.charAt(k)) < 0)
                        kept.append(source.charAt(k));
                }
                // Example: pasting "a?b" gives start 0, end 3 and kept "ab"; since 2 differs from
                // 3, "ab" replaces the paste. Typing "a" keeps its 1 character and returns null.
                return kept.length() == end - start ? null : kept.toString();
            }
        };

        editFileName.setFilters(new InputFilter[] { filter });

        editFileName.addTextChangedListener(new TextWatcher () {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s,int start,int count,int after) {
            }
            // An empty name shows the warning and disables OK, so no export can start without a
            // file name; any text hides the warning and enables OK again.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    textWarning.setVisibility(View.VISIBLE);
                    getButton(BUTTON_POSITIVE).setEnabled(false);
                }
                else {
                    textWarning.setVisibility(View.GONE);
                    getButton(BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        // suggest a name to the user
        String filename = myApp.selectedArchiveFile.replace("@", "");
        filename = filename.replace(".kml", "");
        // Setting the text fires the watcher above, so the warning and OK button match the
        // suggested name as soon as the dialog opens.
        editFileName.setText(filename);
        editFileName.setSelection((editFileName.getText().length()));
    } //  onCreate

    /**
     * Buttons are set before show(), because an AlertDialog reads them when it is created.
     */
    public void PromptForResult(final PromptRunnable postrun)
    {
        setButton(BUTTON_POSITIVE, mContext.getString(R.string.txt_OK), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Boolean bPreview = false;
                String FileName = editFileName.getText().toString();
                // An empty name skips all export work but still runs the callback, with an empty
                // name and no preview.
                if (FileName == null || FileName.isEmpty()) {
                    FileName = "";
                }
                else {
                    // Only a PDF export reads the preview box. Otherwise XML is used when its
                    // button is ticked and CSV in every other case, including the copy option.
                    if (rbPDF.isChecked()) {
                        myApp.ExportAsPDF(FileName);
                        bPreview = cbPreviewPDF.isChecked();
                    }
                    else {
                        if (rbXML.isChecked())
                            myApp.ExportAsXML(FileName);
                        else
                            myApp.ExportAsCSV(FileName);
                    }
                }
                // The dialog closes first; then the callback gets the name and bPreview, which is
                // true only for a PDF export with the preview box ticked.
                dialog.dismiss();
                postrun.setValue(FileName);
                postrun.setBoolean(bPreview);
                postrun.run();
            }
        });
        setButton(BUTTON_NEGATIVE, mContext.getString(R.string.txt_annuler), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog; postrun is not run.
                dialog.dismiss();
            }
        });
        show();
    }
}
