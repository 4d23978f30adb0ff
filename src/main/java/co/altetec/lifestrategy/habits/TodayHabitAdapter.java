package co.altetec.lifestrategy.habits;

import android.app.backup.BackupManager;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import co.altetec.lifestrategy.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Rows for the habits due today. Ticking a row's check box records the habit as done today in
 * habit_tracking, and unticking removes that record.
 */
public class TodayHabitAdapter extends ArrayAdapter<HabitData> {
    Context context;
    ArrayList<HabitData> habits;
    /**
     * Ids of habits done today. This list is changed in place on each tick, so it is also the
     * caller's list.
     */
    ArrayList<Long> trackedIds;
    HabitRepository repository;
    BackupManager backupManager;
    long dateYMD;

    public TodayHabitAdapter(Context context, ArrayList<HabitData> habits, ArrayList<Long> trackedIds) {
        super(context, R.layout.list_today_habit, R.id.entry_text, habits);
        this.context = context;
        this.habits = habits;
        this.trackedIds = trackedIds;
        repository = new HabitRepository(context);
        backupManager = new BackupManager(context);

        // Tracking rows key dates as yyyyMMdd numbers; the day is fixed when the list is built
        dateYMD = Long.valueOf(new SimpleDateFormat("yyyyMMdd").format(Calendar.getInstance().getTime()));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_today_habit, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) rowView.findViewById(R.id.entry_text);
            viewHolder.timeView = (TextView) rowView.findViewById(R.id.habit_time);
            viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.habit_check);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        final HabitData habit = habits.get(position);
        holder.titleView.setText(habit.getHabit());

        // Only daily and weekly habits keep a time of day in time_start
        if (habit.getType() == 1 || habit.getType() == 2) {
            holder.timeView.setText(DateFormat.getTimeFormat(context).format(new Date(habit.getTimeStart())));
            holder.timeView.setVisibility(View.VISIBLE);
        } else {
            holder.timeView.setText("");
            holder.timeView.setVisibility(View.GONE);
        }

        // The box is set before the listener is attached; contains matches by Long value.
        holder.checkBox.setChecked(trackedIds.contains(habit.getId()));
        // A click listener, not a checked-change one, so setChecked on a recycled row saves nothing
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTracked(habit.getId(), ((CheckBox) v).isChecked());
            }
        });

        return rowView;
    }

    /**
     * Opens and closes the database around each change, since the adapter holds no open
     * connection.
     */
    private void setTracked(long habitId, boolean tracked) {
        repository.openDatabase();
        if (tracked) {
            repository.insertTracking(habitId, dateYMD, Calendar.getInstance().getTimeInMillis());
            trackedIds.add(habitId);
        } else {
            // Deleted one by one so each removal is logged in deleted_rows for sync
            for (HabitTracking tracking : repository.getTrackings(habitId, dateYMD)) {
                repository.deleteRowFromTable("habit_tracking", tracking.getId());
            }
            // Removes the first equal Long, not an index.
            trackedIds.remove(Long.valueOf(habitId));
        }
        repository.closeDatabase();

        // Asks the Android backup service to schedule a backup of the changed data.
        backupManager.dataChanged();
    }

    static class ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public CheckBox checkBox;
    }
}
