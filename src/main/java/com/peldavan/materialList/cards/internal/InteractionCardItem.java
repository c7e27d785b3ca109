/*
 * Binds an InteractionCard to its view. For each of the four images it sets the card's drawable
 * and a click handler that calls the matching listener with rel_interaction and the card. Each
 * image sits in its own try block, so a NullPointerException for one image, such as one absent
 * from the layout, skips only that image and the others are still bound.
 */
package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldavan.materialList.R;
import com.peldavan.materialList.cards.InteractionCard;

public class InteractionCardItem extends InteractionCardItemView<InteractionCard> {

    public InteractionCardItem(Context context)
    {
        super(context);
    }

    public InteractionCardItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public InteractionCardItem(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void build(final InteractionCard card)
    {
        super.build(card);

        // Passed as the view to every listener, whichever image was clicked.
        final RelativeLayout rel_interaction = (RelativeLayout) findViewById(R.id.rel_interaction);
        final ImageView im_drink = (ImageView) findViewById(R.id.im_drink);
        final ImageView im_drive = (ImageView) findViewById(R.id.im_drive);
        final ImageView im_preg = (ImageView) findViewById(R.id.im_preg);
        final ImageView im_lac = (ImageView) findViewById(R.id.im_lac);

        // If im_drink is null, the exception is thrown before the handler is set and then
        // swallowed, leaving that image unbound. An exception thrown inside onClick is not caught
        // here, since the handler runs later, outside this block.
        try {
        	im_drink.setImageDrawable(card.getDrink());

	        im_drink.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v)
	            {
	                // Read at click time; a null listener means the click does nothing.
	                if (card.getDrinkListener() != null)
	                {
	                    card.getDrinkListener().onButtonPressedListener(rel_interaction, card);
	                }
	            }
	        });
	    } catch (NullPointerException e) { }


        try {
        im_drive.setImageDrawable(card.getDrive());

	        im_drive.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v)
	            {
	                if (card.getDriveListener() != null)
	                {
	                    card.getDriveListener().onButtonPressedListener(rel_interaction, card);
	                }
	            }
	        });	    
	    } catch (NullPointerException e) { }


	    try {
	        im_preg.setImageDrawable(card.getPreg());

	        im_preg.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v)
	            {
	                if (card.getPregListener() != null)
	                {
	                    card.getPregListener().onButtonPressedListener(rel_interaction, card);
	                }
	            }
	        });
	    } catch (NullPointerException e) { }

	    try {
	        im_lac.setImageDrawable(card.getLac());

	        im_lac.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v)
	            {
	                if (card.getLacListener() != null)
	                {
	                    card.getLacListener().onButtonPressedListener(rel_interaction, card);
	                }
	            }
	        });	    
	    } catch (NullPointerException e) { }


        
    }
}
