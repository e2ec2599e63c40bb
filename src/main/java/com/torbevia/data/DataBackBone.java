/*
 * Base for records whose fields are read by tag name. Subclasses fill taggedFields in order, and
 * FindValueByTag scans that list from the start.
 */
package com.torbevia.data;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class DataBackBone	implements Serializable
{
	protected ArrayList<TaggedObject> taggedFields;
	
	public DataBackBone()
	{
		taggedFields = new ArrayList<TaggedObject>(); 
	}
	
	/**
	 * Returns null when no field carries the tag. Consecutive matching strings are joined with a
	 * space until one has end set. The first matching date is formatted as a short date in the
	 * default locale, or as an empty string when null. A boolean returns "TRUE" or "FALSE" at
	 * once.
	 */
	public String FindValueByTag(String variableName)
	{
		String result = null;
		
		for (int i = 0; i < taggedFields.size(); i++) 
		{
			if (taggedFields.get(i).tag.equals(variableName) == true)
			{
				if (taggedFields.get(i) instanceof TaggedString)
				{
					TaggedString voieTemp = (TaggedString) taggedFields.get(i);
					
					// An empty earlier part is replaced instead of prefixed, so "" followed by
					// "Town" gives "Town", not " Town".
					if (result == null || result.isEmpty())
						result = voieTemp.value;
					else
						result += " " + voieTemp.value;

					if (voieTemp.end)
						break;   // On sort uniquement lorsqu'il s'agit du dernier élément d'un champ multi-lignes
				}
				else if (taggedFields.get(i) instanceof TaggedDate)
				{
					TaggedDate voieTemp = (TaggedDate) taggedFields.get(i);
					
					DateFormat sdf = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
	       
	                if (voieTemp != null && voieTemp.value != null)
	                    result = sdf.format(voieTemp.value);
	                else
	                    result = "";
                     
					break;
				}
				else if (taggedFields.get(i) instanceof TaggedBoolean)
				{
					TaggedBoolean voieTemp = (TaggedBoolean) taggedFields.get(i);
					
					return voieTemp.value ? "TRUE" : "FALSE";
				}
			}			
		}
			
		return result;
	}
	
	
}
