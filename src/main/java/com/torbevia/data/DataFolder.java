/*
 * Holds a folder name and the file count given by the caller, with no file-system access.
 */
package com.torbevia.data;

public class DataFolder
{
	private String	dataFolderName	= "";
	private int		dataFolderFiles	= 0;

	public DataFolder(String name, int filesCount)
	{
		setDataFolderName(name);
		setDataFolderFiles(filesCount);
	}

	public String getDataFolderName()
	{
		return dataFolderName;
	}

	public void setDataFolderName(String dataFolderName)
	{
		this.dataFolderName = dataFolderName;
	}

	public int getDataFolderFiles()
	{
		return dataFolderFiles;
	}

	public void setDataFolderFiles(int dataFolderFiles)
	{
		this.dataFolderFiles = dataFolderFiles;
	}

}
