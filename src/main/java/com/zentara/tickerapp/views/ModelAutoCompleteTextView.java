/*
 * An AutoCompleteTextView that also carries an int modelId with Lombok accessors. Its three
 * constructors only forward to the platform's constructors.
 */
package com.zentara.tickerapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import lombok.Getter;
import lombok.Setter;

public class ModelAutoCompleteTextView extends AutoCompleteTextView {
    /**
     * Starts at 0 and changes only through the setter.
     */
    @Getter
    @Setter
    private int modelId;

    public ModelAutoCompleteTextView(Context context) {
        super(context);
    }

    public ModelAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ModelAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
