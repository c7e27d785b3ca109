/*
 * Binds an ExtendedCard to a view with four text buttons and a divider, on top of the text binding
 * done by the parent's build. Snooze and right start hidden, and the more button toggles them.
 * Each click reads the matching listener from the card at that moment, so a listener changed after
 * build still applies. The expanded flag lives on the view, and build resets it, so a view reused
 * for another card starts collapsed.
 */
package com.peldavan.materialList.cards.internal;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldavan.materialList.R;
import com.peldavan.materialList.cards.ExtendedCard;
import com.peldavan.materialList.cards.OnButtonPressListener;

public abstract class BasePendingButtonsCardItemView<T extends ExtendedCard> extends BaseTextCardItemView<T> {

    /**
     * Left and right margin, in dp, of a divider that is not full width; it is passed through
     * dpToPx before use.
     */
    private static final int DIVIDER_MARGIN_DP = 16;
    /**
     * Held per view instance, not per card, reset by build and changed by the more button's click handler.
     */
    private boolean expanded = false;

    public BasePendingButtonsCardItemView(Context context) {
        super(context);
    }

    public BasePendingButtonsCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BasePendingButtonsCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void build(final T card) {
        super.build(card);

        // All four buttons are found by id and none is checked for null, so the layout must hold
        // each. The snooze and more texts are upper-cased without a null check, so the card must
        // supply both.
        final TextView leftText = (TextView) findViewById(R.id.left_text_button);
        final TextView snoozeText = (TextView) findViewById(R.id.snooze_text_button);
        final TextView moreText = (TextView) findViewById(R.id.more_text_button);
        final TextView rightText = (TextView) findViewById(R.id.right_text_button);


        // Each build starts collapsed, with only more shown, so a reused view never keeps the
        // expanded buttons of its previous card.
        rightText.setVisibility(TextView.GONE);
        snoozeText.setVisibility(TextView.GONE);
        moreText.setVisibility(TextView.VISIBLE);
        expanded = false;

        // snooze "pending"
        snoozeText.setText(card.getSnoozeButtonText().toUpperCase());
        // A null snooze listener makes the click do nothing.
        snoozeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                OnButtonPressListener listener = card.getOnSnoozeButtonPressedListener();
                if (listener != null) {
                    listener.onButtonPressedListener(snoozeText, card);
                }
            }
        });

        // more ("pending options")
        moreText.setText(card.getMoreButtonText().toUpperCase());
        moreText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When collapsed, this shows snooze and right and hides more. The else branch
                // hides snooze and right again and leaves the visibility of more unchanged.
                if (!expanded) {
                    rightText.setVisibility(TextView.VISIBLE);
                    snoozeText.setVisibility(TextView.VISIBLE);
                    moreText.setVisibility(TextView.GONE);
                    expanded = true;
                } else {
                    rightText.setVisibility(TextView.GONE);
                    snoozeText.setVisibility(TextView.GONE);
                    expanded = false;
                }

                // Called after the toggle in both branches, so the listener sees the new
                // visibility.
                OnButtonPressListener listener = card.getOnMoreButtonPressedListener();
                if (listener != null) {
                    listener.onButtonPressedListener(moreText, card);
                }
            }
        });


        // done ("take")
        final int leftTextColor = card.getLeftButtonTextColor();
        // -1 leaves the text's current color; any other value is applied as the color.
        if (leftTextColor != -1) {
            leftText.setTextColor(leftTextColor);
        }

        // Null or empty left text hides the button and sets no listener; otherwise the text is
        // upper-cased, shown and wired.
        if (card.getLeftButtonText() != null && !card.getLeftButtonText().equals("")) {

            leftText.setText(card.getLeftButtonText().toUpperCase());
            leftText.setVisibility(TextView.VISIBLE);

            leftText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    OnButtonPressListener listener = card.getOnLeftButtonPressedListener();
                    if (listener != null) {
                        listener.onButtonPressedListener(leftText, card);
                    }
                }
            });
        } else {
            leftText.setVisibility(TextView.GONE);
        }

        // - Right button

        // region Right button clickable text
        int rightTextColor = card.getRightButtonTextColor();
        if (rightTextColor != -1) {
            rightText.setTextColor(rightTextColor);
        }
        // The right text is set as given, not upper-cased, and the button stays hidden until more
        // is pressed.
        rightText.setText(card.getRightButtonText());

        if (card.getRightButtonTextColor() > -1) {
        }

        // region Listener
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time; a null listener means nothing happens.
                OnButtonPressListener listener = card.getOnRightButtonPressedListener();
                if (listener != null) {
                    listener.onButtonPressedListener(rightText, card);
                }
            }
        });
        // endregion
        // endregion


        // REGION: Dividers
        final int visibility = card.isDividerVisible() ? View.VISIBLE : View.INVISIBLE;
        // A hidden divider uses INVISIBLE rather than GONE, so it still takes up its space in the
        // layout.
        final View divider = findViewById(R.id.cardDivider);

        divider.setVisibility(visibility);

        // Margins change only while the divider is visible; an invisible one keeps the margins
        // from an earlier build.
        if (card.isDividerVisible()) {
            // If the divider is visible, set the margins accordingly.
            if (card.isFullWidthDivider()) {
                // Set all the margins to 0
                ((ViewGroup.MarginLayoutParams) divider.getLayoutParams()).setMargins(0, 0, 0, 0);
            } else {
                // The inset case sets this margin on left and right with zero top and bottom. Both
                // branches cast the divider's layout params to MarginLayoutParams.
                int margins = (int) dpToPx(DIVIDER_MARGIN_DP);
                // Set the left and right margins
                ((ViewGroup.MarginLayoutParams) divider.getLayoutParams()).setMargins(margins, 0, margins, 0);
            }
        }
        // ! REGION
    }
}
