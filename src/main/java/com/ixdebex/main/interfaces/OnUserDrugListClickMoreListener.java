/*
 * Single callback that receives the clicked View from a user drug list.
 */
package com.ixdebex.main.interfaces;

import android.view.View;

public interface OnUserDrugListClickMoreListener {
    void OnUserDrugListClickListener(View view);
}
