/*
 * Holds one measurement channel as two parallel lists, float values and their dates, with display
 * settings (name, unit text, decimals, colour) and unit and measure codes. AddNewValue appends to
 * both lists and copies the value into defaultValue, which the getters return when no sample
 * exists at the requested position. The string formatters use Locale.US and chDecimals places, and
 * print "---" for NaN or for 4.294967296E9. Unit text comes from Android string and integer
 * resources looked up by name through oContext. CreateChannelUnit, setChUnitCode and
 * ReadChannelCaracteristics therefore need a channel built with a Context.
 */
package com.torbevia.data;

import android.content.Context;
import android.graphics.Color;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Channel implements Serializable
{
	private static final long			serialVersionUID	= 40065249906050949L;

	/**
	 * Kept parallel with chDates, because AddNewValue and ClearData change both lists together. It
	 * stays null when the no-argument constructor is used, so adding or reading values then throws
	 * NullPointerException.
	 */
	private ArrayList<Float>			chValues;
	protected ArrayList<Date>			chDates;
	protected int						chNumber;
	protected String					chName;
	protected String					chUnit;
	protected int						chDecimals;
	protected int						chColor;
	protected ListCodesUnites			chUnitCode;
	protected ListCodesMesures			chMeasureCode;
	/**
	 * Returned by GetLastValue and GetValueAt when there is no sample. AddNewValue overwrites it,
	 * so after samples 3.0 and 7.5 an empty lookup yields 7.5.
	 */
	public float						defaultValue		= 0.0f;
	protected Boolean					isTypeValeur		= true;
	protected Boolean					isSousTitre			= false;

	/**
	 * Transient, so it is null after deserialization and after the no-argument constructor. Every
	 * resource lookup then throws NullPointerException until a channel is rebuilt with a Context.
	 */
	protected transient Context			oContext			= null;

	public Channel()
	{
	}

	/**
	 * Constructor
	 * @param context Application Context
	 */
	public Channel(Context context)
	{
		this.chValues = new ArrayList<Float>();
		this.chDates = new ArrayList<Date>();
		oContext = context;
	}

	public int getChNumber()
	{
		return chNumber;
	}

	public String getChName()
	{
		return chName;
	}

	/**
	 * Both null and the literal "n/a" become an empty string, so callers can append the unit
	 * without checks.
	 */
	public String getChUnit()
	{
		if (chUnit != null)
		{
			if (chUnit.equals("n/a"))
				return "";
			else
				return chUnit;
		}
		else
		{
			return "";
		}
	}

	public ArrayList<Float> getChValues()
	{
		return chValues;
	}

	public int getChColor()
	{
		return chColor;
	}

	public void setChNumber(int chNumber)
	{
		this.chNumber = chNumber;
	}

	public void setChName(String chName)
	{
		this.chName = chName;
	}

	public void setChUnit(String chUnit)
	{
		this.chUnit = chUnit;
	}

	public void setChColor(int chColor)
	{
		this.chColor = chColor;
	}

	public void setChValues(ArrayList chValues)
	{
		this.chValues = chValues;
	}

	/**
	 * Indexes 0 to 17 each pick a fixed opaque colour. Any other index, negative ones included,
	 * gets the same colour as index 0.
	 */
	public void setChannelColorByIndex(int index)
	{
		switch (index)
		{
			case 0:
				chColor = Color.argb(255, 226, 0, 26);
				break;

			case 1:
				chColor = Color.argb(255, 168, 7, 27);
				break;

			case 2:
				chColor = Color.argb(255, 104, 66, 15);
				break;

			case 3:
				chColor = Color.argb(255, 153, 85, 10);
				break;

			case 4:
				chColor = Color.argb(255, 229, 164, 21);
				break;

			case 5:
				chColor = Color.argb(255, 211, 192, 51);
				break;

			case 6:
				chColor = Color.argb(255, 239, 233, 27);
				break;

			case 7:
				chColor = Color.argb(255, 177, 229, 16);
				break;

			case 8:
				chColor = Color.argb(255, 46, 102, 20);
				break;

			case 9:
				chColor = Color.argb(255, 35, 150, 50);
				break;

			case 10:
				chColor = Color.argb(255, 0, 211, 60);
				break;

			case 11:
				chColor = Color.argb(255, 5, 224, 130);
				break;

			case 12:
				chColor = Color.argb(255, 13, 178, 165);
				break;

			case 13:
				chColor = Color.argb(255, 57, 188, 234);
				break;

			case 14:
				chColor = Color.argb(255, 42, 101, 186);
				break;

			case 15:
				chColor = Color.argb(255, 40, 27, 168);
				break;

			case 16:
				chColor = Color.argb(255, 118, 28, 168);
				break;

			case 17:
				chColor = Color.argb(255, 195, 15, 155);
				break;

			default:
				chColor = Color.argb(255, 226, 0, 26);
				break;
		}
	}

	public ArrayList<Date> getChDates()
	{
		return chDates;
	}

	public void setChDates(ArrayList<Date> chDates)
	{
		this.chDates = chDates;
	}

	public float GetLastValue()
	{
		// With an empty list this is -1, so the default value is returned instead of calling
		// get(-1).
		int iLastValueIndex = chValues.size() - 1;
		if (iLastValueIndex >= 0)
		{
			return chValues.get(iLastValueIndex);
		}
		else
		{
			return defaultValue;
		}
	}

	public String GetLastValueAsString()
	{
		String result = "";

		// A null list yields an empty string, not "---".
		if (chValues != null)
		{
			if (chValues.size() >= 0)
			{
				if (Float.isNaN(GetLastValue()) == false && GetLastValue() != 4.294967296E9)
				{
					float last = GetLastValue();

					// A pascal reading whose magnitude is under 10 always gets one decimal. For
					// example 3.456 becomes "3.5", while 12.345 with chDecimals 2 goes to the
					// branch below and becomes "12.35".
					if (getChUnitCode() == ListCodesUnites.UNIT_Pa && last > -10 && last < 10)
					{
						result = String.format(Locale.US, "%.1f", GetLastValue());
					}
					else
					{
						// The pattern is built from chDecimals, so a value of 2 gives "%.2f".
						result = String.format(Locale.US, "%." + Integer.toString(getChDecimals()) + "f", GetLastValue());
					}
				}
				else
				{
					result = "---";
				}
			}
			else
			{
				result = "---";
			}
		}

		return result;
	}

	/**
	 * Uses the same NaN and 4.294967296E9 checks, but the caller's decimal count replaces
	 * chDecimals and there is no pascal special case.
	 */
	public String GetLastValueAsStringWithDecimalNumber(int decimals)
	{
		String result;

		if (chValues.size() >= 0)
		{
			if (Float.isNaN(GetLastValue()) == false && GetLastValue() != 4.294967296E9)
			{
				result = String.format(Locale.US, "%." + Integer.toString(decimals) + "f", GetLastValue());
			}
			else
			{
				result = "---";
			}
		}
		else
		{
			result = "---";
		}

		return result;
	}

	public float GetValueAt(int index)
	{
		// Indexes past the end return defaultValue. A negative index passes this test, so get
		// throws IndexOutOfBoundsException.
		if (index <= chValues.size() - 1)
		{
			return chValues.get(index);
		}
		else
		{
			return defaultValue;
		}
	}

	public String GetValueAtAsString(int index)
	{
		String result;

		if (Float.isNaN(GetValueAt(index)) == false && GetValueAt(index) != 4.294967296E9)
		{
			result = String.format(Locale.US, "%." + Integer.toString(getChDecimals()) + "f", GetValueAt(index));
		}
		else
		{
			result = "---";
		}

		return result;
	}
	
	public void AddNewValue(float value, Date date)
	{
		  defaultValue = value;
		  chValues.add(value);
		  chDates.add(date);
	}
	
	public ListCodesUnites getChUnitCode()
	{
		return chUnitCode;
	}

	public ListCodesMesures getChMeasureCode()
	{
		return chMeasureCode;
	}

	/**
	 * Delegates to CreateChannelUnit, so setting a code also reloads the unit text and resets
	 * decimals to 1.
	 */
	public void setChUnitCode(ListCodesUnites code)
	{
		CreateChannelUnit(code);
	}

	public void setChMeasureCode(ListCodesMesures chMeasureCode)
	{
		this.chMeasureCode = chMeasureCode;
	}

	public int getChDecimals()
	{
		return chDecimals;
	}

	public void setChDecimals(int chDecimals)
	{
		this.chDecimals = chDecimals;
	}

	/**
	 * Builds a resource name from the measure code's name, for example code X gives "DEFUNIT_X".
	 * The text of that string resource must equal a ListCodesUnites constant name. A missing
	 * resource gives id 0, and getString then throws Resources.NotFoundException. Text that
	 * matches no constant makes valueOf throw IllegalArgumentException.
	 */
	public void ReadChannelCaracteristics()
	{
		String s_packageName = oContext.getPackageName();

		// Chercher l'unité par défaut

		String code_mesure = String.valueOf(chMeasureCode);
		String s = "DEFUNIT_" + code_mesure;

		int resID_unite = oContext.getResources().getIdentifier(s, "string", s_packageName);

		CreateChannelUnit(ListCodesUnites.valueOf(oContext.getString(resID_unite)));
	}

	public void CreateChannelUnit(ListCodesUnites ucode)
	{
        chUnitCode = ucode;

        // Chercher les decimales par défaut (le résultat n'est pas utilisé, décimales fixées à 1)
        String code_unit = String.valueOf(chUnitCode);
        String s_packageName = oContext.getPackageName();
        oContext.getResources().getIdentifier("dec_" + code_unit, "integer", s_packageName);
		setChDecimals(1);
		
		// Chercher l'unité en String
		int resID_unite = oContext.getResources().getIdentifier(code_unit, "string", s_packageName);
        setChUnit(oContext.getString(resID_unite));
	}

	public Date GetFirstDate()
	{
		// With no dates the current time is returned, so callers get a Date even for an empty
		// channel.
		Calendar now = Calendar.getInstance();
		Date dFirstDateTime = now.getTime();

		if (chDates != null && chDates.size() > 0)
		{
			dFirstDateTime = chDates.get(0);
		}

		return dFirstDateTime;
	}

	public Date GetLastDate()
	{
		Calendar now = Calendar.getInstance();
		Date dLastDateTime = now.getTime();

		if (chDates != null)
		{
			// The index comes from the value count, which matches the date count only while both
			// lists are filled through AddNewValue.
			int iLastDateIndex = chValues.size();

			if (iLastDateIndex > 0)
			{
				dLastDateTime = chDates.get(iLastDateIndex - 1);
			}
		}

		return dLastDateTime;
	}

	/**
	 * defaultValue is not reset, so GetLastValue after a clear still returns the last value that
	 * was added.
	 */
	public void ClearData()
	{
		chValues.clear();
		chDates.clear();
	}

	/**
	 * Arithmetic mean, or 0 for an empty list. For example values 1, 2 and 6 give 3.0. A single
	 * NaN sample makes the mean NaN, which GetMoyenneAsString prints as "---".
	 */
	public float GetMoyenne()
	{
		float result = 0;
		float total = 0;

		for (int i = 0; i < chValues.size(); i++)
		{
			total += chValues.get(i);
		}

		if (chValues.size() > 0)
		{
			result = total / (float) chValues.size();
		}

		return result;
	}

	public String GetMoyenneAsString()
	{
		String result;

		if (Float.isNaN(GetMoyenne()) == false && GetMoyenne() != 4.294967296E9)
		{
			result = String.format(Locale.US, "%." + Integer.toString(getChDecimals()) + "f", GetMoyenne());
		}
		else
		{
			result = "---";
		}

		return result;
	}

	public Boolean getIsTypeValeur()
	{
		// Returns true whatever setIsTypeValeur stored.
		return true;
	}

	public void setIsTypeValeur(Boolean isTypeValeur)
	{
		this.isTypeValeur = isTypeValeur;
	}

	public Boolean getIsSousTitre()
	{
		return isSousTitre;
	}

	public void setIsSousTitre(Boolean isSousTitre)
	{
		this.isSousTitre = isSousTitre;
	}

	// Convertit un code d'unité 2015 en code d'unité 2012 (0 si inconnu)
	public int ConvertUnite2015VersUnite2012(int unit2015)
	{
		// Several source codes can give the same result: 39 and 117 both return 15, and 52 returns
		// 4.
		switch (unit2015)
		{
			case 0:
			case 2:
				return 0;

			case 1:
				return 26;

			case 15:
				return 27;
			case 16:
				return 1;
			case 17:
				return 2;
			case 18:
			case 19:
				return 0;
			case 20:
				return 31;
			case 21:
				return 32;

			case 32:
			case 33:
			case 34:
				return 0;

			case 39:
				return 15;

			case 49:
				return 9;

			case 51:
				return 8;
			case 52:
				return 4;
			case 53:
				return 5;
			case 54:
				return 7;
			case 55:
				return 6;

			case 57:
				return 3;

			case 64:
				return 19;

			case 112:
				return 10;
			case 113:
				return 11;
			case 114:
				return 12;
			case 115:
				return 13;
			case 116:
				return 14;
			case 117:
				return 15;
			case 118:
				return 16;
			case 119:
				return 17;
			case 120:
				return 18;
			case 121:
				return 28;
			case 122:
				return 29;

			case 160:
				return 24;
			case 161:
				return 23;
			case 162:
				return 22;
			case 163:
				return 21;
			case 164:
				return 20;
			case 165:
				return 25;
			case 166:
				return 30;
		}
		return 0;
	}

}
