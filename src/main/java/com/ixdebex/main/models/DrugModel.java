/*
 * Holds a drug's ids and text as strings. Every field starts as "", so a getter returns null only
 * if null was assigned to its field.
 */
package com.ixdebex.main.models;

public class DrugModel
{

	public String getActiveSubstance()
    {
		return ActiveSubstance;
	}


	public String getEanCode()
    {
		return EanCode;
	}


	public String DrugRemoteId="";

	public String DrugName="";

	public String PharmaceuticalForm="";

	public String ActiveSubstance="";
	public String EanCode="";


	/**
	 * The user id is stored as a string, like the drug id.
	 */
	public String UserId="";



	public String getDrugRemoteId()
    {
		return DrugRemoteId;
	}

	public String getDrugName()
    {
		return DrugName;
	}

	public String getPharmaceuticalForm()
    {
		return PharmaceuticalForm;
	}

	public String getUserId()
    {
		return UserId;
	}

}
