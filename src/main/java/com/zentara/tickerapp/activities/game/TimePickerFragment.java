package com.zentara.tickerapp.activities.game;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

import java.util.Calendar;

/**
 * Asks the ticker console for a time of day, 24 h, starting now; AdminActivity.onTimeSet gets it.
 */
public class TimePickerFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar now = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), (AdminActivity) getActivity(),
                now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
    }
}
