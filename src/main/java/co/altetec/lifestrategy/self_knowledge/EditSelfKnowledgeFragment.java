/*
 * Shows the form for creating or editing one self-knowledge entry and saves it, with an optional
 * cropped image. Its arguments pick the mode: add mode starts on a given category, and edit mode
 * loads an existing entry by id into the name, description and category fields. The host's
 * floating button calls saveEntry, which inserts or updates the row, writes the image as
 * "s-<id>.jpg" and tells the host listeners the new title and category position. The delete menu
 * item opens a DeleteItemDialog, whose confirmation removes the row, its keyed rows and its image.
 * The database helper is opened in onCreate, closed in onStop and reopened in onStart.
 */
package co.altetec.lifestrategy.self_knowledge;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;

public class EditSelfKnowledgeFragment extends ImageCropFragment implements DeleteItemDialog.DeleteItemListener {
    /**
     * The category rows shown in the spinner, reloaded each time the view is built; indexes into
     * this list are spinner positions.
     */
    public static ArrayList<NamedRow> categories;
    /**
     * Spinner index of the entry's category: the argument in add mode, the matching row in edit
     * mode, and the spinner selection after each successful save.
     */
    int categoryPos;
    SelfKnowledgeDataHelper dataHelper;
    TextView title;
    Spinner categorySpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the database
        dataHelper = new SelfKnowledgeDataHelper(getActivity());
        dataHelper.openDatabase();

        // Load values or defaults if it is not there
        isNew = getArguments() != null ? getArguments().getBoolean("isNew") : true;
        // With no arguments the fragment is in add mode on position 0. With arguments but no
        // "isNew" key, getBoolean returns false, so edit mode is chosen and entryId falls back to
        // 0 when "entryId" is missing.
        if (isNew)
            categoryPos = getArguments() != null ? getArguments().getInt("currentCategory", 0) : 0;
        else
            entryId = getArguments() != null ? getArguments().getLong("entryId") : 0;

        setHasOptionsMenu(true);
        backupManager = new BackupManager(getActivity());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_delete:
                new DeleteItemDialog().show(getChildFragmentManager(), "DeleteDialog");
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart reopens the database, so a fragment that comes back to the foreground after
        // onStop can query again.
        dataHelper.closeDatabase();
    }

    @Override
    public void onStart() {
        super.onStart();
        dataHelper.openDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_self_knowledge, container, false);

        // Set the title
        title = (TextView) view.findViewById(R.id.fragment_title);

        // Set the image
        avatarView = (CircleImageView) view.findViewById(R.id.editSelfKnowledge_image);
        imageButton = (Button) view.findViewById(R.id.editSelfKnowledge_imageButton);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCrop();
            }
        });
        photoContainer = (LinearLayout) view.findViewById(R.id.edit_fragment_container);
        // The placeholder is invisible and is appended to the photo container only so that its id,
        // which differs between add and edit mode, is present in the layout.
        placeholderView = new View(getActivity());
        placeholderView.setVisibility(View.GONE);

        // Set categories
        categories = dataHelper.listItems(true);
        // The spinner is filled before the mode branch because both setSelection and loadEntry
        // index into categories.
        categorySpinner = (Spinner) view.findViewById(R.id.editSelfKnowledge_category);
        ArrayAdapter<NamedRow> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, categories);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(spinnerArrayAdapter);

        // Get the save button
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        // The button lives in the host activity, not in this fragment's layout. categoryPos is
        // passed after saveEntry, so it is the freshly saved position, or the previous one when
        // the save was rejected for an empty name.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveEntry();
                imageListener.onImageAction(categoryPos);
            }
        });

        if (isNew) {
            // In add mode categoryPos must be a valid index into categories, or categories.get
            // throws while building the title.
            placeholderView.setId(63121132);
            categorySpinner.setSelection(categoryPos);
            String titleText = getActivity().getString(R.string.add) + " " + categories.get(categoryPos).getSingular();
            title.setText(titleText);
            titleListener.onTitleChosen(titleText);
        } else {
            placeholderView.setId(82121132);
            // entryId was set in onCreate, so loadEntry here reads the same entry that its image
            // name refers to.
            loadEntry(entryId, view);
        }

        photoContainer.addView(placeholderView);

        return view;
    }

    @Override
    public void onConfirm() {
        // Delete the rows
        dataHelper.deleteRow(false, entryId);
        // Uses the entry-row flag false, as saveEntry does, then deleteByKey removes rows keyed to
        // this entry id; the host is told the image was cancelled before the image file
        // "s-<id>.jpg" is deleted.
        dataHelper.deleteByKey(entryId);
        imageListener.onImageCancelled();
        backupManager.dataChanged();

        // Delete the image file
        deleteImage("s-" + entryId + ".jpg");
    }

    @Override
    public void loadEntry(long id, View v) {
        SelfKnowledgeEntry entry = dataHelper.getEntry(id);

        // Fill in name and description
        EditText entryEdit = (EditText) v.findViewById(R.id.editSelfKnowledge);
        entryEdit.setText(entry.getName());
        EditText descriptionEdit = (EditText) v.findViewById(R.id.editSelfKnowledge_description);
        descriptionEdit.setText(entry.getDescription());

        // Fill in category
        for (int i = 0; i < categories.size(); i++) {
            // Compares the stored category id with each row id. For ids [3, 7, 9] and an entry in
            // category 7, categoryPos becomes 1. With no match, categoryPos and the spinner keep
            // their earlier values.
            if (entry.getCategory() == categories.get(i).getId()) {
                categoryPos = i;
                categorySpinner.setSelection(i);
                break;
            }
        }

        // The title reuses the matched category's singular label, so it reads, for example, the
        // edit string followed by that label.
        String titleText = getActivity().getString(R.string.edit) + " " + categories.get(categoryPos).getSingular();
        title.setText(titleText);
        titleListener.onTitleChosen(titleText);
        // The image name uses the field entryId, which equals id only when called from
        // onCreateView.
        loadImage("s-" + entryId + ".jpg");
    }

    // The save function
    public void saveEntry() {

        // Retrieve the name and description Strings, showing an error
        // if there is no name.
        EditText entryEdit = (EditText) getActivity().findViewById(R.id.editSelfKnowledge);
        // The name is trimmed and the description is not, so a name of only spaces counts as empty
        // and the save is refused.
        String name = entryEdit.getText().toString().trim();

        EditText descriptionEdit = (EditText) getActivity().findViewById(R.id.editSelfKnowledge_description);
        String description = descriptionEdit.getText().toString();

        // Get the time for storage
        Calendar cal = Calendar.getInstance();
        // The same timestamp fills updated_time and, for new rows, created_time, so a fresh entry
        // has both times equal.
        long time = cal.getTimeInMillis();

        // Only a non-empty name is saved; otherwise nothing is written and a "required" toast is
        // shown.
        if (name.length() != 0) {
            // Get the category
            categoryPos = categorySpinner.getSelectedItemPosition();
            // The category id is taken from the selected NamedRow itself, not from the categories
            // list, so it matches whatever the spinner shows.
            long category = ((NamedRow) categorySpinner.getSelectedItem()).getId();

            // Store values
            ContentValues values = new ContentValues();
            values.put("updated_time", time);
            values.put("name", name);
            values.put("description", description);
            values.put("category", category);

            String titleText;

            // Create or update
            if (isNew) {
                values.put("created_time", time);
                values.put("highlight", 0);
                // The new row id is stored in entryId before saving the image, because the image
                // file name is built from it; an id of 42 gives "s-42.jpg".
                entryId = dataHelper.insertRow(false, values);
                titleText = getActivity().getString(R.string.add) + " " + categories.get(categoryPos).getSingular();
                // The form is cleared and focused for the next entry, while isNew stays true, so
                // further saves keep inserting new rows in the same category.
                entryEdit.setText("");
                entryEdit.requestFocus();
                descriptionEdit.setText("");
                // Save the image
                if (croppedBitmap != null) {
                    // In add mode the preview is blanked and croppedBitmap dropped after saving,
                    // so the next entry does not reuse this image; edit mode keeps both.
                    saveImage("s-" + entryId + ".jpg");
                    avatarView.setImageResource(android.R.color.white);
                    croppedBitmap = null;
                }
            } else {
                // Updates only the row whose _id equals entryId; created_time and highlight are
                // left untouched.
                String selection = BaseColumns._ID + "=" + entryId;
                dataHelper.updateRow(false, values, selection);
                titleText = getActivity().getString(R.string.edit) + " " + categories.get(categoryPos).getSingular();
                // Save the image
                if (croppedBitmap != null)
                    saveImage("s-" + entryId + ".jpg");
            }

            // Runs only after a write, and is followed by a backup notice and a title refresh for
            // whichever mode applies.
            Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
            backupManager.dataChanged();
            title.setText(titleText);
            titleListener.onTitleChosen(titleText);
        } else
            Toast.makeText(getActivity(), R.string.first_field_required, Toast.LENGTH_SHORT).show();
    }
}
