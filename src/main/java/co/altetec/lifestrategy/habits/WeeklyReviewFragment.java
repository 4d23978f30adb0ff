package co.altetec.lifestrategy.habits;

import android.app.backup.BackupManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.altetec.lifestrategy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * One week of the weekly review: for each of the seven days from the start date, the daily and
 * weekly habits due that day, each with a check box that records it as done on that day.
 */
public class WeeklyReviewFragment extends Fragment {
    HabitRepository repository;
    BackupManager backupManager;
    LinearLayout daysView;
    /**
     * Only the date of this time is used; its time of day is replaced in loadWeek.
     */
    long weekStart;

    public static WeeklyReviewFragment newInstance(long weekStart) {
        WeeklyReviewFragment fragment = new WeeklyReviewFragment();
        Bundle args = new Bundle();
        args.putLong("weekStart", weekStart);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments 0 is used, so the week starts on the epoch's local date.
        weekStart = getArguments() != null ? getArguments().getLong("weekStart") : 0;

        repository = new HabitRepository(getActivity());
        backupManager = new BackupManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_weekly_review, container, false);
        daysView = (LinearLayout) view.findViewById(R.id.weekly_review_days);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The database stays open from resume to pause, which covers the check box clicks that
        // setTracked handles.
        repository.openDatabase();
        // Rebuilt on every resume, so ticks made elsewhere meanwhile are shown
        loadWeek();
    }

    @Override
    public void onPause() {
        super.onPause();
        repository.closeDatabase();
    }

    public void loadWeek() {
        // Cleared first, so a rebuild does not append a second week.
        daysView.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Full weekday and month names in the default locale.
        SimpleDateFormat titleFormat = new SimpleDateFormat("EEEE dd/MMM/yyyy");
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");

        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(weekStart);
        // End of the day, so habits created at any time that day count as active on it
        day.set(Calendar.HOUR_OF_DAY, 23);
        day.set(Calendar.MINUTE, 59);
        day.set(Calendar.SECOND, 59);

        for (int i = 0; i < 7; i++) {
            TextView titleView = (TextView) inflater.inflate(R.layout.list_weekly_review_day, daysView, false);
            titleView.setText(titleFormat.format(day.getTime()));
            daysView.addView(titleView);

            // Final per day, so each box records the date of its own day.
            final long dateYMD = Long.valueOf(df.format(day.getTime()));
            ArrayList<Long> trackedIds = repository.getTrackedHabitIds(dateYMD);

            // Decoded days run Monday = 0 to Sunday = 6, while DAY_OF_WEEK runs Sunday = 1 to
            // Saturday = 7
            int dayIndex = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            // Monday (2) gives (2 + 5) % 7 = 0 and Sunday (1) gives 6. Each habit active by the
            // end of this day whose decoded days include it gets a box.
            for (final HabitData habit : repository.getActiveHabits(day.getTimeInMillis())) {
                if (HabitAlarmHelper.decodeDays(habit.getCustomDays())[dayIndex]) {
                    CheckBox habitView = (CheckBox) inflater.inflate(R.layout.list_weekly_review_habit, daysView, false);
                    habitView.setText(habit.getHabit());
                    habitView.setChecked(trackedIds.contains(habit.getId()));
                    habitView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setTracked(habit.getId(), dateYMD, ((CheckBox) v).isChecked());
                        }
                    });
                    daysView.addView(habitView);
                }
            }

            // Adding a date keeps 23:59:59 across daylight-saving changes.
            day.add(Calendar.DATE, 1);
        }
    }

    /**
     * Uses the connection opened in onResume. trackedIds is not updated; the box keeps its own
     * state until the next reload.
     */
    private void setTracked(long habitId, long dateYMD, boolean tracked) {
        if (tracked) {
            repository.insertTracking(habitId, dateYMD, Calendar.getInstance().getTimeInMillis());
        } else {
            // Deleted one by one so each removal is logged in deleted_rows for sync
            for (HabitTracking tracking : repository.getTrackings(habitId, dateYMD)) {
                repository.deleteRowFromTable("habit_tracking", tracking.getId());
            }
        }
        backupManager.dataChanged();
    }
}
