/*
 * Multi-select spinner like MultiChoiceSpinner, except that its face always shows one fixed text
 * whatever is checked, and the selection starts with nothing checked. Closing the dialog, by Done
 * or by cancelling, resets that text and sends the flag array to a
 * MultiChoiceSpinner.SelectionListener. setSelected replaces the array and reports it in the same
 * way.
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

public class MultiChoiceSpinnerDefaultText extends AppCompatSpinner implements DialogInterface.OnCancelListener, DialogInterface.OnMultiChoiceClickListener {

    private List<String> choices;
    private boolean[] selectedFlags;

    private String defaultText;

    private MultiChoiceSpinner.SelectionListener callback;

    public MultiChoiceSpinnerDefaultText(Context context) {
        super(context);
    }

    public MultiChoiceSpinnerDefaultText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiChoiceSpinnerDefaultText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selectedFlags[which] = isChecked;
    }

    /**
     * Reached from Done too, since Done calls cancel; the text stays defaultText, and only the
     * listener learns the selection.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // set adapter
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { defaultText }));

        // perform callback
        callback.onSelectionChanged(selectedFlags);
    }

    @Override
    public boolean performClick() {
        // build dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The dialog reads its checked state from the same selectedFlags array that its onClick
        // callback writes.
        builder.setMultiChoiceItems(choices.toArray(new CharSequence[choices.size()]), selectedFlags, this);
        builder.setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.setOnCancelListener(this);
        builder.show();
        return true;
    }

    /**
     * Must run before performClick or setSelected, which need the choices, defaultText and
     * listener set here.
     */
    public void setOptions(List<String> items, String text, MultiChoiceSpinner.SelectionListener listener) {
        choices = items;
        defaultText = text;
        callback = listener;

        // initialize selection with all unselected
        selectedFlags = new boolean[items.size()];
        for (int i = 0; i < selectedFlags.length; i++) {
            selectedFlags[i] = false;
        }

        // initialize spinner with text
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { text }));
    }

    public void setSelected(boolean[] selected) {
        // Stores the caller's array itself, so getSelected returns it and ticks in the dialog
        // change it.
        selectedFlags = selected;

        // set adapter
        setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String[] { defaultText }));

        // perform callback
        callback.onSelectionChanged(selected);
    }

    public boolean[] getSelected() {
        return selectedFlags;
    }
}
