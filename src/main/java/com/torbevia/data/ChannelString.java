/*
 * Extends Channel with a list of text samples. Its private chValues hides the inherited float
 * list, so getChValues, AddNewValue and the numeric formatters still work only on the float
 * values.
 */
package com.torbevia.data;

import android.content.Context;

import java.util.ArrayList;

public class ChannelString extends Channel
{
	private ArrayList<String>	chValues;

	public ChannelString()
	{
		chValues = new ArrayList<String>();
	}

	public ChannelString(Context context)
	{
		super(context);
		chValues = new ArrayList<String>();
	}

	public int getChNumber()
	{
		return chNumber;
	}

	public String getChName()
	{
		return chName;
	}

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

	public ArrayList<String> getChStringValues()
	{
		return chValues;
	}

	public void addChStringValue(String value)
	{
		chValues.add(value);
	}

	public void setChStringValue(int index, String value)
	{
		// Replaces an existing entry only, and throws IndexOutOfBoundsException past the end.
		// Entries must first be created with addChStringValue.
		chValues.set(index, value);
	}
}
