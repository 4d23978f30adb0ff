/*
 * Shows a month-and-day picker dialog preset to a timestamp passed in through the fragment
 * arguments. newInstance stores the time under the "time" key, and onCreateDialog reads it back
 * and builds a TitledDatePickerDialog. That dialog sends the chosen date to the parent fragment,
 * tries to hide the year column and sets a fixed title. The fragment must be shown as a child of a
 * fragment that implements DatePickerDialog.OnDateSetListener.
 */
package co.altetec.lifestrategy.habits;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.DatePicker;

import co.altetec.lifestrategy.R;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment {
    long timeMillis;

    public static DatePickerFragment newInstance(long timeMillis) {
        DatePickerFragment datePickerFragment = new DatePickerFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("time", timeMillis);
        datePickerFragment.setArguments(bundle);
        return datePickerFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments the picker falls back to time zero, the Unix epoch.
        timeMillis = getArguments() != null ? getArguments().getLong("time") : 0;

        TitledDatePickerDialog dialog;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeMillis);

        // Use the given time as the default date in the picker
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog.OnDateSetListener callback = (DatePickerDialog.OnDateSetListener) getParentFragment();
        // The parent fragment receives the picked date; if it does not implement
        // OnDateSetListener, the cast above throws ClassCastException.
        dialog = new TitledDatePickerDialog(getActivity(), callback, year, month, day);

        // Hide the year field of the picker via reflection
        try {
            // The superclass here is DatePickerDialog, whose private mDatePicker field holds the
            // picker. Its year view is looked up under either of two field names and set to GONE.
            // Any failure in this lookup is caught and ignored, which leaves the year visible.
            Field[] datePickerDialogFields = dialog.getClass().getSuperclass().getDeclaredFields();
            for (Field fld : datePickerDialogFields) {
                if (fld.getName().equals("mDatePicker")) {
                    fld.setAccessible(true);
                    DatePicker datePicker = (DatePicker) fld.get(dialog);
                    Field[] datePickerFields = fld.getType().getDeclaredFields();
                    for (Field datePickerField : datePickerFields) {
                        if ("mYearPicker".equals(datePickerField.getName()) || "mYearSpinner".equals(datePickerField.getName())) {
                            datePickerField.setAccessible(true);
                            ((View) datePickerField.get(datePicker)).setVisibility(View.GONE);
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        dialog.setDialogTitle(getActivity().getString(R.string.date));
        return dialog;
    }
}
