package com.ixdebex.main.helpers;

import java.util.Locale;

public class LocationHelper
{

    public LocationHelper()
    {

    }

    //Whether the default locale is Canada, English, UK or US
    public boolean LocationUSType(){

        Locale loccal = Locale.getDefault();
        // Whole-string match. "en", en_CA, en_GB and en_US pass; fr_CA or en_AU do not.
        return loccal.toString().equalsIgnoreCase(Locale.CANADA.toString()) || loccal.toString().equalsIgnoreCase(Locale.ENGLISH.toString()) || loccal.toString().equalsIgnoreCase(Locale.UK.toString()) || loccal.toString().equalsIgnoreCase(Locale.US.toString());

    }
}
