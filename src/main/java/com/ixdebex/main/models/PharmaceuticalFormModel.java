/*
 * Mutable holder for a pharmaceutical form name and its Integer id, alongside a separate long id;
 * the getters return the public fields unchanged.
 */
package com.ixdebex.main.models;

public class PharmaceuticalFormModel {
    public long id;
    public String PharmaceuticalForm;
    public Integer PharmaceuticalFormId;
    public PharmaceuticalFormModel(){

    }
    public Integer getPharmaceuticalFormId(){return PharmaceuticalFormId;}
    public String getPharmaceuticalForm(){return PharmaceuticalForm;}
}
