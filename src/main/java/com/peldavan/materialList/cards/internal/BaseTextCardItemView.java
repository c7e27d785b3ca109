package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavan.materialList.R;
import com.peldavan.materialList.cards.SimpleCard;

/**
 * The root of every card layout: the list calls build(card) on it. Shows the card's title,
 * description (simple HTML) and image where the layout has a view for them; unset texts are hidden.
 */
public abstract class BaseTextCardItemView<T extends SimpleCard> extends LinearLayout {

    public BaseTextCardItemView(Context context) {
        super(context);
    }

    public BaseTextCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseTextCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void build(T card) {
        showText(R.id.titleTextView, card.getTitle());
        TextView description = (TextView) findViewById(R.id.descriptionTextView);
        if (description != null) {
            description.setVisibility(card.getDescription() == null ? GONE : VISIBLE);
            description.setText(card.getDescription() == null ? null : Html.fromHtml(card.getDescription()));
        }
        ImageView image = (ImageView) findViewById(R.id.imageView);
        if (image != null) {
            image.setImageDrawable(card.getDrawable());
        }
    }

    /** Shows the text in the view with this id, or hides the view when there is no text. */
    protected void showText(int id, String text) {
        TextView view = (TextView) findViewById(id);
        if (view != null) {
            view.setText(text);
            view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    protected float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
