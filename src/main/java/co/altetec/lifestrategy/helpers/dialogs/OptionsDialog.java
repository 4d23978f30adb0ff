/*
 * Shows the management menu for the host's list and forwards the tapped entry to the matching
 * listener callback, passing this dialog instance. The host's caller name chooses both the entries
 * array and the title, and the host decides what each action opens next.
 */
package co.altetec.lifestrategy.helpers.b;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import co.altetec.lifestrategy.R;

public class OptionsDialog extends CategoryDialog {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final int title;
        final int options;

        // Lessons and self-knowledge share the categories array and title; areas of life and
        // projects each have their own.
        switch (listener.getCaller()) {
            case "GoalFragment":
                options = R.array.manage_areas_of_life_items;
                title = R.string.areas_of_life;
                break;
            case "LessonsFragment":
                options = R.array.manage_categories_items;
                title = R.string.categories;
                break;
            case "SelfKnowledgeFragment":
                options = R.array.manage_categories_items;
                title = R.string.categories;
                break;
            case "ActionFragment":
                options = R.array.manage_lists_items;
                title = R.string.your_projects;
                break;
            default:
                options = 0;
                title = 0;
        }

        builder.setTitle(title);
        // Clicks are dispatched by position only, so each options array must list its entries as
        // Order, Add, Rename, Delete in that order.
        builder.setItems(options, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Positions 0 to 3 map to order, add, rename and delete; any other position
                // matches no case and does nothing.
                switch(which) {
                    case 0: //Order
                        listener.onOrderItems(OptionsDialog.this);
                        break;
                    case 1: //Add
                        listener.onAddItem(OptionsDialog.this);
                        break;
                    case 2: //Rename
                        listener.onRenameItem(OptionsDialog.this);
                        break;
                    case 3: //Delete
                        listener.onDeleteItem(OptionsDialog.this);
                        break;
                }
            }
        });
        return builder.create();
    }
}
