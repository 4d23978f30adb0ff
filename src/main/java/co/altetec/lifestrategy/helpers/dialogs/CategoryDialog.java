package co.altetec.lifestrategy.helpers.b;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;

import java.util.ArrayList;

/**
 * Base class for dialogs that report to a parent fragment through CategoryDialogListener, so each
 * one must be shown from that fragment's child fragment manager.
 */
public class CategoryDialog extends DialogFragment {
    public CategoryDialogListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host fragment implements the callback interface
        try {
            // Instantiate the CategoryDialogListener so we can send events to the host
            listener = (CategoryDialogListener) getParentFragment();
        } catch (ClassCastException e) {
            // The parent fragment doesn't implement the interface, throw exception
            throw new ClassCastException(context.toString()
                    + " must implement CategoryInterface");
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called on every dismissal, both cancel and confirm, so hosts can reset their state.
        listener.onDismissed();
    }

    public interface CategoryDialogListener {
        void onAddItem(DialogFragment dialog);

        void onDeleteItem(DialogFragment dialog);

        void onRenameItem(DialogFragment dialog);

        void onOrderItems(DialogFragment dialog);

        void renameItem(String newName);

        void addItem(String name);

        void onDismissed();

        String getCaller();

        void confirmDelete();

        void saveOrder(ArrayList<Long> orderedIds);
    }
}
