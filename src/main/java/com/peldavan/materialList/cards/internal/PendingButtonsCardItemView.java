package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.peldavan.materialList.cards.BasicButtonsCard;

/**
 * This class is the internal inflater to convert a BasicButtonsCard
 * into a view to show inside a card list.
 * 
 * This class should not be instantiated directly by the user.
 * 
 */
public class PendingButtonsCardItemView extends PendingButtons<BasicButtonsCard> {

	/**
	 * Only constructors here; all binding comes from PendingButtons. The three forms mirror the
	 * View constructors used from code and from layout inflation.
	 */
	public PendingButtonsCardItemView(Context context)
	{
		super(context);
	}

	public PendingButtonsCardItemView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PendingButtonsCardItemView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
}
