package co.altetec.lifestrategy.habits;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Time picker whose result goes to the parent fragment, which must implement OnTimeSetListener.
 * The start time comes from the "time" argument.
 */
public class TimePickerFragment extends DialogFragment {
    long timeMillis;

    public static TimePickerFragment newInstance(long timeMillis) {
        TimePickerFragment timePickerFragment = new TimePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("time", timeMillis);
        timePickerFragment.setArguments(bundle);
        return timePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments 0 is used, whose hour and minute depend on the device time zone.
        timeMillis = getArguments() != null ? getArguments().getLong("time") : 0;

        // Only the hour and minute of the given time are used
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Shown on the caller's child fragment manager, so the caller is the parent fragment,
        // as for DatePickerFragment
        TimePickerDialog.OnTimeSetListener callback = (TimePickerDialog.OnTimeSetListener) getParentFragment();

        // The 12- or 24-hour clock follows the device setting.
        return new TimePickerDialog(getActivity(), callback, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }
}
