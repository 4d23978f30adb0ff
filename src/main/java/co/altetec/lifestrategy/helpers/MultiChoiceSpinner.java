/*
 * Spinner that opens a multi-select dialog instead of a drop-down and shows a one-line summary of
 * the selection. setOptions supplies the dialog texts, the summary labels and a listener, and
 * starts with every item checked. Ticks in the dialog flip entries of the shared selectedFlags
 * array; closing the dialog runs onCancel, which rebuilds the summary and passes the array to the
 * listener. setSelected builds the same summary and makes the same callback for a selection set
 * from code.
 */
package co.altetec.lifestrategy.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;

import co.altetec.lifestrategy.R;

import java.util.List;

public class MultiChoiceSpinner extends AppCompatSpinner implements DialogInterface.OnCancelListener, DialogInterface.OnMultiChoiceClickListener {

    private List<String> choices;
    private List<String> labels;
    /**
     * One flag per choice; the same array is handed to the dialog, so its ticks and this field
     * stay in step.
     */
    private boolean[] selectedFlags;

    /**
     * Summary shown when every flag is true; noneSelectedText is shown when none are.
     */
    private String allSelectedText;
    private String noneSelectedText;

    private SelectionListener callback;

    public MultiChoiceSpinner(Context context) {
        super(context);
    }

    public MultiChoiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiChoiceSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        // which is the index of the tapped item in choices.
        selectedFlags[which] = isChecked;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Both the Done button and dismissal by back or an outside tap arrive here, since Done
        // calls cancel. Example: labels A, B, C with flags true, false, true give "A, C"; all true
        // give allSelectedText and all false give noneSelectedText.
        StringBuffer spinnerBuffer = new StringBuffer();

        // determine label to show in spinner
        boolean someUnselected = false;
        boolean someSelected = false;
        // Loops over labels and indexes selectedFlags with the same i, so labels must not be
        // longer than the flag array.
        for (int i = 0; i < labels.size(); i++) {
            if (selectedFlags[i]) {
                spinnerBuffer.append(labels.get(i));
                spinnerBuffer.append(", ");
                someSelected = true;
            } else {
                someUnselected = true;
            }
        }

        String label;
        if (!someSelected) {
            label = noneSelectedText;
        } else if (someUnselected) {
            label = spinnerBuffer.toString();
            // Drops the trailing ", " left after the last appended label.
            if (label.length() > 2) label = label.substring(0, label.length() - 2);
        } else {
            label = allSelectedText;
        }

        // set adapter
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { label }));

        // perform callback
        callback.onSelectionChanged(selectedFlags);
    }

    @Override
    public boolean performClick() {
        // build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog starts checked from selectedFlags and reports each tap to onClick above.
        builder.setMultiChoiceItems(choices.toArray(new CharSequence[choices.size()]), selectedFlags, this);
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(this);
        builder.show();
        // Returning true marks the click as handled, so the built-in drop-down never opens.
        return true;
    }

    /**
     * Must run before performClick or setSelected, which use the lists and listener set here.
     * items are the dialog texts and values the summary labels, one per item.
     */
    public void setOptions(List<String> items, List<String> values, String allText, String noneText, SelectionListener listener) {
        choices = items;
        labels = values;
        allSelectedText = allText;
        noneSelectedText = noneText;
        callback = listener;

        // initialize choices with all selected
        selectedFlags = new boolean[items.size()];
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = true;
        }

        // initialize spinner with text
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { allText }));
    }

    public void setSelected(boolean[] selected) {
        // Keeps the caller's array itself, so later ticks in the dialog write into it.
        selectedFlags = selected;

        StringBuffer spinnerBuffer = new StringBuffer();

        // determine label to show in spinner
        boolean someUnselected = false;
        boolean someSelected = false;
        for (int i = 0; i < labels.size(); i++) {
            if (selected[i]) {
                spinnerBuffer.append(labels.get(i));
                spinnerBuffer.append(", ");
                someSelected = true;
            } else {
                someUnselected = true;
            }
        }

        String label;
        if (!someSelected) {
            label = noneSelectedText;
        } else if (someUnselected) {
            label = spinnerBuffer.toString();
            if (label.length() > 2) label = label.substring(0, label.length() - 2);
        } else {
            label = allSelectedText;
        }

        // set adapter
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { label }));

        // perform callback
        callback.onSelectionChanged(selected);
    }

    /**
     * Returns the live array, not a copy.
     */
    public boolean[] getSelected() {
        return selectedFlags;
    }

    /**
     * Receives the whole flag array, indexed like the choices list.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean[] selected);
    }
}
