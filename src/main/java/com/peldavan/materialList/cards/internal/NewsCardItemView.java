/*
 * Concrete view for a BasicImageButtonsCard. It adds only the three standard view constructors,
 * for creation in code or from XML, and takes all binding from BaseNewsCardItemView.
 */
package com.peldavan.materialList.cards.internal;

import android.content.Context;
import android.util.AttributeSet;

import com.peldavan.materialList.cards.BasicImageButtonsCard;

public class NewsCardItemView extends BaseNewsCardItemView<BasicImageButtonsCard> {

    public NewsCardItemView(Context context) {
        super(context);
    }

    public NewsCardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsCardItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
