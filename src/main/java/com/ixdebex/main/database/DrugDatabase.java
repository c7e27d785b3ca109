/*
 * Reads a prebuilt SQLite drug database and turns rows into the app's models: drug names, package
 * and pharmaceutical-form rows, active, inactive and generic substances, short texts for
 * pregnancy, lactation, alcohol and driving, and one merged interaction summary. Most public
 * methods open a handle, run one to three raw queries on a table or view, copy the first, last or
 * every row, close the cursor and usually the handle, and return 0, null, "", an empty list or a
 * blank model on no match. Each private populate helper copies a fixed column set, so callers get
 * only those fields. Drug names are cached in a static list shared by all instances.
 */
package com.ixdebex.main.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.ixdebex.library.models.ActiveSubstancesModel;
import com.ixdebex.main.models.ActiveSubstanceModel;
import com.ixdebex.main.models.DatabaseDrugModel;
import com.ixdebex.main.models.DrugModel;
import com.ixdebex.main.models.InteractionOverallModel;
import com.ixdebex.main.models.PackageModel;
import com.ixdebex.main.models.PharmaceuticalFormModel;
import com.ixdebex.main.models.VisualForm;
import com.ixdebex.main.settings.DrugCustomHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Extends DrugBaseConnector, with the database file name chosen by the caller; onCreate is empty,
 * so this class defines no schema and every table and view it queries must already exist in that
 * file.
 */
public class DrugDatabase extends DrugBaseConnector implements Serializable {
    private static final String DATABASE_NAME = "";
    /**
     * Version handed to DrugBaseConnector; since onUpgrade only calls the empty onCreate, raising
     * it would change no tables.
     */
    private static final int DATABASE_VERSION = 1;
    private ArrayList<DrugModel> drugs_list_local = new ArrayList<DrugModel>();
    /**
     * Returned by getDrugsNames and cleared by both getDrugsNames and getPopularDrugById, so a
     * list a caller got from getDrugsNames is emptied by either call and refilled only by the next
     * getDrugsNames.
     */
    private ArrayList<DatabaseDrugModel> database_drugs_list_local = new ArrayList<DatabaseDrugModel>();

    /**
     * Static, so the sorted name cache is shared by every DrugDatabase instance and outlives any
     * one of them; it is public and mutable, so other code can change what getAll_drug returns.
     */
    public static ArrayList<String> all_drug = new ArrayList<String>();

    /**
     * Fills the shared cache lazily on first use; if the Drugs table is empty or the query failed,
     * the list stays empty and every call runs the query again.
     */
    public ArrayList<String> getAll_drug() {
        if (all_drug.size() == 0) {
            initDrugs();
        }
        return all_drug;
    }

    /**
     * Only passes the context and caller-chosen file name on, with no cursor factory and version
     * 1; the file is opened later through getWritableDatabase or getReadableDatabase.
     */
    public DrugDatabase(Context context, String DBNAME) {
        super(context, DBNAME, null, DATABASE_VERSION);
    }

    /**
     * Loads every drug name, sorted ascending by Name, into the static cache only while it is
     * still empty; a non-empty cache is returned untouched, so names added to the database
     * afterwards are not picked up by this or any other instance.
     */
    public ArrayList<String> initDrugs() {
        try {
            if (all_drug.size() == 0) {
                all_drug.clear();
                SQLiteDatabase database = this.getWritableDatabase();
                Cursor cursor = database.rawQuery(
                        "select * from Drugs ORDER BY Name ASC", null);

                // getCount is checked before moveToFirst, so an empty Drugs table adds nothing and
                // goes straight to closing the cursor and handle.
                if (cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            String DrugName = cursor.getString(cursor.getColumnIndex("Name"));
                            all_drug.add(DrugName);
                        } while (cursor.moveToNext());
                    }

                }

                cursor.close();
                database.close();
            }
        } catch (SQLiteException e) {
            Log.i("dbex", "stack" + e.toString());
        }
        return all_drug;
    }


    /**
     * Copies the full detail row used by getDrugByEan and getDrugByName, from ids and the dosage,
     * package and form texts through the pregnancy, lactation, alcohol and driving fields; the
     * cursor must already point at a row that carries all these columns.
     */
    private DatabaseDrugModel populateDrugModel(Cursor c) {
        DatabaseDrugModel model = new DatabaseDrugModel();
        model.Id = c.getInt(c.getColumnIndex("Id"));
        model.EanCode = c.getString(c.getColumnIndex("EanCode"));
        model.DrugId = c.getInt(c.getColumnIndex("DrugId"));
        model.Name = c.getString(c.getColumnIndex("Name"));
        model.DosageId = c.getInt(c.getColumnIndex("DosageId"));
        model.txtDosage = c.getString(c.getColumnIndex("Dosage"));
        model.PackageId = c.getInt(c.getColumnIndex("PackageId"));
        model.txtPackage = c.getString(c.getColumnIndex("Package"));
        model.FormId = c.getInt(c.getColumnIndex("FormId"));
        model.txtPharmaceuticalForm = c.getString(c.getColumnIndex("PharmaceuticalForm"));

        model.PregShortInfoId = c.getInt(c.getColumnIndex("PregShortInfoId"));
        model.Preg_interaction = c.getInt(c.getColumnIndex("Preg_interaction"));
        model.LacShortInfoId = c.getInt(c.getColumnIndex("LacShortInfoId"));
        model.Lac_interaction = c.getInt(c.getColumnIndex("Lac_interaction"));
        model.Alcohol_interaction = c.getInt(c.getColumnIndex("Alcohol_interaction"));
        model.AlcoholInfluenceId = c.getInt(c.getColumnIndex("AlcoholInfluenceId"));
        model.AlcoholObservationId = c.getInt(c.getColumnIndex("AlcoholObservationId"));
        model.Drive_interaction = c.getInt(c.getColumnIndex("Drive_interaction"));

        return model;
    }


    /**
     * Keeps only the fields getInteractionOverall merges; the drug id is read from the view's Id
     * column, the same column the WHERE clause built there filters on.
     */
    private InteractionOverallModel populateDrugModelForInteraction(Cursor c) {
        InteractionOverallModel model = new InteractionOverallModel();
        model.DrugId = c.getInt(c.getColumnIndex("Id"));
        model.preg = c.getInt(c.getColumnIndex("Preg_interaction"));
        model.lac = c.getInt(c.getColumnIndex("Lac_interaction"));
        model.drink = c.getInt(c.getColumnIndex("Alcohol_interaction"));
        model.drive = c.getInt(c.getColumnIndex("Drive_interaction"));
        model.lac_shortinfo = c.getInt(c.getColumnIndex("LacShortInfoId"));
        model.preg_shortinfo = c.getInt(c.getColumnIndex("PregShortInfoId"));
        return model;
    }

    /**
     * Merges the interaction levels of several drugs into one model. Each given drug id is looked
     * up in GET_DRUG_BY_NAME_FIX, then rows are walked in cursor order: the first becomes the
     * result, and later rows raise its pregnancy and lactation levels to the highest seen,
     * carrying that row's short-info id along, and fill a zero alcohol or driving value. An empty
     * input list, or ids that match no row, return a new empty model.
     */
    public InteractionOverallModel getInteractionOverall(ArrayList<InteractionOverallModel> interactionOverallModels) {
        SQLiteDatabase database = this.getWritableDatabase();
        ArrayList<InteractionOverallModel> ioverals = new ArrayList<InteractionOverallModel>();
        InteractionOverallModel item = new InteractionOverallModel();
        int i, lower_preg = 0, lower_lac = 0;
        String quer = "";
        // Builds one OR clause from the ids; for ids 3 and 7 the string becomes 'WHERE Id=3 OR
        // Id=7'. With an empty list it stays empty and no query runs.
        for (i = 0; i < interactionOverallModels.size(); i++) {
            if (i == 0) {
                quer = "WHERE Id=" + interactionOverallModels.get(i).getDrugId();
            } else {
                quer += " OR Id=" + interactionOverallModels.get(i).getDrugId();
            }
        }
        if (!quer.equalsIgnoreCase("")) {
            // Rows come back in the view's order, not the input order, and an id that matches
            // several rows contributes each of them.
            Cursor cursor = database.rawQuery("select * from GET_DRUG_BY_NAME_FIX " + quer, null);
            if (cursor.getCount() != 0) {
                // moveToNext from the cursor's starting position before the first row visits every
                // row, so no moveToFirst is needed here.
                while (cursor.moveToNext()) {
                    ioverals.add(populateDrugModelForInteraction(cursor));
                }
            }
            cursor.close();
        }

        //finding highest
        if (!ioverals.isEmpty()) {
            for (i = 0; i < ioverals.size(); i++) {

                if (i == 0) {
                    // The first row's model itself serves as the accumulator, so the returned
                    // object is that row's model with later rows merged into it.
                    item = ioverals.get(i);

                    lower_preg = (int) ioverals.get(i).getPreg();
                    lower_lac = (int) ioverals.get(i).getLac();

                } else {

                    // Alcohol and driving are filled rather than maximised: while the accumulator
                    // holds 0 it takes a later row's differing value, and once non-zero it is
                    // never replaced. For drink values 0, 2, 1 in row order the result is 2.
                    if (item.getDrink() != null && item.getDrink() != ioverals.get(i).getDrink()) {
                        if (item.getDrink() == 0) {
                            item.setDrink(ioverals.get(i).getDrink());
                        }

                    }
                    if (item.getDrive() != null && item.getDrive() != ioverals.get(i).getDrive()) {
                        if (item.getDrive() == 0) {
                            item.setDrive(ioverals.get(i).getDrive());
                        }

                    }

                    // Pregnancy and lactation keep the maximum and move the matching short-info id
                    // with it, so the short text belongs to the most severe row; for pregnancy
                    // levels 1, 3, 2 the result is 3 with the second row's short-info id.
                    if (item.getPreg() != null && item.getPreg() != ioverals.get(i).getPreg()) {

                        if (ioverals.get(i).getPreg() > item.getPreg()) {
                            item.setPreg(ioverals.get(i).getPreg());
                            item.setPreg_shortinfo(ioverals.get(i).getPreg_shortinfo());

                        }

                    }

                    if (item.getLac() != null && item.getLac() != ioverals.get(i).getLac()) {
                        if (ioverals.get(i).getLac() > item.getLac()) {

                            item.setLac(ioverals.get(i).getLac());
                            item.setLac_shortinfo(ioverals.get(i).getLac_shortinfo());
                        }

                    }


                    if (ioverals.get(i).getPreg() < lower_preg) {
                        lower_preg = ioverals.get(i).getPreg();
                    }
                    if (ioverals.get(i).getLac() < lower_lac){
                        lower_lac = ioverals.get(i).getLac();
                    }


                }
            }

        }


        // The handle is closed whether or not a query ran; the cursor was already closed inside
        // the branch that opened it.
        database.close();

        return item;
    }

    /**
     * Builds a VisualForm from the current row's VisualForm and VisualColor columns; a
     * NullPointerException while doing so is swallowed and null is returned instead.
     */
    private VisualForm getVisualFormForUserDrugId(Cursor c) {
        VisualForm form = null;
        try {
            form = new VisualForm(c.getString(c.getColumnIndex("VisualForm")), c.getString(c.getColumnIndex("VisualColor")));
        } catch (NullPointerException nullPointerException) {
        }
        return form;
    }

    /**
     * Row converter for searchDrugArrayByDrugId: the name comes from the caller, taken from the
     * Drugs row that matched the prefix search, not from this cursor, and the row's Value column
     * goes into txtPharmaceuticalForm.
     */
    private DatabaseDrugModel populateDrugNameSimpleFix(Cursor c, String name) {
        DatabaseDrugModel model = new DatabaseDrugModel();
        model.Id = c.getInt(c.getColumnIndex("Id"));
        model.DrugId = c.getInt(c.getColumnIndex("DrugId"));
        model.Name = name;
        model.txtPharmaceuticalForm = c.getString(c.getColumnIndex("Value"));
        model.VisualFormModel = new VisualForm(c.getString(c.getColumnIndex("VisualForm")), c.getString(c.getColumnIndex("VisualColor")));

        return model;
    }

    /**
     * Converter for DRUG_NAME_SEARCHER rows; an SQLiteException while building the VisualForm is
     * printed and leaves VisualFormModel unset, while id, drug id, name and form text are still
     * returned.
     */
    private DatabaseDrugModel populateDrugNameSimple(Cursor c) {
        DatabaseDrugModel model = new DatabaseDrugModel();
        model.Id = c.getInt(c.getColumnIndex("Id"));
        model.DrugId = c.getInt(c.getColumnIndex("DrugId"));
        model.Name = c.getString(c.getColumnIndex("Name"));
        model.txtPharmaceuticalForm = c.getString(c.getColumnIndex("Value"));
        try {
            model.VisualFormModel = new VisualForm(c.getString(c.getColumnIndex("VisualForm")), c.getString(c.getColumnIndex("VisualColor")));
        } catch (SQLiteException ne) {
            ne.printStackTrace();
        }

        return model;
    }


    /**
     * Same as populateDrugNameSimple without the visual form, so VisualFormModel is never set on
     * these models.
     */
    private DatabaseDrugModel populateDrugNameSimplePL(Cursor c) {
        DatabaseDrugModel model = new DatabaseDrugModel();
        model.Id = c.getInt(c.getColumnIndex("Id"));
        model.DrugId = c.getInt(c.getColumnIndex("DrugId"));
        model.Name = c.getString(c.getColumnIndex("Name"));
        model.txtPharmaceuticalForm = c.getString(c.getColumnIndex("Value"));

        return model;
    }


    /**
     * Reads ids, name, package text and form text from GET_DRUG_BY_NAME_FIX rows; dosage text,
     * EanCode and every interaction field stay at their defaults.
     */
    private DatabaseDrugModel populateSimpleEANDrugModel(Cursor c) {
        DatabaseDrugModel model = new DatabaseDrugModel();
        model.Id = c.getInt(c.getColumnIndex("Id"));
        model.DrugId = c.getInt(c.getColumnIndex("DrugId"));
        model.Name = c.getString(c.getColumnIndex("Name"));
        model.DosageId = c.getInt(c.getColumnIndex("DosageId"));
        model.PackageId = c.getInt(c.getColumnIndex("PackageId"));
        model.txtPackage = c.getString(c.getColumnIndex("Package"));
        model.FormId = c.getInt(c.getColumnIndex("FormId"));
        model.txtPharmaceuticalForm = c.getString(c.getColumnIndex("PharmaceuticalForm"));

        return model;
    }

    /**
     * Id is filled from the DrugId column too, so Id and DrugId are always equal on these models;
     * dosage, package and form fields are left at their defaults.
     */
    private DatabaseDrugModel populateSimpleDrugModel(Cursor c) {
        DatabaseDrugModel model = new DatabaseDrugModel();
        model.Id = c.getInt(c.getColumnIndex("DrugId"));
        model.DrugId = c.getInt(c.getColumnIndex("DrugId"));
        model.Name = c.getString(c.getColumnIndex("Name"));

        model.PregShortInfoId = c.getInt(c.getColumnIndex("PregShortInfoId"));
        model.Preg_interaction = c.getInt(c.getColumnIndex("Preg_interaction"));
        model.LacShortInfoId = c.getInt(c.getColumnIndex("LacShortInfoId"));
        model.Lac_interaction = c.getInt(c.getColumnIndex("Lac_interaction"));
        model.Alcohol_interaction = c.getInt(c.getColumnIndex("Alcohol_interaction"));
        model.AlcoholInfluenceId = c.getInt(c.getColumnIndex("AlcoholInfluenceId"));
        model.AlcoholObservationId = c.getInt(c.getColumnIndex("AlcoholObservationId"));
        model.Drive_interaction = c.getInt(c.getColumnIndex("Drive_interaction"));

        return model;
    }

    /**
     * Returns a model with only Id, Name and develop set, where develop is the drug's active
     * substances joined by single spaces. No matching row gives a blank model; several matching
     * rows would leave the last one's values.
     */
    public DatabaseDrugModel getPopularDrugById(Integer drugOId) {
        DatabaseDrugModel item = new DatabaseDrugModel();
        database_drugs_list_local.clear();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from Drugs WHERE Id=" + drugOId, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    item.Id = cursor.getInt(cursor.getColumnIndex("Id"));
                    item.Name = cursor.getString(cursor.getColumnIndex("Name"));
                    ArrayList<ActiveSubstanceModel> substances = getActiveSubstances(item.Id);
                    String substances_cha = null;
                    // Two substances 'A' and 'B' give 'A B'; none leaves develop null.
                    if (substances.size() != 0) {
                        if (substances.size() == 1) {
                            substances_cha = substances.get(0).ActiveSubstance;

                        } else {
                            for (int i = 0; i < substances.size(); i++) {
                                if (i == 0) {
                                    substances_cha = substances.get(i).ActiveSubstance;
                                } else {
                                    substances_cha = substances_cha + " " + substances.get(i).ActiveSubstance;
                                }
                            }
                        }
                    }
                    item.develop = substances_cha;


                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return item;
    }

    /**
     * Returns every Drugs row as a model with only Id and Name, in table order. The returned list
     * is the instance field itself, not a new list, so a later call here or to getPopularDrugById
     * clears it under the caller.
     */
    public ArrayList<DatabaseDrugModel> getDrugsNames() {

        database_drugs_list_local.clear();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from Drugs", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    DatabaseDrugModel item = new DatabaseDrugModel();
                    item.Id = cursor.getInt(cursor.getColumnIndex("Id"));
                    item.Name = cursor.getString(cursor.getColumnIndex("Name"));
                    database_drugs_list_local.add(item);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return database_drugs_list_local;
    }
    /**
     * Builds a fresh list on each call, unlike getAll_drug, so it reflects the table as it is now;
     * names are sorted ascending and duplicates are kept.
     */
    public ArrayList<String> getListDrugsNames() {

        ArrayList<String> drugs = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select Name from Drugs ORDER BY Name ASC", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String Name = cursor.getString(cursor.getColumnIndex("Name"));
                    drugs.add(Name);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return drugs;
    }

    /**
     * Same as getListDrugsNames but without ORDER BY, so the order is whatever SQLite returns.
     */
    public ArrayList<String> getListDrugsNamesWithoutOrder() {

        ArrayList<String> drugs = new ArrayList<>();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select Name from Drugs", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    String Name = cursor.getString(cursor.getColumnIndex("Name"));
                    drugs.add(Name);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return drugs;
    }


    /**
     * Looks up one package by barcode through a bound parameter; only the first matching row is
     * used, and an unknown code returns a blank model whose fields hold their defaults.
     */
    public DatabaseDrugModel getDrugByEan(String ean_code) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_EAN WHERE EanCode = ?", new String[]{String.valueOf(ean_code)});
        DatabaseDrugModel item = new DatabaseDrugModel();
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                item = populateDrugModel(cursor);
            }

        }
        cursor.close();
        database.close();
        return item;
    }


    /**
     * Runs the same query as getDrugByEan but only reports whether any row exists.
     */
    public Boolean checkIfEanExist(String ean_code) {
        Boolean exist = false;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_EAN WHERE EanCode = ?", new String[]{String.valueOf(ean_code)});
        DatabaseDrugModel item = new DatabaseDrugModel();
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                exist = true;
            }

        }
        cursor.close();
        database.close();
        return exist;
    }

    /**
     * Returns the Id column of the first GET_DRUG_BY_EAN row matching both the drug and the
     * package id, or 0 when none matches, so a miss cannot be told apart from a real id 0.
     */
    public Integer getDrugFormIdByDrugIdPackageId(Integer drugId, Integer packageId) {
        Integer apiId = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_EAN WHERE DrugId = '" + drugId + "' AND PackageId = '" + packageId + "'", null);
        DatabaseDrugModel item = new DatabaseDrugModel();
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                apiId = cursor.getInt(cursor.getColumnIndex("Id"));

            }

        }
        cursor.close();
        database.close();
        return apiId;
    }

    /**
     * Same detail lookup as getDrugByEan, matched on the exact Name; when several packages share
     * the name, only the first row is returned.
     */
    public DatabaseDrugModel getDrugByName(String input_name) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_EAN WHERE Name = ?", new String[]{String.valueOf(input_name)});
        DatabaseDrugModel item = new DatabaseDrugModel();
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                item = populateDrugModel(cursor);
            }

        }
        cursor.close();
        database.close();
        return item;
    }

    /**
     * Reads the first Drug_Pharmaceutical_form row for the drug through populateSimpleDrugModel,
     * so only name, ids and interaction fields are set.
     */
    public DatabaseDrugModel getDrugByIdForeign(Integer DrugId) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from Drug_Pharmaceutical_form WHERE DrugId = '" + DrugId + "'", null);
        DatabaseDrugModel item = new DatabaseDrugModel();
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                item = populateSimpleDrugModel(cursor);
            }

        }
        cursor.close();
        database.close();
        return item;
    }

    /**
     * Same as getDrugByIdForeign but reading the GET_DRUG_BY_ID view.
     */
    public DatabaseDrugModel getDrugById(Integer DrugId) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_ID WHERE DrugId = '" + DrugId + "'", null);
        DatabaseDrugModel item = new DatabaseDrugModel();
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                item = populateSimpleDrugModel(cursor);
            }

        }
        cursor.close();
        database.close();
        return item;
    }

    /**
     * Filters GET_DRUG_BY_ID on its Id column rather than DrugId; the returned model's Id still
     * comes from the DrugId column.
     */
    public DatabaseDrugModel getDrugFormIdById(Integer DrugId) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_ID WHERE Id = '" + DrugId + "'", null);
        DatabaseDrugModel item = new DatabaseDrugModel();
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                item = populateSimpleDrugModel(cursor);
            }

        }
        cursor.close();
        database.close();
        return item;
    }


    /**
     * Returns every GET_DRUG_BY_NAME_FIX row with this PIndex, in view order, as package-level
     * models; an empty list means no match.
     */
    public ArrayList<DatabaseDrugModel> getDrugArrayByPIndex(Integer pindex) {
        ArrayList<DatabaseDrugModel> array = new ArrayList<DatabaseDrugModel>();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_NAME_FIX WHERE PIndex = '" + pindex + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    array.add(populateSimpleEANDrugModel(cursor));
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return array;
    }


    /**
     * Same as getDrugArrayByPIndex, filtered on DFId instead.
     */
    public ArrayList<DatabaseDrugModel> getDrugArrayByDrugFormId(Integer DFid) {
        ArrayList<DatabaseDrugModel> array = new ArrayList<DatabaseDrugModel>();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_NAME_FIX WHERE DFId = '" + DFid + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    array.add(populateSimpleEANDrugModel(cursor));
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return array;
    }


    /**
     * Same again, filtered on DrugId, so one drug yields one model per view row.
     */
    public ArrayList<DatabaseDrugModel> getDrugArrayById(Integer DrugId) {
        ArrayList<DatabaseDrugModel> array = new ArrayList<DatabaseDrugModel>();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_NAME_FIX WHERE DrugId = '" + DrugId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    array.add(populateSimpleEANDrugModel(cursor));
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return array;
    }

    /**
     * Matches the exact name through a bound parameter and opens the handle for reading; this
     * method closes its cursor but leaves the handle open.
     */
    public ArrayList<DatabaseDrugModel> getDrugArrayByName(String name) {
        ArrayList<DatabaseDrugModel> array = new ArrayList<DatabaseDrugModel>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_NAME_FIX WHERE Name = ?", new String[]{String.valueOf(name)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    array.add(populateSimpleEANDrugModel(cursor));
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        return array;
    }

    /**
     * Two-stage prefix search: up to 10 Drugs rows whose Name starts with the input, then every
     * DRUG_NAME_SEARCHER_DRUG_ID row of each, so the result can hold more than 10 models. For
     * input 'Ib', each matching drug contributes one model per row of that view, all carrying that
     * drug's name.
     */
    public ArrayList<DatabaseDrugModel> searchDrugArrayByNameValidOnly(String name) {

        ArrayList<DatabaseDrugModel> array = new ArrayList<DatabaseDrugModel>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(
                "select Id,Name from Drugs WHERE Name LIKE ? LIMIT 10", new String[]{name + "%"});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    int Id = cursor.getInt(cursor.getColumnIndex("Id"));
                    String namex = cursor.getString(cursor.getColumnIndex("Name"));
                    array.addAll(searchDrugArrayByDrugId(Id, namex));
                } while (cursor.moveToNext());
            }

        }
        cursor.close();

        return array;
    }

    /**
     * Returns every row of one drug from DRUG_NAME_SEARCHER_DRUG_ID, each labelled with the name
     * passed in; an IllegalStateException during the cursor walk is swallowed and the rows read so
     * far are returned.
     */
    public ArrayList<DatabaseDrugModel> searchDrugArrayByDrugId(int drugId, String name) {

        ArrayList<DatabaseDrugModel> array = new ArrayList<DatabaseDrugModel>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from DRUG_NAME_SEARCHER_DRUG_ID WHERE DrugId = '" + drugId + "'", null);
        try {
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        array.add(populateDrugNameSimpleFix(cursor, name));
                    } while (cursor.moveToNext());
                }

            }
        } catch (IllegalStateException ne) {
        }
        cursor.close();

        return array;
    }

    /**
     * Prefix search on DRUG_NAME_SEARCHER itself, limited to 10 rows rather than 10 drugs, with
     * each row's own name and visual form.
     */
    public ArrayList<DatabaseDrugModel> searchDrugArrayByName(String name) {

        ArrayList<DatabaseDrugModel> array = new ArrayList<DatabaseDrugModel>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from DRUG_NAME_SEARCHER WHERE Name LIKE ? LIMIT 10", new String[]{name + "%"});
        try {
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        array.add(populateDrugNameSimple(cursor));
                    } while (cursor.moveToNext());
                }

            }
        } catch (IllegalStateException ne) {
        }
        cursor.close();

        return array;
    }

    /**
     * Same query as searchDrugArrayByName; only the row converter differs, so VisualFormModel
     * stays unset.
     */
    public ArrayList<DatabaseDrugModel> searchDrugArrayByNamePL(String name) {

        ArrayList<DatabaseDrugModel> array = new ArrayList<DatabaseDrugModel>();
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from DRUG_NAME_SEARCHER WHERE Name LIKE ? LIMIT 10", new String[]{name + "%"});
        try {
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    do {
                        array.add(populateDrugNameSimplePL(cursor));
                    } while (cursor.moveToNext());
                }

            }
        } catch (IllegalStateException ne) {
        }
        cursor.close();

        return array;
    }

    /**
     * Reads the whole DRUG_NAME_SEARCHER view with visual forms and, unlike the prefix searches,
     * closes the handle afterwards.
     */
    public ArrayList<DatabaseDrugModel> getAllDrugArrayByName() {

        ArrayList<DatabaseDrugModel> array = new ArrayList<DatabaseDrugModel>();
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from DRUG_NAME_SEARCHER", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    array.add(populateDrugNameSimple(cursor));
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return array;
    }


    /**
     * Returns the Value text of the Alcohol_influences row with this id, or null when none
     * matches; getDriveShortinfo, getAlcoholObservation, getPregShortInfo and getLacShortInfo
     * follow the same pattern on their own tables.
     */
    public String getAlcoholInfluence(Integer AlcoholInfluenceId) {
        String out = null;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from Alcohol_influences WHERE Id = '" + AlcoholInfluenceId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                out = cursor.getString(cursor.getColumnIndex("Value"));

            }

        }
        cursor.close();
        database.close();
        return out;
    }

    /**
     * Returns the PIndex of the first package row with this barcode, or 0 when none; that value is
     * the key getDrugArrayByPIndex filters on.
     */
    public Integer getPIndexFromEan(String Ean) {
        Integer pindex = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_EAN WHERE EanCode = ?", new String[]{String.valueOf(Ean)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                pindex = cursor.getInt(cursor.getColumnIndex("PIndex"));
            }

        }
        cursor.close();
        database.close();
        return pindex;
    }

    /**
     * The value returned is the view's _id column, whatever the local variable is called; 0 when
     * no row matches.
     */
    public Integer getPackageIdFromListFromEan(String Ean) {
        Integer pindex = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_EAN WHERE EanCode = ?", new String[]{String.valueOf(Ean)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                pindex = cursor.getInt(cursor.getColumnIndex("_id"));
            }

        }
        cursor.close();
        database.close();
        return pindex;
    }

    /**
     * Returns the EanCode of the first row with this name, as its text, or "0" when none.
     */
    public String getEanFromName(String Name) {
        String ean = "0";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_NAME_FIX WHERE Name = ?", new String[]{String.valueOf(Name)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                ean = cursor.getString(cursor.getColumnIndex("EanCode"));
            }

        }
        cursor.close();
        database.close();
        return ean;
    }

    /**
     * Name-based counterpart of getPIndexFromEan, reading the first matching row.
     */
    public Integer getPIndexFromName(String Name) {
        Integer pindex = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_EAN WHERE Name = ?", new String[]{String.valueOf(Name)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                pindex = cursor.getInt(cursor.getColumnIndex("PIndex"));
            }

        }
        cursor.close();
        database.close();
        return pindex;
    }

    /**
     * Name-based counterpart of getPackageIdFromListFromEan, again reading _id from the first
     * matching row.
     */
    public Integer getPackageIdFromListFromName(String Name) {
        Integer pindex = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_EAN WHERE Name = ?", new String[]{String.valueOf(Name)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                pindex = cursor.getInt(cursor.getColumnIndex("_id"));
            }

        }
        cursor.close();
        database.close();
        return pindex;
    }

    /**
     * The argument is used as the Id key in Drive_shortinfo, so the drive interaction value itself
     * selects the text.
     */
    public String getDriveShortinfo(Integer drive_interaction) {
        String out = null;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from Drive_shortinfo WHERE Id = '" + drive_interaction + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                out = cursor.getString(cursor.getColumnIndex("Value"));

            }

        }
        cursor.close();
        database.close();
        return out;
    }

    public String getAlcoholObservation(Integer AlcoholObservationId) {
        String out = null;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from Alcohol_observations WHERE Id = '" + AlcoholObservationId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                out = cursor.getString(cursor.getColumnIndex("Value"));

            }

        }
        cursor.close();
        database.close();
        return out;
    }

    /**
     * Maps a GET_DRUG_BY_EAN row id to its DrugId, returning 0 when the row is missing;
     * getActiveSubstancesForDrugIdFromUserRx uses it as its first step.
     */
    public Integer getDrugIdFromEanById(Integer Id) {
        Integer apiId = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_DRUG_BY_EAN WHERE Id =" + Id, null);
        DatabaseDrugModel item = new DatabaseDrugModel();
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                apiId = cursor.getInt(cursor.getColumnIndex("DrugId"));
            }

        }
        cursor.close();
        database.close();
        return apiId;
    }


    /**
     * Resolves a package-list row to its drug in three queries: package row to DrugFormId, form
     * row to DrugId, then that drug's active substances joined by ', '. The id
     * DrugCustomHelper.PLDrug skips every query and returns null; otherwise a miss at any step
     * gives an empty string.
     */
    public String getSubstances(Integer drugPackageId) {
        String out = null;
        if (DrugCustomHelper.PLDrug != drugPackageId.intValue()) {
            ArrayList<String> substances = new ArrayList<String>();
            SQLiteDatabase database = this.getWritableDatabase();
            Cursor cursor = database.rawQuery(
                    "select DrugFormId from Drug_Pharmaceutical_form_Package WHERE Id =" + drugPackageId, null);
            Integer drugFormId = null;
            Integer final_drug_id = null;
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    drugFormId = cursor.getInt(cursor.getColumnIndex("DrugFormId"));

                }

            }
            cursor.close();

            // When the first lookup found nothing, drugFormId is null and is concatenated as the text
            // 'null', so this query returns no row.
            cursor = database.rawQuery(
                    "select DrugId from Drug_Pharmaceutical_form WHERE Id = '" + drugFormId + "'", null);
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    final_drug_id = cursor.getInt(cursor.getColumnIndex("DrugId"));

                }
            }
            cursor.close();


            // If the package row existed but its form row did not, final_drug_id stays null and
            // this query compares DrugId with NULL, which never matches, so the result is empty.
            if (drugFormId != null) {
                Cursor cursor2 = database.rawQuery(
                        "select * from GET_ACTIVE_SUBSTANCE where DrugId =" + final_drug_id, null);

                if (cursor2.getCount() != 0) {
                    if (cursor2.moveToFirst()) {
                        do {
                            String temp_sub = cursor2.getString(cursor2.getColumnIndex("Value"));
                            substances.add(temp_sub);

                        } while (cursor2.moveToNext());
                    }

                }
                cursor2.close();
            }

            database.close();
            // For values 'A', 'B', 'C' the loop below yields 'A, B, C'.
            out = "";
            if (substances.size() != 0 && substances != null) {
                for (int i = 0; i < substances.size(); i++) {
                    if (i == 0) {
                        out = substances.get(i);
                    } else {
                        out = out + ", " + substances.get(i);
                    }

                }
            }
        }

        return out;

    }

    /**
     * Takes the same first step as getSubstances, then reads VisualForm and VisualColor from the
     * form row; null when the id is DrugCustomHelper.PLDrug or either lookup finds nothing.
     */
    public VisualForm getVisualFormByUserDrugId(Integer drugPackageId) {

        VisualForm form = null;

        if (DrugCustomHelper.PLDrug != drugPackageId.intValue()) {
            SQLiteDatabase database = this.getWritableDatabase();
            Cursor cursor = database.rawQuery(
                    "select DrugFormId from Drug_Pharmaceutical_form_Package WHERE Id =" + drugPackageId, null);
            Integer drugFormId = null;

            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    drugFormId = cursor.getInt(cursor.getColumnIndex("DrugFormId"));

                }

            }
            cursor.close();
            cursor = database.rawQuery(
                    "select VisualForm,VisualColor from Drug_Pharmaceutical_form WHERE Id = '" + drugFormId + "'", null);
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst()) {
                    form = new VisualForm(cursor.getString(cursor.getColumnIndex("VisualForm")), cursor.getString(cursor.getColumnIndex("VisualColor")));
                }
            }
            cursor.close();
            database.close();
        }
        return form;

    }


    /**
     * Takes a GET_DRUG_BY_EAN row id, maps it to the drug id and returns the active substances
     * joined by single spaces, or null when there are none; an unknown row id becomes drug id 0
     * first.
     */
    public String getActiveSubstancesForDrugIdFromUserRx(Integer drugId) {
        ArrayList<ActiveSubstanceModel> substances = getActiveSubstances(getDrugIdFromEanById(drugId));
        String substances_cha = null;
        if (substances.size() != 0) {
            if (substances.size() == 1) {
                substances_cha = substances.get(0).ActiveSubstance;

            } else {
                for (int i = 0; i < substances.size(); i++) {
                    if (i == 0) {
                        substances_cha = substances.get(i).ActiveSubstance;
                    } else {
                        substances_cha = substances_cha + " " + substances.get(i).ActiveSubstance;
                    }
                }
            }
        }
        return substances_cha;

    }
    /**
     * Same join for a drug id given directly; the separator is a space here, while getSubstances
     * and getActiveSubstancesByName use ', '.
     */
    public String getActiveSubstancesForDrugId(Integer drugId) {
        ArrayList<ActiveSubstanceModel> substances = getActiveSubstances(drugId);
        String substances_cha = null;
        if (substances.size() != 0) {
            if (substances.size() == 1) {
                substances_cha = substances.get(0).ActiveSubstance;

            } else {
                for (int i = 0; i < substances.size(); i++) {
                    if (i == 0) {
                        substances_cha = substances.get(i).ActiveSubstance;
                    } else {
                        substances_cha = substances_cha + " " + substances.get(i).ActiveSubstance;
                    }
                }
            }
        }
        return substances_cha;

    }

    /**
     * Returns the Id of the first Drug_Pharmaceutical_form row for the drug, or 0 when it has
     * none; getPharmaceuticalForm_specific instead returns 0 when there are several.
     */
    public Integer getDrugIdFromDrugPharmaceuticalForm(Integer DrugId) {
        Integer i = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select Id from Drug_Pharmaceutical_form WHERE DrugId = '" + DrugId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                i = cursor.getInt(cursor.getColumnIndex("Id"));
            }

        }
        cursor.close();
        database.close();
        return i;

    }

    /**
     * Lists one drug's inactive substances from GET_INACTIVE_SUBSTANCE, each with its substance id
     * and Value text, in the same model type used for active substances.
     */
    public ArrayList<ActiveSubstanceModel> getInActiveSubstances(Integer DrugId) {
        ArrayList<ActiveSubstanceModel> out = new ArrayList<ActiveSubstanceModel>();
        Integer i = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_INACTIVE_SUBSTANCE WHERE DrugId = '" + DrugId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    ActiveSubstanceModel asm = new ActiveSubstanceModel();
                    asm.ActiveSubstanceId = cursor.getInt(cursor.getColumnIndex("ActiveSubstanceId"));
                    asm.ActiveSubstance = cursor.getString(cursor.getColumnIndex("Value"));
                    out.add(asm);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return out;
    }
    /**
     * Same shape, read from GET_GENERIC_SUBSTANCE.
     */
    public ArrayList<ActiveSubstanceModel> getGenericSubstances(Integer DrugId) {
        ArrayList<ActiveSubstanceModel> out = new ArrayList<ActiveSubstanceModel>();
        Integer i = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_GENERIC_SUBSTANCE WHERE DrugId = '" + DrugId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    ActiveSubstanceModel asm = new ActiveSubstanceModel();
                    asm.ActiveSubstanceId = cursor.getInt(cursor.getColumnIndex("ActiveSubstanceId"));
                    asm.ActiveSubstance = cursor.getString(cursor.getColumnIndex("Value"));
                    out.add(asm);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return out;
    }

    /**
     * Lists a drug's active substances in view order, or an empty list; several methods here call
     * it and join the Value texts into one string.
     */
    public ArrayList<ActiveSubstanceModel> getActiveSubstances(Integer DrugId) {
        ArrayList<ActiveSubstanceModel> out = new ArrayList<ActiveSubstanceModel>();
        Integer i = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_ACTIVE_SUBSTANCE WHERE DrugId = '" + DrugId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    ActiveSubstanceModel asm = new ActiveSubstanceModel();
                    asm.ActiveSubstanceId = cursor.getInt(cursor.getColumnIndex("ActiveSubstanceId"));
                    asm.ActiveSubstance = cursor.getString(cursor.getColumnIndex("Value"));
                    out.add(asm);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return out;
    }


    /**
     * Looks one substance up by id; type 1 reads InActive_substances and any other value reads
     * Active_substances, matching the SubstanceType codes set by getAllActiveSubstances. Null when
     * no row matches.
     */
    public String getActiveSubstanceToString(Integer substanceId, int type) {
        ArrayList<ActiveSubstanceModel> out = new ArrayList<ActiveSubstanceModel>();
        String ret = null;
        SQLiteDatabase database = this.getWritableDatabase();
        String table = "Active_substances";
        if (type == 1) {
            table = "InActive_substances";
        }
        Cursor cursor = database.rawQuery(
                "select * from " + table + " WHERE Id = '" + substanceId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                ret = cursor.getString(cursor.getColumnIndex("Value"));
            }

        }
        cursor.close();
        database.close();
        return ret;
    }

    /**
     * Returns all active substances tagged SubstanceType 0 followed by all inactive ones tagged 1,
     * running both queries on one handle and closing it at the end.
     */
    public ArrayList<ActiveSubstancesModel> getAllActiveSubstances() {
        ArrayList<ActiveSubstancesModel> out = new ArrayList<ActiveSubstancesModel>();
        Integer type = 0;
        String table = "Active_substances";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from " + table, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    ActiveSubstancesModel asm = new ActiveSubstancesModel();
                    asm.ActiveSubstanceId = cursor.getInt(cursor.getColumnIndex("Id"));
                    asm.ActiveSubstance = cursor.getString(cursor.getColumnIndex("Value"));
                    asm.SubstanceType = type;
                    out.add(asm);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        // The table and type must both change before the second query so the next batch is read
        // from the inactive table and tagged 1.
        table = "InActive_substances";
        type = 1;
        cursor = database.rawQuery(
                "select * from " + table, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    ActiveSubstancesModel asm = new ActiveSubstancesModel();
                    asm.ActiveSubstanceId = cursor.getInt(cursor.getColumnIndex("Id"));
                    asm.ActiveSubstance = cursor.getString(cursor.getColumnIndex("Value"));
                    asm.SubstanceType = type;
                    out.add(asm);
                } while (cursor.moveToNext());
            }

        }

        cursor.close();
        database.close();
        return out;
    }

    /**
     * Active-only variant: the inactive table is not read, so every entry has SubstanceType 0.
     */
    public ArrayList<ActiveSubstancesModel> getAllActiveSubstancesPL() {
        ArrayList<ActiveSubstancesModel> out = new ArrayList<ActiveSubstancesModel>();
        Integer type = 0;
        String table = "Active_substances";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from " + table, null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    ActiveSubstancesModel asm = new ActiveSubstancesModel();
                    asm.ActiveSubstanceId = cursor.getInt(cursor.getColumnIndex("Id"));
                    asm.ActiveSubstance = cursor.getString(cursor.getColumnIndex("Value"));
                    asm.SubstanceType = type;
                    out.add(asm);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return out;
    }

    /**
     * Runs the same query as getActiveSubstances, so it returns the same list for the same value.
     */
    public ArrayList<ActiveSubstanceModel> getActiveSubstancesForDrugFormId(Integer DrugFormId) {
        ArrayList<ActiveSubstanceModel> out = new ArrayList<ActiveSubstanceModel>();
        Integer i = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_ACTIVE_SUBSTANCE WHERE DrugId = '" + DrugFormId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    ActiveSubstanceModel asm = new ActiveSubstanceModel();
                    asm.ActiveSubstanceId = cursor.getInt(cursor.getColumnIndex("ActiveSubstanceId"));
                    asm.ActiveSubstance = cursor.getString(cursor.getColumnIndex("Value"));
                    out.add(asm);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return out;
    }

    public ArrayList<ActiveSubstanceModel> getGenericSubstancesForDrugFormId(Integer DrugFormId) {
        ArrayList<ActiveSubstanceModel> out = new ArrayList<ActiveSubstanceModel>();
        Integer i = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_GENERIC_SUBSTANCE WHERE DrugId = '" + DrugFormId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    ActiveSubstanceModel asm = new ActiveSubstanceModel();
                    asm.ActiveSubstanceId = cursor.getInt(cursor.getColumnIndex("ActiveSubstanceId"));
                    asm.ActiveSubstance = cursor.getString(cursor.getColumnIndex("Value"));
                    out.add(asm);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return out;
    }

    /**
     * Matches the view on the exact drug name and joins substance texts with ', ' as rows arrive,
     * using i to tell the first row from later ones; returns "" rather than null when nothing
     * matches.
     */
    public String getActiveSubstancesByName(String name) {
        Integer i = 0;
        String out = "";
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_ACTIVE_SUBSTANCE WHERE Name = ?", new String[]{String.valueOf(name)});
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    ActiveSubstanceModel asm = new ActiveSubstanceModel();
                    asm.ActiveSubstanceId = cursor.getInt(cursor.getColumnIndex("ActiveSubstanceId"));
                    asm.ActiveSubstance = cursor.getString(cursor.getColumnIndex("Value"));
                    if (i == 0) {
                        out = asm.ActiveSubstance;
                    } else {
                        out = out + ", " + asm.ActiveSubstance;
                    }
                    i++;

                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return out;

    }


    /**
     * Reads DrugFormId for the package-list row with this Id; the loop keeps the last matching
     * row's value, and null means no row.
     */
    public Integer getDrugIdFromIdInPackagesList(Integer PackageId) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select DrugFormId from Drug_Pharmaceutical_form_Package WHERE Id = '" + PackageId + "'", null);
        Integer drugFormId = null;
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    drugFormId = cursor.getInt(cursor.getColumnIndex("DrugFormId"));

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return drugFormId;
    }

    /**
     * Filters on the PackageId column instead of Id, so several rows can match and the last one
     * read wins; null when none.
     */
    public Integer getDrugIdFromPackageId(Integer PackageId) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select DrugFormId from Drug_Pharmaceutical_form_Package WHERE PackageId = '" + PackageId + "'", null);
        Integer drugPackageId = null;
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    drugPackageId = cursor.getInt(cursor.getColumnIndex("DrugFormId"));

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return drugPackageId;
    }

    /**
     * Returns the Id of the last Drugs row with exactly this name, or null; unlike most lookups
     * here, a miss gives null, not 0.
     */
    public Integer getDrugIdFromName(String name) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from Drugs WHERE Name = ?", new String[]{String.valueOf(name)});
        Integer drugPackageId = null;
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    drugPackageId = cursor.getInt(cursor.getColumnIndex("Id"));

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return drugPackageId;
    }

    /**
     * Returns the package-list row's own Id, not its DrugFormId, for the last row with this
     * PackageId, or null.
     */
    public Integer getDrugPackageId(Integer PackageId) {
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select Id from Drug_Pharmaceutical_form_Package WHERE PackageId = '" + PackageId + "'", null);
        Integer drugPackageId = null;
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {

                    drugPackageId = cursor.getInt(cursor.getColumnIndex("Id"));

                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        database.close();
        return drugPackageId;
    }

    /**
     * Lists one form's packages, with the package id taken from the view's Id column; a package
     * the list already contains, by PackageModel's equals, is not added again.
     */
    public ArrayList<PackageModel> getPackagesByFormId(Integer formId) {
        ArrayList<PackageModel> out = new ArrayList<PackageModel>();
        Integer i = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_PACKAGE_BY_FORM_ID WHERE DrugFormId = '" + formId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    PackageModel pm = new PackageModel();
                    pm.PackageId = cursor.getInt(cursor.getColumnIndex("Id"));
                    pm.Package = cursor.getString(cursor.getColumnIndex("Package"));
                    if (!out.contains(pm)) {
                        out.add(pm);
                    }
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return out;
    }


    /**
     * Lists a drug's packages from GET_PACKAGE_BY_ID with no duplicate check, so each matching
     * view row adds one model.
     */
    public ArrayList<PackageModel> getPackages(Integer DrugId) {
        ArrayList<PackageModel> out = new ArrayList<PackageModel>();
        Integer i = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_PACKAGE_BY_ID WHERE DrugId = '" + DrugId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    PackageModel pm = new PackageModel();
                    pm.PackageId = cursor.getInt(cursor.getColumnIndex("PackageId"));
                    pm.Package = cursor.getString(cursor.getColumnIndex("Package"));
                    out.add(pm);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return out;
    }

    /**
     * Reads the Package table filtered on its Id column, taking each model's id from the PackageId
     * column and keeping every matching row.
     */
    public ArrayList<PackageModel> getPackage(Integer DrugId) {
        ArrayList<PackageModel> out = new ArrayList<PackageModel>();
        Integer i = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from Package WHERE Id = '" + DrugId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    PackageModel pm = new PackageModel();
                    pm.PackageId = cursor.getInt(cursor.getColumnIndex("PackageId"));
                    pm.Package = cursor.getString(cursor.getColumnIndex("Package"));
                    out.add(pm);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return out;
    }

    /**
     * Lists a drug's pharmaceutical forms, pairing each form id with its Value text.
     */
    public ArrayList<PharmaceuticalFormModel> getPharmaceuticalForms(Integer DrugId) {
        ArrayList<PharmaceuticalFormModel> out = new ArrayList<PharmaceuticalFormModel>();
        Integer i = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from GET_PHARMACEUTICAL_FORM_BY_ID WHERE DrugId = '" + DrugId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    PharmaceuticalFormModel pfm = new PharmaceuticalFormModel();
                    pfm.PharmaceuticalFormId = cursor.getInt(cursor.getColumnIndex("PharmaceuticalFormId"));
                    pfm.PharmaceuticalForm = cursor.getString(cursor.getColumnIndex("Value"));
                    out.add(pfm);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        return out;
    }

    /**
     * Returns the form row Id only when the drug has exactly one Drug_Pharmaceutical_form row;
     * with none or with two or more it returns 0. Only the Id column is read into each model.
     */
    public Integer getPharmaceuticalForm_specific(Integer DrugId) {

        ArrayList<PharmaceuticalFormModel> out = new ArrayList<PharmaceuticalFormModel>();
        Integer i = 0;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from Drug_Pharmaceutical_form WHERE DrugId = '" + DrugId + "'", null );
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                do {
                    PharmaceuticalFormModel pfm = new PharmaceuticalFormModel();
                    pfm.PharmaceuticalFormId = cursor.getInt(cursor.getColumnIndex("Id"));

                    out.add(pfm);
                } while (cursor.moveToNext());
            }

        }
        cursor.close();
        database.close();
        // For rows with ids 12 and 15 the size is 2 and 0 is returned; for a single row 12 the
        // result is 12.
        if(out.size()!=0 && out.size() == 1){
          i = out.get(0).getPharmaceuticalFormId();
        }

        return i;
    }

    public String getPregShortInfo(Integer PregShortInfoId) {
        String out = null;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from Preg_shortinfos WHERE Id = '" + PregShortInfoId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                out = cursor.getString(cursor.getColumnIndex("Value"));
            }

        }
        cursor.close();
        database.close();
        return out;
    }

    public String getLacShortInfo(Integer LacShortInfoId) {
        String out = null;
        SQLiteDatabase database = this.getWritableDatabase();
        Cursor cursor = database.rawQuery(
                "select * from Lac_shortinfos WHERE Id = '" + LacShortInfoId + "'", null);
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                out = cursor.getString(cursor.getColumnIndex("Value"));
            }

        }
        cursor.close();
        database.close();
        return out;
    }


    /**
     * Creates nothing, so the tables and views queried in this class have to be present in the
     * file already.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Only calls the empty onCreate, so an upgrade leaves the data as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onCreate(db);
    }


    /**
     * Opens a writable handle and closes it at once; any exception on the way is printed and
     * swallowed, so callers never see a failure from this method.
     */
    public void empty() {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
