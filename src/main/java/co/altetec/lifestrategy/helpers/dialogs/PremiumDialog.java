/*
 * Offers the premium purchase. Buy calls listener.onBuy on the host, and Cancel only closes the
 * dialog. onAttach binds the listener to the activity and falls back to the parent fragment only
 * when that cast fails, so an activity implementing PremiumListener takes priority over a parent
 * fragment that also does.
 */
package co.altetec.lifestrategy.helpers.b;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.altetec.lifestrategy.R;

public class PremiumDialog extends DialogFragment{
    public PremiumListener listener;

    /**
     * If the activity is not a PremiumListener, the second cast runs, and it throws
     * ClassCastException when the parent fragment isn't one either.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // Instantiate the PremiumListener so we can send events to the host
            listener = (PremiumListener) getActivity();
        } catch (ClassCastException e) {
            // The activity doesn't implement the interface, try the parent fragment
            listener = (PremiumListener) getParentFragment();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.premium_dialog_message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PremiumDialog.this.getDialog().cancel();
                    }
                })
                .setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        listener.onBuy();
                    }
                });
        return builder.create();
    }

    /**
     * The callback the host implements; it is called only from the positive button.
     */
    public interface PremiumListener{
        public void onBuy();
    }
}
