/*
 * A DatePickerDialog that keeps a title chosen by the caller instead of one based on the selected
 * date.
 */
package co.altetec.lifestrategy.habits;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

public class TitledDatePickerDialog extends DatePickerDialog {
    private CharSequence title;

    public TitledDatePickerDialog(Context context,
                                  OnDateSetListener callBack,
                                  int year,
                                  int monthOfYear,
                                  int dayOfMonth) {
        super(context, callBack, year, monthOfYear, dayOfMonth);
    }

    public void setDialogTitle(CharSequence title) {
        this.title = title;
        setTitle(title);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        super.onDateChanged(view, year, month, day);
        // Re-applies the stored title after the superclass handles the change, so the title stays
        // fixed while the user scrolls through dates.
        setTitle(title);
    }
}
