/*
 * Builds an add-item dialog for whichever host fragment opened it. The caller name reported by the
 * listener picks a title and a layout, and the Save button reads the text field from that layout
 * and hands it to listener.addItem. The listener is the parent fragment bound in
 * CategoryDialog.onAttach, so both getCaller and addItem run on the host, which owns storing the
 * new name.
 */
package co.altetec.lifestrategy.helpers.b;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import co.altetec.lifestrategy.R;

public class AddNameDialog extends CategoryDialog {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final int title;
        final int layout;
        // getCaller is read each time the dialog is built, after onAttach has set listener, so a
        // recreated dialog takes the same branch as long as the host reports the same name.
        String caller = listener.getCaller();
        Log.d("Caller",caller);
        // "LessonsFragment" and "SelfKnowledgeFragment" share the category title and layout, and
        // "ActionFragment" and "EditGoalFragment" share the project title and layout.
        switch (caller) {
            case "GoalFragment":
                title = R.string.add_area_of_life;
                layout = R.layout.dialog_edit_area_of_life;
                break;
            case "LessonsFragment":
                title = R.string.add_category;
                layout = R.layout.dialog_edit_category;
                break;
            case "SelfKnowledgeFragment":
                title = R.string.add_category;
                layout = R.layout.dialog_edit_category;
                break;
            case "ActionFragment":
                title = R.string.add_project;
                layout = R.layout.dialog_edit_action_list;
                break;
            case "EditGoalFragment":
                title = R.string.add_project;
                layout = R.layout.dialog_edit_action_list;
                break;
            default:
                title = 0;
                layout = 0;
        }
        builder.setTitle(title);

        // Pass null as the parent view because its going in the dialog layout
        final View view = inflater.inflate(layout, null);
        builder.setView(view);
        // Add action buttons
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        AddNameDialog.this.getDialog().cancel();
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The field is looked up by the same id whichever layout was inflated, so
                        // every layout chosen above needs an EditText with id editListName. The
                        // text goes to the host as typed, an empty string included.
                        EditText et = (EditText) view.findViewById(R.id.editListName);
                        String listName = et.getText().toString();
                        listener.addItem(listName);
                    }
                });
        return builder.create();
    }
}
