/*
 * Lets the user add or edit one habit and delete it. onCreate reads the arguments and opens the
 * repository. onCreateView then builds the spinners and either seeds defaults or calls loadEntry
 * to fill them from the stored row, and outside dialog mode the FAB calls saveHabit. Picker
 * callbacks only update startTime, endTime, pickedDay, pickedMonth and the button labels.
 * buildValues later turns those fields and the spinner positions into columns and also sets
 * habitType, customDays and habitTimeStamp, which saveHabit passes to the alarm helper; the type
 * spinner position, 0 to 4, picks which schedule controls are shown and how days are encoded.
 */
package co.altetec.lifestrategy.habits;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.format.DateFormat;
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.MultiChoiceSpinner;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Edit screen for one habit. The "isNew" argument picks between adding (isNew true) and
 * editing the row given by "entryId"; the same fragment serves as the delete dialog's listener and
 * as the target of the time and date pickers.
 */
public class EditHabitFragment extends ImageCropFragment implements DatePickerDialog
        .OnDateSetListener, TimePickerDialog.OnTimeSetListener, View.OnClickListener, AdapterView.OnItemSelectedListener,
        MultiChoiceSpinner.SelectionListener, DeleteItemDialog.DeleteItemListener {
    /**
     * Filled from the repository in each onCreateView; loadEntry searches it by id to find the
     * type spinner position, so it must be loaded before loadEntry runs.
     */
    public static ArrayList<NamedRow> habitTypes;
    Button startTimeButton;
    Button endTimeButton;
    Button dayOfYearButton;
    long startTime;
    long endTime;
    /**
     * 1 when the start button opened the time picker, 2 for the end button; onTimeSet writes
     * neither time for any other value.
     */
    int pickedTimeButton;
    View timeView;
    ToggleButton alarmToggle;
    View daysOfWeekView;
    View dayOfWeekView;
    View dayOfMonthView;
    View dayOfYearView;
    View stateView;
    View alarmView;
    /**
     * Day of month and zero-based Calendar month of the day-of-year choice; loadEntry also uses
     * pickedDay to select the day-of-month spinner.
     */
    int pickedDay;
    int pickedMonth;
    /**
     * Day code written by buildValues; loadEntry reads a single weekday as one of 2, 3, 5, 7, 11,
     * 13 or 17 for spinner positions 0 to 6.
     */
    int customDays;
    /**
     * Start time as adjusted by buildValues, handed to the alarm helper by saveHabit.
     */
    long habitTimeStamp;
    int habitType;
    HabitRepository repository;
    public int currentCategory;
    int highlightState;
    Spinner typeSpinner;
    Spinner stateSpinner;
    MultiChoiceSpinner daysOfWeekSpinner;
    Spinner dayOfWeekSpinner;
    Spinner dayOfMonthSpinner;

    /**
     * The database is closed on pause but reopened on resume, so a fragment resumed from the
     * background reopens it before any repository call.
     */
    @Override
    public void onPause() {
        super.onPause();
        repository.closeDatabase();
    }

    @Override
    public void onResume() {
        super.onResume();
        repository.openDatabase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the delete item is handled here; the row is removed later in onConfirm, once the
        // dialog is confirmed.
        boolean handled = false;
        if (item.getItemId() == R.id.action_delete) {
            DeleteItemDialog deleteDialog = new DeleteItemDialog();
            deleteDialog.show(getChildFragmentManager(), "DeleteDialog");
            handled = true;
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init database
        repository = new HabitRepository(getActivity());

        // Obtain a reference to the database
        repository.openDatabase();

        // Without arguments the fragment acts as an add screen.
        isNew = getArguments() != null ? getArguments().getBoolean("isNew") : true;

        if (isNew) {
            // Initial type spinner position for a new habit; entryId is read only when editing.
            currentCategory = getArguments() != null ? (getArguments().getInt("currentCategory", 0)) : 0;
        } else {
            entryId = getArguments() != null ? getArguments().getLong("entryId") : 0;
        }

        setHasOptionsMenu(true);

        // Told after each save and delete that the data changed.
        backupManager = new BackupManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_habits, container, false);

        // Get the UI
        avatarView = (CircleImageView) view.findViewById(R.id.editHabit_image);
        imageButton = (Button) view.findViewById(R.id.editHabit_imageButton);
        // The cropped result is kept in croppedBitmap until saveHabit writes it to a file.
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCrop();
            }
        });

        photoContainer = (LinearLayout) view.findViewById(R.id.edit_fragment_container);
        placeholderView = new View(getActivity());
        placeholderView.setVisibility(View.GONE);

        timeView = view.findViewById(R.id.time_picker);
        daysOfWeekView = view.findViewById(R.id.edit_days_of_week);
        dayOfWeekView = view.findViewById(R.id.edit_day_of_week);
        dayOfMonthView = view.findViewById(R.id.edit_day_of_month);
        dayOfYearView = view.findViewById(R.id.edit_day_of_year);
        stateView = view.findViewById(R.id.state_view);
        alarmView = view.findViewById(R.id.alarm_view);

        stateSpinner = (Spinner) view.findViewById(R.id.editHabit_state);
        daysOfWeekSpinner = (MultiChoiceSpinner) view.findViewById(R.id.days_of_week_multi_spinner);
        dayOfWeekSpinner = (Spinner) view.findViewById(R.id.day_of_week_spinner);
        dayOfMonthSpinner = (Spinner) view.findViewById(R.id.day_of_month_spinner);
        alarmToggle = (ToggleButton) view.findViewById(R.id.alarm_toggle);

        startTimeButton = (Button) view.findViewById(R.id.start_time_button);
        startTimeButton.setOnClickListener(this);
        endTimeButton = (Button) view.findViewById(R.id.end_time_button);
        endTimeButton.setOnClickListener(this);
        dayOfYearButton = (Button) view.findViewById(R.id.day_of_year_button);
        dayOfYearButton.setOnClickListener(this);

        // Must run before loadEntry below, which looks the stored type up in this list.
        habitTypes = repository.listItems(false);

        typeSpinner = (Spinner) view.findViewById(R.id.editHabit_type);
        ArrayAdapter<NamedRow> spinnerArrayAdapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, habitTypes);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(spinnerArrayAdapter);
        typeSpinner.setOnItemSelectedListener(this);

        ArrayAdapter statusAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.habits_status, android.R.layout.simple_spinner_item);
        statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        stateSpinner.setAdapter(statusAdapter);

        List<String> items = Arrays.asList(getResources().getStringArray(R.array.days_of_the_week));
        List<String> itemsShort = Arrays.asList(getResources().getStringArray(R.array.days_of_the_week_short));
        daysOfWeekSpinner.setOptions(items, itemsShort, getActivity().getString(R.string.everyday),
                getActivity().getString(R.string.none), this);

        ArrayAdapter dayOfWeekAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.days_of_the_week, android.R.layout.simple_spinner_item);
        dayOfWeekAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dayOfWeekSpinner.setAdapter(dayOfWeekAdapter);

        // Position p of the day-of-month spinner stands for day p + 1, so position 14 is the 15th.
        Integer monthsDays[] = new Integer[31];
        for (int i = 0; i < 31; i++) {
            monthsDays[i] = i + 1;
        }
        ArrayAdapter dayOfMonthAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item,
                monthsDays);
        dayOfMonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dayOfMonthSpinner.setAdapter(dayOfMonthAdapter);

        // Get reference to FAB button on main activity view
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);

        // Get reference to the UI
        TextView titleView = (TextView) view.findViewById(R.id.fragment_title);
        String fragTitle;
        if (isNew) {
            fragTitle = getActivity().getString(R.string.add_habit);
            placeholderView.setId(63121132);

            // Initialize values
            Calendar calendar = Calendar.getInstance();
            // Only the time part matters here: both times default to midnight and the buttons show
            // it in the device's time format.
            calendar.set(0, 0, 0, 0, 0, 0);

            String timeTxt = DateFormat.getTimeFormat(getActivity()).format(calendar.getTime());
            startTimeButton.setText(timeTxt);
            startTime = calendar.getTimeInMillis();

            endTimeButton.setText(timeTxt);
            endTime = calendar.getTimeInMillis();

            // A new habit's day of year defaults to January 1, built with the fixed year 2010 that
            // onDateSet and buildValues also use.
            pickedMonth = Calendar.JANUARY;
            pickedDay = 1;
            Calendar cal = Calendar.getInstance();
            cal.set(2010, pickedMonth, pickedDay, 0, 0, 0);

            String dayString = new SimpleDateFormat("MMMM dd").format(new Date(cal.getTimeInMillis()));
            dayOfYearButton.setText(dayString);

            // Spinners
            typeSpinner.setSelection(currentCategory);
        } else {
            fragTitle = getActivity().getString(R.string.edit_habit);
            placeholderView.setId(82121132);

            // Fill data
            loadEntry(entryId, view);

            // Overwrites the value loadEntry set from the row; buildValues reads the state spinner
            // again on save.
            highlightState = 0;
        }
        titleView.setText(fragTitle);
        photoContainer.addView(placeholderView);

        // In dialog mode no title is reported and the FAB is not hooked, so saving is left to
        // whoever calls saveHabit.
        boolean isDialog = getArguments() != null ? getArguments().getBoolean("isDialog") : false;
        if (!isDialog) {
            titleListener.onTitleChosen(fragTitle);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener below runs even when saveHabit rejected an empty name;
                    // currentCategory then keeps its previous value.
                    saveHabit();
                    imageListener.onImageAction(currentCategory);
                }
            });
        }

        return view;
    }

    /**
     * Checks the trimmed name, builds the column values, inserts or updates the row, stores any
     * cropped image as "h-<id>.jpg", then sets or cancels the alarm. Returns the row id, or 0 when
     * the name is empty and nothing is written.
     */
    public int saveHabit() {
        // Get input text
        EditText habitEditText = (EditText) getView().findViewById(R.id.editHabit);
        String habitName = habitEditText.getText().toString().trim();
        EditText detailsEditText = (EditText) getView().findViewById(R.id.editHabit_details);
        String habitDetails = detailsEditText.getText().toString();
        int habitAlarm = alarmToggle.isChecked() ? 1 : 0;
        long createTime = Calendar.getInstance().getTimeInMillis();

        int recordId = 0;
        if (habitName.length() != 0) {

            // Must come before the alarm call below, because buildValues sets habitType,
            // customDays and habitTimeStamp, which setAlarm reads.
            ContentValues values = buildValues(habitName, habitDetails, createTime);

            if (isNew) {
                // Only new rows get a creation time; updates change updated_time alone.
                values.put("created_time", createTime);

                // Save to db
                recordId = (int) repository.insertRow(false, values);

                // Store cropped image
                if (croppedBitmap != null) {
                    // The image name needs the new row id, so it can only be written after the
                    // insert.
                    saveImage("h-" + recordId + ".jpg");
                    // Clears the preview and the bitmap so the next habit added on this screen
                    // starts without an image.
                    avatarView.setImageResource(android.R.color.white);
                    croppedBitmap = null;
                }
            } else {
                // The where clause is built from the numeric entryId.
                String where = "_id=" + entryId;
                repository.updateRow(false, values, where);
                recordId = (int) entryId;

                // Store cropped image
                if (croppedBitmap != null) {
                    saveImage("h-" + entryId + ".jpg");
                }
            }

            if (habitAlarm == 1) {
                HabitAlarmHelper.setAlarm(getActivity(), habitType, customDays, habitName, recordId, habitTimeStamp, endTime);
            } else {
                // A new row has had no alarm set yet, so there is nothing to cancel.
                if (!isNew) {
                    HabitAlarmHelper.cancelAlarm(getActivity(), recordId);
                    alarmToggle.setChecked(false);
                }
            }

            // The add screen stays open, so its text and alarm inputs are cleared for another
            // entry; the spinners and times keep their values.
            if (isNew) {
                habitEditText.setText("");
                habitEditText.requestFocus();
                detailsEditText.setText("");
                alarmToggle.setChecked(false);
            }

            Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();

            // Notify the backup manager the DB changed
            backupManager.dataChanged();
        } else {
            Toast.makeText(getActivity(), R.string.first_field_required, Toast.LENGTH_SHORT).show();
        }

        return recordId;
    }

    /**
     * Reads the spinner positions into the shared fields and derives the day code and start
     * timestamp for the chosen type. Position 0 encodes the multi-choice days, 1 encodes the
     * single chosen weekday, and any other position keeps the all-days code. The start keeps its
     * hour and minute but its date moves to January 1, 2010, then to the picked day and month for
     * position 3, or to the spinner's day for position 2.
     */
    public ContentValues buildValues(String habitName, String habitDetails, long updateTime) {
        currentCategory = typeSpinner.getSelectedItemPosition();
        highlightState = stateSpinner.getSelectedItemPosition();
        int habitAlarm = alarmToggle.isChecked() ? 1 : 0;

        // Update values
        habitType = (int) ((NamedRow) typeSpinner.getSelectedItem()).getId();
        // All seven days (2*3*5*7*11*13*17)
        customDays = 510510;

        // Check if we have custom days, take the last day selected
        if (typeSpinner.getSelectedItemPosition() == 0) {
            customDays = HabitAlarmHelper.encodeDays(daysOfWeekSpinner.getSelected());
        } else if (typeSpinner.getSelectedItemPosition() == 1) {
            boolean daysPick[] = {false, false, false, false, false, false, false};
            // Weekday positions 0 to 6 index the seven-entry array passed to encodeDays.
            daysPick[dayOfWeekSpinner.getSelectedItemPosition()] = true;
            customDays = HabitAlarmHelper.encodeDays(daysPick);
        }

        // Compute values from time pickers
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        // Fixing year and date makes the stored value depend only on the time of day and, where
        // used, the chosen day.
        calendar.set(Calendar.YEAR, 2010);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);
        // Check that we have year specific data
        if (typeSpinner.getSelectedItemPosition() == 3) {
            // Example: with pickedDay 25 and pickedMonth Calendar.DECEMBER, a 07:30 start becomes
            // December 25, 2010, 07:30.
            calendar.set(Calendar.DATE, pickedDay);
            calendar.set(Calendar.MONTH, pickedMonth);
        } else if (typeSpinner.getSelectedItemPosition() == 2) {
            // Spinner position 0 means the 1st, so position 9 gives the 10th.
            calendar.set(Calendar.DATE, dayOfMonthSpinner.getSelectedItemPosition() + 1);
        }

        habitTimeStamp = calendar.getTimeInMillis();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        values.put("updated_time", updateTime);
        values.put("habit", habitName);
        values.put("details", habitDetails);
        values.put("type", habitType);
        values.put("time_start", habitTimeStamp);
        // The end time is stored as picked, without the date change applied to the start.
        values.put("time_end", endTime);
        values.put("highlight", highlightState);
        values.put("alarm", habitAlarm);
        values.put("custom_days", customDays);

        return values;
    }

    /**
     * Opens the picker for the pressed button; the chosen value comes back later through onTimeSet
     * or onDateSet.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == startTimeButton.getId()) {
            // Show time picker
            TimePickerFragment dialog = TimePickerFragment.newInstance(startTime);
            dialog.show(getChildFragmentManager(), "TimePickerDialog");
            // Recorded so onTimeSet knows which button the answer belongs to.
            pickedTimeButton = 1;
        } else if (id == endTimeButton.getId()) {
            // Show time picker
            TimePickerFragment dialog = TimePickerFragment.newInstance(endTime);
            dialog.show(getChildFragmentManager(), "TimePickerDialog");
            pickedTimeButton = 2;
        } else if (id == dayOfYearButton.getId()) {
            // Show date picker
            Calendar calendar = Calendar.getInstance();
            // The date picker opens at the current pickedMonth and pickedDay in 2010.
            calendar.set(2010, pickedMonth, pickedDay, 0, 0, 0);

            DatePickerFragment dialog = DatePickerFragment.newInstance(calendar.getTimeInMillis());
            dialog.show(getChildFragmentManager(), "TimePickerDialog");
        }
    }

    /**
     * Builds a time-only value from the chosen hour and minute, with the same fixed date part as
     * the defaults in onCreateView, and stores it in the field chosen by pickedTimeButton.
     */
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(0, 0, 0, hourOfDay, minute, 0);

        String timeTxt = DateFormat.getTimeFormat(getActivity()).format(calendar.getTime());

        switch (pickedTimeButton) {
            case 1:
                startTimeButton.setText(timeTxt);
                startTime = calendar.getTimeInMillis();
                break;
            case 2:
                endTimeButton.setText(timeTxt);
                endTime = calendar.getTimeInMillis();
                break;
        }
    }

    /**
     * The picker's year is ignored and 2010 used instead, so only month and day are kept.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(2010, monthOfYear, dayOfMonth, 0, 0, 0);

        String dayTxt = new SimpleDateFormat("MMMM dd").format(new Date(calendar.getTimeInMillis()));
        pickedDay = dayOfMonth;
        pickedMonth = monthOfYear;
        dayOfYearButton.setText(dayTxt);
    }

    /**
     * Shows the controls for the chosen type position: 0 the multi-day picker, 1 one weekday, 2 a
     * day of month, 3 a day of the year; 4 hides every schedule, state and alarm control. Only
     * positions 0 and 1 show the time pickers.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                daysOfWeekView.setVisibility(View.VISIBLE);
                dayOfWeekView.setVisibility(View.GONE);
                dayOfMonthView.setVisibility(View.GONE);
                dayOfYearView.setVisibility(View.GONE);
                stateView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                alarmView.setVisibility(View.VISIBLE);
                break;
            case 1:
                daysOfWeekView.setVisibility(View.GONE);
                dayOfWeekView.setVisibility(View.VISIBLE);
                dayOfMonthView.setVisibility(View.GONE);
                dayOfYearView.setVisibility(View.GONE);
                stateView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.VISIBLE);
                alarmView.setVisibility(View.VISIBLE);
                break;
            case 2:
                daysOfWeekView.setVisibility(View.GONE);
                dayOfWeekView.setVisibility(View.GONE);
                dayOfMonthView.setVisibility(View.VISIBLE);
                dayOfYearView.setVisibility(View.GONE);
                stateView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                alarmView.setVisibility(View.VISIBLE);
                break;
            case 3:
                daysOfWeekView.setVisibility(View.GONE);
                dayOfWeekView.setVisibility(View.GONE);
                dayOfMonthView.setVisibility(View.GONE);
                dayOfYearView.setVisibility(View.VISIBLE);
                stateView.setVisibility(View.VISIBLE);
                timeView.setVisibility(View.GONE);
                alarmView.setVisibility(View.VISIBLE);
                break;
            case 4:
                daysOfWeekView.setVisibility(View.GONE);
                dayOfWeekView.setVisibility(View.GONE);
                dayOfMonthView.setVisibility(View.GONE);
                dayOfYearView.setVisibility(View.GONE);
                stateView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                alarmView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onSelectionChanged(boolean[] selected) {

    }

    /**
     * Runs once deletion is confirmed: removes the habit row, the entries keyed by it and its
     * tracking rows, cancels the alarm under the id cast to int, reports the change, tells the
     * host and deletes the image file. It uses entryId, which is read only when the fragment was
     * opened for editing.
     */
    @Override
    public void onConfirm() {
        // Delete habit from db
        repository.deleteRow(false, entryId);
        repository.deleteByKey(entryId);
        repository.deleteTrackingsForHabit(entryId);
        // Cancel alarm if set
        HabitAlarmHelper.cancelAlarm(getActivity(), (int) entryId);

        // Notify the backup manager the DB changed
        backupManager.dataChanged();

        // Notify the main activity controller an item was removed
        imageListener.onImageCancelled();

        // Delete file from memory
        deleteImage("h-" + entryId + ".jpg");
    }

    /**
     * Fills every control from the stored habit. pickedDay and pickedMonth come from the start
     * time's date, which buildValues set to the chosen day, so they also select the day-of-month
     * spinner and label the day-of-year button.
     */
    @Override
    public void loadEntry(long rowId, View view) {
        HabitData habit = repository.getHabit(rowId);

        // Get reference to the UI
        EditText habitEditText = (EditText) view.findViewById(R.id.editHabit);
        EditText detailsEditText = (EditText) view.findViewById(R.id.editHabit_details);

        habitEditText.setText(habit.getHabit());
        detailsEditText.setText(habit.getDetails());

        // Initialize values
        startTime = habit.getTimeStart();
        endTime = habit.getTimeEnd();
        Calendar calendar = Calendar.getInstance();
        java.text.DateFormat timeFormat = DateFormat.getTimeFormat(getActivity());
        String timeStart;
        String timeEnd;

        // Get date and time
        calendar.setTimeInMillis(startTime);
        timeStart = timeFormat.format(calendar.getTime());
        pickedDay = calendar.get(Calendar.DATE);
        pickedMonth = calendar.get(Calendar.MONTH);

        String dayString = new SimpleDateFormat("MMMM dd").format(new Date(calendar.getTimeInMillis()));

        calendar.setTimeInMillis(endTime);
        timeEnd = timeFormat.format(calendar.getTime());

        startTimeButton.setText(timeStart);
        endTimeButton.setText(timeEnd);

        // Choose from spinner type
        for (int i = 0; i < habitTypes.size(); i++) {
            // Matches the stored type id to a list position; if none matches, the spinner keeps
            // its current selection.
            if (habit.getType() == habitTypes.get(i).getId()) {
                typeSpinner.setSelection(i);
                break;
            }
        }

        // Update values
        highlightState = habit.getHighlight() == 0 ? 0 : 1;
        // Any non-zero stored highlight is shown as state position 1.
        stateSpinner.setSelection(highlightState);

        // Get alarm if set
        alarmToggle.setChecked(habit.getAlarm() != 0);

        int habitDays = habit.getCustomDays();
        daysOfWeekSpinner.setSelected(HabitAlarmHelper.decodeDays(habitDays));
        // Choose correct day of week
        if (typeSpinner.getSelectedItemPosition() == 1) {
            // A single weekday is stored as one code per day, 2 for position 0 up to 17 for
            // position 6; any other code falls back to position 0.
            if (habitDays == 2) {
                dayOfWeekSpinner.setSelection(0);
            } else if (habitDays == 3) {
                dayOfWeekSpinner.setSelection(1);
            } else if (habitDays == 5) {
                dayOfWeekSpinner.setSelection(2);
            } else if (habitDays == 7) {
                dayOfWeekSpinner.setSelection(3);
            } else if (habitDays == 11) {
                dayOfWeekSpinner.setSelection(4);
            } else if (habitDays == 13) {
                dayOfWeekSpinner.setSelection(5);
            } else if (habitDays == 17) {
                dayOfWeekSpinner.setSelection(6);
            } else {
                dayOfWeekSpinner.setSelection(0);
            }
        }
        // Set month day too
        dayOfMonthSpinner.setSelection(pickedDay - 1);

        dayOfYearButton.setText(dayString);

        // Load image
        loadImage("h-" + entryId + ".jpg");
    }
}
