package co.altetec.lifestrategy.goals;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.actions.ActionEditFragment;
import co.altetec.lifestrategy.habits.EditHabitFragment;
import co.altetec.lifestrategy.helpers.b.CategoryDialog;

/**
 * Dialog that hosts either an action editor or a habit editor, chosen by the "type" argument, and
 * refreshes the parent EditGoalFragment on save.
 */
public class GoalEditDialog extends android.support.v4.a.h {

    public CategoryDialog.CategoryDialogListener callback;
    public boolean isNew;
    public int currentCategory;
    public String type;

    @Override
    public void a(Context context) {
        super.a(context);
        try {
            // The target fragment must implement CategoryDialogListener; anything else fails fast
            // at attach time.
            callback = (CategoryDialog.CategoryDialogListener) q();
        } catch (ClassCastException e) {
            throw new ClassCastException(d_().toString()
                    + " must implement CategoryInterface");
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);

        // With no arguments the dialog defaults to "new" mode, category 0 and an empty type.
        isNew = i() != null ? i().getBoolean("isNew") : true;
        currentCategory = i() != null ? i().getInt("currentCategory", 0) : 0;
        // An empty type matches neither branch below, so only the cancel button gets a listener
        // and the dialog shows no editor.
        type = i() != null ? i().getString("type") : "";
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View rootView = inflater.inflate(R.layout.dialog_container, container, false);

        // Set other dialog properties
        b().setCanceledOnTouchOutside(true);

        Button cancelButton = (Button)rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                b().dismiss();
            }
        });

        if (type.equals("actions")) {
            ActionEditFragment fragment = new ActionEditFragment();

            if (isNew) {
                b().setTitle(a(R.string.add_task));
            } else {
                b().setTitle(a(R.string.edit_task));
            }

            // Passes this dialog's own arguments on, so the child sees the same isNew and item
            // data.
            fragment.g(i());

            // The child is looked up later by this tag, so the tag here and in the save handler
            // must stay equal.
            o()
                    .a()
                    .a(
                            R.id.dialog_fragment_container,
                            fragment,
                            "editTaskFragmentDialog")
                    .c();

            Button saveButton = (Button)rootView.findViewById(R.id.save_button);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Extract information from the child fragment
                    ActionEditFragment childFragment =
                            (ActionEditFragment)o().a("editTaskFragmentDialog");
                    // The task must be saved before the parent reloads, or the reload would miss
                    // the new row.
                    childFragment.saveTask();

                    ((EditGoalFragment)q()).loadTasks(currentCategory + 1);

                    // Close the dialog
                    b().dismiss();
                }
            });

        } else if (type.equals("habits")) {
            EditHabitFragment fragment = new EditHabitFragment();

            if (isNew) {
                b().setTitle(a(R.string.add_habit));
            } else {
                b().setTitle(a(R.string.edit_habit));
            }

            fragment.g(i());

            o()
                    .a()
                    .a(
                            R.id.dialog_fragment_container,
                            fragment,
                            "editHabitFragmentDialog")
                    .c();

            Button saveButton = (Button)rootView.findViewById(R.id.save_button);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Extract information from the child fragment
                    EditHabitFragment childFragment =
                            (EditHabitFragment)o().a("editHabitFragmentDialog");
                    // The saved habit's id lets the parent select it; isNew tells it whether to
                    // add or update that selection.
                    int habitId = childFragment.saveHabit();

                    ((EditGoalFragment)q()).updateHabitSelection(habitId, isNew);

                    // Close the dialog
                    b().dismiss();
                }
            });
        }

        return rootView;
    }
}
