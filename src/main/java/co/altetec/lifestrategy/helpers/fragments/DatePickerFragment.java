package co.altetec.lifestrategy.helpers.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {

    /**
     * Packs the initial time into the arguments bundle so it survives fragment recreation;
     * onCreateDialog reads it back under the "time" key.
     */
    public static DatePickerFragment newInstance(long timeMillis) {
        DatePickerFragment df = new DatePickerFragment();
        Bundle b = new Bundle();
        b.putLong("time", timeMillis);
        df.setArguments(b);
        return df;
    }

    long timeMillis;

    public DatePickerFragment() {
    }

    // Sets the given time in the date picker dialog
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the picker falls back to 0 ms, i.e. the Calendar epoch date in the
        // device time zone.
        timeMillis = getArguments() != null ? getArguments().getLong("time") : 0;

        // Use the given time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is the form DatePickerDialog expects, so no
        // adjustment is made.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog.OnDateSetListener l = (DatePickerDialog.OnDateSetListener) getParentFragment();

        return new DatePickerDialog(getActivity(), l, year, month, day);
    }
}
