/*
 * Callback that receives the pressed view and the card it belongs to.
 */
package com.peldavan.materialList.cards;

import android.view.View;

import com.peldavan.materialList.model.Card;

public interface OnRelPressListener {
	public void onRelPressedListener(View v, Card card);
}
