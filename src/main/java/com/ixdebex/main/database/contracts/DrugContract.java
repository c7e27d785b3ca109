/*
 * Names the tables and columns that drug queries use, as string constants inside the abstract
 * nested class Drug, which also inherits _ID and _COUNT from BaseColumns. No CREATE or DROP
 * statements are defined here, so these strings have to match the schema of the database the
 * queries run against exactly.
 */
package com.ixdebex.main.database.contracts;

import android.provider.BaseColumns;

/**
 * Class DrugContract represents simple description of Drug table structure.
 */
public class DrugContract {

    /**
     * Static class Drug which represent Drug structure.
     */
    public static abstract class Drug implements BaseColumns{
        /**
         * The string values, not the constant names, are what SQL sees, so each must match a table
         * name in the drug database exactly.
         */
        public static final String TABLE_DRUGS = "Drugs";
        public static final String TABLE_PACKAGES = "Packages";
        public static final String TABLE_ACTIVE_SUBSTANCES = "Active_substances";
        public static final String TABLE_PF = "Pharmaceutical_forms";
        public static final String TABLE_PF_ACTIVE_SUBSTANCE = "Drug_Pharmaceutical_form_Active_substance";
        public static final String TABLE_PF_PACKAGE = "Drug_Pharmaceutical_form_Package";
        public static final String TABLE_DOSAGES = "Dosages";

        /**
         * A second group of seven table names; like the first, each value uses underscores and
         * mixed case.
         */
        public static final String TABLE_LAC_SHORTINFOS = "Lac_shortinfos";
        public static final String TABLE_ALCOHOL_OBESERVATIONS = "Alcohol_observations";
        public static final String TABLE_ALCOHOL_INFLUENCES = "Alcohol_influences";
        public static final String TABLE_DRUG_PHARMACEUTICAL_FORM = "Drug_Pharmaceutical_form";
        public static final String TABLE_PREG_SHORTINFOS = "Preg_shortinfos";
        public static final String TABLE_TRIM_SHORTINFOS = "Trimester_shortinfos";
        public static final String TABLE_DRIVE_SHORTINFO = "Drive_shortinfo";

        public static final String DATABASE_COLUMN_PINDEX = "PIndex";
        /**
         * EanCode is also the string AlarmContract uses for a column of its drugs table.
         */
        public static final String DATABASE_COLUMN_EAN_CODE = "EanCode";
        public static final String DATABASE_COLUMN_ID = "Id";
        public static final String DATABASE_COLUMN_NAME = "Name";
        public static final String DATABASE_COLUMN_VISUAL_FORM = "VisualForm";
        public static final String DATABASE_COLUMN_VISUAL_COLOR = "VisualColor";
        public static final String DATABASE_COLUMN_PACKAGE_ID = "PackageId";
        public static final String DATABASE_COLUMN_FORM_ID = "FormId";
        /**
         * Same string as DATABASE_VIEW_VALUE, so both constants name the same column.
         */
        public static final String DATABASE_COLUMN_VALUE = "Value";
        /**
         * Same string as DATABASE_VIEW_ACTIVE_SUBSTANCE, so either constant gives
         * ActiveSubstanceId.
         */
        public static final String DATABASE_COLUMN_ACTIVE_SUBSTANCE = "ActiveSubstanceId";
        public static final String DATABASE_COLUMN_DRUG_FORM_ID = "DrugFormId";
        public static final String DATABASE_COLUMN_DRUG_ID = "DrugId";
        public static final String DATABASE_COLUMN_DOSAGE_ID = "DosageId";
        public static final String DATABASE_COLUMN_LAC_SHORTINFO_ID = "LacShortInfoId";
        public static final String DATABASE_COLUMN_ALCOHOL_OBSERVATION_ID = "AlcoholObservationId";
        public static final String DATABASE_COLUMN_ALCOHOL_INFLUENCE_ID = "AlcoholInfluenceId";
        public static final String DATABASE_COLUMN_PREG_SHORTINFO_ID = "PregShortInfoId";
        /**
         * One id column for each of the three trimesters, numbered 1 to 3 like the interaction
         * columns below.
         */
        public static final String DATABASE_COLUMN_TRIM_1_SHORTINFO_ID= "Trim1ShortInfoId";
        public static final String DATABASE_COLUMN_TRIM_2_SHORTINFO_ID = "Trim2ShortInfoId";
        public static final String DATABASE_COLUMN_TRIM_3_SHORTINFO_ID = "Trim3ShortInfoId";

        /**
         * These names end in _interaction and use underscores, unlike the CamelCase id columns
         * above, so each must be written exactly as given here.
         */
        public static final String DATABASE_COLUMN_LAC_INTERACTION = "Lac_interaction";
        public static final String DATABASE_COLUMN_ALCOHOL_INTERACTION = "Alcohol_interaction";
        public static final String DATABASE_COLUMN_PREG_INTERACTION = "Preg_interaction";
        public static final String DATABASE_COLUMN_TRIM_1_INTERACTION = "Trim1_interaction";
        public static final String DATABASE_COLUMN_TRIM_2INTERACTION = "Trim2_interaction";
        public static final String DATABASE_COLUMN_TRIM_3_INTERACTION = "Trim3_interaction";
        public static final String DATABASE_COLUMN_DRIVE_INTERACTION = "Drive_interaction";


        /**
         * The DATABASE_VIEW names repeat ActiveSubstanceId and Value from the column group above,
         * and PharmaceuticalForm is also the name of a drugs table column in AlarmContract.
         */
        public static final String DATABASE_VIEW_PHARMACEUTICAL_FORM_ID = "PharmaceuticalFormId";
        public static final String DATABASE_VIEW_PHARMACEUTICAL_FORM = "PharmaceuticalForm";
        public static final String DATABASE_VIEW_ACTIVE_SUBSTANCE = "ActiveSubstanceId";
        public static final String DATABASE_VIEW_DOSAGE = "Dosage";
        public static final String DATABASE_VIEW_VALUE = "Value";
        public static final String DATABASE_VIEW_PACKAGE = "Package";
    }
}
