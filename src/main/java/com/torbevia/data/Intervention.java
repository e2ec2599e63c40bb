/*
 * Holds one measurement session read from a connected instrument (customer, boiler, product,
 * measurement channels and a set of Boolean type flags) and turns it into text or yes/no answers
 * for the tags listed in ListVariablesPDF. DecodeTrameBluetooth fills the type, flags, date,
 * number and name from a GATT characteristic, and the flags it sets later steer which branches
 * FindTaggedValue takes. FindTaggedValue and the two FindTaggedValueForCase methods map a tag or
 * code to a result through ranges of enum ordinals and fixed channel positions. The
 * ConvertTo…Attestation methods build a second instance whose channels SetValuesForAttestation
 * lays out from this one's latest values, with a link back to this source.
 */
package com.torbevia.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;

import com.torbevia.ligazmobile.LigazMobileApp;
import com.torbevia.ligazmobile.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Intervention implements Serializable {
	/**
	 * Stages and cycles of a measurement group; FindTaggedValue walks the channels of every cycle
	 * here when the group, custom-procedure or three-measurement-average flag is set.
	 */
	private Groupe_Mesure leGroupeMesure=new Groupe_Mesure();
	private static final long serialVersionUID = -3208291919933849928L;

	/**
	 * Transient, so a deserialized instance has a null context until one is assigned;
	 * InitAttestation reads this field on the new instance to reach the shared preferences.
	 */
	private transient Context context;
	private int ID_Intervention;
	private Liste_Type_Intervention_Kigaz typeIntervention;
	private Date dateIntervention;
	private Measure mesureIntervention=new Measure();
	private int nombreMesures;
	// 	l'appareil
	private Product appareilIntervention;
	
	// le client
	private Customer clientIntervention;
	
	// la chaudiere
	private Boiler chaudiereIntervention;
	
	// la liste des voies de l'intervention
	private ArrayList<Channel> voiesIntervention;
	
	private ListTypeEnergie typeEnergie;	
	private float pressionGicleur;
	/**
	 * Starts at -1, so an opacity that was never set is printed as "-1" by FindTaggedValue; the
	 * liquid attestation sets it to 0.
	 */
	private int noircissement=-1;
	private Boolean isEffectuee;
	private int ID_Procedure;	

	private String nomIntervention;
	private ListGroupeMesure groupeMesure;
	
	private Boolean isOnline;
	
    private int typeCombustible;

    public int pointsDeControle;
    
    public int recommandations;
    
    public float CO_Ambiant=0;
    
    public String numIntervention="";
    
    public String operateur="";
    
    public static final String PREFS_NAME = "LIGAZ_MOBILE_PREFS";
    
    
    
    /**
     * These flags start false and DecodeTrameBluetooth rewrites them together from the decoded
     * type, so at most one is true after decoding, except that the product norm can also switch
     * UNI10845 on.
     */
    private Boolean Is_Proc_Perso= Boolean.valueOf(false);
    private Boolean Is_Groupe= Boolean.valueOf(false);

    private Boolean Is_ChutePression= Boolean.valueOf(false);
	private Boolean Is_Etancheite= Boolean.valueOf(false);
	private Boolean Is_DebitGaz= Boolean.valueOf(false);
	private Boolean Is_PuissanceThermique=Boolean.valueOf(false);
	private Boolean IS_Moyenne_3_Mesure= Boolean.valueOf(false);
	private Boolean Is_UNI10845= Boolean.valueOf(false);
	private Boolean Is_UNI11137= Boolean.valueOf(false);
	/**
	 * Set only on instances made by the ConvertTo…Attestation methods, where it points back to the
	 * analysis they were built from; null otherwise.
	 */
	private Intervention combustionAnalysis=null;
	
	public Groupe_Mesure getLeGroupeMesure()
	{
		return this.leGroupeMesure;
	}

	
	
	public void setLeGroupeMesure(Groupe_Mesure leGroupeMesure)
	{
		this.leGroupeMesure=leGroupeMesure;
	}

	public Boolean getIs_Groupe() {
		return Is_Groupe;
	}


	public Boolean getIs_Proc_Perso() {
		return Is_Proc_Perso;
	}

	public void setIs_Groupe(Boolean is_Groupe) {
		Is_Groupe = is_Groupe;
	}


	public void setIs_Proc_Perso(Boolean is_Proc_Perso) {
		Is_Proc_Perso = is_Proc_Perso;
	}
	

	// Methodes publiques
	public Intervention(Context ctx)
	{
		// Uses the no-argument Customer, Boiler and Product constructors and leaves the id at 0;
		// the date defaults to the moment of creation.
		clientIntervention = new Customer();
		chaudiereIntervention= new Boiler();
		appareilIntervention = new Product();
		voiesIntervention = new ArrayList<Channel>();
		context = ctx;
		dateIntervention = Calendar.getInstance().getTime();
	}
	
	/**
	 * Same defaults as the other constructor, but the customer, boiler and product receive the
	 * context and the given id is kept.
	 */
	public Intervention(Context ctx, int id_intervention)
	{
		context = ctx;
		clientIntervention = new Customer(context);
		chaudiereIntervention= new Boiler(context);
		appareilIntervention=new Product(context);
		voiesIntervention = new ArrayList<Channel>();
		dateIntervention = Calendar.getInstance().getTime();
		ID_Intervention = id_intervention;
	}
	
	public int GetIDIntervention()
	{
		return ID_Intervention;
	}


	/**
	 * Customer and boiler can be replaced through their setters with null, hence the checks before
	 * asking each to build its field list.
	 */
	public void CreateListOfTaggedFields() {
		if (clientIntervention!=null)
		{
			clientIntervention.CreateListOfFields();
		}
		if (chaudiereIntervention!=null)
		{
			chaudiereIntervention.CreateListOfFields();
		}
	}


	public void AddVoieMesure(Channel voie) {
		voiesIntervention.add(voie);
		
	}

	public int GetTypeCombustible()
	{
		return typeCombustible;
	}
	
	public void SetTypeCombustible(int TypeCombustible)
	{
		typeCombustible = TypeCombustible;
	}

	public float GetCOAmbiant() {
		return CO_Ambiant;
	}

	public void SetCOAmbiant(float CO_Amb) {
		this.CO_Ambiant = CO_Amb;
	}
	
	public String GetNumIntervention(){
		return numIntervention;
	}
	
	public void SetNumIntervention(String numInter){
		this.numIntervention=numInter;
	}
	
	public String GetOperateur(){
		return this.operateur;
	}

	public void SetOperateur(String operateur){
		this.operateur=operateur;
	}
	

	
		
		
	
	
	
	public Liste_Type_Intervention_Kigaz getTypeIntervention() {
		return typeIntervention;
	}

	public Measure getMesureIntervention() {
		return mesureIntervention;
	}


	public int getNombreMesures() {
		return nombreMesures;
	}


	public Product getAppareilIntervention() {
		return appareilIntervention;
	}


	public Customer getClientIntervention() {
		return clientIntervention;
	}

	public Boiler getChaudiereIntervention() {
		return chaudiereIntervention;
	}


	public ArrayList<Channel> getVoiesIntervention() {
		return voiesIntervention;
	}


	/**
	 * An enum constant whose ordinal is 0x80 is stored as INTER_UNI11137; any other constant is
	 * kept as given.
	 */
	public void setTypeIntervention(Liste_Type_Intervention_Kigaz typeIntervention) {
		
			if (typeIntervention.ordinal()==0x80)
			{
				this.typeIntervention = Liste_Type_Intervention_Kigaz.INTER_UNI11137;
			}
			else
			{
				this.typeIntervention = typeIntervention;
			}
	}


	public void setMesureIntervention(Measure mesureIntervention) {
		this.mesureIntervention = mesureIntervention;
	}


	public void setNombreMesures(int nombreMesures) {
		this.nombreMesures = nombreMesures;
	}


	public void setAppareilIntervention(Product appareilIntervention) {
		this.appareilIntervention = appareilIntervention;
	}


	public void setClientIntervention(Customer clientIntervention) {
		this.clientIntervention = clientIntervention;
	}


	public void setChaudiereIntervention(Boiler chaudiereIntervention) {
		this.chaudiereIntervention = chaudiereIntervention;
	}


	public void setVoiesIntervention(ArrayList<Channel> voiesIntervention) {
		this.voiesIntervention = voiesIntervention;
	}


	
	public Date getDateIntervention() {
		return dateIntervention;
	}


	public void setDateIntervention(Date dateIntervention) {
		this.dateIntervention = dateIntervention;
	}


	public ListTypeEnergie getTypeEnergie() {
		return typeEnergie;
	}


	public void setTypeEnergie(ListTypeEnergie typeEnergie) {
		this.typeEnergie = typeEnergie;
	}
	
	
	
	
	
	/**
	 * Takes the date of point nm from the first channel's date list only. Returns null when there
	 * are no channels, that channel has no date list, or nm is not below the list size. nm must
	 * not be negative.
	 */
	public Date GetDateOfPoint(int nm)
	{
		Date theDate = null;
		Channel TempChannel=null;
		if ((voiesIntervention != null) && (voiesIntervention.size() > 0)) {
			TempChannel = this.voiesIntervention.get(0);
			if ((TempChannel.getChDates()!=null) && (nm < TempChannel.getChDates().size()))
			{
				theDate = TempChannel.getChDates().get(nm);
			}
		}
		return theDate;
	}

	
	/**
	 * Returns false for a missing or empty value and true once decoding succeeds. Each field below
	 * comes from a separate scanner call on the same characteristic, so the order of those calls
	 * decides which value lands in which field: type, end flag, date, number, name, procedure id.
	 */
	public boolean DecodeTrameBluetooth(BluetoothGattCharacteristic btValue, boolean new_inter,Context appContext) {

		// Un premier décodage de la trame pour voir si il s'agit du bon format
		if (btValue.getValue() == null)
		{
			return false;
		}
		else
		{
			if (btValue.getValue().length==0)
			{
				return false;
			}

		}

		 try
		 {
			
			// With new_inter false nothing is read, and any non-empty value still returns true.
			if (new_inter)
			{
				// Type Intervention (octet signé, 0x80 et 0x7F ramenés au type 13)
				byte TypeIncrement = (byte) Data_Scanner.getInstance(appContext).GetUInt8(btValue);
				// The raw byte is read as signed, so -128 and 127 are both mapped to index 13
				// before the enum lookup.
				if (TypeIncrement==-128 || TypeIncrement==127)
				{
					TypeIncrement=13;
				}
				// Any other negative byte, or one at or past the number of enum constants, throws
				// here, and the catch turns that into false.
				setTypeIntervention(Liste_Type_Intervention_Kigaz.values()[TypeIncrement]);
				
				
				// Each flag compares against a different constant, so decoding a type clears every
				// flag that does not match it.
				setIs_Groupe(getTypeIntervention()==Liste_Type_Intervention_Kigaz.Groupe_De_Mesure);
		        setIs_ChutePression(getTypeIntervention()==Liste_Type_Intervention_Kigaz.Chute_de_Pression);
		        setIs_DebitGaz(getTypeIntervention()==Liste_Type_Intervention_Kigaz.Debit_Gaz);
		        setIs_Etancheite(getTypeIntervention()==Liste_Type_Intervention_Kigaz.Etancheite_reseau);
		        setIs_PuissanceThermique(getTypeIntervention()==Liste_Type_Intervention_Kigaz.Puissance_Thermique);
		        setIs_Proc_Perso(getTypeIntervention()==Liste_Type_Intervention_Kigaz.Procedure_Personnalisee);
		        setIS_Moyenne_3_Mesure(getTypeIntervention()==Liste_Type_Intervention_Kigaz.Moyenne_3_Mesure);
		        setIs_UNI10845(getTypeIntervention()==Liste_Type_Intervention_Kigaz.INTER_UNI10845);
		        setIs_UNI11137(getTypeIntervention()==Liste_Type_Intervention_Kigaz.INTER_UNI11137);
		        
		        // For products under ITA_COUNTRY this overrides the type-based UNI10845 flag:
		        // classes "320" and "80" force it true, and the others take the product's own
		        // setting.
		        if (appareilIntervention.getNorme()==Norme.ITA_COUNTRY)
		        {
		        	if ((!appareilIntervention.getProductClasse().equals("320")) && (!appareilIntervention.getProductClasse().equals("80")))
		        	{
		        		setIs_UNI10845(appareilIntervention.getUni10845());
		        	}
		        	else
		        	{
		        		setIs_UNI10845(true);
		        	}
		        	
		        }


				// Fin Enregistrement
				isEffectuee = Data_Scanner.getInstance(appContext).GetUInt8(btValue) != 0;

				// Date Intervention
				setDateIntervention(Data_Scanner.getInstance(appContext).GetDateHeure(btValue));

				// Numero Intervention
				SetNumIntervention("I"+this.getAppareilIntervention().getProductSerialFormatted()+String.format("%05d", Data_Scanner.getInstance(appContext).GetInt(btValue))); 

				// Nom Intervention
				setNomIntervention(Data_Scanner.getInstance(appContext).GetString(btValue));

				// ID Procedure Personnalisee
				setID_Procedure(Data_Scanner.getInstance(appContext).GetUInt8(btValue));

			}

		 }

		 catch (Exception e)
		 {
			 // Any exception from the scanner, the enum index or the product lookups ends decoding
			 // with false; fields assigned before the failure keep their new values.
			 return false;
		 }

		return true;
	}

	 /**
	  * Turns a mask into a string where charAt(i) is bit i. Example: 5 gives "101", padded to
	  * "0000000000000101" and reversed to "1010000000000000", so charAt(0) and charAt(2) are '1'.
	  */
	 public String decodePoints(int p_controle)
	    {
		 	String pointsControleBinary=Integer.toBinaryString(p_controle);
			// Pads to at least 16 characters; a negative input already yields 32 characters, and
			// charAt beyond the string's length throws.
			pointsControleBinary=String.format("%16s", pointsControleBinary).replace(" ", "0");
			pointsControleBinary=new StringBuilder(pointsControleBinary).reverse().toString();
	        return pointsControleBinary;
	    }

	

	/**
	 * Answers whether a control-point or recommendation bit is set for the code recoValue. The
	 * bits come from each matching channel's average, cast to int and expanded by decodePoints.
	 * The first matching channel decides the answer.
	 */
	public Boolean FindTaggedValueForCase(String Tag,int recoValue, Context context)
	{
		// The result is not used; the call throws IllegalArgumentException when Tag names no
		// ListVariablesPDF constant.
		ListVariablesPDF.valueOf(Tag);
		
		Channel theChannel;
		// Only the three attestation types have these channels; any other type answers false.
		if ((this.getTypeIntervention().ordinal() == Liste_Type_Intervention_Kigaz.Attestation_Gaz.ordinal()) || (this.getTypeIntervention().ordinal() == Liste_Type_Intervention_Kigaz.Attestation_Liquide.ordinal()) || (this.getTypeIntervention().ordinal() == Liste_Type_Intervention_Kigaz.Attestation_Solide.ordinal()))
		{
			for (int i=0;i<this.voiesIntervention.size();i++){
				theChannel=this.voiesIntervention.get(i);

				// When recoValue is 1000 or more but this channel is not the points channel, the
				// else branch runs; the 32–44 ranges cannot match, so the loop moves on to the
				// next channel.
				if ((recoValue>=1000) && theChannel.getChMeasureCode().ordinal() == ListCodesMesures.POINTS_CONTROLE.ordinal())
				{
					switch (recoValue)
					{
					// Code 1004 reads bit 4 for gas and bit 8 for other energies.
					case 1004:
						if (this.getTypeEnergie().equals(ListTypeEnergie.Gaz))
						{
							return decodePoints((int)theChannel.GetMoyenne()).charAt(4)=='1';
						}
						else
						{
							return decodePoints((int)theChannel.GetMoyenne()).charAt(8)=='1';
						}
					// Code 1006 reads bit 6 for gas and bit 11 for other energies.
					case 1006:
						if (this.getTypeEnergie().equals(ListTypeEnergie.Gaz))
						{
							return decodePoints((int)theChannel.GetMoyenne()).charAt(6)=='1';
						}
						else
						{
							return decodePoints((int)theChannel.GetMoyenne()).charAt(11)=='1';
						}
					default:
						if (recoValue>=1000)
						{
							// Other codes read bit recoValue-1000; for example 1002 reads bit 2.
							return decodePoints((int)theChannel.GetMoyenne()).charAt(recoValue-1000)=='1';
						}
						return false;
					}
				}
				else
				{
					if (theChannel.getChMeasureCode().ordinal() == ListCodesMesures.RECOMMANDATIONS.ordinal()){

						// Codes 32–39 map to bits 1–8; for example 35 reads bit 4.
						if ((recoValue>=32) && (recoValue<=39))
						{
							return decodePoints((int)theChannel.GetMoyenne()).charAt(recoValue-31)=='1';
						}
						// Codes 40–44 map to bits 10–14, so bit 9 is never read by these codes;
						// for example 42 reads bit 12.
						if ((recoValue>=40) && (recoValue<=44))
						{
							return decodePoints((int)theChannel.GetMoyenne()).charAt(recoValue-30)=='1';
						}
					}
				}
			}
			return false;
		}
		else
		{
			return false;
		}
	}
	
	
	
	/**
	 * Compares a stored list index with Val. The index is read from a ChannelString at a fixed
	 * channel position, and the item used depends on the range recoValue falls in. A non-numeric
	 * item gives false; cast and index errors are not caught and propagate.
	 */
	public boolean FindTaggedValueForCaseDalkia(int recoValue, int Val)
	{
		ChannelString theChannelString;
		try{

						
			// Codes below 100 read item recoValue of channel 0.
			if (recoValue< 0x64)
			{
				theChannelString=(ChannelString) voiesIntervention.get(0);
				int ListeIndex = Integer.parseInt(theChannelString.getChStringValues().get(recoValue));
				if (ListeIndex != Val)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			// Codes from 100 to 119 read channel 14 for gas attestations or 16 otherwise, at item
			// recoValue-114; for example 115 reads item 1.
			if (recoValue< 0x64 + 0x14)
			{
				if (getTypeIntervention().equals(Liste_Type_Intervention_Kigaz.Attestation_Gaz))
				{
					theChannelString=(ChannelString) voiesIntervention.get(14);
				}
				else
				{
					theChannelString=(ChannelString) voiesIntervention.get(16);
				}
				int ListeIndex = Integer.parseInt(theChannelString.getChStringValues().get(recoValue-114));
				if (ListeIndex != Val)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				// Codes of 120 and above read channel 18 for gas attestations or 19 otherwise, at
				// item recoValue-122; for example 125 reads item 3.
				if (getTypeIntervention().equals(Liste_Type_Intervention_Kigaz.Attestation_Gaz))
				{
					theChannelString=(ChannelString) voiesIntervention.get(18);
				}
				else
				{
					theChannelString=(ChannelString) voiesIntervention.get(19);
				}
				int ListeIndex = Integer.parseInt(theChannelString.getChStringValues().get(recoValue-122));
				if (ListeIndex != Val)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
		
		}
		
		catch(NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Builds the text for one tag. VarID's ordinal selects a block by the idx_min_/idx_max_
	 * markers (both exclusive), and recoValue then picks a field or measure code inside that
	 * block. Blocks are tested in order and a later match overwrites ValueToSend; the DEFAULT and
	 * kigaz blocks return at once. An unknown tag throws from valueOf.
	 */
	public String FindTaggedValue(String Tag, int recoValue, Context context,String SatValue)
	{
		
		String ValueToSend="";
		Channel theChannel;
		
		ListVariablesPDF VarID=ListVariablesPDF.valueOf(Tag);
		if (VarID.ordinal() > ListVariablesPDF.idx_min_client.ordinal() && VarID.ordinal() < ListVariablesPDF.idx_max_client.ordinal())
		{
			ValueToSend=this.clientIntervention.FindValueByTag(Tag);
		}
		
		if (VarID.ordinal() > ListVariablesPDF.idx_min_chaudiere.ordinal() && VarID.ordinal() < ListVariablesPDF.idx_max_chaudiere.ordinal())
		{
			ValueToSend=this.chaudiereIntervention.FindValueByTag(Tag);
			// A boiler date equal to January 1, 1960 (month 1-1 because GregorianCalendar months
			// start at 0) is treated as unset and blanked. Parsing uses the device's short date
			// format; a parse failure is printed and the value is kept.
			if (Tag.toUpperCase().contains("DATE"))
			{
				try{

					SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT);
					Date default_date=new GregorianCalendar(1960,1-1,1).getTime();
					Date ActualDate=dateFormat.parse(ValueToSend);
					if (default_date.compareTo(ActualDate)==0)
					{
						ValueToSend="";
					}
				}
				catch (ParseException e) {				
					e.printStackTrace();
				}
			}

			// These codes replace the tag value: 10 gives the fuel name, and 11 picks
			// evacuation_arrays item 0 when the stored value is "TRUE" and item 1 otherwise.
			switch (recoValue)
			{
			case 10:
				ValueToSend=chaudiereIntervention.getBoilerCombustible().getFuelName();
				break;
			case 11:
				if (ValueToSend.equals("TRUE"))
				{
					ValueToSend=context.getResources().getStringArray(R.array.evacuation_arrays)[0];
				}
				else
				{
					ValueToSend=context.getResources().getStringArray(R.array.evacuation_arrays)[1];
				}
				break;

			}
			
			
		}
		if (VarID.ordinal() > ListVariablesPDF.idx_min_bruleur.ordinal() && VarID.ordinal() < ListVariablesPDF.idx_max_bruleur.ordinal())
		{
			ValueToSend=this.chaudiereIntervention.getBoilerBruleur().FindValueByTag(Tag);
			if (Tag.toUpperCase().contains("DATE"))
			{
				try{

					SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(DateFormat.SHORT);
					Date default_date=new GregorianCalendar(1960,1-1,1).getTime();
					Date ActualDate=dateFormat.parse(ValueToSend);
					if (default_date.compareTo(ActualDate)==0)
					{
						ValueToSend="";
					}
				}
				catch (ParseException e) {				
					e.printStackTrace();
				}
			}
		}
		// Measurement tags: the group-style flags concatenate every matching channel, OPACITYVAL
		// concatenates the flat channel list, and every other tag takes the first matching
		// channel. Attestations print values without units.
		if (VarID.ordinal() > ListVariablesPDF.idx_min_mesures.ordinal() && VarID.ordinal() < ListVariablesPDF.idx_max_mesures.ordinal())
		{
			
			if ((this.getTypeIntervention().ordinal() == Liste_Type_Intervention_Kigaz.Attestation_Gaz.ordinal()) || (this.getTypeIntervention().ordinal() == Liste_Type_Intervention_Kigaz.Attestation_Liquide.ordinal()) || (this.getTypeIntervention().ordinal() == Liste_Type_Intervention_Kigaz.Attestation_Solide.ordinal()))
			{
				if ("Acme".equals("Northwind"))
				{
					try{
						theChannel=this.voiesIntervention.get(recoValue-ListVariablesPDF.TEMPERATUREFUMEES.ordinal()+1);
						return theChannel.GetLastValueAsString();
					}
					catch (NumberFormatException e) {				
						return "";
					}
				}
			}
			
			if ((this.getTypeIntervention().ordinal() == Liste_Type_Intervention_Kigaz.Attestation_Gaz.ordinal()) || (this.getTypeIntervention().ordinal() == Liste_Type_Intervention_Kigaz.Attestation_Liquide.ordinal()) || (this.getTypeIntervention().ordinal() == Liste_Type_Intervention_Kigaz.Attestation_Solide.ordinal()))
			{
				
				// For attestations the mean opacity is the integer noircissement, which the group
				// branch below can still overwrite with "".
				if (VarID.ordinal()==ListVariablesPDF.OPACITYMOY.ordinal())
				{
					ValueToSend=Integer.toString(this.getNoircissement());
				}
				
			}
			// Collects the latest value of every channel in every cycle of every stage whose
			// measure code ordinal equals recoValue, joined by " / ". Example: two matches of 12.3
			// and 12.5 in °C give "12.3 °C / 12.5 °C" once the trailing separator is cut.
			if (this.getIs_Groupe() || this.getIs_Proc_Perso() || this.getIS_Moyenne_3_Mesure())
			{
				ValueToSend="";
				if (this.getLeGroupeMesure()!=null)
				{
					for(Etape_Groupe etape:this.getLeGroupeMesure().etapes)
					{
						for(Cycle_Groupe cycle:etape.lesCycles)
						{
							Iterator iterator = cycle.getVoiesIntervention().iterator();
							while(iterator.hasNext())
							{
								theChannel = (Channel) iterator.next();
								if (theChannel.getChMeasureCode().ordinal()==recoValue)
								{
									if ((getTypeIntervention().ordinal() == Liste_Type_Intervention_Kigaz.Attestation_Gaz.ordinal()) || (getTypeIntervention().ordinal() == Liste_Type_Intervention_Kigaz.Attestation_Liquide.ordinal()) || (getTypeIntervention().ordinal() ==Liste_Type_Intervention_Kigaz.Attestation_Solide.ordinal()))
									{
										ValueToSend+=theChannel.GetLastValueAsString()+" / ";
									}
									else
									{
										ValueToSend+=theChannel.GetLastValueAsString()+" "+theChannel.getChUnit()+" / ";
									}
								}

							}
						}
					}

					if (ValueToSend.endsWith(" / "))
					{
						ValueToSend=ValueToSend.substring(0, ValueToSend.length() - 3);
					}
					if (ValueToSend.endsWith(" - "))
					{
						ValueToSend=ValueToSend.substring(0, ValueToSend.length() - 3);
					}

				}
			}
			else
			{
				if (VarID.ordinal()!=ListVariablesPDF.OPACITYVAL.ordinal())
				{
					for (int i=0;i<this.voiesIntervention.size();i++){
						theChannel=this.voiesIntervention.get(i);
						// Code 10 is looked up as code 16 in the flat channel list; the same
						// remapping is applied in the OPACITYVAL loop.
						if (recoValue==10)
						{
							recoValue=16;
						}

						if (theChannel.getChMeasureCode().ordinal() == recoValue){

							if ((getTypeIntervention().ordinal() == Liste_Type_Intervention_Kigaz.Attestation_Gaz.ordinal()) || (getTypeIntervention().ordinal() == Liste_Type_Intervention_Kigaz.Attestation_Liquide.ordinal()) || (getTypeIntervention().ordinal() ==Liste_Type_Intervention_Kigaz.Attestation_Solide.ordinal()))
							{
								ValueToSend=theChannel.GetLastValueAsString();
							}
							else
							{
								ValueToSend=theChannel.GetLastValueAsString()+" "+theChannel.getChUnit();
							}
							break;
						}
					}
				}
				else
				{
					// OPACITYVAL joins the latest values of all matching channels with " / ",
					// without units.
					for (int i=0;i<this.voiesIntervention.size();i++){
						theChannel=this.voiesIntervention.get(i);
						if (recoValue==10)
						{
							recoValue=16;
						}

						if (theChannel.getChMeasureCode().ordinal() == recoValue){

							ValueToSend+=theChannel.GetLastValueAsString()+" / ";
						}
					}

					if (ValueToSend.endsWith(" / "))
					{
						ValueToSend=ValueToSend.substring(0, ValueToSend.length() - 3);
					}
				}
				
			}
			// A channel or sub-object can yield null, and callers of the measurement block then
			// get "" instead.
			if (ValueToSend==null)
			{
				ValueToSend="";
			}
		}
		
		// DEFAULT tags read the attestation layout directly. SatValue is first matched against the
		// satisfaction labels, then the advice labels, then "FREETEXT"; otherwise the code maps to
		// a channel position. Every path here returns.
		if (VarID.ordinal() == ListVariablesPDF.DEFAULT.ordinal())
		{
			
			List<String> listString = new ArrayList<String>();
			String[] advice_values=context.getResources().getStringArray(R.array.advice);
			String[] satisfaction_values=context.getResources().getStringArray(R.array.state_satisfaction_na);
			listString.addAll( Arrays.asList(satisfaction_values) );
			// Satisfaction choices sit in the ChannelString at idx_satisfaction+1: channel 11, or
			// 13 for liquid attestations.
			int idx_satisfaction=10;
			if (this.typeIntervention.equals(Liste_Type_Intervention_Kigaz.Attestation_Liquide))
			{
				idx_satisfaction=12;
			}
			if (listString.contains(SatValue))
			{
				try{

					// The stored item is an index into the label array, and a check mark comes
					// back only when that label is SatValue. Example: with idx 10, a recoValue of
					// TEMPERATUREFUMEES.ordinal()+12 reads item 2 of channel 11.
					int ListeIndex = Integer.parseInt(((ChannelString)this.voiesIntervention.get(idx_satisfaction+1)).getChStringValues().get((recoValue-(ListVariablesPDF.TEMPERATUREFUMEES.ordinal()+idx_satisfaction))));
					if (satisfaction_values[ListeIndex].equals(SatValue))
					{
						return "\u2713";
					}
					else
					{
						return "";
					}
				}
				catch (NumberFormatException e) {				
					return "";
				}

			}
			
			// listString now holds both label sets, but SatValue was not a satisfaction label at
			// this point, so a match here means it is an advice label.
			listString.addAll( Arrays.asList(advice_values) );
			if (listString.contains(SatValue))
			{
				try{

					int ListeIndex = Integer.parseInt(((ChannelString)this.voiesIntervention.get(idx_satisfaction+1)).getChStringValues().get((recoValue-(ListVariablesPDF.TEMPERATUREFUMEES.ordinal()+idx_satisfaction))));
					if (advice_values[ListeIndex].equals(SatValue))
					{
						return "\u2713";
					}
					else
					{
						return "";
					}
				}
				catch (NumberFormatException e) {				
					return "";
				}

			}	
			
			// Free text is the first string of a channel chosen in one of three ranges relative to
			// idx_max_mesures, with idx 10: max-2 gives channel 12, max+3 gives channel 14, and
			// max+8 gives channel 17.
			if (SatValue.equals("FREETEXT"))
			{
				if (recoValue<ListVariablesPDF.idx_max_mesures.ordinal())
				{
					try{
						
						return ((ChannelString)this.voiesIntervention.get(idx_satisfaction+4+(recoValue-(ListVariablesPDF.idx_max_mesures.ordinal())))).getChStringValues().get(0);
						
					}
					catch (NumberFormatException e) {				
						return "";
					}

				}
				else
				{
					if (recoValue<ListVariablesPDF.idx_max_mesures.ordinal()+8)
					{
						try{
							
							return ((ChannelString)this.voiesIntervention.get(idx_satisfaction+1+(recoValue-(ListVariablesPDF.idx_max_mesures.ordinal())))).getChStringValues().get(0);
							
						}
						catch (NumberFormatException e) {				
							return "";
						}

					}
					else
					{
						try{
							
							return ((ChannelString)this.voiesIntervention.get(idx_satisfaction-1+(recoValue-(ListVariablesPDF.idx_max_mesures.ordinal())))).getChStringValues().get(0);
							
						}
						catch (NumberFormatException e) {				
							return "";
						}
					}
				}
			}

			
			// Otherwise the position is recoValue-TEMPERATUREFUMEES.ordinal()+1, so
			// TEMPERATUREFUMEES itself reads channel 1, the TSMOKE_TCK_MEAS slot laid out by
			// SetValuesForAttestation.
			try{
				theChannel=this.voiesIntervention.get(recoValue-ListVariablesPDF.TEMPERATUREFUMEES.ordinal()+1);
				return theChannel.GetLastValueAsString();
			}
			catch (NumberFormatException e) {				
				return "";
			}
		}
		
		// Returns at once, so the procedure, nozzle and intervention blocks are never reached for
		// these tags. Code 20 gives a fixed name, 21 gives product name and serial separated by a
		// space, and anything else gives "".
		if (VarID.ordinal() > ListVariablesPDF.idx_min_kigaz.ordinal() && VarID.ordinal() < ListVariablesPDF.idx_max_kigaz.ordinal())
		{
			switch (recoValue)
			{
			case 20:
				ValueToSend="ACME";
				break;
			case 21:
				ValueToSend=this.getAppareilIntervention().getProductName()+" "+this.getAppareilIntervention().getProductSerial();
				break;
			default:
				ValueToSend="";
				break;
			}
			return ValueToSend;
		}
		// Each procedure flag subtracts its own offset from recoValue to get the measure code
		// ordinal, then takes the first matching channel with its unit. Example: for gas flow, 40
		// looks up ordinal 11; for leak tightness, 40 looks up ordinal 4.
		if((VarID.ordinal() > ListVariablesPDF.idx_min_procedures.ordinal()) && (VarID.ordinal() < ListVariablesPDF.idx_max_procedures.ordinal()))
		{
			if(this.getIs_DebitGaz())
			{
				for (int i=0;i<this.voiesIntervention.size();i++)
				{
					theChannel=this.voiesIntervention.get(i);
					if (theChannel.getChMeasureCode().ordinal() == recoValue-29)
					{
						ValueToSend=theChannel.GetLastValueAsString()+" "+theChannel.getChUnit();
						break;
					}
				}
					
			}
			if(this.getIs_Etancheite())
			{
				for (int i=0;i<this.voiesIntervention.size();i++)
				{
					theChannel=this.voiesIntervention.get(i);
					if (theChannel.getChMeasureCode().ordinal() == recoValue-36)
					{
						ValueToSend=theChannel.GetLastValueAsString()+" "+theChannel.getChUnit();
						break;
					}
				}
					
				
			}
			if(this.getIs_PuissanceThermique())
			{
				for (int i=0;i<this.voiesIntervention.size();i++)
				{
					theChannel=this.voiesIntervention.get(i);
					if (theChannel.getChMeasureCode().ordinal() == recoValue-46)
					{
						ValueToSend=theChannel.GetLastValueAsString()+" "+theChannel.getChUnit();
						break;
					}
				}
				
			}
			if(this.getIs_ChutePression())
			{
				for (int i=0;i<this.voiesIntervention.size();i++)
				{
					theChannel=this.voiesIntervention.get(i);
					if (theChannel.getChMeasureCode().ordinal() == recoValue-53)
					{
						ValueToSend=theChannel.GetLastValueAsString()+" "+theChannel.getChUnit();
						break;
					}
				}
				
			}
		}
		// Here the switch tests VarID's ordinal, not recoValue: 27 gives the nozzle and 28 gives
		// the nozzle pressure through Float.toString, so 2.5f prints "2.5".
		if((VarID.ordinal() > ListVariablesPDF.idx_min_gicleur.ordinal()) && (VarID.ordinal() < ListVariablesPDF.idx_max_gicleur.ordinal()))
		{
			ValueToSend=this.chaudiereIntervention.FindValueByTag(Tag);
			switch (VarID.ordinal()){
			case 27:
				ValueToSend=chaudiereIntervention.getGicleur();
				break;
			case 28:	
				ValueToSend=Float.toString(pressionGicleur);	
				break;
			}
		}
		if((VarID.ordinal() > ListVariablesPDF.idx_min_intervention.ordinal()) && (VarID.ordinal() < ListVariablesPDF.idx_max_intervention.ordinal()))
		{
			// NUMERO INTERVENTION
			switch (recoValue){
			case 5:
				ValueToSend=GetNumIntervention();
				break;
			case 31:
				// Uses the same preference file as InitAttestation; a missing key falls back to a
				// fixed default name.
				SharedPreferences SP=context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				ValueToSend=SP.getString("Nom_Entreprise","ACME");
				break;
			case 32:
				ValueToSend=GetOperateur();
				break;
			case 33:
				// Day and month are two digits and the year has four, separated by slashes.
				SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy", Locale.FRENCH);
				ValueToSend=String.format("%s",sdf.format(getDateIntervention()));
				break;
			default:
				ValueToSend="";
				break;
			}
		}
		if (ValueToSend== "1")
		{
			return ValueToSend;
		}
		else
		{
			return ValueToSend;
		}
	}







	public String getNomIntervention() {
		return nomIntervention;
	}

	/**
	 * Each of : \ / * " ? | < > and ' becomes a space, so "a/b:c" is stored as "a b c". A null
	 * name throws, because Pattern.matcher rejects null.
	 */
	public void setNomIntervention(String nomIntervention) {
		Pattern pattern= Pattern.compile("[:\\\\/*\"?|<>']");
		Matcher matcher= pattern.matcher(nomIntervention);
		nomIntervention=matcher.replaceAll(" ");
		this.nomIntervention = nomIntervention;
		}




	public int getID_Procedure() {
		return ID_Procedure;
	}




	public void setID_Procedure(int id_procedure) {
		ID_Procedure = id_procedure;
	}




	public Boolean getIsEffectuee() {
		return isEffectuee;
	}




	public void setIsEffectuee(Boolean isEffectuee) {
		this.isEffectuee = isEffectuee;
	}




	public ListGroupeMesure getGroupeMesure() {
		return groupeMesure;
	}



	public void setGroupeMesure(ListGroupeMesure groupeMesure) {
		this.groupeMesure = groupeMesure;
	}



	public Boolean getIsOnline() {
		return isOnline;
	}



	public void setIsOnline(Boolean isOnline) {
		this.isOnline = isOnline;
	}



	public float getPressionGicleur() {
		return pressionGicleur;
	}



	public void setPressionGicleur(float pressionGicleur) {
		this.pressionGicleur = pressionGicleur;
	}




	public int getNoircissement() {
		return noircissement;
	}




	public void setNoircissement(int noircissement) {
		this.noircissement = noircissement;
	}




	public Boolean getIs_ChutePression() {
		return Is_ChutePression;
	}




	public void setIs_ChutePression(Boolean is_ChutePression) {
		Is_ChutePression = is_ChutePression;
	}




	public Boolean getIs_Etancheite() {
		return Is_Etancheite;
	}




	public void setIs_Etancheite(Boolean is_Etancheite) {
		Is_Etancheite = is_Etancheite;
	}




	public Boolean getIs_DebitGaz() {
		return Is_DebitGaz;
	}




	public void setIs_DebitGaz(Boolean is_DebitGaz) {
		Is_DebitGaz = is_DebitGaz;
	}




	public Boolean getIs_PuissanceThermique() {
		return Is_PuissanceThermique;
	}




	public void setIs_PuissanceThermique(Boolean is_PuissanceThermique) {
		Is_PuissanceThermique = is_PuissanceThermique;
	}




	public Boolean getIS_Moyenne_3_Mesure() {
		return IS_Moyenne_3_Mesure;
	}




	public void setIS_Moyenne_3_Mesure(Boolean iS_Moyenne_3_Mesure) {
		IS_Moyenne_3_Mesure = iS_Moyenne_3_Mesure;
	}




	public Boolean getIs_UNI10845() {
		return Is_UNI10845;
	}




	public void setIs_UNI10845(Boolean is_UNI10845) {
		Is_UNI10845 = is_UNI10845;
	}




	public Boolean getIs_UNI11137() {
		return Is_UNI11137;
	}




	public void setIs_UNI11137(Boolean is_UNI11137) {
		Is_UNI11137 = is_UNI11137;
	}
	
	
	/**
	 * The number is "M" plus this product's formatted serial plus the five-digit counter stored
	 * under incrementMesure (1 gives "00001"); the counter is read but not advanced here. Customer
	 * and boiler are assigned by reference, so both instances share them.
	 */
	private void InitAttestation(Intervention newIntervention)
	{
		// Creation des informations style premiere page d'une mesure
		newIntervention.setNomIntervention("Attestation");
		SharedPreferences SP= newIntervention.context.getSharedPreferences(Intervention.PREFS_NAME, Context.MODE_PRIVATE);
		int incrementMesure = SP.getInt("incrementMesure", 1);
		String numeroIncrement = String.format("%05d", incrementMesure);
		newIntervention.SetNumIntervention("M"+appareilIntervention.getProductSerialFormatted()+numeroIncrement);
		newIntervention.setClientIntervention(this.clientIntervention);
		newIntervention.setChaudiereIntervention(this.chaudiereIntervention);
	}
	
	/**
	 * The new instance is built with the no-argument constructor and linked back to this analysis.
	 * SetValuesForAttestation runs on this instance, because it copies from this one's channels.
	 * It replaces app.listeVoies, and that same list becomes the attestation's channels.
	 */
	public Intervention ConvertToGazAttestation(LigazMobileApp app,Context context)
	{
		Intervention CombAttestation=new Intervention(context);
		CombAttestation.combustionAnalysis=this;

		this.InitAttestation(CombAttestation);
		CombAttestation.setTypeIntervention(Liste_Type_Intervention_Kigaz.Attestation_Gaz);
		SetValuesForAttestation(app,false);
		CombAttestation.setVoiesIntervention(app.listeVoies);
		Calendar calend = Calendar.getInstance();

		Date dateHeure= calend.getTime();
		SimpleDateFormat sdf= new SimpleDateFormat("HH-mm");
		String HeureFormat = sdf.format(dateHeure.getTime());
		// The archive name combines the customer name from app.infoIntervention, the attestation
		// kind and the current time as HH-mm, and ends with an underscore.
		app.selectedArchiveFile=app.infoIntervention.getClientIntervention().getCustomerNom()+" - "+"Attestation Gaz"+"__"+HeureFormat+"_";
		return CombAttestation;
	}
	
	public Intervention ConvertToLiquidAttestation(LigazMobileApp app,Context context)
	{
		Intervention CombAttestation=new Intervention(context);
		CombAttestation.combustionAnalysis=this;
		this.InitAttestation(CombAttestation);
		CombAttestation.setTypeIntervention(Liste_Type_Intervention_Kigaz.Attestation_Liquide);
		SetValuesForAttestation(app,false);
		CombAttestation.setVoiesIntervention(app.listeVoies);
		// The boiler is the one shared with this analysis through InitAttestation, so clearing its
		// nozzle type here clears it on the source as well.
		CombAttestation.chaudiereIntervention.setBoilerTypeGicleur("");
		CombAttestation.setPressionGicleur(0);
		CombAttestation.setNoircissement(0);
		Calendar calend = Calendar.getInstance();

		Date dateHeure= calend.getTime();
		SimpleDateFormat sdf= new SimpleDateFormat("HH-mm");
		String HeureFormat = sdf.format(dateHeure.getTime());
		app.selectedArchiveFile=app.infoIntervention.getClientIntervention().getCustomerNom()+" - "+"Attestation Liquid"+"__"+HeureFormat+"_";
		return CombAttestation;
	}
	
	public Intervention ConvertToSolidAttestation(LigazMobileApp app,Context context)
	{
		Intervention CombAttestation=new Intervention(context);
		CombAttestation.combustionAnalysis=this;
		this.InitAttestation(CombAttestation);
		CombAttestation.setTypeIntervention(Liste_Type_Intervention_Kigaz.Attestation_Solide);
		// The solid variant passes true, which adds two channels to the layout.
		SetValuesForAttestation(app,true);
		CombAttestation.setVoiesIntervention(app.listeVoies);
		Calendar calend = Calendar.getInstance();

		Date dateHeure= calend.getTime();
		SimpleDateFormat sdf= new SimpleDateFormat("HH-mm");
		String HeureFormat = sdf.format(dateHeure.getTime());
		app.selectedArchiveFile=app.infoIntervention.getClientIntervention().getCustomerNom()+" - "+"Attestation Solid"+"__"+HeureFormat+"_";
		return CombAttestation;
	}
	
	/**
	 * Replaces app.listeVoies with 11 blank channels, or 13 when solid is true, and fills fixed
	 * positions. Channel 0 holds points and 1–6 are copied from this analysis: flue temperature,
	 * O2, CO2, ambient temperature, ambient CO and efficiency. Channel 7 and the extra solid
	 * channels start at 0, followed by NOx, T2 and recommendations. The positions are the ones
	 * FindTaggedValue reads.
	 */
	public void SetValuesForAttestation(LigazMobileApp app,boolean solid)
	{
		Channel Ch;
		Date ActualDate=Calendar.getInstance().getTime();
		app.listeVoies=new ArrayList<Channel>(0);
		int max_voies=11;
		if (solid)
		{
			max_voies=13;
		}
		// Each slot gets its number, colour and NO_MEAS before the fixed slots below overwrite the
		// measure code; any slot left unassigned stays NO_MEAS.
		for (int i=0;i<max_voies;i++) {
			Ch =new Channel(app.appContext);
			Ch.setChNumber(i);
			Ch.setChMeasureCode(ListCodesMesures.NO_MEAS);
			Ch.setChName("");
			Ch.setChannelColorByIndex(i);

			app.listeVoies.add(Ch);
		}
		
		Channel chPoints=app.listeVoies.get(0);
		
		chPoints.setChDecimals(0);
		chPoints.setChMeasureCode(ListCodesMesures.POINTS_CONTROLE);
		chPoints.AddNewValue(0, ActualDate);
		
		Channel chTFM=app.listeVoies.get(1);
		chTFM.setChDecimals(1);
		chTFM.setChMeasureCode(ListCodesMesures.TSMOKE_TCK_MEAS);
		chTFM.setChName("Temp. Fumées");
		chTFM.setChUnitCode(ListCodesUnites.UNIT_degC);
		GetAndSetVoiesFromBTValues(chTFM);
		
		Channel chO2=app.listeVoies.get(2);
		chO2.setChDecimals(1);
		chO2.setChName("O2 Fumées");
		chO2.setChMeasureCode(ListCodesMesures.CELL_O2_MEAS);
		chO2.setChUnitCode(ListCodesUnites.UNIT_percent);
		GetAndSetVoiesFromBTValues(chO2);
		
		Channel chco2=app.listeVoies.get(3);
		chco2.setChDecimals(1);
		chco2.setChMeasureCode(ListCodesMesures.CO2_CALC);
		chco2.setChName("CO2 Fumées");
		chco2.setChUnitCode(ListCodesUnites.UNIT_percent);
		GetAndSetVoiesFromBTValues(chco2);
		
		
		Channel chTamb=app.listeVoies.get(4);
		chTamb.setChDecimals(1);
		chTamb.setChMeasureCode(ListCodesMesures.TEMP_CTN_CELLS_MEAS);
		chTamb.setChName("Température Ambiante");
		chTamb.setChUnitCode(ListCodesUnites.UNIT_degC);
		GetAndSetVoiesFromBTValues(chTamb);
		
		Channel chCOamb=app.listeVoies.get(5);
		chCOamb.setChDecimals(1);
		chCOamb.setChMeasureCode(ListCodesMesures.PROB_CO_MEAS);
		chCOamb.setChName("CO Ambiant");
		chCOamb.setChUnitCode(ListCodesUnites.UNIT_ppm);
		GetAndSetVoiesFromBTValues(chCOamb);
		// The ambient CO copied into channel 5 is also stored in CO_Ambiant.
		this.SetCOAmbiant(chCOamb.GetLastValue());
		
		Channel chETA=app.listeVoies.get(6);
		chETA.setChDecimals(1);
		chETA.setChMeasureCode(ListCodesMesures.ETAINF_CALC);
		GetAndSetVoiesFromBTValues(chETA);
		
		Channel chtAlim=app.listeVoies.get(7);
		chtAlim.setChDecimals(1);
		chtAlim.setChMeasureCode(ListCodesMesures.TEMP_CTN_ALIM_MEAS);
		chtAlim.AddNewValue(0, ActualDate);
		// NOx, T2 and recommendations start at 8 (ending at 10 of 11) or, for solid, at 10 after
		// channels 8 and 9 (ending at 12 of 13).
		int nmVoie=8;
		if (solid)
		{
			Channel chtCycle1_3=app.listeVoies.get(8);
			chtCycle1_3.setChDecimals(1);
			chtCycle1_3.setChMeasureCode(ListCodesMesures.T1_TCK_MEAS);
			chtCycle1_3.AddNewValue(0, ActualDate);
			
			Channel chtCycle2_3=app.listeVoies.get(9);
			chtCycle2_3.setChDecimals(1);
			chtCycle2_3.setChMeasureCode(ListCodesMesures.T1_TCK_MEAS);
			chtCycle2_3.AddNewValue(0, ActualDate);
			nmVoie=10;
		}
				
		Channel chNOx=app.listeVoies.get(nmVoie);
		chNOx.setChDecimals(1);
		chNOx.setChMeasureCode(ListCodesMesures.NOX_CALC);
		GetAndSetVoiesFromBTValues(chNOx);
		
		Channel chteau=app.listeVoies.get(nmVoie+1);
		chteau.setChDecimals(1);
		chteau.setChMeasureCode(ListCodesMesures.T2_TCK_MEAS);
		chteau.AddNewValue(0, ActualDate);
				
		Channel chReco=app.listeVoies.get(nmVoie+2);
		chReco.setChDecimals(0);
		chReco.setChMeasureCode(ListCodesMesures.RECOMMANDATIONS);
		chReco.AddNewValue(0, ActualDate);
		
	}

	  public Intervention GetCombustionAnalysis()
	  {
		  return this.combustionAnalysis;
	  }
	  
	  /**
	   * Appends exactly one value to ChSet, taken from the first channel of this intervention with
	   * the same measure code, using its last value and last date. That date list must be at least
	   * as long as the values for the lookup to work. An empty channel gives 0 stamped with the
	   * current time.
	   */
	  private void GetAndSetVoiesFromBTValues(Channel ChSet)
	  {
		  Channel channel1;
		  Date ActualDate = Calendar.getInstance().getTime();
		  Iterator iterator1 = getVoiesIntervention().iterator();
	        while (iterator1.hasNext()) {
	            channel1 = (Channel) iterator1.next();
	            if (ChSet.getChMeasureCode().equals(channel1.getChMeasureCode())) {
                    if (channel1.getChValues().size()>0)
                    {
                        ChSet.AddNewValue(channel1.getChValues().get(channel1.getChValues().size()-1).floatValue(), channel1.getChDates().get(channel1.getChDates().size()-1));
                    }
                    else
                    {
                        ChSet.AddNewValue(0, ActualDate);
                    }


	                return;
}
	        }
	        // Without such a channel in the analysis the slot holds a 0 as well, which can be edited
	        ChSet.AddNewValue(0, ActualDate);
	  }


	
}
