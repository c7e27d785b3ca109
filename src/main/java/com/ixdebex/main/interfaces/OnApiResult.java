/*
 * Callback that receives an AlarmModel as an API result, plus a hook for showing a dialog.
 */
package com.ixdebex.main.interfaces;

import com.ixdebex.main.models.AlarmModel;

public interface OnApiResult {
    void onApiResult(AlarmModel mAlarmModel);
    void dialogShow();
}
