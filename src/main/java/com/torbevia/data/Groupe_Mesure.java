/*
 * Holds a group id and its list of steps. setNbEtapes discards the old list and rebuilds it,
 * giving each new step its index as id along with this group's Context. That Context is null when
 * the group is built with the no-argument constructor or after deserialization.
 */
package com.torbevia.data;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;

public class Groupe_Mesure implements Serializable{
    private static final long serialVersionUID = 1276743985647398814L;
    private long GroupeID;
    private int nbEtapes;
    public ArrayList<Etape_Groupe> etapes = new ArrayList<Etape_Groupe>(0);
    private transient Context oContext = null;

    public Groupe_Mesure() {
    }

    public Groupe_Mesure(int id, Context ctx) {
        setGroupeID(id);
        this.oContext = ctx;
    }

    public long getGroupeID() {
        return GroupeID;
    }

    public void setGroupeID(long groupeID) {
        GroupeID = groupeID;
    }

    public int getNbEtapes() {
        return nbEtapes;
    }

    public void setNbEtapes(int nbEtapes) {
        this.nbEtapes = nbEtapes;
        etapes.clear();
        // Creation des etapes
        for(int i =0 ; i < nbEtapes ; i++) {
            etapes.add(new Etape_Groupe(i, oContext));
        }
    }
}
