/*
 * Binds a FeelingCard to its view by copying the card's three drawables into the images and giving
 * each image a click handler that calls the matching listener. Every listener receives the
 * rel_interaction layout, not the clicked image, together with the card. So a listener can tell
 * which image was pressed only by which setter it was given to.
 */
package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldavan.materialList.R;
import com.peldavan.materialList.cards.FeelingCard;

public class FeelingCardItem extends FeelingCardItemView<FeelingCard> {

	public FeelingCardItem(Context context)
	{
		super(context);
	}

	public FeelingCardItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public FeelingCardItem(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void build(final FeelingCard card)
	{
		super.build(card);

		// Passed as the view argument to all three listeners; it is not checked for null.
		final RelativeLayout rel_interaction = (RelativeLayout) findViewById(R.id.rel_interaction);
		final ImageView good = (ImageView) findViewById(R.id.im_good);
		final ImageView neutral = (ImageView) findViewById(R.id.im_neutral);
		final ImageView bad = (ImageView) findViewById(R.id.im_bad);

		good.setImageDrawable(card.getGood());
		neutral.setImageDrawable(card.getNeutral());
		bad.setImageDrawable(card.getBad());

		good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Read again on each click, so a listener set after build still fires; a null one
				// makes the click do nothing.
				if (card.getGoodListener() != null)
				{
					card.getGoodListener().onButtonPressedListener(rel_interaction, card);
				}
			}
		});

		neutral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (card.getNeutralListener() != null)
				{
					card.getNeutralListener().onButtonPressedListener(rel_interaction, card);
				}
			}
		});

		bad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				if (card.getBadListener() != null)
				{
					card.getBadListener().onButtonPressedListener(rel_interaction, card);
				}
			}
		});
	}
}
