/*
 * Shows a one-line message after a premium purchase, with no buttons and no listener, so it closes
 * only by the default cancel behavior.
 */
package co.altetec.lifestrategy.helpers.b;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import co.altetec.lifestrategy.R;

public class PremiumBoughtDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.premium_bought_message);
        return builder.create();
    }
}
