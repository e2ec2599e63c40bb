/*
 * Groups the channels of one cycle under a cycle id and a measurement count. setNbrMes rebuilds
 * the channel list, and new channels get this object's Context, which is transient and therefore
 * null after deserialization.
 */
package com.torbevia.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

public class Cycle_Groupe implements Serializable
{
	private static final long			serialVersionUID	= 8536471285647951203L;

	private long						CycleID;
	private int							nbrMes;
	private ArrayList<Channel>			voiesIntervention	= new ArrayList<Channel>(0);
	private transient Context			oContext			= null;

	public Cycle_Groupe(int id, Context context)
	{
		CycleID = id;
		oContext = context;
	}

	public Cycle_Groupe(Context context)
	{
		oContext = context;
	}

	public long getCycleID()
	{
		return CycleID;
	}

	public void setCycleID(long cycleID)
	{
		this.CycleID = cycleID;
	}

	public int getNbrMes()
	{
		return nbrMes;
	}

	public void setNbrMes(int nbrMes)
	{
		this.nbrMes = nbrMes;
		// Existing channels and their data are discarded. For example setNbrMes(3) always leaves
		// exactly three empty channels, and 0 or a negative count leaves the list empty.
		voiesIntervention.clear();
		for (int i = 0; i < nbrMes; i++)
		{
			voiesIntervention.add(new Channel(oContext));
		}
	}

	public ArrayList<Channel> getVoiesIntervention()
	{
		return voiesIntervention;
	}

	public void setVoiesIntervention(ArrayList<Channel> voiesIntervention)
	{
		this.voiesIntervention = voiesIntervention;
	}

}
