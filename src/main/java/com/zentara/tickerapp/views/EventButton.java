/*
 * A Button tied to an event type. The full constructor sizes and colours it and puts an icon
 * chosen by the type's name above the text, and the two mark methods switch it between selected
 * and unselected colours.
 */
package com.zentara.tickerapp.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.zentara.tickerapp.R;
import com.zentara.tickerapp.models.Event;

import lombok.Getter;
import lombok.Setter;

public class EventButton extends Button {
    @Getter
    @Setter
    private Event.EventType eventType;

    /**
     * Inflation constructor: it leaves eventType null and applies none of the styling below.
     */
    public EventButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EventButton(Context context, AttributeSet attrs, Event.EventType eventType, String text) {
        super(context, attrs);
        this.eventType = eventType;
        this.setText(text);

        // Converts 70 dp to pixels with rounding. For example, density 1.5 gives 70 × 1.5 + 0.5 =
        // 105.5, cut to 105 px.
        float scale = getContext().getResources().getDisplayMetrics().density;
        int dpAsPixels = (int) (70 * scale + 0.5f);

        this.setHeight(dpAsPixels);
        this.setTextSize(8);
        this.setPadding(3, 3, 3, 3);
        this.setBackgroundColor(getResources().getColor(R.color.rsl_bright_gray));
        this.setTextColor(getResources().getColor(R.color.rsl_black));

        // eventType must be non-null here. If no drawable named event_<name> exists, getIdentifier
        // yields 0 and getDrawable throws.
        int resId = context.getResources().getIdentifier("event_" + Event.EventType.getName(this.eventType.getValue()), "drawable",
                context.getPackageName());

        Drawable image = getResources().getDrawable(resId);
        // setCompoundDrawables draws with the bounds already set on the drawable, so they have to
        // be set before the drawable is attached.
        image.setBounds(0, 20, (int) (image.getIntrinsicWidth() * 1.0), (int) (image.getIntrinsicHeight() * 1.0));
        ScaleDrawable sd = new ScaleDrawable(image, 0, 32.0f, 32.0f);
        this.setCompoundDrawables(null, sd.getDrawable(), null, null);
        this.setCompoundDrawablePadding(20);
    }

    public void markAsSelected() {
        this.setBackgroundColor(getResources().getColor(R.color.rsl_bright_blue));
        this.setTextColor(getResources().getColor(R.color.rsl_white));
    }

    public void markAsNotSelected() {
        this.setBackgroundColor(getResources().getColor(R.color.rsl_bright_gray));
        this.setTextColor(getResources().getColor(R.color.rsl_black));
    }
}
