package co.altetec.lifestrategy.self_knowledge;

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

/**
 * Builds the list rows for entries. showDescription is read once, so a change to the setting takes
 * effect only with a new adapter.
 */
public class SelfKnowledgeAdapter extends ArrayAdapter<SelfKnowledgeEntry> {

    // Adapter initiation values
    Context context;
    boolean showDescription;
    BackupManager backupManager;
    ArrayList<SelfKnowledgeEntry> entries;


    // Constructor and initial values
    public SelfKnowledgeAdapter(Context context, ArrayList<SelfKnowledgeEntry> entries) {
        super(context, R.layout.list_self_knowledge, R.id.entry_text, entries);
        this.context = context;
        this.entries = entries;
        this.backupManager = new BackupManager(context);
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        showDescription = settings.getBoolean("show_description_in_who_am_i", true);
    }

    // Assemble the list
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Assign the view we are converting to a local variable
        View v = convertView;

        // First, check to see if the view is null. If it is, inflate the view
        if (v == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rows are recycled, so every branch below resets the text and visibility it may have
            // changed.
            v = inflater.inflate(R.layout.list_self_knowledge, parent, false);
            // Set up the ViewHolder
            EntryViewHolder holder = new EntryViewHolder();
            holder.nameView = (TextView) v.findViewById(R.id.entry_text);
            holder.descriptionView = (TextView) v.findViewById(R.id.self_knowledge_description);
            holder.imageView = (CircleImageView) v.findViewById(R.id.list_image);
            v.setTag(holder);
        }

        // Finally, update the view's appearance based on the data in the model layer
        EntryViewHolder holder = (EntryViewHolder) v.getTag();
        holder.nameView.setText(entries.get(position).getName());

        if (showDescription) {
            // A description made only of whitespace is treated as empty and hides the view.
            if (!entries.get(position).getDescription().trim().isEmpty()) {
                holder.descriptionView.setText(entries.get(position).getDescription());
                holder.descriptionView.setVisibility(View.VISIBLE);
            } else {
                holder.descriptionView.setText("");
                holder.descriptionView.setVisibility(View.GONE);
            }

        } else {
            holder.descriptionView.setText("");
            holder.descriptionView.setVisibility(View.GONE);
        }

        // Check external storage availability
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {

            // Get the image path
            String path = StoragePaths.IMAGE_DIR + "/s-" + entries.get(position).getId() + ".jpg";

            // Decode the bitmap with a sufficiently scaled version
            int imageSize = (int) (context.getResources().getDisplayMetrics().density * 75);
            Bitmap img = SampledBitmapLoader.loadSampledBitmap(context, path, imageSize);

            // Set the bitmap
            if (img != null) {
                holder.imageView.setImageBitmap(img);
                holder.imageView.setVisibility(View.VISIBLE);
            } else {
                holder.imageView.setImageBitmap(null);
                holder.imageView.setVisibility(View.GONE);
            }
        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        return v;
    }

    // Holds the views of a list row
    static class EntryViewHolder {
        public TextView nameView;
        public TextView descriptionView;
        public CircleImageView imageView;
    }
}
