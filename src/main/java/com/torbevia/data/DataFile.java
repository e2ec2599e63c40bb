/*
 * Derives a display name and a time for a file from its name. When both "_@[" and "]@." occur, the
 * text between them is the time and the text before them is the name. Otherwise the full name is
 * kept and the time comes from the last-modified stamp.
 */
package com.torbevia.data;

import android.text.format.DateFormat;

import java.io.File;
import java.util.Date;

public class DataFile
{
	private String	dataFileSysName		= "";
	private String	dataFileDisplayName	= "";
	private String	dataFileDate		= "";

	public DataFile(File element)
	{
		dataFileSysName = element.getName();

		String dataName = element.getName();

		String dataTime = "";
		int iStart = dataName.indexOf("_@[");
		int iEnd = dataName.indexOf("]@.");

		if (iStart > -1 && iEnd > -1)
		{
			dataTime = dataName.substring(iStart + 3, iEnd);
			dataName = dataName.substring(0, iStart);
		}
		else
		{
			dataTime = DateFormat.format("HH-mm", new Date(element.lastModified())).toString();
		}

		dataTime = dataTime.replace("-", ":");

		setDataFileDisplayName(dataName);
		setDataFileDate(dataTime);
	}

	public String getDataFileSysName()
	{
		return dataFileSysName;
	}

	public String getDataFileDisplayName()
	{
		return dataFileDisplayName;
	}

	public void setDataFileDisplayName(String dataFileName)
	{
		this.dataFileDisplayName = dataFileName;
	}

	public String getDataFileDate()
	{
		return dataFileDate;
	}

	public void setDataFileDate(String dataFileDate)
	{
		this.dataFileDate = dataFileDate;
	}
}
