/*
 * Mutable holder pairing a package label with its Integer id, plus a separate long id field.
 */
package com.ixdebex.main.models;

public class PackageModel {
    public long id;
    public String Package;
    public Integer PackageId;
    public PackageModel(){

    }
    public String getPackage(){return Package;}
    public Integer getPackageId(){return PackageId;}
}
