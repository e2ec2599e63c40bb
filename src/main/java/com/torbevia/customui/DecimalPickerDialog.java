/*
 * Asks the user for a signed decimal using two NumberPickers, one for the integer part from
 * minEntier to maxEntier and one for a fixed count of decimal digits. The constructor inflates the
 * layout, gives each picker index a displayed label and sets both pickers from the starting float.
 * Scrolling and typed entries both go through CheckDecimales, which blocks decimals beyond the
 * range ends. onCreate attaches the button labels and listeners, so those must be set before the
 * first show(), and getFloatValue rebuilds the number from both pickers.
 */
package com.torbevia.customui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torbevia.ligazmobile.R;

@SuppressWarnings({ "deprecation", "unused" })
public class DecimalPickerDialog extends AlertDialog {

	private String txtOK = "-OK-";
	private String txtCANCEL = "-CANCEL-";
    private String txtTitreDialog = "-DECIMAL PICKER-";
    private String txtTitrePicker = "-VALUE-";
    
    // Count of decimal digits; 0 hides the digit picker and the separator.
    private int decimalPlace = 0;
    // The integer picker stores an offset from minEntier, starting at 0.
    private int minEntier = 0;
    private int maxEntier = 100;

    public int itemID = 0;
 
    private View view;
    private NumberPicker npEntiers;
    private NumberPicker npDecimales;

    private TextView textSepDecimals;
    private TextView textNumPicker;
 
    private DialogInterface.OnClickListener onButtonOKClickListener;
    private DialogInterface.OnClickListener onButtonCancelClickListener;

    private EditText inputEntiers;
    private EditText inputDecimales;

    // Becomes true on the first touch of either picker, so the focusability change is made once.
    private boolean focusableEnable = false;

    public DecimalPickerDialog(Context context) {
        super(context);
    }
    
    // The short constructor builds no views; this one splits value, e.g. 3.75 with decimalPlace 2
    // and minEntier 0 gives integer index 3 and digits 75.
    public DecimalPickerDialog(Context context, int decimalPlace, String txtTitreDialog, String txtTitrePicker,
            					float value, int minEntier, int maxEntier) {
        super(context);

        // Wrap the content in a centered RelativeLayout so it fills the dialog width
        RelativeLayout rl = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        view = getLayoutInflater().inflate(R.layout.dialog_decimal_picker, null);
        lp.setMargins(20, 20, 20, 20);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl.addView(view, lp);
        setView(rl);
 
        npEntiers = (NumberPicker) view.findViewById(R.id.numberPickerEntiers);
        npDecimales = (NumberPicker) view.findViewById(R.id.numberPickerDecimales);

        textSepDecimals = (TextView) view.findViewById(R.id.textSepDecimals);
        textNumPicker = (TextView) view.findViewById(R.id.text_decimal_picker);
        
        // Set default value / text
        this.decimalPlace = decimalPlace;

        this.txtTitreDialog = txtTitreDialog;
        this.setTitle(txtTitreDialog);

        this.txtTitrePicker = txtTitrePicker;
        textNumPicker.setText(txtTitrePicker);

        this.minEntier = minEntier;
        this.maxEntier = maxEntier;

        npEntiers.setMinValue(0);
        // Example: min -5 and max 5 give offsets 0..10, with the labels below showing "-5".."5".
        npEntiers.setMaxValue(this.maxEntier - this.minEntier);
        npEntiers.setWrapSelectorWheel(false);
        String[] valueSet = new String[maxEntier - minEntier + 1];
        for (int i=0; i < valueSet.length; i++) {
            valueSet[i] = Integer.toString(i + minEntier);
        }
        npEntiers.setDisplayedValues(valueSet);
        // Inner text field of the integer picker, set to accept a minus sign so negative integers
        // can be typed.
        inputEntiers = findInput(npEntiers);
        inputEntiers.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);

        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        };

        // Losing focus ends typing; the text is then parsed and applied to the picker.
        inputEntiers.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus) {
                    EditText editText = (EditText)view;
                    String enteredValue = editText.getText().toString();
                    ValidateNumberInput(enteredValue);
                }
            }
        });

        // ceil for negatives keeps the integer part toward zero: -2.5 with min -10 gives -2,
        // offset 8.
        if (value < 0)
            npEntiers.setValue((int)Math.ceil(value) - this.minEntier);
        else
            npEntiers.setValue((int)Math.floor(value) - this.minEntier);

        npEntiers.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Each scroll decides whether the decimal digits stay usable.
                CheckDecimales(newVal);
            }
        });

        // Setup npDecimales
        npDecimales.setMinValue(0);
        inputDecimales = findInput(npDecimales);

        // The digit picker is fixed at 0 so it contributes nothing to the result.
        if (decimalPlace == 0) {
            npDecimales.setVisibility(View.GONE);
            textSepDecimals.setVisibility(View.GONE);

            npDecimales.setMaxValue(0);
            npDecimales.setValue(0);
        }
        else {
            // Example: -2.5 with decimalPlace 1 gives round(0.5 x 10) = 5; the sign comes back
            // from the integer part in getFloatValue.
            int decimalVal = (int)Math.round(Math.abs(value - (int)value) * Math.pow(10.0, decimalPlace));
            npDecimales.setMaxValue((int)(Math.pow(10.0, decimalPlace) - 1));

            valueSet = new String[(int)(Math.pow(10.0, decimalPlace))];
            for (int i = 0; i < valueSet.length; i++) {
                // Builds a format such as "%03d" for decimalPlace 3, so 7 is shown as "007".
                valueSet[i] = String.format("%0" + Integer.toString(decimalPlace) + "d", i);
            }
            npDecimales.setDisplayedValues(valueSet);

            inputDecimales.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            npDecimales.setValue(decimalVal);
        }
    }

    // Decimals are locked at 0 when the integer sits at the negative lower end or the positive
    // upper end, since any digit would leave the range; e.g. max 10 at the top offset allows only
    // 10.0.
    private void CheckDecimales(int newVal) {
        float entierValue = minEntier + newVal;

        if ((newVal == npEntiers.getMinValue() && entierValue < 0.0) ||
                (newVal == npEntiers.getMaxValue() && entierValue > 0.0)) {
            npDecimales.setValue(0);
            npDecimales.setEnabled(false);
        } else
            npDecimales.setEnabled(true);
    }

    // The field shows the label, not the offset, so "-3" with min -10 becomes offset 7. Blank
    // input, numbers under minEntier and text that does not parse are dropped without changing the
    // picker.
    private void ValidateNumberInput(String input) {
        try {
            if (input.length() != 0) {
                Integer inputValue = Integer.parseInt(input.toString());
                if (inputValue >= minEntier) {
                    npEntiers.setValue(inputValue - minEntier);
                    npEntiers.clearFocus();

                    CheckDecimales(npEntiers.getValue());
                }
            }
        }
        catch (Exception e) {

        }
    }

    // Stored only; onCreate hands it to the positive button.
    public void setOnButtonOKClickListener(DialogInterface.OnClickListener onButtonOKClickListener) {
        npEntiers.clearFocus();
        npDecimales.clearFocus();

        this.onButtonOKClickListener = onButtonOKClickListener;
    }
 
    public void onButtonCancelClickListener(DialogInterface.OnClickListener cancelClickListener) {
    	this.onButtonCancelClickListener = cancelClickListener;
    }
    
    // Called on first show; the labels and listeners set at this moment are the ones the buttons
    // get.
    public void onCreate(Bundle savedInstanceState) {

        npEntiers.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch lets the inner text fields of both pickers take focus for
                // typing; returning false still lets the picker scroll.
                if (!focusableEnable) {
                    focusableEnable = true;
                    npEntiers.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    npDecimales.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
                return false;
            }
        });

        npDecimales.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!focusableEnable) {
                    focusableEnable = true;
                    npEntiers.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    npDecimales.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                }
                return false;
            }
        });

        this.setButton(BUTTON_POSITIVE, txtOK, this.onButtonOKClickListener);
        this.setButton(BUTTON_NEGATIVE, txtCANCEL, this.onButtonCancelClickListener);
        super.onCreate(savedInstanceState);
    }

    // Gives back the first EditText that is a direct child of np, or null.
    private EditText findInput(ViewGroup np) {
        int count = np.getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = np.getChildAt(i);
            if (child instanceof ViewGroup) {
                findInput((ViewGroup) child);
            } else if (child instanceof EditText) {
                return (EditText) child;
            }
        }
        return null;
    }

    // Clearing focus runs the text field's focus listener, so a typed integer is applied before
    // reading. Example: offset 8, min -10, digits 5, decimalPlace 1 gives -2 - 0.5 = -2.5.
    public float getFloatValue() {
        npEntiers.clearFocus();
        npDecimales.clearFocus();

        float value = minEntier + npEntiers.getValue() + 0.0f;
        if (decimalPlace > 0)
            if (value < 0)
                value -= npDecimales.getValue() / Math.pow(10.0, decimalPlace);
            else
                value += npDecimales.getValue() / Math.pow(10.0, decimalPlace);
        return value;
    }

    public String getTxtOK() {
        return txtOK;
    }

    public String getTxtCANCEL() {
        return txtCANCEL;
    }

    public int getDecimalPlace() { return decimalPlace; }

    public void setTxtOK(String txtOK) {
        this.txtOK = txtOK;
    }

    public void setTxtCANCEL(String txtCANCEL) {
        this.txtCANCEL = txtCANCEL;
    }

    // Changes only the divisor used by getFloatValue; the digit picker keeps its constructor
    // range.
    public void setDecimalPlace(int decimalPlace) { this.decimalPlace = decimalPlace; }

    public String getTxtTitreDialog() {
        return txtTitreDialog;
    }

    // Updates the shown title as well as the field.
    public void setTxtTitreDialog(String txtTitreDialog) {
        this.txtTitreDialog = txtTitreDialog;
        this.setTitle(txtTitreDialog);
    }

    public String getTxtTitrePicker() {
        return txtTitrePicker;
    }

    // Updates the on-screen label as well as the field.
    public void setTxtTitrePicker(String txtTitrePicker) {
        this.txtTitrePicker = txtTitrePicker;
        this.textNumPicker.setText(txtTitrePicker);
    }
}
