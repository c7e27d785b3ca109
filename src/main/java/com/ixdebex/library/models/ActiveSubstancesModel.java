/*
 * Serializable record of one substance: its integer id, its name and a type code, which
 * ActiveSubstancesAdapter labels inactive when it is 1 and active otherwise. The three-argument
 * constructor sets those three fields.
 */
package com.ixdebex.library.models;

import java.io.Serializable;

public class ActiveSubstancesModel implements Serializable
{

    public String forUserid = "";
    public Integer SubstanceType = 0 ;
    public String ActiveSubstance;
    public Integer ActiveSubstanceId;

    public Integer getActiveSubstanceId(){
        return ActiveSubstanceId;
    }
    public String getActiveSubstance(){
        return ActiveSubstance;
    }

    public ActiveSubstancesModel(
    )
    {

    }

    public ActiveSubstancesModel(
            Integer SubstanceId,String Substance, Integer SubstanceType
    )
    {
       this.ActiveSubstance = Substance ;
       this.ActiveSubstanceId = SubstanceId;
       this.SubstanceType = SubstanceType;
    }
}
