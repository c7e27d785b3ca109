package com.peldavan.materialList.controller;

import com.peldavan.materialList.model.Card;

/**
 * Told of each card that left the list, with the position it had.
 */
public interface OnDismissCallback {
    void onDismiss(Card card, int position);
}
