/*
 * A dialog that embeds either an ActionEditFragment or an EditHabitFragment, chosen by the "type"
 * argument, between shared cancel and save buttons. onCreate reads isNew, currentCategory and type
 * from the arguments. The whole argument bundle is then passed on to the embedded fragment. Save
 * calls the child's save method, has the parent EditGoalFragment refresh, then dismisses the
 * dialog.
 */
package co.altetec.lifestrategy.goals;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.actions.ActionEditFragment;
import co.altetec.lifestrategy.habits.EditHabitFragment;
import co.altetec.lifestrategy.helpers.b.CategoryDialog;

public class GoalEditDialog extends DialogFragment {

    /**
     * Resolved from the parent fragment in onAttach.
     */
    public CategoryDialog.CategoryDialogListener callback;
    public boolean isNew;
    public int currentCategory;
    public String type;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A parent fragment that does not implement CategoryDialogListener makes attach fail
            // with a ClassCastException.
            callback = (CategoryDialog.CategoryDialogListener) getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement CategoryInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments the defaults are a new item, category 0 and an empty type. An empty
        // type matches neither branch below, so only the cancel button gets a listener.
        isNew = getArguments() != null ? getArguments().getBoolean("isNew") : true;
        currentCategory = getArguments() != null ? getArguments().getInt("currentCategory", 0) : 0;
        type = getArguments() != null ? getArguments().getString("type") : "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View rootView = inflater.inflate(R.layout.dialog_container, container, false);

        // Set other dialog properties
        getDialog().setCanceledOnTouchOutside(true);

        Button cancelButton = (Button)rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        // The type only changes the title, the embedded fragment and what save does. Both cases
        // share the dialog_container layout and its buttons.
        if (type.equals("actions")) {
            ActionEditFragment fragment = new ActionEditFragment();

            if (isNew) {
                getDialog().setTitle(getString(R.string.add_task));
            } else {
                getDialog().setTitle(getString(R.string.edit_task));
            }

            // The child receives the same bundle, so it sees isNew, currentCategory, type and any
            // other values the caller added.
            fragment.setArguments(getArguments());

            // The tag is how the save listener finds this child again.
            getChildFragmentManager()
                    .beginTransaction()
                    .add(
                            R.id.dialog_fragment_container,
                            fragment,
                            "editTaskFragmentDialog")
                    .commit();

            Button saveButton = (Button)rootView.findViewById(R.id.save_button);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Extract information from the child fragment
                    ActionEditFragment childFragment =
                            (ActionEditFragment)getChildFragmentManager().findFragmentByTag("editTaskFragmentDialog");
                    // Save runs before the parent reloads its tasks with currentCategory + 1
                    // (category 2 passes 3), then the dialog is dismissed.
                    childFragment.saveTask();

                    ((EditGoalFragment)getParentFragment()).loadTasks(currentCategory + 1);

                    // Close the dialog
                    getDialog().dismiss();
                }
            });

        } else if (type.equals("habits")) {
            EditHabitFragment fragment = new EditHabitFragment();

            if (isNew) {
                getDialog().setTitle(getString(R.string.add_habit));
            } else {
                getDialog().setTitle(getString(R.string.edit_habit));
            }

            fragment.setArguments(getArguments());

            getChildFragmentManager()
                    .beginTransaction()
                    .add(
                            R.id.dialog_fragment_container,
                            fragment,
                            "editHabitFragmentDialog")
                    .commit();

            Button saveButton = (Button)rootView.findViewById(R.id.save_button);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Extract information from the child fragment
                    EditHabitFragment childFragment =
                            (EditHabitFragment)getChildFragmentManager().findFragmentByTag("editHabitFragmentDialog");
                    // saveHabit returns the habit's id, which goes to the parent along with isNew
                    // so it can update its habit selection.
                    int habitId = childFragment.saveHabit();

                    ((EditGoalFragment)getParentFragment()).updateHabitSelection(habitId, isNew);

                    // Close the dialog
                    getDialog().dismiss();
                }
            });
        }

        return rootView;
    }
}
