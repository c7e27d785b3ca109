/*
 * Describes an interaction between two active substances: each substance's class, its form-package
 * id, and the strength and description of the severity. Every field starts as "".
 */
package com.ixdebex.main.models;

public class InteractionModel {
    public String ActiveSubstance1 = "";
    public String ActiveSubstance2 = "";
    public String InteractionClass1 = "";
    public String InteractionClass2 = "";
    public String DrugFormPackage1Id = "";

    public String DrugFormPackage2Id = "";
    public String SeverityStrenght = "";

    public String SeverityDescription = "";

}
