package co.altetec.lifestrategy.actions;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.fragments.DatePickerFragment;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fragment to edit tasks: name, details, project, an optional date and time, and a reminder
 * scheduled through TaskAlarm.
 */
public class ActionEditFragment extends ImageCropFragment implements
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener,
        DeleteItemDialog.DeleteItemListener {

    /**
     * A position in the project spinner, not a project id. It is passed to imageListener after
     * saving; the activity shows page currentCategory + 1.
     */
    public int currentCategory;
    /**
     * Open from onCreate to onPause and again from each onResume. onCreateView and loadEntry use
     * it before the first onResume.
     */
    ActionDao actionDao;
    ArrayList<NamedRow> projects;
    // The task's date and time in ms; highlight is 1 once the user has picked one.
    long taskDate;
    /**
     * 0 means no date was chosen. The task is then saved with date 0, even though taskDate holds
     * the current time.
     */
    int highlight;

    // UI References
    private Spinner projectSpinner;
    private Spinner alarmSpinner;
    private Button dateButton;
    private Button timeButton;

    public ActionEditFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionDao = new ActionDao(getActivity());

        actionDao.openDatabase();
        // isNew marks a new task. With no arguments the form opens in add mode.
        isNew = getArguments() != null ? getArguments().getBoolean("isNew") : true;
        // With arguments but no isNew key, getBoolean gives false and the form opens in edit mode.
        if (isNew) {
            // currentCategory arrives as a pager page, where page 0 is "all projects": pages 0
            // and 1 both select the first project.
            currentCategory = getArguments() != null ? getArguments().getInt("currentCategory", 0) : 0;
            if (currentCategory != 0) {
                currentCategory--;
            }
        } else {
            entryId = getArguments() != null ? getArguments().getLong("entryId") : 0;
        }
        setHasOptionsMenu(true);
        backupManager = new BackupManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_actions, container, false);
        avatarView = (CircleImageView) rootView.findViewById(R.id.editAction_image);
        imageButton = (Button) rootView.findViewById(R.id.editAction_imageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startCrop();
            }
        });
        TextView titleView = (TextView) rootView.findViewById(R.id.fragment_title);
        String title;
        photoContainer = (LinearLayout) rootView.findViewById(R.id.edit_fragment_container);
        placeholderView = new View(getActivity());

        // The spinner lists the projects without the "all projects" page, so its positions are
        // the pager pages minus one.
        projects = actionDao.listItems(false);
        projectSpinner = (Spinner) rootView.findViewById(R.id.editAction_list);
        ArrayAdapter<NamedRow> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, projects);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        projectSpinner.setAdapter(adapter);

        // Position = value of the alarm column (0 none ... 4 one day before).
        alarmSpinner = (Spinner) rootView.findViewById(R.id.editAction_alarm);
        ArrayAdapter alarmAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.task_reminders, android.R.layout.simple_spinner_item);
        alarmAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        alarmSpinner.setAdapter(alarmAdapter);

        dateButton = (Button) rootView.findViewById(R.id.editAction_dateButton);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The result comes back through onDateSet.
                DatePickerFragment dialog = DatePickerFragment.newInstance(taskDate);
                dialog.show(getChildFragmentManager(), "DatePickerDialog");
            }
        });
        timeButton = (Button) rootView.findViewById(R.id.editAction_timeButton);
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no date chosen, taskDate is the moment clearDate ran, so the picker opens
                // at that time.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(taskDate);
                new TimePickerDialog(getActivity(), ActionEditFragment.this,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(getActivity())).show();
            }
        });

        if (isNew) {
            title = getActivity().getString(R.string.add_task);
            // The hidden child gets a different id in add mode and in edit mode, so the mode is
            // recorded in the layout.
            placeholderView.setId(63121132);
            projectSpinner.setSelection(currentCategory);
            // clearDate writes to both buttons, so it must run after they are found above.
            clearDate();
        } else {
            title = getActivity().getString(R.string.edit_task);
            placeholderView.setId(82121132);
            // This must run after the spinner adapters are set, because loading the task selects
            // its project and reminder.
            loadEntry(entryId, rootView);
        }

        titleView.setText(title);
        placeholderView.setVisibility(View.GONE);
        photoContainer.addView(placeholderView);

        // The FAB saves only when the fragment is not shown inside GoalEditDialog, whose own
        // button calls saveTask.
        boolean isDialog = getArguments() != null ? getArguments().getBoolean("isDialog") : false;
        if (!isDialog) {
            // Title and FAB are used only in full-screen mode. In the dialog the host's own button
            // saves.
            titleListener.onTitleChosen(title);
            fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveTask();
                    imageListener.onImageAction(currentCategory);
                }
            });
        }
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            DeleteItemDialog dialogFragment = new DeleteItemDialog();
            dialogFragment.show(getChildFragmentManager(),
                    "DeleteDialog");
            return true;
        }

        // false lets the activity handle the other menu items.
        return false;
    }

    /**
     * Save Task to Database. The views are found through this fragment's own view, so it also
     * works inside GoalEditDialog.
     */
    public void saveTask() {
        EditText entryEdit = (EditText) getView().findViewById(R.id.editAction);
        // Trimmed, so a name of only spaces counts as empty and nothing is saved.
        String taskText = entryEdit.getText().toString().trim();

        // The first field is required
        if (taskText.length() == 0) {
            Toast.makeText(getActivity(), R.string.first_field_required, Toast.LENGTH_SHORT).show();
        } else {
            EditText detailsEdit = (EditText) getView().findViewById(R.id.editAction_details);
            String details = detailsEdit.getText().toString();
            // Read back from the spinner, so the listener shows the page of the project the task
            // was saved to.
            currentCategory = projectSpinner.getSelectedItemPosition();
            long project = ((NamedRow) projectSpinner.getSelectedItem()).getId();
            // The spinner position is stored as is, 0 to 4, and loadEntry selects it back the same
            // way.
            int alarm = alarmSpinner.getSelectedItemPosition();
            long updatedTime = Calendar.getInstance().getTimeInMillis();
            ContentValues values = new ContentValues();
            values.put("updated_time", updatedTime);
            values.put("action", taskText);
            values.put("details", details);
            values.put("list", project);
            values.put("highlight", highlight);
            // Stored as 0 while no date is picked, so rows without a date share one value.
            values.put("date", highlight == 1 ? taskDate : 0);
            values.put("alarm", alarm);

            long taskId;
            // created_time equals updated_time on insert. position is the project's task count
            // before the insert: 3 tasks already there give position 3.
            if (isNew) {
                values.put("created_time", updatedTime);
                values.put("complete", 0);
                // A new task goes to the end of its project.
                values.put("position", DatabaseUtils.queryNumEntries(actionDao.database, "actions",
                        "list = ?", new String[]{String.valueOf(project)}));
                // The new row id names the image file and the alarm, so the insert comes first.
                taskId = actionDao.insertRow(false, values);
                // setAlarm reads taskDate and highlight, so it must run before clearDate resets
                // them below.
                setAlarm(taskId, taskText, alarm);

                // Clear the form and put focus on the first field
                entryEdit.setText("");
                entryEdit.requestFocus();
                detailsEdit.setText("");
                alarmSpinner.setSelection(0);
                // Resets the pickers to now, so the next task starts without a date.
                clearDate();
                if (croppedBitmap != null) {
                    // Images are named "t-<id>.jpg", the name ActionFragment deletes.
                    saveImage("t-" + taskId + ".jpg");
                    avatarView.setImageResource(android.R.color.white);
                    croppedBitmap = null;
                }
            } else {
                taskId = entryId;
                // Edit mode leaves created_time, complete and position as stored.
                actionDao.updateRow(false, values, "_id=" + entryId);
                setAlarm(taskId, taskText, alarm);
                if (croppedBitmap != null) {
                    saveImage("t-" + entryId + ".jpg");
                }
            }

            Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
            backupManager.dataChanged();
        }
    }

    /**
     * Schedules the task's reminder, or cancels it when there is no reminder or its date is past.
     * The request code (the task id) and the extras are those of TaskAlarmSetter, so either one
     * replaces the other's alarm.
     */
    private void setAlarm(long id, String name, int alarm) {
        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), TaskAlarm.class);

        Calendar alarmDate = Calendar.getInstance();
        alarmDate.setTimeInMillis(taskDate);
        // Seconds are zeroed so the reminder fires on the minute. Milliseconds come from taskDate.
        alarmDate.set(Calendar.SECOND, 0);

        // The test is on the task's date, not the reminder time. A task 30 minutes ahead with the
        // one-hour reminder gets a time already past, which AlarmManager delivers at once.
        if (highlight == 1 && alarm >= 1 && alarmDate.compareTo(Calendar.getInstance()) != -1) {
            long alarmTime;
            // 1 fires at the date, 2 five minutes before, 3 one hour before, 4 one day before.
            switch (alarm) {
                case 2:
                    // 1000 * 60 * 5 = 300,000 ms.
                    alarmTime = alarmDate.getTimeInMillis() - (1000 * 60 * 5);
                    break;
                case 3:
                    alarmTime = alarmDate.getTimeInMillis() - (1000 * 60 * 60);
                    break;
                case 4:
                    // 1000 * 60 * 60 * 24 = 86,400,000, within int range, so the int product does
                    // not overflow before the long subtraction.
                    alarmTime = alarmDate.getTimeInMillis() - (1000 * 60 * 60 * 24);
                    break;
                default:
                    alarmTime = alarmDate.getTimeInMillis();
            }

            intent.putExtra("title", name);
            String details = DateFormat.getDateFormat(getActivity()).format(alarmDate.getTime()) + " "
                    + DateFormat.getTimeFormat(getActivity()).format(alarmDate.getTime());
            intent.putExtra("details", details);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // From KitKat on, set() may be delayed and batched, so setExact keeps the reminder on
            // time.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        } else {
            // AlarmManager matches the PendingIntent by request code and intent, not extras, so
            // this bare intent cancels the alarm that was set with extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * Back to no date: the pickers start from now and the buttons show their labels.
     */
    private void clearDate() {
        Calendar calendar = Calendar.getInstance();
        // Zeroed so a date or time picked later keeps 0 seconds and 0 ms.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        taskDate = calendar.getTimeInMillis();
        highlight = 0;
        dateButton.setText(R.string.date);
        timeButton.setText(R.string.task_time);
    }

    private void showDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(taskDate);
        dateButton.setText(DateFormat.getDateFormat(getActivity()).format(calendar.getTime()));
        timeButton.setText(DateFormat.getTimeFormat(getActivity()).format(calendar.getTime()));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(taskDate);
        // Only the day changes; the hour and minute already in taskDate stay. The month is
        // 0-based, as DatePickerDialog gives it.
        calendar.set(year, monthOfYear, dayOfMonth);
        taskDate = calendar.getTimeInMillis();
        // Picking either the date or the time alone sets a date. Picking only 18:30 gives today at
        // 18:30, since taskDate starts at now.
        highlight = 1;
        showDate();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(taskDate);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        taskDate = calendar.getTimeInMillis();
        highlight = 1;
        showDate();
    }

    @Override
    public void onConfirm() {
        // The row, its alarm and its image file are removed, and the listener is told the edit
        // was cancelled.
        actionDao.deleteRow(false, entryId);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), TaskAlarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), (int) entryId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The same task-id request code as setAlarm, so this cancels that alarm.
        alarmManager.cancel(pendingIntent);

        backupManager.dataChanged();
        deleteImage("t-" + entryId + ".jpg");
        imageListener.onImageCancelled();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, which reopens the database.
        actionDao.closeDatabase();
    }

    @Override
    public void onResume() {
        super.onResume();
        actionDao.openDatabase();
    }


    /**
     * Loads the stored task into the form fields
     *
     * @param id   - id of the task
     * @param view - view holding the form fields
     */
    @Override
    public void loadEntry(long id, View view) {
        ActionItem action = actionDao.getAction(id);
        EditText actionEdit = (EditText) view.findViewById(R.id.editAction);
        actionEdit.setText(action.getName());

        EditText detailsEdit = (EditText) view.findViewById(R.id.editAction_details);
        detailsEdit.setText(action.getDetails());
        // If the stored project is not in the list, the spinner keeps its current selection.
        for (int i = 0; i < projects.size(); i++) {
            if (action.getListId() == projects.get(i).getId()) {
                currentCategory = i;
                projectSpinner.setSelection(i);
                break;
            }
        }
        // The stored value is used as the spinner position, so it must be 0 to 4.
        alarmSpinner.setSelection((int) action.getAlarm());

        // With no stored date, the pickers start from now instead of the stored 0.
        if (action.getHighlight() != 0) {
            taskDate = action.getDate();
            highlight = 1;
            showDate();
        } else {
            clearDate();
        }
        loadImage("t-" + id + ".jpg");
    }

}
