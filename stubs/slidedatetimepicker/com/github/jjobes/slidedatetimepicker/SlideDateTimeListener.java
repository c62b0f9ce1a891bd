// Stand-in for the SlideDateTimePicker library (not served by any registry here): told the date
// and time the user picked.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);
}
