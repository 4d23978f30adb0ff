/*
 * Offers a titled list of deadline choices and passes the tapped entry to the parent fragment
 * through DeadlineListener. onAttach resolves the listener before onCreateDialog builds the list,
 * and each click index maps by position to one listener callback, so the order of the
 * deadlines_dialog_items array and the switch below must stay in step.
 */
package co.altetec.lifestrategy.goals;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.altetec.lifestrategy.R;

public class DeadlineDialog extends DialogFragment {

    /**
     * Set in onAttach from the parent fragment, not the activity, and used by the click handler to
     * report the choice.
     */
    public DeadlineListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casting at attach time makes a parent fragment that does not implement
            // DeadlineListener fail with a ClassCastException before any click.
            listener = (DeadlineListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                     + " must implement DeadlineInterface");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.deadline);
        builder.setItems(R.array.deadlines_dialog_items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position of the selected item
                switch (which) {
                    // Index 0 to 3 follows the item order of the string array; any other index
                    // matches no case and the click does nothing.
                    case 0:
                        listener.onPickDateChosen();
                        break;
                    case 1:
                        listener.onLifelongChosen();
                        break;
                    case 2:
                        listener.onMaybeSomedayChosen();
                        break;
                    case 3:
                        listener.onCompletedChosen();
                        break;
                }
            }
        });
        return builder.create();
    }

    /**
     * One callback per list entry, implemented by the parent fragment that shows this dialog.
     */
    public interface DeadlineListener {
        void onPickDateChosen();
        void onLifelongChosen();
        void onMaybeSomedayChosen();
        void onCompletedChosen();
    }
}
