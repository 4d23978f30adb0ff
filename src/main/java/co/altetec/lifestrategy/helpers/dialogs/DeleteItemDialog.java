package co.altetec.lifestrategy.helpers.b;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.altetec.lifestrategy.R;

/**
 * Generic delete confirmation that can be hosted by an activity or by a fragment.
 */
public class DeleteItemDialog extends DialogFragment {
    public DeleteItemListener listener;

    /**
     * A parent fragment that is a DeleteItemListener (an edit form in the tablet pane) is told first;
     * otherwise the activity, or the parent fragment when the activity is not a DeleteItemListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the DeleteItemListener so we can send events to the host
            listener = getParentFragment() instanceof DeleteItemListener ? (DeleteItemListener) getParentFragment() : (DeleteItemListener) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, try the parent fragment
            listener = (DeleteItemListener) getParentFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.delete_selected_item)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DeleteItemDialog.this.getDialog().cancel();
                    }
                })
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The host is told only on confirmation; cancelling sends no callback.
                        listener.onConfirm();
                    }
                });
        return builder.create();
    }

    public interface DeleteItemListener{
        public void onConfirm();
    }
}
