/*
 * Holds the settings of one step: a numeric id, a measurement group, several integer parameters, a
 * display name and a list of cycles. The name is derived from the measurement group through string
 * resources, and the cycle list is rebuilt from the cycle count. Both of these setters therefore
 * need the Context given at construction, which is transient and so null after deserialization.
 */
package com.torbevia.data;

import android.content.Context;

import com.torbevia.ligazmobile.R;

import java.io.Serializable;
import java.util.ArrayList;

public class Etape_Groupe implements Serializable {
    private static final long serialVersionUID = 8452962473657398814L;
    /**
     * setNb_cycle is the only method here that fills it, but the field is public and can be
     * changed from outside.
     */
    public ArrayList<Cycle_Groupe> lesCycles = new ArrayList<Cycle_Groupe>(0);
    private long EtapeID;
    private ListGroupeMesure grpMesure;
    private int autoZ;
    private int interval;
    private int duree;
    private int nb_cycle;
    private String nomEtape;
    private transient Context oContext = null;

    public Etape_Groupe(int id, Context ctx) {
        setEtapeID(id);
        this.oContext = ctx;
    }

    public Etape_Groupe(Context ctx) {
        this.oContext = ctx;
    }

    public long getEtapeID() {
        return EtapeID;
    }

    public void setEtapeID(long etapeID) {
        EtapeID = etapeID;
    }

    public ListGroupeMesure getGrpMesure() {
        return grpMesure;
    }

    public void setGrpMesure(ListGroupeMesure grpMesure, boolean modeRapport) {
        this.grpMesure = grpMesure;
        int val = this.grpMesure.ordinal();
        // Rechercher le nom
        String packageName = oContext.getPackageName();
        // The resource name uses the group's ordinal minus one, so ordinal 3 looks up MES_2.
        int resId = oContext.getResources().getIdentifier("MES_" + Integer.toString(val - 1), "string", packageName);
        // If no such resource exists, getIdentifier gives 0 and getString throws; grpMesure is
        // already set by then, but the name stays as it was.
        this.nomEtape = oContext.getString(resId);
        // Pour MES_5, complement du nom en mode rapport
        if (resId == R.string.MES_5) {
            if(modeRapport)
                nomEtape += " " + oContext.getString(R.string.UNI10845);
        }
    }

    public int getAutoZ() {
        return autoZ;
    }

    public void setAutoZ(int autoZ) {
        this.autoZ = autoZ;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public int getDuree() {
        return duree;
    }

    public void setDuree(int duree) {
        this.duree = duree;
    }

    public int getNb_cycle() {
        return nb_cycle;
    }

    public void setNb_cycle(int nb_cycle) {
        this.nb_cycle = nb_cycle;
        // Existing cycles are discarded. The new ones get indexes 0 to nb_cycle - 1, and a zero or
        // negative count leaves the list empty.
        lesCycles.clear();
        // Creation des cycles
        for (int i = 0; i < nb_cycle; i++) {
            lesCycles.add(new Cycle_Groupe(i, oContext));
        }
    }

    public String getNomEtape() {
        return nomEtape;
    }

    public void setNomEtape(String nomEtape) {
        this.nomEtape = nomEtape;
    }
}
