/*
 * Describes one analysis to run: its ListTypeAnalyse, a device index, an optional Fuel, and two
 * flags derived from the type at construction. The three-argument constructor sets the type first,
 * then both flag helpers switch on it; the no-argument constructor leaves the type null and both
 * flags false. FindMesureName turns the type into a localized label and may add a UNI 10845 suffix
 * for Italian-norm products. Stored copies load only while serialVersionUID stays unchanged.
 */
package com.torbevia.data;

import android.content.Context;

import com.torbevia.ligazmobile.LigazMobileApp;
import com.torbevia.ligazmobile.R;

import java.io.Serializable;

public class Measure implements Serializable
{
    private static final long serialVersionUID = -5055082881573661569L;

    private ListTypeAnalyse measureType;
    private String measureName = "";
    private Boolean measureUnique = false;
    private Boolean measureNeedAutoZero = false;
    private Fuel measureCombustible = null;
    private int indexAppareil;

    public Measure(){}

    public Measure(ListTypeAnalyse type, int idxApp, Context appContext)
    {
        // Must be set before the two helpers below, which switch on measureType and would throw on
        // null.
        measureType = type;

        measureUnique = IsMesureUnique();

        measureNeedAutoZero= IsAutoZeroNeeded();

        indexAppareil = idxApp;
    }

    public ListTypeAnalyse getMeasureType()
    {
        return measureType;
    }

    public String getMeasureName()
    {
        return measureName;
    }

    public Boolean getMeasureUnique()
    {
        return measureUnique;
    }

    public Boolean getMeasureNeedAutoZero()
    {
        return measureNeedAutoZero;
    }

    public Fuel getMeasureCombustible() { return measureCombustible; }

    public void setMeasureCombustible(Fuel combustible) { measureCombustible = combustible; }

    public int getIdxAppareil(){ return indexAppareil; }

    /**
     * Builds the resource key from the ordinal, e.g. PressionTirage has ordinal 5, so the key is
     * MES_5.
     */
    public String FindMesureName(Context appContext, LigazMobileApp lmApp)
    {
        int number = this.measureType.ordinal();
        String mString = "MES_";
        mString += number;
        String packageName = appContext.getPackageName();
        int id = appContext.getResources().getIdentifier(mString, "string", packageName);

        String name = appContext.getString(id);

        // Any exception while reading the product settings is swallowed, and the plain name is
        // returned.
        try
        {
            if (lmApp.infosAppareil.getNorme() == Norme.ITA_COUNTRY)
            {
                String sClasse = lmApp.infosAppareil.getProductClasse();
                Boolean mesure10845 = false;
                // Classes 320 and 80 always qualify for the suffix; any other class follows the
                // flag decoded from the device.
                if (sClasse.equals("320") || sClasse.equals("80")) {
                    mesure10845 = true;
                } else {
                    mesure10845 = lmApp.infosAppareil.getUni10845();
                }

                if (id == R.string.MES_5 && mesure10845) {
                    name += " UNI 10845";
                }
            }
        }catch (Exception e){}

        return name;
    }

    /**
     * Returns false for VitesseFumees, AnalyseCombustion, DepartRetour and MesureCOMax, and true
     * for every other type.
     */
    private Boolean IsMesureUnique()
    {
        Boolean bRetour = false;

        switch (this.measureType)
        {
            case VitesseFumees:
            case AnalyseCombustion:
            case DepartRetour:
            case MesureCOMax:
                break;
            default:
                bRetour = true;
                break;
        }

        return bRetour;
    }

    private Boolean IsAutoZeroNeeded()
    {
        Boolean bRetour = false;

        switch (this.measureType)
        {
            case AnalyseCombustion:
                bRetour = true;
                break;
            default:
                break;
        }

        return bRetour;
    }
}
