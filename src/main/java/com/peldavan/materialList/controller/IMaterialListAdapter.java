package com.peldavan.materialList.controller;

import com.peldavan.materialList.model.Card;

import java.util.Collection;

/**
 * Contract for an adapter that holds an ordered list of Card objects. Positions are indices into
 * that list, so getCard, getCardId and getPosition map between a position and its card. Cards can
 * be added at either end, added in bulk, or removed with optional animation.
 */
public interface IMaterialListAdapter {

    /**
     * Add a new Card at the end of the adapter.
     *
     * @param card Card
     */
    void add(final Card card);

    /**
     * Add a List of Card to the adapter.
     *
     * @param cards Cards
     */
    void addAll(final Collection<Card> cards);

    /**
     * Add an array of Card to the adapter.
     *
     * @param cards Cards
     */
    void addAll(final Card... cards);

    /**
     * Add a new Card at the first of the adapter.
     *
     * @param card Card
     */
    void addAtStart(final Card card);

    /**
     * Return true if the internal list is empty
     *
     * @return true if the list is empty
     */
    boolean isEmpty();

    /**
     * Remove the specified Card from the list.
     *
     * @param card    Card
     * @param animate Animate the removal
     */
    void remove(final Card card, final boolean animate);

    /**
     * Return the Card at the position specified
     *
     * @param position the position in the Adapter
     * @return Card
     */
    Card getCard(final int position);

    /**
     * Return the Card's id at the position specified
     *
     * @param position the position in the Adapter
     * @return int
     */
    int getCardId(final int position);

    /**
     * Return the position of the Card in the Adapter.
     *
     * @param card Card
     * @return the position of the Card.
     */
    int getPosition(final Card card);
}
