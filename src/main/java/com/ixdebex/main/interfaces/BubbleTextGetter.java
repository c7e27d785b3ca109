/*
 * Supplies the text to display in a bubble for a given position.
 */
package com.ixdebex.main.interfaces;

public interface BubbleTextGetter {
    public String getTextToShowInBubble(int pos);
}
