/*
 * Fills each row of a habit list from the HabitData at its position. A row shows the name, a
 * schedule text whose form depends on the habit's type, a develop or maintain label taken from its
 * highlight, an alarm mark, and a circular image read from external storage when one exists for
 * the habit's id. Inflated rows keep a ViewHolder as their tag, so recycled rows skip the view
 * lookups. Every per-habit view state is written on each call, so nothing carries over from the
 * habit a recycled row showed before.
 */
package co.altetec.lifestrategy.habits;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.SampledBitmapLoader;
import co.altetec.lifestrategy.helpers.StoragePaths;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Rows for the daily, weekly, monthly and yearly habit lists: name, schedule, state, an alarm
 * mark and the optional image. The schedule follows the habit's own type, as in the PDF export.
 */
public class HabitAdapter extends ArrayAdapter<HabitData> {
    Context context;
    /**
     * The same list given to super; getView reads habits from it by position.
     */
    ArrayList<HabitData> habits;

    public HabitAdapter(Context context, ArrayList<HabitData> habits) {
        super(context, R.layout.list_habit, R.id.entry_text, habits);
        this.context = context;
        this.habits = habits;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_habit, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) rowView.findViewById(R.id.entry_text);
            viewHolder.scheduleView = (TextView) rowView.findViewById(R.id.habit_schedule);
            viewHolder.stateView = (TextView) rowView.findViewById(R.id.habit_state);
            viewHolder.alarmView = (ImageView) rowView.findViewById(R.id.habit_alarm);
            viewHolder.imageView = (CircleImageView) rowView.findViewById(R.id.list_image);
            // The holder goes in the tag, so a recycled convertView, which came through this
            // branch when it was first inflated, gives its views back below without another
            // lookup.
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        HabitData habit = habits.get(position);
        holder.titleView.setText(habit.getHabit());
        holder.scheduleView.setText(getScheduleText(habit));

        // Only a highlight of 0 reads as to develop; any other value, not just 1, reads as to
        // maintain.
        if (habit.getHighlight() == 0) {
            holder.stateView.setText(R.string.to_develop);
        } else {
            holder.stateView.setText(R.string.to_maintain);
        }

        // Both branches set the visibility, since a recycled row keeps the previous habit's state
        if (habit.getAlarm() != 0) {
            holder.alarmView.setVisibility(View.VISIBLE);
        } else {
            holder.alarmView.setVisibility(View.GONE);
        }

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The path depends only on the id: habit 12 looks for h-12.jpg in the image directory.
            String fileName = StoragePaths.IMAGE_DIR + "/h-" + habit.getId() + ".jpg";
            // 75 dp in pixels, truncated. At density 2.0 this is 150, so a 1200x900 photo decodes
            // at sample size 4 as 300x225, because one more halving would leave a width of 150,
            // which is not above 150.
            int circleSize = (int) (context.getResources().getDisplayMetrics().density * 75);
            Bitmap bitmap = SampledBitmapLoader.loadSampledBitmap(context, fileName, circleSize);
            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                // Cleared as well as hidden, so the view holds no bitmap of a habit this row
                // showed earlier.
                holder.imageView.setImageBitmap(null);
                holder.imageView.setVisibility(View.GONE);
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * Daily: start-end time; weekly: the weekday of its single day code (Monday for any other
     * value); monthly: the two-digit day of month; yearly: month and day.
     */
    private String getScheduleText(HabitData habit) {
        long startTime = habit.getTimeStart();
        String time;
        // Type 1, daily: both times are formatted in the default time zone, for example
        // 07:30-08:00.
        if (habit.getType() == 1) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            time = formatter.format(new Date(startTime)) + "-" + formatter.format(new Date(habit.getTimeEnd()));
        } else if (habit.getType() == 2) {
            int day = habit.getCustomDays();
            if (day == 3) {
                time = context.getString(R.string.tuesday);
            } else if (day == 5) {
                time = context.getString(R.string.wednesday);
            } else if (day == 7) {
                time = context.getString(R.string.thursday);
            } else if (day == 11) {
                time = context.getString(R.string.friday);
            } else if (day == 13) {
                time = context.getString(R.string.saturday);
            } else if (day == 17) {
                time = context.getString(R.string.sunday);
            } else {
                time = context.getString(R.string.monday);
            }
        } else if (habit.getType() == 3) {
            // Monthly: only the day of month of time_start counts, in the default time zone; day 5
            // gives "05" and day 23 gives "23".
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(startTime);
            int day = cal.get(Calendar.DATE);
            if (day < 10) {
                time = "0" + day;
            } else {
                time = "" + day;
            }
        } else if (habit.getType() == 4) {
            // Yearly: the abbreviated month and two-digit day in the default locale, such as Mar
            // 07 in an English locale.
            SimpleDateFormat formatter = new SimpleDateFormat("MMM dd");
            time = formatter.format(new Date(startTime));
        } else {
            // Any other type gets an empty schedule.
            time = "";
        }
        return time;
    }

    /**
     * Caches a row's child views; one instance lives in the tag of each inflated row.
     */
    static class ViewHolder {
        public TextView titleView;
        public TextView scheduleView;
        public TextView stateView;
        public ImageView alarmView;
        public CircleImageView imageView;
    }
}
