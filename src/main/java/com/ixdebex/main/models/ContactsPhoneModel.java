/*
 * Holds one phone contact's data in public fields; LargeAdapter fills only id and DisplayName.
 */
package com.ixdebex.main.models;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;

public class ContactsPhoneModel {

    public String Id;
    public String Name;
    public String Surname;
    public String PhoneNumber;
    public String mailAddress;
    public String mailAddressType;
    public String StringImgUri;
    public Uri ImgUri;
    public Bitmap bitmap;
    public ArrayList<String> phones;
    /**
     * The numeric contact id, separate from the String Id field.
     */
    public long id;
    public String DisplayName;
}
