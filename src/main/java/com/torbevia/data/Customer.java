/*
 * Customer record whose fields are TaggedString objects tagged with PDF variable names.
 * CreateListOfFields registers them in the inherited taggedFields, so FindValueByTag can look
 * values up by tag. Setters change each object's value in place, so a list that is already built
 * shows later edits without a rebuild. DecodeTrameBluetooth fills fields from a Bluetooth
 * characteristic through Data_Scanner, using the context given to the constructor.
 */
package com.torbevia.data;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

public class Customer extends DataBackBone
{
	private static final long	serialVersionUID	= -218470903953030252L;

	private int					customerID;

	private TaggedString		customerPrenom		= new TaggedString("", ListVariablesPDF.PRENOMCLIENT.toString());
	private TaggedString		customerNom			= new TaggedString("", ListVariablesPDF.NOMCLIENT.toString());

	private TaggedString		customerAddresse1	= new TaggedString("", ListVariablesPDF.ADRESSECLIENT.toString());
	/**
	 * Carries the CPCLIENT tag, so a lookup of that tag returns this second address line.
	 */
	private TaggedString		customerAddresse2	= new TaggedString("", ListVariablesPDF.CPCLIENT.toString());
	/**
	 * Postal code and city share the VILLECLIENT tag. The end flag is false here and true on the
	 * city, so FindValueByTag joins them: "12345" and "Town" give "12345 Town".
	 */
	private TaggedString		customerCodePostal	= new TaggedString("", ListVariablesPDF.VILLECLIENT.toString(), false);
	private TaggedString		customerVille		= new TaggedString("", ListVariablesPDF.VILLECLIENT.toString(), true);

	private TaggedString		customerTel			= new TaggedString("", ListVariablesPDF.DEFAULT.toString());
	private TaggedString		customerMail		= new TaggedString("", ListVariablesPDF.DEFAULT.toString());

	private transient Context	context;

	public Customer()
	{
	}
	
	public Customer(Context context)
	{
		this.context = context;
	}

	/**
	 * Leaves context null, which is then passed to Data_Scanner.getInstance if
	 * DecodeTrameBluetooth is called.
	 */
	public Customer(String firstname, String lastname)
	{
		customerPrenom.value = firstname;
		customerNom.value = lastname;
	}

	public void CreateListOfFields()
	{
		// Clearing first stops repeated calls from duplicating entries. The order matters because
		// multi-part tags are joined in list order, so the postal code must come before the city.
		taggedFields.clear();

		taggedFields.add(customerPrenom);
		taggedFields.add(customerNom);

		taggedFields.add(customerAddresse1);
		taggedFields.add(customerAddresse2);
		taggedFields.add(customerCodePostal);
		taggedFields.add(customerVille);

		taggedFields.add(customerTel);
		taggedFields.add(customerMail);
	}

	public int getID()
	{
		return customerID;
	}

	public void setID(int id)
	{
		this.customerID = id;
	}

	public String getCustomerPrenom()
	{
		return customerPrenom.value;
	}

	public void setCustomerPrenom(String customerPrenom)
	{
		this.customerPrenom.value = customerPrenom;
	}

	public String getCustomerNom()
	{
		return customerNom.value;
	}

	public void setCustomerNom(String customerNom)
	{
		this.customerNom.value = customerNom;
	}

	public String getCustomerAddresse1()
	{
		return customerAddresse1.value;
	}

	public void setCustomerAddresse1(String customerAddresse1)
	{
		this.customerAddresse1.value = customerAddresse1;
	}

	public String getCustomerAddresse2()
	{
		return customerAddresse2.value;
	}

	public void setCustomerAddresse2(String customerAddresse2)
	{
		this.customerAddresse2.value = customerAddresse2;
	}

	public String getCustomerCodePostal()
	{
		return customerCodePostal.value;
	}

	public void setCustomerCodePostal(String customerCodePostal)
	{
		this.customerCodePostal.value = customerCodePostal;
	}

	public String getCustomerVille()
	{
		return customerVille.value;
	}

	public void setCustomerVille(String customerVille)
	{
		this.customerVille.value = customerVille;
	}

	public String getCustomerTel()
	{
		return customerTel.value;
	}

	public void setCustomerTel(String customerTel)
	{
		this.customerTel.value = customerTel;
	}

	public String getCustomerMail()
	{
		return customerMail.value;
	}

	public void setCustomerMail(String customerMail)
	{
		this.customerMail.value = customerMail;
	}
	
	/**
	 * Returns false without touching any field when the characteristic is null or its payload is
	 * empty, and true otherwise. The same characteristic is passed to every read, so which string
	 * ends up in which field depends only on the order of these calls.
	 */
	public boolean DecodeTrameBluetooth(BluetoothGattCharacteristic CharacteristicRecu, boolean isTrameA)
	{
		if (CharacteristicRecu == null)
			return false;

		if (CharacteristicRecu.getValue().length == 0)
			return false;

		if (isTrameA == true)
		{
			// Ligne d'adresse

			setCustomerAddresse1(Data_Scanner.getInstance(context).GetString(CharacteristicRecu));
			setCustomerCodePostal(Data_Scanner.getInstance(context).GetString(CharacteristicRecu));
			setCustomerVille(Data_Scanner.getInstance(context).GetString(CharacteristicRecu));
			setCustomerTel(Data_Scanner.getInstance(context).GetString(CharacteristicRecu));
		}
		else
		{
			// Civilite (lue puis ignorée)
			Data_Scanner.getInstance(context).GetUInt8(CharacteristicRecu);
			
			setCustomerNom(Data_Scanner.getInstance(context).GetString(CharacteristicRecu));
		}

		return true;
	}
}
