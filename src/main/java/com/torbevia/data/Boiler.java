/*
 * Holds a boiler's data: brand, model, serial, power, dates, address, room and fitting options,
 * together with its burner and fuel objects. Most displayed values live in tagged wrappers, which
 * CreateListOfFields collects into the inherited taggedFields list. DecodeTrameBluetooth fills the
 * fields from a Bluetooth GATT characteristic, reading either a full frame or a model-only frame.
 * Constructors create the burner and fuel and set unused dates to 1 January 1960, the value the
 * code uses to mark a date as not set.
 */
package com.torbevia.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class Boiler extends DataBackBone
{
    private static final long serialVersionUID = 4216643340547398149L;

    /**
     * boilerClientID and boilderID change only through their setters, and nothing in this class
     * derives them.
     */
    private long boilerClientID;
    private int  boilderID;

    /**
     * Each tagged value carries a ListVariablesPDF name alongside its value, and the getters and
     * setters read and write value directly.
     */
    private TaggedString boilerMarque = new TaggedString("", ListVariablesPDF.MARQUE.toString());
    private TaggedString boilerModele = new TaggedString("", ListVariablesPDF.MODELE.toString());
    private TaggedString boilerSerial = new TaggedString("", ListVariablesPDF.NUMSERIE.toString());
    private TaggedString  boilerPuissance  = new TaggedString("", ListVariablesPDF.PUISSANCE.toString());

    private TaggedDate boilerDateRamonage = new TaggedDate(ListVariablesPDF.DATERAMONAGE.toString());
    private TaggedDate boilerDateVisite = new TaggedDate(ListVariablesPDF.DATEVISITE.toString());
    private TaggedDate boilerDateEntretien = new TaggedDate(ListVariablesPDF.DATEENTRETIEN.toString());
    private TaggedDate boilerDateService = new TaggedDate(ListVariablesPDF.DATESERVICECHAUDIERE.toString());

    /**
     * The address, postal code and town share the ADRESSECHAUDIERE tag. They differ only in the
     * third argument, which only the town sets to true.
     */
    private TaggedString boilerAdresse = new TaggedString("", ListVariablesPDF.ADRESSECHAUDIERE.toString(), false);
    private TaggedString boilerCodePostal = new TaggedString("", ListVariablesPDF.ADRESSECHAUDIERE.toString(), false);
    private TaggedString boilerVille = new TaggedString("", ListVariablesPDF.ADRESSECHAUDIERE.toString(), true);
    private TaggedString boilerLocal = new TaggedString("", ListVariablesPDF.LOCALCHAUDIERE.toString());

    private long boilerTypeChaudiereID;
    private long boilerClasseChaudiereID;
    /**
     * These plain Booleans start null, and their getters return null until they are set.
     */
    private Boolean boilerAutomatique,  boilerVMC, boilerBallon;
    private TaggedBoolean boilerEtancheite = new TaggedBoolean(ListVariablesPDF.EVACUATION.toString());
    private long boilerTypeRendementID;

    /**
     * These ints are stored and returned as given, with no range check.
     */
    private int typePolluant, typeClasse;

    private Byte boilerInfos;

    private int CombustibleIndex;

    /**
     * These string fields start empty rather than null.
     */
    private String   gicleur = "", boilerTypeGicleur = "";
    private String boilerCommentaire = "";

    /**
     * The burner and fuel are created in every constructor and receive this boiler's context.
     */
    private Burner	boilerBruleur;
    private Fuel 	boilerCombustible;
    private Boolean hasBruner;

    public Burner getBoilerBruleur()
    {
        return boilerBruleur;
    }

    public void setBoilerBruleur(Burner boilerBruleur)
    {
        this.boilerBruleur = boilerBruleur;
    }

    public Fuel getBoilerCombustible()
    {
        return boilerCombustible;
    }

    public void setBoilerCombustible(Fuel boilerCombustible)
    {
        this.boilerCombustible = boilerCombustible;
    }

    /**
     * This field is transient, so it is not serialized and is null after deserialization.
     * DecodeTrameBluetooth passes it to Data_Scanner.
     */
    private transient Context context = null;

    public Boiler()
    {
        // The context is still null here, so the burner and fuel receive a null context.
        boilerBruleur = new Burner(context);
        boilerCombustible = new Fuel(context);
        // Initialiser la date de service du brûleur à une date hors du calendrier utilisable
        getBoilerBruleur().setBurnerDateService(new GregorianCalendar(1960, 0, 1).getTime());
        hasBruner = false; // Par défaut, on a pas de Brûleur
        // Etancheite starts false, and any later setBoilerAutomatique call overwrites it.
        setBoilerEtancheite(false);
        InitNullEquivalentDates();
    }

    public Boiler(Context context)
    {
        this.context = context;
        // The burner must exist before the next statement sets its service date.
        boilerBruleur = new Burner(context);
        boilerCombustible = new Fuel(context);
        // Initialiser la date de service du brûleur à une date hors du calendrier utilisable
        getBoilerBruleur().setBurnerDateService(new GregorianCalendar(1960, 0, 1).getTime());
        hasBruner = false; // Par défaut, on a pas de Brûleur
        setBoilerEtancheite(false);
        InitNullEquivalentDates();
    }

    public Boiler(Context context, String marque)
    {
        this.context = context;
        boilerBruleur = new Burner(context);
        boilerCombustible = new Fuel(context);
        // This constructor sets only the brand and the dates, which leaves hasBruner null.
        boilerMarque.value = marque;
        InitNullEquivalentDates();
    }

    private void InitNullEquivalentDates(){
        // Initialiser les dates avec des valeurs "nulles"
        Calendar cal = Calendar.getInstance();
        // getInstance starts from the current moment and set changes only the date, so the time of
        // day is kept. Month 0 is January. Each getTime returns a separate Date, so the three
        // fields never share one object. The service date is left as TaggedDate initialises it.
        cal.set(1960, 0, 1);
        boilerDateVisite.value     = cal.getTime();
        boilerDateEntretien.value  = cal.getTime();
        boilerDateRamonage.value   = cal.getTime();
    }

    public int getTypeClasse() {
        return typeClasse;
    }

    public int getTypePolluant() {
        return typePolluant;
    }

    public void setTypePolluant(int typePolluant) {
        this.typePolluant = typePolluant;
    }

    public void setTypeClasse(int typeClasse) {
        this.typeClasse = typeClasse;
    }

    public void CreateListOfFields(){
        // Clearing first lets this method run many times without duplicate entries. The order of
        // the add calls sets the order of the list, which ends up with 13 entries.
        taggedFields.clear();
        taggedFields.add(boilerMarque);
        taggedFields.add(boilerModele);
        taggedFields.add(boilerSerial);
        taggedFields.add(boilerPuissance);
        taggedFields.add(boilerDateRamonage);
        taggedFields.add(boilerDateVisite);
        taggedFields.add(boilerDateEntretien);
        taggedFields.add(boilerDateService);
        taggedFields.add(boilerAdresse);
        taggedFields.add(boilerCodePostal);
        taggedFields.add(boilerVille);
        taggedFields.add(boilerLocal);
        taggedFields.add(boilerEtancheite);
        // Also rebuilds the burner's tagged list.
        getBoilerBruleur().CreateListOfFields();
    }

    public String getBoilerMarque() {
        return boilerMarque.value;
    }

    public void setBoilerMarque(String boilerMarque) {
        this.boilerMarque.value = boilerMarque;
    }

    public String getBoilerModele() {
        return boilerModele.value;
    }

    public void setBoilerModele(String boilerModele) {
        this.boilerModele.value = boilerModele;
    }

    public String getBoilerSerial() {
        return boilerSerial.value;
    }

    public void setBoilerSerial(String boilerSerial) {
        this.boilerSerial.value = boilerSerial;
    }

    public int getBoilderID() {
        return boilderID;
    }

    public String getBoilerPuissance() {
        return boilerPuissance.value;
    }

    public Date getBoilerDateRamonage() {
        return boilerDateRamonage.value;
    }

    public Date getBoilerDateVisite() {
        return boilerDateVisite.value;
    }

    public Date getBoilerDateEntretien() {
        return boilerDateEntretien.value;
    }

    public Date getBoilerDateService() {
        return boilerDateService.value;
    }

    public String getBoilerAdresse() {
        return boilerAdresse.value;
    }

    public String getBoilerCodePostal() {
        return boilerCodePostal.value;
    }

    public String getBoilerVille() {
        return boilerVille.value;
    }

    public String getBoilerLocal() {
        return boilerLocal.value;
    }

    public Byte getBoilerInfos() {
        return boilerInfos;
    }

    public long getBoilerClientID() {
        return boilerClientID;
    }

    public long getBoilerTypeRendementID() {
        return boilerTypeRendementID;
    }

    public long getBoilerTypeChaudiereID() {
        return boilerTypeChaudiereID;
    }

    public long getBoilerClasseChaudiereID() {
        return boilerClasseChaudiereID;
    }

    public Boolean getBoilerEtancheite() {
        return boilerEtancheite.value;
    }

    public Boolean getBoilerAutomatique() {
        return boilerAutomatique;
    }

    public Boolean getBoilerVMC() {
        return boilerVMC;
    }

    public Boolean getBoilerBallon() {
        return boilerBallon;
    }

    public String getBoilerTypeGicleur() {
        return boilerTypeGicleur;
    }

    public String getBoilerCommentaire() {
        return boilerCommentaire;
    }

    public void setBoilderID(int boilderID) {
        this.boilderID = boilderID;
    }

    public void setBoilerPuissance(String boilerPuissance) {
        this.boilerPuissance.value = boilerPuissance;
    }

    public void setBoilerDateRamonage(Date boilerDateRamonage) {
        this.boilerDateRamonage.value = boilerDateRamonage;
    }

    public void setBoilerDateVisite(Date boilerDateVisite) {
        this.boilerDateVisite.value = boilerDateVisite;
    }

    public void setBoilerDateEntretien(Date boilerDateEntretien) {
        this.boilerDateEntretien.value = boilerDateEntretien;
    }

    public void setBoilerDateService(Date boilerDateService) {
        this.boilerDateService.value = boilerDateService;
    }

    public void setBoilerAdresse(String boilerAdresse) {
        this.boilerAdresse.value = boilerAdresse;
    }

    public void setBoilerCodePostal(String boilerCodePostal) {
        this.boilerCodePostal.value = boilerCodePostal;
    }

    public void setBoilerVille(String boilerVille) {
        this.boilerVille.value = boilerVille;
    }

    public void setBoilerLocal(String boilerLocal) {
        this.boilerLocal.value = boilerLocal;
    }

    public void setBoilerInfos(Byte boilerInfos) {
        this.boilerInfos = boilerInfos;
    }

    public void setBoilerClientID(long boilerClientID) {
        this.boilerClientID = boilerClientID;
    }

    public void setBoilerTypeRendementID(long boilerTypeRendementID) {
        this.boilerTypeRendementID = boilerTypeRendementID;
    }

    public void setBoilerTypeChaudiereID(long boilerTypeChaudiereID) {
        this.boilerTypeChaudiereID = boilerTypeChaudiereID;
    }

    public void setBoilerClasseChaudiereID(long boilerClasseChaudiereID) {
        this.boilerClasseChaudiereID = boilerClasseChaudiereID;
    }

    public void setBoilerEtancheite(Boolean boilerEtancheite) {
        this.boilerEtancheite.value = boilerEtancheite;
    }

    /**
     * This setter also overwrites etancheite, so any explicit etancheite value must be set after
     * it.
     */
    public void setBoilerAutomatique(Boolean boilerAutomatique)
    {
        this.boilerAutomatique = boilerAutomatique;
        // Par défaut, chaudière automatique est étanche
        setBoilerEtancheite(boilerAutomatique);
    }

    public void setBoilerVMC(Boolean boilerVMC) {
        this.boilerVMC = boilerVMC;
    }

    public void setBoilerBallon(Boolean boilerBallon) {
        this.boilerBallon = boilerBallon;
    }

    public void setBoilerTypeGicleur(String boilerTypeGicleur) {
        this.boilerTypeGicleur = boilerTypeGicleur;
    }

    public void setBoilerCommentaire(String boilerCommentaire) {
        this.boilerCommentaire = boilerCommentaire;
    }

    public int getCombustibleIndex()
    {
        return CombustibleIndex;
    }

    public void setCombustibleIndex(int combustibleIndex)
    {
        CombustibleIndex = combustibleIndex;
    }

    /**
     * Returns false and changes nothing for a null characteristic or an empty value, and returns
     * true after reading either frame.
     */
    public boolean DecodeTrameBluetooth(BluetoothGattCharacteristic characteristic, boolean IsFullCharac){
        if (characteristic == null)
            return false;

        if (characteristic.getValue().length == 0)
            return false;

        // The reads follow the full frame's field order: brand, serial, power, service date, fuel
        // index, address, postal code, town, room, then the fitting byte. Every read uses the same
        // characteristic, so changing the order would misread the later fields.
        if (IsFullCharac) // full data
        {
            // Lire les champs les uns après les autres selon leur type
            setBoilerMarque(Data_Scanner.getInstance(context).GetString(characteristic));
            setBoilerSerial(Data_Scanner.getInstance(context).GetString(characteristic));
            // Power arrives as a float and is stored as its string form, so 24.5f becomes "24.5".
            setBoilerPuissance(String.valueOf(Data_Scanner.getInstance(context).GetFloat(characteristic)));
            setBoilerDateService(Data_Scanner.getInstance(context).GetDate(characteristic));
            // The fuel index is read as one unsigned byte.
            setCombustibleIndex(Data_Scanner.getInstance(context).GetUInt8(characteristic));
            setBoilerAdresse(Data_Scanner.getInstance(context).GetString(characteristic));
            setBoilerCodePostal(Data_Scanner.getInstance(context).GetString(characteristic));
            setBoilerVille(Data_Scanner.getInstance(context).GetString(characteristic));
            setBoilerLocal(Data_Scanner.getInstance(context).GetString(characteristic));

            // Lire les bits de l'octet de montage
            int iMontageByte = Data_Scanner.getInstance(context).GetUInt8(characteristic);
            int iMaxNumberOfBits = 7;
            boolean[] bMontageByteBits = new boolean[iMaxNumberOfBits];
            for (int iBitIndex = iMaxNumberOfBits - 1; iBitIndex >= 0; iBitIndex--) {
                // Bit i is set when (1 << i) & byte is not zero. A byte of 0x05 sets bits 0 and 2,
                // which makes hasBruner and ballon true and automatique and VMC false.
                bMontageByteBits[iBitIndex] = ((1 << (iBitIndex)) & iMontageByte) != 0;
            }
            setHasBruner(bMontageByteBits[0]);
            // setBoilerAutomatique also sets etancheite, so bit 1 decides both values.
            setBoilerAutomatique(bMontageByteBits[1]);
            setBoilerBallon(bMontageByteBits[2]);
            setBoilerVMC(bMontageByteBits[3]);

        }
        else // Modèle only
        {
            // Sauter l'en-tête
            Data_Scanner.getInstance(context).GetUInt8(characteristic);
            // The model-only frame skips one header byte before the model string and leaves every
            // other field as it was.
            setBoilerModele(Data_Scanner.getInstance(context).GetString(characteristic));
        }
        return true;
    }

    public String getGicleur()
    {
        return gicleur;
    }

    public void setGicleur(String gicleur)
    {
        this.gicleur = gicleur;
    }

    /**
     * Never returns null: a null flag, such as the brand constructor leaves, reads as false.
     */
    public Boolean getHasBruner()
    {
        if (hasBruner != null)
            return hasBruner;
        else
            return false;
    }

    public void setHasBruner(Boolean hasBruner)
    {
        this.hasBruner = hasBruner;
    }
}
