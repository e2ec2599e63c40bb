/*
 * Shows a dialog for choosing two signed decimal numbers, a main value and an "Eval" value, each
 * built from one picker for the whole part and one for the decimal digits. The constructor
 * inflates the layout and maps each whole-number range onto picker indices 0..(max-min) with text
 * labels. It also splits the starting floats into a whole part and decimal digits, and hides the
 * decimal pickers when decimalPlace is 0. Text typed into a whole-number field is applied when
 * that field loses focus, and a value-change listener locks the decimal picker at the ends of the
 * range. getFloatValue and getFloatValueEval rebuild the floats from the picker indices. Button
 * labels and listeners are read only in onCreate, so they must be set before the dialog is first
 * shown.
 */
package com.torbevia.customui;

import android.app.AlertDialog;
import android.content.Context;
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

public class DecimalPickerDialogEval extends AlertDialog {

	/**
	 * Holds an index, not the number itself: the whole value is minEntier plus this picker's
	 * value.
	 */
	private NumberPicker npEntiers;
	private NumberPicker npDecimales;
    private TextView textSepDecimals;
    private TextView textNumPicker;
	private NumberPicker npEntiersEval;
	private NumberPicker npDecimalesEval;
	private TextView textSepDecimalsEval;
	private TextView textNumPickerEval;

	private String txtOK = "-OK-";
	private String txtCANCEL = "-CANCEL-";
	private String txtTitreDialog = "-DECIMAL PICKER-";
	private String txtTitrePicker = "-VALUE-";

	private View view;
	
	private OnClickListener onButtonOKClickListener;
	private OnClickListener onButtonCancelClickListener;

	/**
	 * Number of decimal digits. It sets the decimal pickers' range to 0..10^decimalPlace-1, and 0
	 * hides them.
	 */
	private int decimalPlace = 0;
	private int minEntier = 0;
	private int maxEntier = 100;
	private int minEntierEval = 0;
	private int maxEntierEval = 100;
	
	private EditText inputEntiers;
	private EditText inputDecimales;
	private EditText inputEntiersEval;
	private EditText inputDecimalesEval;

	/**
	 * Shared by all four touch listeners in onCreate; once any of them sets it, none of them
	 * changes focusability again.
	 */
	private boolean focusableEnable = false;
	
	public int itemID = 0;//pour garder l'ID du element

	public DecimalPickerDialogEval(Context context) {
		super(context);
	}

	public DecimalPickerDialogEval(Context context, int decimalPlace, String txtTitreDialog, String txtTitrePicker, String txtTitrePickerEval,
                                   float valueEntiers, float valueEntiersEval, int minEntier, int maxEntier, int minEntierEval, int maxEntierEval){
		super(context);

        RelativeLayout rl = new RelativeLayout(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		view = getLayoutInflater().inflate(R.layout.dialog_decimal_picker_eval, null);
		params.setMargins(20, 20, 20, 20);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl.addView(view, params);
		setView(rl);

		npEntiers = (NumberPicker) view.findViewById(R.id.numberPickerEntiers);
		npDecimales = (NumberPicker) view.findViewById(R.id.numberPickerDecimales);
		textSepDecimals = (TextView) view.findViewById(R.id.textSepDecimals);
        textNumPicker = (TextView) view.findViewById(R.id.text_decimal_picker);
		npEntiersEval = (NumberPicker) view.findViewById(R.id.numberPickerEntiersEval);
		npDecimalesEval = (NumberPicker) view.findViewById(R.id.numberPickerDecimalesEval);
		textSepDecimalsEval = (TextView) view.findViewById(R.id.textSepDecimalsEval);
		textNumPickerEval = (TextView) view.findViewById(R.id.text_decimal_picker_eval);

		this.decimalPlace = decimalPlace;
		this.txtTitreDialog=txtTitreDialog;
        setTitle(txtTitreDialog);

		this.txtTitrePicker=txtTitrePicker;
        textNumPicker.setText(txtTitrePicker);

		textNumPickerEval.setText(txtTitrePickerEval);

		this.minEntier = minEntier;
		this.maxEntier = maxEntier;

		this.minEntierEval = minEntierEval;
		this.maxEntierEval = maxEntierEval;

		// With minEntier -5 and maxEntier 5, the picker runs over indices 0..10, and index 7
		// stands for 2.
		npEntiers.setMinValue(0);
		npEntiers.setMaxValue(maxEntier - minEntier);
        npEntiers.setWrapSelectorWheel(false);

		npEntiersEval.setMinValue(0);
		npEntiersEval.setMaxValue(maxEntierEval - minEntierEval);
		npEntiersEval.setWrapSelectorWheel(false);

		// The label array has one entry per index, so label i reads minEntier+i; the labels run
		// "-5" to "5" for the range above.
		String[] NombreEntiers = new String[maxEntier - minEntier + 1];
			for(int i = 0; i< NombreEntiers.length; i++){
			NombreEntiers[i] = Integer.toString(minEntier + i);
		}

        npEntiers.setDisplayedValues(NombreEntiers);
		String[] NombreEntiersEval = new String[maxEntierEval - minEntierEval + 1];
		for(int i = 0; i< NombreEntiersEval.length; i++){
			NombreEntiersEval[i] = Integer.toString(minEntierEval + i);
		}
		npEntiersEval.setDisplayedValues(NombreEntiersEval);

		// The EditText inside each picker gets the signed-number input type so a minus sign can be
		// typed for negative ranges.
		inputEntiers = findInput(npEntiers);
		inputEntiersEval = findInput(npEntiersEval);

		inputEntiers.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED);
		inputEntiersEval.setInputType(InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED);

		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};

		// Typed text is applied only when focus leaves the field, through ValidateNumberInput.
		inputEntiers.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String userInput = ((EditText) v).getText().toString();
					ValidateNumberInput(userInput);
				}
			}
		});

		inputEntiersEval.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String userInput = ((EditText) v).getText().toString();
					ValidateNumberInputEval(userInput);
				}
			}
		});

		// Whole part is cut toward zero so the sign stays with it: -2.7 gives -2 and 2.7 gives 2.
		// With minEntier -5, -2.7 selects index 3.
		if (valueEntiers < 0)
			npEntiers.setValue((int) Math.ceil(valueEntiers) - minEntier);
		else 
			npEntiers.setValue((int) Math.floor(valueEntiers) - minEntier);
		if (valueEntiersEval < 0)
			npEntiersEval.setValue((int) Math.ceil(valueEntiersEval) - minEntierEval);
		else
			npEntiersEval.setValue((int) Math.floor(valueEntiersEval) - minEntierEval);
			
		

		npEntiers
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
											  int newVal) {
						//Check si le numberPicker est negatif ou positif pour bloquer les valeurs non voulues
						CheckDecimales(newVal);
					}
				});

		npEntiersEval
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					@Override
					public void onValueChange(NumberPicker picker, int oldVal,
											  int newVal) {
						//Check si le numberPicker est negatif ou positif pour bloquer les valeurs non voulues
						CheckDecimalesEval(newVal);
					}
				});

		// Decimal pickers count digits from 0; the sign always comes from the whole part.
		npDecimales.setMinValue(0);
		npDecimalesEval.setMinValue(0);
		
	    inputDecimales = findInput(npDecimales);
		inputDecimalesEval = findInput(npDecimalesEval);


		// With no decimals, both decimal pickers are fixed at 0 and hidden with their separators,
		// so getFloatValue adds nothing.
		if (this.decimalPlace == 0) {
            npDecimales.setVisibility(View.GONE);
			npDecimalesEval.setVisibility(View.GONE);
            textSepDecimals.setVisibility(View.GONE);
			textSepDecimalsEval.setVisibility(View.GONE);
			npDecimales.setMaxValue(0);
			npDecimales.setValue(0);
			npDecimalesEval.setMaxValue(0);
			npDecimalesEval.setValue(0);
		}
        else  {
			// Decimal digits are the magnitude of the fractional part scaled by 10^decimalPlace.
			// For example, 2.75 with 2 places gives round(0.75*100) = 75, and -2.7 with 1 place
			// gives round(0.7*10) = 7. Rounding absorbs float error such as 0.7499999.
			int valueDecimales = (int) Math.round(Math.abs(valueEntiers - (int)valueEntiers) * Math.pow(10, this.decimalPlace));
			int valueDecimalesEval = (int) Math.round(Math.abs(valueEntiersEval - (int)valueEntiersEval) * Math.pow(10, this.decimalPlace));
			// Highest index is 10^decimalPlace-1, so 2 places gives 0..99.
			npDecimales.setMaxValue((int) Math.pow(10, this.decimalPlace) - 1);
			npDecimalesEval.setMaxValue((int) Math.pow(10, this.decimalPlace) - 1);
			// Labels are zero-padded to decimalPlace digits with "%0nd", so with 2 places index 5
			// shows "05". Both decimal pickers share the same array.
			String[] NombreDecimales = new String[(int) Math.pow(10, this.decimalPlace)];

			for (int i = 0; i < NombreDecimales.length; i++)
				NombreDecimales[i] = String.format("%0"+ Integer.toString(this.decimalPlace) + "d",i);
			npDecimales.setDisplayedValues(NombreDecimales);
			npDecimalesEval.setDisplayedValues(NombreDecimales);

			inputDecimales.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED);
			inputDecimalesEval.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_SIGNED);

			npDecimales.setValue(valueDecimales);
			npDecimalesEval.setValue(valueDecimalesEval);
		}

	}

	/**
	 * Turns the index back into its number with minEntier+newVal. If that is the lowest index and
	 * the number is negative, or the highest index and the number is positive, the decimal picker
	 * is reset to 0 and disabled, so the combined value cannot pass the range end. Example: with
	 * range -5..5, index 0 means -5, so -5.3 cannot be picked. A range starting at 0 keeps
	 * decimals enabled at index 0, since 0 is not below 0.
	 */
	private void CheckDecimales(int newVal)
	{
		//Check si le numberPicker est negatif ou positif pour bloquer les valeurs non voulues
		float currentValue = minEntier + newVal;
		boolean disable = false;
		if ((newVal == npEntiers.getMinValue() && currentValue < 0))
			disable = true;
		if ((newVal == npEntiers.getMaxValue() && currentValue > 0))
			disable = true;
		if (disable)
		{
			npDecimales.setValue(0);
			npDecimales.setEnabled(false);
		}
		else
			npDecimales.setEnabled(true);
	}

	/**
	 * Same rule as CheckDecimales, applied to the Eval pickers with minEntierEval.
	 */
	private void CheckDecimalesEval(int newVal)
	{
		//Check si le numberPicker est negatif ou positif pour bloquer les valeurs non voulues
		float currentValue = minEntierEval + newVal;
		boolean disable = false;
		if ((newVal == npEntiersEval.getMinValue() && currentValue < 0))
			disable = true;
		if ((newVal == npEntiersEval.getMaxValue() && currentValue > 0))
			disable = true;
		if (disable)
		{
			npDecimalesEval.setValue(0);
			npDecimalesEval.setEnabled(false);
		}
		else
			npDecimalesEval.setEnabled(true);
	}

	/**
	 * Empty text is ignored. Non-numeric text makes parseInt throw, and the catch leaves the
	 * picker unchanged. A number at or above minEntier is turned into an index and set on the
	 * picker, and the decimal lock is checked again. Typing 3 with minEntier -5 sets index 8.
	 */
	private void ValidateNumberInput(String value){
		try {
			if (value.length() == 0)
				return;
			
			Integer newVal = Integer.parseInt(value.toString());

			if (newVal >= minEntier) {
				npEntiers.setValue(newVal - minEntier);
				npEntiers.clearFocus();
				CheckDecimales(npEntiers.getValue());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Same steps as ValidateNumberInput, using the Eval picker and minEntierEval.
	 */
	private void ValidateNumberInputEval(String value){
		try {
			if (value.length() == 0)
				return;

			Integer newVal = Integer.parseInt(value.toString());

			if (newVal >= minEntierEval) {
				npEntiersEval.setValue(newVal - minEntierEval);
				npEntiersEval.clearFocus();
				CheckDecimalesEval(npEntiersEval.getValue());
			}
		} catch (Exception e) {
		}
	}

	/**
	 * The stored listener is used only when onCreate creates the OK button, so this must be called
	 * before the dialog is first shown.
	 */
	public void setOnButtonOKClickListener(OnClickListener onButtonOKClickListener) {
		npEntiers.clearFocus();
		npDecimales.clearFocus();
		npEntiersEval.clearFocus();
		npDecimalesEval.clearFocus();

		this.onButtonOKClickListener = onButtonOKClickListener;
	}

	/**
	 * Stores the cancel listener for onCreate, under the same before-show rule as the OK listener.
	 */
	public void onButtonCancelClickListener(OnClickListener onButtonCancelClickListener) {
		this.onButtonCancelClickListener = onButtonCancelClickListener;
	}

	/**
	 * Touch listeners switch a picker pair to FOCUS_BEFORE_DESCENDANTS on first touch and return
	 * false so the picker still handles the touch. Since the flag is shared, only the pair touched
	 * first is switched. The buttons are set before super.onCreate because AlertDialog builds its
	 * button views there, using the current txtOK, txtCANCEL and listener fields.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// On prend en compte le onClick sur le NumberPicker Entiers
		npEntiers.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!focusableEnable) {
					focusableEnable = true;
					npEntiers
							.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
					npDecimales
							.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
				}
				return false;
			}
		});

		// On prend en compte le onClick sur le NumberPickerEval Entiers
		npEntiersEval.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!focusableEnable) {
					focusableEnable = true;
					npEntiersEval
							.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
					npDecimalesEval
							.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
				}
				return false;
			}
		});


		// On prend en compte le onClick sur le NumberPicker Decimales
		npDecimales.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!focusableEnable) {
					focusableEnable = true;
					npEntiers
							.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
					npDecimales
							.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
				}
				return false;
			}
		});

		// On prend en compte le onClick sur le NumberPickerEval Decimales
		npDecimalesEval.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!focusableEnable) {
					focusableEnable = true;
					npEntiersEval
							.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
					npDecimalesEval
							.setDescendantFocusability(NumberPicker.FOCUS_BEFORE_DESCENDANTS);
				}
				return false;
			}
		});

		// Bouton OK
		setButton(AlertDialog.BUTTON_POSITIVE, txtOK, onButtonOKClickListener);
		// Bouton NO
		setButton(AlertDialog.BUTTON_NEGATIVE, txtCANCEL,
				onButtonCancelClickListener);

		super.onCreate(savedInstanceState);
	}

	/**
	 * Scans np's children in order and returns the first EditText found directly under np, or null
	 * if there is none.
	 */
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

	/**
	 * Rebuilds the value from index plus minEntier, then adds the decimal digits divided by
	 * 10^decimalPlace, using the sign of the whole part. Example: minEntier -5, index 3 and digit
	 * 7 with 1 place gives -2 - 0.7 = -2.7. Focus is cleared first so a pending edit is not left
	 * in the field.
	 */
	public float getFloatValue() {
		npEntiers.clearFocus();
		npDecimales.clearFocus();

		float result = minEntier + npEntiers.getValue();
	    if (decimalPlace > 0)
	    {
	    	if (result < 0)
	    		result += (-1.0) * npDecimales.getValue() / Math.pow(10, decimalPlace);
	    	else
	    		result += (1.0) * npDecimales.getValue() / Math.pow(10, decimalPlace);
	    }
	     
		return result;
	}
	/**
	 * Same rebuild as getFloatValue, using the Eval pickers and minEntierEval.
	 */
	public float getFloatValueEval() {
		npEntiersEval.clearFocus();
		npDecimalesEval.clearFocus();

		float result = minEntierEval + npEntiersEval.getValue();
		if (decimalPlace > 0)
		{
			if (result < 0)
				result += (-1.0) * npDecimalesEval.getValue() / Math.pow(10, decimalPlace);
			else
				result += (1.0) * npDecimalesEval.getValue() / Math.pow(10, decimalPlace);
		}

		return result;
	}

	public String getTxtOK() {
		return txtOK;
	}

	public String getTxtCANCEL() {
		return txtCANCEL;
	}
	
	public int getDecimalPlace(){
		return this.decimalPlace;
	}

	/**
	 * Has an effect on the button only if called before onCreate runs.
	 */
	public void setTxtOK(String txtOK) {
		this.txtOK = txtOK;
	}

	public void setTxtCANCEL(String txtCANCEL) {
		this.txtCANCEL = txtCANCEL;
	}

	/**
	 * Changes only the field read by the getters; the pickers keep the ranges and labels built by
	 * the constructor.
	 */
	public void setDecimalPlace(int decimalPlace){
		this.decimalPlace = decimalPlace;
	}

	public String getTxtTitreDialog() {
		return txtTitreDialog;
	}

	public void setTxtTitreDialog(String txtTitreDialog) {
		this.txtTitreDialog = txtTitreDialog;
        setTitle(txtTitreDialog);
	}

	public String getTxtTitrePicker() {
		return txtTitrePicker;
	}

	/**
	 * Applies the same text to both the main and the Eval picker labels.
	 */
	public void setTxtTitrePicker(String txtTitrePicker) {
		this.txtTitrePicker = txtTitrePicker;
        textNumPicker.setText(txtTitrePicker);
		textNumPickerEval.setText(txtTitrePicker);
	}

}
