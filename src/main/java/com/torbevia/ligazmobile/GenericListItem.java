/*
 * Turns data objects into uniform list rows. Each typed constructor derives a display name
 * (itemName), a subtitle (itemSub) and an ID (an enum ordinal for channels, measures, fuels and
 * interventions, otherwise 0), and keeps the source object in itemObj so a selected row can be
 * mapped back through getItemObj. The remaining fields hold per-row UI state that callers set
 * after construction: value, check state, reference and evaluation text, multichoice selection,
 * free text, deletion, visibility and mutability flags, plus the bound view.
 */
package com.torbevia.ligazmobile;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;

import com.torbevia.data.Boiler;
import com.torbevia.data.Channel;
import com.torbevia.data.Customer;
import com.torbevia.data.DataFile;
import com.torbevia.data.DataFolder;
import com.torbevia.data.Fuel;
import com.torbevia.data.Intervention;
import com.torbevia.data.ListCodesUnites;
import com.torbevia.data.Measure;
import com.torbevia.data.Product;

public class GenericListItem {

    /**
     * Either 0 or the ordinal of the source object's type enum, so its value shifts if that enum's
     * constants are reordered.
     */
    private int itemID;
    private String itemName;
    private String itemSub;
    private String itemVal;

    private boolean itemCheckable = false;
    /**
     * Boxed so that null can mean never set; isItemChecked reads null as false.
     */
    private Boolean itemChecked;

    private String itemRef;
    private String itemRefSub;

    private String itemEval;
    private String itemEvalSub;

    private String itemSelectedItem;//multichoice simple

    private String itemFreeText;//free text

    /**
     * Source object the row was built from; null for the no-argument and name-only constructors,
     * and whenever a constructor finishes without assigning it.
     */
    private Object itemObj;
    /**
     * Null until setIsDeleting is called, so getItemDeleting can return null and unboxing its
     * result directly would throw.
     */
    private Boolean isDeleting;


    private Boolean isAppareil = false;

    private Boolean isVisible = false;


    /**
     * Defaults to true and is reachable only through the package-private accessors further down.
     */
    private boolean isMutable = true;

    /*   Holds a reference to the view associated with this item */
    public View theView;

    //**************************************constructor methods*********************//

    public GenericListItem()
    {
        itemID = 0;
        itemName = "";
        itemSub = "";
    }

    public GenericListItem(String initItemName)
    {
        itemID = 0;
        itemName = initItemName;
        itemSub = "";
    }

    public GenericListItem(Boiler initObjAppareil)
    {
        itemID = 0;
        itemName = initObjAppareil.getBoilerModele();
        itemSub = "";

        itemObj = initObjAppareil;
    }

    public GenericListItem(Customer initObjClient)
    {
        itemID = 0;
        itemName = initObjClient.getCustomerPrenom() + " " + initObjClient.getCustomerNom();
        itemSub = "";

        itemObj = initObjClient;
    }

    /**
     * isInterventionMesure picks the layout: true splits name, last value and unit across
     * itemName, itemVal and itemSub; false joins name and value in itemName and leaves itemSub
     * empty.
     */
    public GenericListItem(Channel initObjChannel, Boolean isInterventionMesure)
    {
        if(isInterventionMesure)
        {
            itemID = initObjChannel.getChMeasureCode().ordinal();
            itemName = initObjChannel.getChName();
            itemVal = initObjChannel.GetLastValueAsString();
            itemSub = initObjChannel.getChUnit();
        }
        else
        {
            itemID = initObjChannel.getChMeasureCode().ordinal();
            itemName = initObjChannel.getChName() + " " + initObjChannel.GetLastValueAsString();
            try
            {
                // For pascal channels the name is replaced by the value alone, with 1 decimal
                // strictly inside (-10, 10) and 0 decimals otherwise: a last value of 5.37 gets
                // one decimal, 12.4 gets none. Any exception here keeps the name-plus-value text
                // set just above.
                if (initObjChannel.getChUnitCode() == ListCodesUnites.UNIT_Pa)
                {
                    if (initObjChannel.GetLastValue() < 10f && initObjChannel.GetLastValue() > -10f) {
                        itemName = initObjChannel.GetLastValueAsStringWithDecimalNumber(1);
                    } else {
                        itemName = initObjChannel.GetLastValueAsStringWithDecimalNumber(0);
                    }
                }
            }
            catch (Exception e)
            {
            }
            itemSub = "";
        }

        itemObj = initObjChannel;
    }

    public GenericListItem(Measure initObjMesure, LigazMobileApp APPLICATION_OBJECT)
    {
        itemID = initObjMesure.getMeasureType().ordinal();
        // The display name comes from the measure itself, using the application's context to
        // resolve strings.
        itemName = initObjMesure.FindMesureName(APPLICATION_OBJECT.appContext, APPLICATION_OBJECT);
        itemSub = "";

        itemObj = initObjMesure;
    }

    public GenericListItem(DataFolder iniDataFolder, Context appContext)
    {
        itemID = 0;
        itemName = iniDataFolder.getDataFolderName();
        // Shows the file count with a localized label: a folder holding 3 files gives "(3 "
        // followed by the txt_mesures string and ")".
        itemSub = "(" + String.valueOf(iniDataFolder.getDataFolderFiles()) + " " + appContext.getString(R.string.txt_mesures) + ")";

        itemObj = iniDataFolder;
    }

    public GenericListItem(DataFile iniDataFile)
    {
        itemID = 0;
        itemName = iniDataFile.getDataFileDisplayName();
        itemSub = iniDataFile.getDataFileDate();
        itemObj = iniDataFile;
    }

    public GenericListItem(Fuel iniFuel)
    {
        // An exception leaves the fields assigned before it in place and the rest at their
        // defaults (itemID 0, others null), so itemObj may stay unset.
        try
        {
            itemID = iniFuel.getFuelType().ordinal();
            itemName = iniFuel.getFuelName();
            itemSub = iniFuel.getEnergieTypeName();
            itemObj = iniFuel;
        }
        catch (Exception e)
        {
        }
    }

    public GenericListItem(Intervention initObjIntervention, Context appContext)
    {
        // With no intervention type the row stays empty: itemID 0 and itemName, itemSub, itemRef
        // and itemObj all null.
        if(initObjIntervention.getTypeIntervention() != null) {
            this.itemID = initObjIntervention.getTypeIntervention().ordinal();

            this.itemName = initObjIntervention.getNomIntervention();
            itemRef = "(" + initObjIntervention.GetNumIntervention() + ")";
            // Interventions not yet carried out show the txt_non_effectuee string; finished ones
            // show their date in the day/month/year hours:minutes pattern.
            if(!initObjIntervention.getIsEffectuee()) {
                itemSub = appContext.getString(R.string.txt_non_effectuee);
            } else {
                CharSequence mDate = DateFormat.format("dd/MM/yyyy HH:mm", initObjIntervention.getDateIntervention().getTime());
                itemSub = (String) mDate;
            }

            itemObj = initObjIntervention;
        }
    }

    public GenericListItem(Product product)
    {
        itemID = 0;
        itemName = product.getProductName();
        // Combines serial, version and build, so serial S, version 2 and build 15 give "S (v.2
        // b.15)".
        itemSub = product.getProductSerial() + " (v."+ product.getProductVersion() + " b."+ product.getProductBuild() +")";

        itemObj = product;
    }

    //******************************************************************************************//



    // ***************************getter and setter**********************************************//

    public int getItemID() {
        return itemID;
    }

    public void setItemID(int itemID) {
        this.itemID = itemID;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemSub() {
        return itemSub;
    }

    public void setItemSub(String itemSub) {
        this.itemSub = itemSub;
    }

    public Object getItemObj() {
        return itemObj;
    }

    public Boolean getItemDeleting() {
        return isDeleting;
    }

    public void setIsDeleting(Boolean itemDeleting) {
        this.isDeleting = itemDeleting;
    }

    public String getItemVal() {
        return itemVal;
    }

    public void setItemVal(String itemVal) {
        this.itemVal = itemVal;
    }

    public boolean isItemCheckable() {
        return itemCheckable;
    }

    public void setItemCheckable(boolean itemCheckable) {
        this.itemCheckable = itemCheckable;
    }

    public boolean isItemChecked() {
        // never set means not checked
        return itemChecked != null && itemChecked;
    }

    public void setItemChecked(boolean checked) {
        itemChecked = checked;
    }

    public String getItemRef() {
        return itemRef;
    }

    public void setItemRef(String itemRef) {
        this.itemRef = itemRef;
    }

    public String getItemRefSub() {
        return itemRefSub;
    }

    public void setItemRefSub(String itemRefSub) {
        this.itemRefSub = itemRefSub;
    }

    public String getItemEval() {
        return itemEval;
    }

    public void setItemEval(String itemEval) {
        this.itemEval = itemEval;
    }

    public String getItemEvalSub() {
        return itemEvalSub;
    }

    public String getSelectedMultiChoice() {
        return itemSelectedItem;
    }

    public void setSelectedMultiChoice(String itemSelectedItem)
    {
        this.itemSelectedItem = itemSelectedItem;
    }

    public void setItemEvalSub(String itemEvalSub) {
        this.itemEvalSub = itemEvalSub;
    }

    public Boolean getIsAppareil() {
        return isAppareil;
    }

    public void setIsAppareil(Boolean appareil) {
        this.isAppareil = appareil;
    }

    public Boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(Boolean isVisible) {
        this.isVisible = isVisible;
    }


    void setIsMutable (boolean isMutable) {
        this.isMutable = isMutable;
    }

    boolean IsMutable() {
        return isMutable;
    }

    /**
     * @return the itemFreeText
     */
    public String getItemFreeText() {
        return itemFreeText;
    }

    /**
     * @param itemFreeText the itemFreeText to set
     */
    public void setItemFreeText(String itemFreeText) {
        this.itemFreeText = itemFreeText;
    }
}
