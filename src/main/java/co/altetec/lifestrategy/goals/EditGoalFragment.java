/*
 * Creates or edits one goal through a form with text, details, category, project, deadline status,
 * linked core values and habits, plus an image handled by the cropping base class. onCreate reads
 * the "isNew", "entryId" and "currentCategory" arguments and opens the goal database. onCreateView
 * builds the spinners and lists and, for an existing goal, fills them through loadEntry. The
 * activity's floating button calls saveGoal, which writes the goal row and then compares each
 * multi-choice selection with its "initial" copy to add or remove link rows. Dialog callbacks
 * change the shared fields deadline, highlight and projects, and the database is closed in onPause
 * and reopened in onResume.
 */
package co.altetec.lifestrategy.goals;

import android.app.DatePickerDialog;
import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.actions.ActionDao;
import co.altetec.lifestrategy.actions.ActionItem;
import co.altetec.lifestrategy.helpers.MultiChoiceSpinner;
import co.altetec.lifestrategy.helpers.MultiChoiceSpinnerDefaultText;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.b.AddNameDialog;
import co.altetec.lifestrategy.helpers.b.CategoryDialog;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.fragments.DatePickerFragment;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Acts as the listener for click, date, spinner-selection and dialog callbacks. Several interface
 * methods have empty bodies, because this screen uses only the delete confirmation, the deadline
 * choices and the new-project name.
 */
public class EditGoalFragment extends ImageCropFragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener, AdapterView.OnItemSelectedListener, DeadlineDialog.DeadlineListener, DeleteItemDialog.DeleteItemListener, CategoryDialog.CategoryDialogListener {

    GoalDataHelper goalRepository;
    Button deadlineButton;
    private Spinner categorySpinner;
    /**
     * Category rows in spinner order. loadEntry maps a stored category id to a position through
     * this list, and saveGoal maps the selected position back to an id.
     */
    ArrayList<NamedRow> categories;
    private Spinner projectSpinner;
    /**
     * Project rows with two rows that are not stored projects, inserted by loadProjects at
     * positions 0 ("select project") and 1 ("add project"). Stored projects therefore start at
     * index 2.
     */
    ArrayList<NamedRow> projects;
    MultiChoiceSpinner coreValuesSpinner;
    /**
     * Ids parallel to the core value options: index i of any core value selection array refers to
     * coreValueIds.get(i).
     */
    ArrayList<Long> coreValueIds;
    MultiChoiceSpinnerDefaultText habitsSpinner;
    /**
     * habitIds and habitNames are parallel lists, rebuilt together by loadHabits, and index i of
     * each habit selection array refers to both.
     */
    ArrayList<Long> habitIds;
    ArrayList<String> habitNames;
    ListView habitsList;
    View habitsEmptyView;
    ListView tasksList;
    boolean[] coreValueSelection;
    /**
     * Link state last read from or written to the database. saveGoal adds a link where the current
     * selection is true and this is false, and removes one in the opposite case.
     */
    boolean[] initialCoreValueSelection;
    boolean[] habitSelection;
    boolean[] initialHabitSelection;
    /**
     * Deadline in milliseconds. loadEntry shows it as a date only when highlight is 0.
     */
    long deadline;
    /**
     * Deadline status: 0 means a dated deadline, 1 lifelong, 2 maybe someday and 3 completed, as
     * set by the deadline callbacks and decoded in loadEntry.
     */
    int highlight;
    /**
     * Category spinner position. In new mode it starts from the "currentCategory" argument, and
     * each save resets it to the selected position. The fab passes it to imageListener.
     */
    int categoryIndex;
    View goalTasksView;
    Button addTasksButton;
    Button addHabitButton;

    @Override
    public String getCaller() {
        return "EditGoalFragment";
    }

    public long getEntryId() {
        return entryId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database is opened here and again in each onResume, and closed in each onPause.
        goalRepository = new GoalDataHelper(getActivity());
        goalRepository.openDatabase();
        // Without arguments the fragment works as a new-goal form.
        isNew = getArguments() != null ? getArguments().getBoolean("isNew") : true;

        if (isNew) {
            categoryIndex = getArguments() != null ? getArguments().getInt("currentCategory",0) : 0;
            // Example: a "currentCategory" of 3 selects spinner position 2, while both 0 and 1
            // select position 0.
            if (categoryIndex != 0) {
                categoryIndex--;
            }
        } else {
            // Without arguments entryId stays 0.
            entryId = getArguments() != null ? getArguments().getLong("entryId") : 0L;
        }
        setHasOptionsMenu(true);
        backupManager = new BackupManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_goals, container, false);

        TextView fragmentTitle = (TextView) view.findViewById(R.id.fragment_title);
        avatarView = (CircleImageView) view.findViewById(R.id.editGoal_image);
        final LinearLayout goalFragmentContainer = (LinearLayout) view.findViewById(R.id.edit_fragment_container);

        imageButton = (Button) view.findViewById(R.id.editGoal_imageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCrop();
            }
        });

        // A hidden view that gets a fixed id, differing between new and edit mode, and is appended
        // to the form container after the mode is known.
        View dummyFocusView = new View(getActivity());

        // Categories are loaded before the spinner is built so that loadEntry, called further
        // down, can match the stored category against this list.
        categories = goalRepository.listItems(false);

        categorySpinner = (Spinner) view.findViewById(R.id.editGoal_category);
        ArrayAdapter<NamedRow> categoryAdapter = new ArrayAdapter<>(
                getActivity(),
                android.R.layout.simple_spinner_item,
                categories
        );
        categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(categoryAdapter);

        deadlineButton = (Button) view.findViewById(R.id.deadline_picker_button);
        deadlineButton.setOnClickListener(this);
        deadlineButton.setText(getResources().getString(R.string.date));

        coreValuesSpinner = (MultiChoiceSpinner) view.findViewById(R.id.core_values_multi_spinner);
        // loadCoreValues resets every core value to unselected. For an existing goal, loadEntry
        // calls it again and then marks the linked values.
        loadCoreValues();

        projectSpinner = (Spinner) view.findViewById(R.id.editGoal_project);
        loadProjects();

        goalTasksView = view.findViewById(R.id.goal_tasks);
        tasksList = (ListView) view.findViewById(R.id.tasks_list_view);
        tasksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogFragment goalDialog = new GoalEditDialog();
                Bundle args = new Bundle();
                // Passes the project spinner position minus one. For example, a project at
                // position 4 is sent as 3.
                args.putInt("currentCategory", projectSpinner.getSelectedItemPosition() - 1);
                // The tapped row's ActionItem id selects the task the dialog edits.
                args.putLong("entryId", ((ActionItem) tasksList.getItemAtPosition(position)).getId());
                args.putBoolean("isNew", false);
                args.putBoolean("isDialog", true);
                args.putString("type", "actions");
                goalDialog.setArguments(args);
                goalDialog.show(getChildFragmentManager(), "EditTaskDialog");
            }
        });
        addTasksButton = (Button) view.findViewById(R.id.add_tasks_button);
        addTasksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment goalDialog = new GoalEditDialog();
                Bundle args = new Bundle();
                args.putInt("currentCategory", projectSpinner.getSelectedItemPosition() - 1);
                args.putBoolean("isNew", true);
                args.putBoolean("isDialog", true);
                args.putString("type", "actions");
                goalDialog.setArguments(args);
                goalDialog.show(getChildFragmentManager(), "EditTaskDialog");
            }
        });

        habitsSpinner = (MultiChoiceSpinnerDefaultText) view.findViewById(R.id.habits_multi_spinner);
        habitsEmptyView = view.findViewById(R.id.habits_empty_list_view);
        loadHabits();
        // Habits start all unselected, with a matching initial copy. loadEntry replaces both
        // arrays for an existing goal.
        habitSelection = new boolean[habitIds.size()];
        for (int i = 0; i < habitIds.size(); i++) {
            habitSelection[i] = false;
        }
        initialHabitSelection = habitSelection.clone();
        habitsList = (ListView) view.findViewById(R.id.habits_list_view);
        habitsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogFragment goalDialog = new GoalEditDialog();
                Bundle args = new Bundle();
                // The habits list holds OptionItem rows built from the selected habits, so its id
                // is the habit id.
                args.putLong("entryId", ((OptionItem) habitsList.getItemAtPosition(position)).getId());
                args.putBoolean("isNew", false);
                args.putBoolean("isDialog", true);
                args.putString("type", "habits");
                goalDialog.setArguments(args);
                goalDialog.show(getChildFragmentManager(), "EditTaskDialog");
            }
        });
        addHabitButton = (Button) view.findViewById(R.id.add_habit_button);
        addHabitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFragment goalDialog = new GoalEditDialog();
                Bundle args = new Bundle();
                args.putBoolean("isNew", true);
                args.putBoolean("isDialog", true);
                args.putString("type", "habits");
                goalDialog.setArguments(args);
                goalDialog.show(getChildFragmentManager(), "EditTaskDialog");
            }
        });

        String topBarName;
        if (isNew) {
            topBarName = getActivity().getString(R.string.add_goal);

            dummyFocusView.setId(63121132);

            categorySpinner.setSelection(categoryIndex);

            // The default deadline is December 31 of the current year, keeping the current time of
            // day, with highlight 0 so it shows as a date.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MONTH, Calendar.DECEMBER);
            calendar.set(Calendar.DAY_OF_MONTH, 31);
            deadline = calendar.getTimeInMillis();
            String date = DateFormat.getDateFormat(getActivity()).format(calendar.getTime());
            deadlineButton.setText(date);
            highlight = 0;

        } else {
            topBarName = getActivity().getString(R.string.edit_goal);

            dummyFocusView.setId(82121132);
            // loadEntry runs only after every spinner and list has its adapter, because it sets
            // their selections and contents.
            loadEntry(entryId, view);   // To set values already in db (new entries won't have id)
        }

        fragmentTitle.setText(topBarName);
        // titleListener comes from the base class and receives the same text shown in the fragment
        // title.
        titleListener.onTitleChosen(topBarName);
        dummyFocusView.setVisibility(View.GONE);
        goalFragmentContainer.addView(dummyFocusView);

        // The floating button lives in the activity layout, so each time the view is created its
        // click listener is replaced with this fragment's save action.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveGoal();
                // This runs even when saveGoal rejected an empty goal. In that case categoryIndex
                // keeps its previous value.
                imageListener.onImageAction(categoryIndex);
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // Only the delete item is handled. Any other item returns false so it is left to other
        // handlers. The actual deletion happens later, in onConfirm.
        if (item.getItemId() == R.id.action_delete) {
            DialogFragment deleteDialog = new DeleteItemDialog();
            deleteDialog.show(getChildFragmentManager(), "DeleteDialog");
            result = true;
        }
        return result;
    }

    public void saveGoal() {
        // Fields are looked up through the activity, not the fragment view. A goal that is empty
        // or only whitespace stops the save before any database write.
        EditText goalText = (EditText) getActivity().findViewById(R.id.editGoal);
        String goal = goalText.getText().toString().trim();
        if (goal.length() == 0) {
            Toast.makeText(getActivity(), R.string.first_field_required, Toast.LENGTH_SHORT).show();
        } else {
            EditText detailsText = (EditText) getActivity().findViewById(R.id.editGoal_details);
            // Unlike the goal text, the details are stored untrimmed.
            String details = detailsText.getText().toString();

            // Updated here so the fab callback reports the category that was just saved.
            categoryIndex = categorySpinner.getSelectedItemPosition();
            long categoryId = ((NamedRow) categorySpinner.getSelectedItem()).getId();
            long projectId = ((NamedRow) projectSpinner.getSelectedItem()).getId();
            ContentValues values = new ContentValues();
            long timeMillis = Calendar.getInstance().getTimeInMillis();
            values.put("updated_time", timeMillis);
            values.put("goal", goal);
            values.put("details", details);
            values.put("category", categoryId);
            values.put("deadline", deadline);
            values.put("highlight", highlight);
            values.put("project", projectId);
            // isNew holds the "isNew" argument: true inserts a new row and clears the
            // form for another entry, false updates the row with entryId.
            if (isNew) {
                // Only inserts set created_time, while updated_time is written on every save.
                values.put("created_time", timeMillis);
                // The new row id is stored in entryId so the link rows and the image name below
                // refer to it. isNew stays true, so the next save inserts another goal.
                entryId = goalRepository.insertRow(false, values);
                goalText.setText("");
                goalText.requestFocus();
                detailsText.setText("");
                // The form is reset for the next goal: the project goes back to the placeholder
                // row and any cropped image is saved, then cleared.
                projectSpinner.setSelection(0);
                if (croppedBitmap != null) {
                    // The image file name "g-<id>.jpg" is the same one loadEntry loads and
                    // onConfirm deletes.
                    saveImage("g-" + entryId + ".jpg");
                    avatarView.setImageResource(android.R.color.white);
                    croppedBitmap = null;
                }
            } else {
                // The where clause is built from the numeric entryId, so the update targets that
                // single row.
                String where = "_id=" + entryId;
                goalRepository.updateRow(false, values, where);
                if (croppedBitmap != null) {
                    saveImage("g-" + entryId + ".jpg");
                }
            }

            // Example: initial [true, false, false] and selected [false, true, false] remove the
            // link to coreValueIds.get(0), add one to coreValueIds.get(1) and leave index 2 alone.
            // The loop needs both arrays and coreValueIds to have the same length.
            boolean[] selectedCoreValues = coreValuesSpinner.getSelected();
            for (int i = 0; i < selectedCoreValues.length; i++) {
                if (!initialCoreValueSelection[i] && selectedCoreValues[i]) {
                    Log.d("Insert", "" + i);
                    goalRepository.addGoalLink(entryId, coreValueIds.get(i), "core_values");
                } else if (initialCoreValueSelection[i] && !selectedCoreValues[i]) {
                    Log.d("Delete", "" + i);
                    goalRepository.removeGoalLink(entryId, coreValueIds.get(i), "core_values");
                }
            }
            // In new mode every value is cleared so the next goal starts with nothing selected. In
            // edit mode the saved selection becomes the new baseline, so saving again neither
            // re-adds nor re-removes links.
            if (isNew) {
                coreValueSelection = new boolean[coreValueIds.size()];
                for (int i = 0; i < coreValueIds.size(); i++) {
                    coreValueSelection[i] = false;
                }
                initialCoreValueSelection = coreValueSelection.clone();
                coreValuesSpinner.setSelected(coreValueSelection);
            } else{
                initialCoreValueSelection = selectedCoreValues.clone();
            }

            // Habits use the same comparison and baseline reset as core values, with the "habits"
            // link type.
            boolean[] selectedHabits = habitsSpinner.getSelected();
            for (int i = 0; i < selectedHabits.length; i++) {
                if (!initialHabitSelection[i] && selectedHabits[i]) {
                    Log.d("Insert", "" + i);
                    goalRepository.addGoalLink(entryId, habitIds.get(i), "habits");
                } else if (initialHabitSelection[i] && !selectedHabits[i]) {
                    Log.d("Delete", "" + i);
                    goalRepository.removeGoalLink(entryId, habitIds.get(i), "habits");
                }
            }
            if (isNew) {
                habitSelection = new boolean[habitIds.size()];
                for (int i = 0; i < habitIds.size(); i++) {
                    habitSelection[i] = false;
                }
                initialHabitSelection = habitSelection.clone();
                habitsSpinner.setSelected(habitSelection);
            } else {
                initialHabitSelection = selectedHabits.clone();
            }

            Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
            // Each successful save, whether insert or update, signals the backup manager.
            backupManager.dataChanged();
        }
    }

    @Override
    public void onConfirm() {
        // Deletes the goal row first, then its link rows, and finally its image file under the
        // same "g-<id>.jpg" name used when saving.
        goalRepository.deleteRow(false, entryId);
        goalRepository.deleteGoalLinks(entryId);
        imageListener.onImageCancelled();
        backupManager.dataChanged();
        deleteImage("g-" + entryId + ".jpg");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the helper is closed only while the fragment is not in the
        // foreground.
        goalRepository.closeDatabase();
    }

    @Override
    public void onResume() {
        super.onResume();
        goalRepository.openDatabase();
    }

    @Override
    public void loadEntry(long id, View view) {
        // Fills every field from the stored goal. It is only called in edit mode, after the
        // spinners and lists have adapters.
        GoalItem goal = goalRepository.getGoal(id);
        EditText goalText = (EditText) view.findViewById(R.id.editGoal);
        goalText.setText(goal.getName());
        EditText detailsText = (EditText) view.findViewById(R.id.editGoal_details);
        detailsText.setText(goal.getDetails());
        // If no category id matches, the spinner keeps its current selection.
        for (int i = 0; i<categories.size(); i++) {
            if (goal.getCategoryId() == categories.get(i).getId()) {
                categorySpinner.setSelection(i);
                break;
            }
        }
        deadline = goal.getDeadline();
        highlight = goal.getHighlight();
        // highlight decides the button label. Only the dated case (0, or any value other than 1 to
        // 3) formats the stored deadline.
        if (highlight == 1) {
            deadlineButton.setText(getResources().getString(R.string.lifelong));
        } else if (highlight == 2) {
            deadlineButton.setText(getResources().getString(R.string.maybe_someday));
        } else if (highlight == 3) {
            deadlineButton.setText(getResources().getString(R.string.completed));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(deadline);
            String date = DateFormat.getDateFormat(getActivity()).format(calendar.getTime());
            deadlineButton.setText(date);
        }

        // Reloading core values gives fresh all-false arrays, which the loop below then marks from
        // the goal's linked core values.
        loadCoreValues();
        ArrayList<? extends OptionItem> coreValueConnections = goalRepository.getLinkedItems(entryId, "core_values");
        Log.d("CoreValuesConnections", "" + coreValueConnections.size());
        for (int i = 0; i < coreValueIds.size(); i++) {
            for (int j = 0; j < coreValueConnections.size(); j++) {
                if (coreValueIds.get(i) == coreValueConnections.get(j).getId()) {
                    coreValueSelection[i] = true;
                    break;
                }
            }
        }
        // The loaded links become the baseline that saveGoal compares against.
        initialCoreValueSelection = coreValueSelection.clone();
        coreValuesSpinner.setSelected(coreValueSelection);

        // The two placeholder rows are part of the search. If no project matches, the selection is
        // left unchanged.
        for (int i = 0; i < projects.size(); i++) {
            if (goal.getProject() == projects.get(i).getId()) {
                projectSpinner.setSelection(i);
                break;
            }
        }

        // One pass sets the habit flags and collects the linked habits shown in the list below the
        // spinner. It uses the habit lists already loaded in onCreateView.
        ArrayList<? extends OptionItem> habitConnections = goalRepository.getLinkedItems(entryId, "habits");
        ArrayList<OptionItem> habitDetails = new ArrayList<>();
        habitSelection = new boolean[habitIds.size()];
        for (int i = 0; i < habitIds.size(); i++) {
            habitSelection[i] = false;
            for (int j = 0; j < habitConnections.size(); j++) {
                if (habitIds.get(i) == habitConnections.get(j).getId()) {
                    OptionItem habit = new OptionItem();
                    habit.setId(habitIds.get(i));
                    habit.setName(habitNames.get(i));
                    habitDetails.add(habit);
                    habitSelection[i] = true;
                }
            }
        }
        initialHabitSelection = habitSelection.clone();
        habitsSpinner.setSelected(habitSelection);
        showHabits(habitDetails);

        String fileName = "g-" + entryId + ".jpg";
        loadImage(fileName);
    }

    @Override
    public void onClick(View view) {
        // Only the deadline button is registered with this listener.
        if (view.getId() == deadlineButton.getId()) {
            // The DeadlineListener methods below handle the choice made in this dialog.
            DialogFragment deadlineDialog = new DeadlineDialog();
            deadlineDialog.show(getChildFragmentManager(), "GoalDeadlineDialog");
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Keeps the current time of day. month is zero-based, as supplied by the date picker, and
        // highlight 0 marks the deadline as dated.
        calendar.set(year, month, day);
        String date = DateFormat.getDateFormat(getActivity()).format(calendar.getTime());
        deadlineButton.setText(date);
        deadline = calendar.getTimeInMillis();
        highlight = 0;
    }

    @Override
    public void onPickDateChosen() {
        // The picker opens at the current deadline value.
        DialogFragment datePickerFragment = DatePickerFragment.newInstance(deadline);
        datePickerFragment.show(getChildFragmentManager(), "DatePickerDialog");
    }

    @Override
    public void onLifelongChosen() {
        // The status choices leave deadline unchanged. saveGoal still writes it along with the new
        // highlight.
        highlight = 1;
        deadlineButton.setText(getResources().getString(R.string.lifelong));
    }

    @Override
    public void onMaybeSomedayChosen() {
        highlight = 2;
        deadlineButton.setText(getResources().getString(R.string.maybe_someday));
    }

    @Override
    public void onCompletedChosen() {
        highlight = 3;
        deadlineButton.setText(getResources().getString(R.string.completed));
    }

    public void loadProjects() {
        // A separate task database helper is opened and closed within this method.
        ActionDao taskRepository = new ActionDao(getActivity());
        taskRepository.openDatabase();
        projects = taskRepository.listItems(false);
        NamedRow selectProjectText = new NamedRow();
        selectProjectText.setName(getString(R.string.select_project));
        NamedRow addProjectText = new NamedRow();
        addProjectText.setName(getString(R.string.add_project));
        // Example: with three stored projects the list has five rows, and the stored ones sit at
        // positions 2 to 4.
        projects.add(0,selectProjectText);
        projects.add(1,addProjectText);

        ArrayAdapter<NamedRow> projectAdapter = new ArrayAdapter<NamedRow>(
                getActivity(), android.R.layout.simple_spinner_item,projects) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View text;
                // Position 0 is hidden in the dropdown, so the "select project" text appears only
                // on the closed spinner. Position 1 stays visible as the add-project entry.
                if (position == 0) {
                    // Replace the text view of 'Instruction' by zero since we don't want to reuse this view
                    text = new TextView(getContext());
                    ((TextView) text).setHeight(0);
                    text.setVisibility(View.GONE);
                } else {
                    // Passing null as convertView makes every row a fresh view, so the zero-height
                    // placeholder view is never reused for a real row.
                    text = super.getDropDownView(position, null, parent);
                }

                parent.setVerticalScrollBarEnabled(false);
                return text;
            }
        };
        projectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        projectSpinner.setAdapter(projectAdapter);
        // The listener is set after the adapter, and onItemSelected relies on the placeholder
        // positions 0 and 1.
        projectSpinner.setOnItemSelectedListener(this);
        taskRepository.closeDatabase();
    }

    public void loadHabits() {
        // Rebuilds both parallel habit lists from the database. The spinner callback turns a
        // boolean selection back into OptionItems for the list below the spinner.
        ArrayList<? extends  OptionItem> habits = goalRepository.getHabits();
        habitIds = new ArrayList<>();
        habitNames = new ArrayList<>();
        for (int i = 0; i < habits.size(); i++) {
            habitIds.add(habits.get(i).getId());
            habitNames.add(habits.get(i).getName());
        }
        habitsSpinner.setOptions(habitNames, getString(R.string.select_habits),
                new MultiChoiceSpinner.SelectionListener() {
                    @Override
                    public void onSelectionChanged(boolean[] selected) {
                        ArrayList<OptionItem> selectedOptions = new ArrayList<>();
                        for (int i = 0; i < habitIds.size(); i++) {
                            if (selected[i]) {
                                OptionItem habit = new OptionItem();
                                habit.setId(habitIds.get(i));
                                habit.setName(habitNames.get(i));
                                selectedOptions.add(habit);
                            }
                        }
                        showHabits(selectedOptions);
                    }
                });
    }

    /**
     * Reloads the habits and realigns both habit selection arrays after the habit with this id has
     * been added (isNew) or has changed its position. If the id is not found, its index is taken
     * as 0.
     */
    public void updateHabitSelection(int id, boolean isNew) {
        int index, previousIndex, shift;

        // Copied because the edit branch overwrites initialHabitSelection in place while it still
        // reads the old values.
        boolean[] previousInitialSelection = initialHabitSelection.clone();

        if (!isNew) {
            previousIndex = 0;
            for (int j = 0; j < habitIds.size(); j++) {
                if (habitIds.get(j) == id) {
                    previousIndex = j;
                }
            }
        } else {
            previousIndex = 0;
        }
        // The current selection is read before loadHabits replaces the option lists.
        boolean[] selectedHabits = habitsSpinner.getSelected();
        loadHabits();
        index = 0;
        for (int j = 0; j < habitIds.size(); j++) {
            if (habitIds.get(j) == id) {
                index = j;
            }
        }

        // Example: old habits [A, C] selected [true, false], with new habit B at index 1, give
        // [true, true, false]. The new habit is selected but its initial flag is false, so the
        // next save adds its link.
        if (isNew) {
            initialHabitSelection = new boolean[habitIds.size()];
            boolean[] newSelectedHabits = new boolean[habitIds.size()];
            for (int j = 0; j < newSelectedHabits.length; j++) {
                if (j < index) {
                    newSelectedHabits[j] = selectedHabits[j];
                    initialHabitSelection[j] = previousInitialSelection[j];
                } else if (j > index) {
                    newSelectedHabits[j] = selectedHabits[j - 1];
                    initialHabitSelection[j] = previousInitialSelection[j - 1];
                } else if (j == index) {
                    newSelectedHabits[j] = true;
                    initialHabitSelection[j] = false;
                }
            }
            habitsSpinner.setSelected(newSelectedHabits);
        }
        // Example: old order [a, b, c, d, e] with d moving from index 3 to 1 (shift 2) gives [a,
        // d, b, c, e]. Rows outside both indexes are copied, the moved row takes its old slot, and
        // rows between shift by one.
        if (!isNew) {
            if (index != previousIndex) {
                shift = previousIndex - index;
                boolean[] newHabitSelection = new boolean[habitIds.size()];
                for (int j = 0; j < newHabitSelection.length; j++) {
                    if (j < previousIndex && j < index) {
                        newHabitSelection[j] = selectedHabits[j];
                        initialHabitSelection[j] = previousInitialSelection[j];
                    } else if (j > previousIndex && j > index) {
                        newHabitSelection[j] = selectedHabits[j];
                        initialHabitSelection[j] = previousInitialSelection[j];
                    } else if (j == index) {
                        newHabitSelection[j] = selectedHabits[j + shift];
                        initialHabitSelection[j] = previousInitialSelection[j + shift];
                    } else if (shift > 0) {
                        newHabitSelection[j] = selectedHabits[j - 1];
                        initialHabitSelection[j] = previousInitialSelection[j - 1];
                    } else if (shift < 0) {
                        newHabitSelection[j] = selectedHabits[j + 1];
                        initialHabitSelection[j] = previousInitialSelection[j + 1];
                    }
                }
                habitsSpinner.setSelected(newHabitSelection);
            } else {
                // If the habit keeps its position, the selection is restored as it was.
                habitsSpinner.setSelected(selectedHabits);
            }
        }
    }

    public void loadCoreValues() {
        ArrayList<? extends  OptionItem> coreValues = goalRepository.getCoreValues();
        coreValueIds = new ArrayList<>();
        ArrayList<String> coreValueOptions = new ArrayList<>();
        for (int i = 0; i < coreValues.size(); i++) {
            coreValueIds.add(coreValues.get(i).getId());
            coreValueOptions.add(coreValues.get(i).getName());
        }
        Log.d("CoreValuesSize", "" + coreValues.size());
        // The listener is empty, so changing a core value selection only updates the spinner, and
        // the links change on save.
        coreValuesSpinner.setOptions(coreValueOptions, coreValueOptions,
                getString((R.string.all_core_values)), getString(R.string.select_core_values),
                new MultiChoiceSpinner.SelectionListener() {
                    @Override
                    public void onSelectionChanged(boolean[] selected) {

                    }
                });
        // Every call replaces both arrays with all-false ones of the current size, dropping any
        // earlier selection.
        coreValueSelection = new boolean[coreValueIds.size()];
        Arrays.fill(coreValueSelection, false);
        initialCoreValueSelection = coreValueSelection.clone();
        coreValuesSpinner.setSelected(coreValueSelection);
    }

    public void loadTasks(int position) {
        // The row's id is used as the list id whose actions are loaded. onItemSelected only calls
        // this for positions 2 and above, which are stored projects.
        long categoryId = ((NamedRow) projectSpinner.getItemAtPosition(position)).getId();
        Log.d("CategoryPosition", "" + categoryId);
        ActionDao taskRepository = new ActionDao(getActivity());
        taskRepository.openDatabase();
        ArrayList<ActionItem> tasks = taskRepository.getActionsForList(categoryId);
        taskRepository.closeDatabase();
        ArrayAdapter<ActionItem> taskArrayAdapter = new ArrayAdapter<>(
                getActivity(),
                R.layout.list_row,
                R.id.entry_text,
                tasks
        );
        tasksList.setAdapter(taskArrayAdapter);
        // The empty view sits inside goalTasksView and shows when the project has no tasks.
        tasksList.setEmptyView(goalTasksView.findViewById(R.id.tasks_empty_list_view));
    }

    public void showHabits(ArrayList<OptionItem> habitDetails) {
        // Each call replaces the whole adapter with the given rows.
        ArrayAdapter<OptionItem> habitArrayAdapter = new ArrayAdapter<>(
                getActivity(),
                R.layout.list_row,
                R.id.entry_text,
                habitDetails
        );
        habitsList.setAdapter(habitArrayAdapter);
        habitsList.setEmptyView(habitsEmptyView);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Position 0 is the "select project" placeholder and hides the task section. Position 1
        // asks for a new project name, which arrives in addItem.
        if (i == 0) {
            goalTasksView.setVisibility(View.GONE);
        } else if (i == 1) {
            DialogFragment addNameDialog = new AddNameDialog();
            addNameDialog.show(getChildFragmentManager(), "NewProjectDialog");
        } else {
            goalTasksView.setVisibility(View.VISIBLE);
            loadTasks(i);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onDeleteItem(DialogFragment dialog) {
    }

    @Override
    public void onOrderItems(DialogFragment dialog) {
        // Nothing happens here
    }

    @Override
    public void onAddItem(DialogFragment dialog) {
    }

    @Override
    public void onRenameItem(DialogFragment dialog) {
    }

    @Override
    public void addItem(String name) {
        ContentValues values = new ContentValues();
        long timeMillis = Calendar.getInstance().getTimeInMillis();
        // The new project row is written through ActionDao with the entered name in the "list"
        // column.
        values.put("list", name);
        // The new project goes at the end: the size counts the two placeholder rows, so it passes
        // every stored project position.
        values.put("position", projects.size());
        values.put("created_time", timeMillis);
        values.put("updated_time", timeMillis);
        ActionDao actionDao = new ActionDao(getActivity());
        actionDao.openDatabase();
        actionDao.insertRow(true, values);
        actionDao.closeDatabase();

        backupManager.dataChanged();

        // Reloads the projects and selects the last row, which addItem expects to be the project
        // just inserted.
        loadProjects();
        projectSpinner.setSelection(projects.size()-1);


        // Sets the "refreshActions" preference flag. commit writes it synchronously.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putBoolean("refreshActions", true);
        editor.commit();
    }

    @Override
    public void renameItem(String name) {
    }

    @Override
    public void onDismissed() {
        // Closing the new-project dialog without a name moves the spinner off the "add project"
        // row, so picking it again fires a selection; a project just added stays selected.
        if (projectSpinner.getSelectedItemPosition() == 1) projectSpinner.setSelection(0);
    }

    @Override
    public void saveOrder(ArrayList<Long> idArrayList) {
        // Nothing happens here
    }

    @Override
    public void confirmDelete() {

    }
}
