/*
 * Checks a list of substances against the allergies stored for a user and returns the names of the
 * ones that match. Each public method loads the user's allergy list from AlarmDBHelper into
 * allergies_user, passing a different kind code (0, 2 or 1), then runs the shared isAllergicOn
 * check on every substance. isAllergicOn reads that field, so it works only after one of the
 * public methods has loaded it.
 */
package com.ixdebex.main.helpers;

import android.content.Context;

import com.ixdebex.library.models.ActiveSubstancesModel;
import com.ixdebex.main.database.AlarmDBHelper;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.models.ActiveSubstanceModel;

import java.util.ArrayList;
import java.util.List;

public class AllergyDetector {
    AlarmDBHelper alarmDBHelper;
    DrugDatabase drugDatabase;
    List<ActiveSubstancesModel> allergies_user;
    ActiveSubstancesModel activeSubstancesModel;
    ArrayList<ActiveSubstanceModel> modelArrayList;

    public ArrayList<String> AllergyDetectorActiveSubstance(Context ctx, ArrayList<ActiveSubstanceModel> modelArrayList,String userId) {
        alarmDBHelper= new AlarmDBHelper(ctx);
        this.modelArrayList = modelArrayList;
        allergies_user = alarmDBHelper.getAllergiesForUserId(userId,0);
        ArrayList<String> returnresult = new ArrayList<String>();
        // A null allergy list yields an empty result rather than an error. Input order is kept,
        // and a substance listed twice appears twice in the result.
        if(allergies_user!=null) {
            for (ActiveSubstanceModel activeSubstanceModel : modelArrayList) {
                    if (isAllergicOn(activeSubstanceModel.ActiveSubstanceId))
                        returnresult.add(activeSubstanceModel.ActiveSubstance);
            }
        }
        return returnresult;
    }

    public ArrayList<String> AllergyDetectorGenericSubstance(Context ctx, ArrayList<ActiveSubstanceModel> modelArrayList, String userId) {
        alarmDBHelper= new AlarmDBHelper(ctx);
        this.modelArrayList = modelArrayList;
        allergies_user = alarmDBHelper.getAllergiesForUserId(userId,2);
        ArrayList<String> returnresult = new ArrayList<String>();
        if(allergies_user!=null) {
            for (ActiveSubstanceModel activeSubstanceModel : modelArrayList) {
                if (isAllergicOn(activeSubstanceModel.ActiveSubstanceId))
                    returnresult.add(activeSubstanceModel.ActiveSubstance);
            }
        }
        return returnresult;
    }

    public ArrayList<String> AllergyDetectorInActiveSubstance(Context ctx, ArrayList<ActiveSubstanceModel> modelArrayList,String userId) {
        alarmDBHelper= new AlarmDBHelper(ctx);
        this.modelArrayList = modelArrayList;
        allergies_user = alarmDBHelper.getAllergiesForUserId(userId,1);
        ArrayList<String> returnresult = new ArrayList<String>();
        if(allergies_user!=null) {
            for (ActiveSubstanceModel activeSubstanceModel : modelArrayList) {
                if (isAllergicOn(activeSubstanceModel.ActiveSubstanceId))
                    returnresult.add(activeSubstanceModel.ActiveSubstance);
            }
        }
        return returnresult;
    }
    /**
     * Returns true when any loaded allergy has the same id, e.g. allergies with ids 5 and 9 make
     * id 9 true and id 3 false. The loop scans the whole list with no early exit and unboxes each
     * allergy id, so every entry needs a non-null ActiveSubstanceId.
     */
    private boolean isAllergicOn(int subId){
        boolean ret = false;
        for (ActiveSubstancesModel modelS :allergies_user){
            if(modelS.ActiveSubstanceId.intValue()==subId)
                ret = true;
        }
        return ret;
    }

}
