/*
 * Renames an item of the host fragment. newInstance stores the current name in the arguments,
 * onCreateDialog picks title and layout from the host's caller name and pre-fills the name field,
 * and Save passes the edited text to listener.renameItem. Keeping the name in the argument bundle
 * lets the fragment framework rebuild the dialog with the same name after the fragment is
 * recreated.
 */
package co.altetec.lifestrategy.helpers.b;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import co.altetec.lifestrategy.R;

public class EditNameDialog extends CategoryDialog {
    String currentName;

    /**
     * Use this instead of the constructor; a dialog built with the plain constructor has no
     * arguments and opens with an empty field.
     */
    public static EditNameDialog newInstance(String currentName) {
        EditNameDialog fragment = new EditNameDialog();
        Bundle args = new Bundle();
        args.putString("currentName", currentName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read here rather than at construction because setArguments runs after the constructor;
        // with no arguments the field starts as an empty string.
        currentName = getArguments() != null ? getArguments().getString("currentName") : "";

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final int title;
        final int layout;

        // Lessons and self-knowledge share the category title and layout, so the host's caller
        // name alone decides which table the host renames in.
        switch (listener.getCaller()) {
            case "GoalFragment":
                title = R.string.edit_area_of_life;
                layout = R.layout.dialog_edit_area_of_life;
                break;
            case "LessonsFragment":
                title = R.string.edit_category;
                layout = R.layout.dialog_edit_category;
                break;
            case "SelfKnowledgeFragment":
                title = R.string.edit_category;
                layout = R.layout.dialog_edit_category;
                break;
            case "ActionFragment":
                title = R.string.edit_project;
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
        ((EditText) view.findViewById(R.id.editListName)).setText(currentName);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               EditNameDialog.this.getDialog().cancel();
           }
        });
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               // The text is passed as typed, an empty string included, and the host decides
               // whether to accept it.
               EditText et = (EditText) view.findViewById(R.id.editListName);
               String listName = et.getText().toString();
               listener.renameItem(listName);
           }
        });
        return builder.create();
    }
}
