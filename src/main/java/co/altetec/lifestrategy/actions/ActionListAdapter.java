package co.altetec.lifestrategy.actions;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.SampledBitmapLoader;
import co.altetec.lifestrategy.helpers.StoragePaths;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Rows of the task list: a drag handle, a completion box, an optional image, the task name, its
 * date and time when it has one, and a mark when a reminder is set.
 */
public class ActionListAdapter extends ArrayAdapter<ActionItem> {
    Context context;
    ArrayList<ActionItem> actions;
    BackupManager backupManager;
    boolean showCompleted;

    public ActionListAdapter(Context context, ArrayList<ActionItem> actions) {
        super(context, R.layout.list_action, R.id.entry_text, actions);
        this.context = context;
        this.actions = actions;
        backupManager = new BackupManager(context);

        // Same preference as ActionDao.getActionsForList, read once per adapter.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Read once per adapter, so a changed setting applies only to a newly built adapter.
        showCompleted = preferences.getBoolean("show_completed_tasks", false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_action, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) rowView.findViewById(R.id.entry_text);
            viewHolder.dateView = (TextView) rowView.findViewById(R.id.action_date_text);
            viewHolder.alarmView = (ImageView) rowView.findViewById(R.id.action_alarm_mark);
            viewHolder.completeBox = (CheckBox) rowView.findViewById(R.id.action_complete_box);
            viewHolder.imageView = (CircleImageView) rowView.findViewById(R.id.list_image);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
        }

        // Every row gets its holder as a tag when it is inflated, so the tag is there for recycled
        // rows too.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        final ActionItem action = actions.get(position);
        holder.titleView.setText(action.getName());

        // The date is shown only for highlighted tasks, as in the PDF export.
        if (action.getHighlight() != 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(action.getDate());
            DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
            DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
            holder.dateView.setText(dateFormat.format(calendar.getTime()) + " "
                    + timeFormat.format(calendar.getTime()));
            holder.dateView.setVisibility(View.VISIBLE);
        } else {
            holder.dateView.setText("");
            holder.dateView.setVisibility(View.GONE);
        }

        // Alarm 0 means none; 1 to 4 are the reminder choices.
        holder.alarmView.setVisibility(action.getAlarm() >= 1 ? View.VISIBLE : View.GONE);

        // A click listener, not a checked-change one, so that filling a recycled row writes
        // nothing.
        holder.completeBox.setChecked(action.getComplete() != 0);
        // Set again on every bind, so a recycled row updates the task it shows now, not the one it
        // showed before.
        holder.completeBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int complete = ((CheckBox) view).isChecked() ? 1 : 0;
                ContentValues values = new ContentValues();
                values.put("complete", complete);
                values.put("updated_time", Calendar.getInstance().getTimeInMillis());

                // Each click opens and closes its own ActionDao, apart from the connection any
                // fragment holds.
                ActionDao actionDao = new ActionDao(context);
                actionDao.openDatabase();
                actionDao.updateRow(false, values, "_id=" + action.getId());
                actionDao.closeDatabase();
                backupManager.dataChanged();

                // Updates the item in memory, so the row shows the new state when it is bound
                // again, without a reload.
                action.setComplete(complete);
                // Without the preference the list holds no completed tasks, so the row goes, as
                // it would on the next reload.
                if (complete == 1 && !showCompleted) {
                    remove(action);
                }
            }
        });

        // With external storage not mounted, no image is shown.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String fileName = StoragePaths.IMAGE_DIR + "/t-" + action.getId() + ".jpg";
            // The image is loaded at the circle's pixel size: 75 dp at density 2.0 is 150 px.
            int circleSize = (int) (context.getResources().getDisplayMetrics().density * 75);
            Bitmap bitmap = SampledBitmapLoader.loadSampledBitmap(context, fileName, circleSize);
            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                // Clear any image left on a recycled row when this task has no file.
                holder.imageView.setImageBitmap(null);
                holder.imageView.setVisibility(View.GONE);
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        return rowView;
    }

    static class ViewHolder {
        public TextView titleView;
        public TextView dateView;
        public ImageView alarmView;
        public CheckBox completeBox;
        public CircleImageView imageView;
    }

}
