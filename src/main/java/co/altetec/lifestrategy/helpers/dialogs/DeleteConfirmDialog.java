/*
 * Asks the user to confirm deleting the host fragment's current item, with title and message
 * chosen from the host's caller name. Only the Delete button reaches the host, through
 * listener.confirmDelete, and Cancel just closes the dialog. Both paths end in
 * CategoryDialog.onDismiss, which reports the dismissal to the host through onDismissed.
 */
package co.altetec.lifestrategy.helpers.b;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import co.altetec.lifestrategy.R;

public class DeleteConfirmDialog extends CategoryDialog {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final int title;
        final int message;

        // Lessons and self-knowledge share one title resource but use different message resources,
        // and each area of life and project has its own pair.
        switch (listener.getCaller()) {
            case "GoalFragment":
                title = R.string.delete_current_area_of_life_title;
                message = R.string.delete_area_of_life_message;
                break;
            case "LessonsFragment":
                title = R.string.delete_current_category_question;
                message = R.string.delete_lesson_category_message;
                break;
            case "SelfKnowledgeFragment":
                title = R.string.delete_current_category_question;
                message = R.string.delete_selfknowledge_category_message;
                break;
            case "ActionFragment":
                title = R.string.delete_current_project_question;
                message = R.string.delete_action_list_message;
                break;
            default:
                message = 0;
                title = 0;
        }
        builder.setTitle(title)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        DeleteConfirmDialog.this.getDialog().cancel();
                    }
                })
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No item is passed, so the host must already know which item is current
                        // when it opened this dialog.
                        listener.confirmDelete();
                    }
                });
        return builder.create();
    }
}
