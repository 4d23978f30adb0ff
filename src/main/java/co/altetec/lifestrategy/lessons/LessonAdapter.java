/*
 * Renders lesson rows for a ListView, each with the lesson text, an optional source line and an
 * optional round image. Whether the source shows depends on a preference read once in the
 * constructor. The image is decoded from "l-<id>.jpg" under StoragePaths.IMAGE_DIR, the name
 * EditLessonFragment saves under. Rows are recycled through a ViewHolder kept in the view's tag,
 * so every branch below sets text and visibility explicitly.
 */
package co.altetec.lifestrategy.lessons;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.SampledBitmapLoader;
import co.altetec.lifestrategy.helpers.StoragePaths;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LessonAdapter extends ArrayAdapter<Lesson> {
    Context context;
    ArrayList<Lesson> lessons;
    BackupManager backupManager;
    boolean showSourceInLessons;

    public LessonAdapter(Context context, ArrayList<Lesson> lessons) {
        super(context, R.layout.list_self_knowledge, R.id.entry_text, lessons);
        this.context = context;
        this.lessons = lessons;
        backupManager = new BackupManager(context);

        // Retrieve the user preference to show the details in the lessons list
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        // Read only here, so a changed preference takes effect when a new adapter is built. It
        // defaults to showing the source.
        showSourceInLessons = preferences.getBoolean("show_source_in_lessons", true);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        // Inflation and the three lookups run only for new rows; a recycled convertView already
        // carries its ViewHolder in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.list_self_knowledge, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) rowView.findViewById(R.id.entry_text);
            viewHolder.sourceView = (TextView) rowView
                    .findViewById(R.id.self_knowledge_description);
            viewHolder.imageView = (CircleImageView) rowView
                    .findViewById(R.id.list_image);
            rowView.setTag(viewHolder);
        } else {
            rowView = convertView;
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        holder.titleView.setText(lessons.get(position).getLesson());

        // Retrieve the user preference to show the details in the lessons list
        if (showSourceInLessons) {
            // The source shows only when it is non-blank after trimming, and getSource() must be
            // non-null here. Hidden rows also get their text cleared so a recycled row shows
            // nothing stale.
            if (!lessons.get(position).getSource().trim().isEmpty()) {
                holder.sourceView.setText(lessons.get(position).getSource());
                holder.sourceView.setVisibility(View.VISIBLE);
            } else {
                holder.sourceView.setText("");
                holder.sourceView.setVisibility(View.GONE);
            }
        } else {
            holder.sourceView.setText("");
            holder.sourceView.setVisibility(View.GONE);
        }
        // Without mounted external storage the image view is hidden, so a recycled row does not
        // keep its earlier image.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String fileName = StoragePaths.IMAGE_DIR
                    + "/l-" + lessons.get(position).getId() + ".jpg";
            // At density 1.5 the size is 112; at 2.0 it is 150.
            int circleSize = (int) (context.getResources().getDisplayMetrics().density * 75);
            Bitmap bitmap = SampledBitmapLoader.loadSampledBitmap(context, fileName, circleSize);
            if (bitmap != null) {
                holder.imageView.setImageBitmap(bitmap);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                // Clearing the bitmap keeps a recycled row from showing an earlier lesson's image.
                holder.imageView.setImageBitmap(null);
                holder.imageView.setVisibility(View.GONE);
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * Caches a row's child views so each lookup runs once per inflated row.
     */
    static class ViewHolder {
        public TextView titleView;
        public TextView sourceView;
        public CircleImageView imageView;
    }

}
