package com.peldavan.materialList.events;

import com.peldavan.materialList.model.Card;

/**
 * Asks the list to dismiss a card.
 */
public class DismissEvent {
    private final Card card;

    public DismissEvent(Card card) {
        this.card = card;
    }

    public Card getDismissedCard() {
        return card;
    }
}
