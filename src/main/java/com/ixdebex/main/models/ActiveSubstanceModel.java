/*
 * Pairs an active substance id with its name, through public fields and matching getters.
 */
package com.ixdebex.main.models;

public class ActiveSubstanceModel {
	
	public Integer ActiveSubstanceId;
	public String ActiveSubstance;

	public Integer getActiveSubstanceId(){
		return this.ActiveSubstanceId;
	}

	public String getActiveSubstance(){
		return this.ActiveSubstance;
	}
	
}
