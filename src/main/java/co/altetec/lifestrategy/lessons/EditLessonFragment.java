/*
 * Shows one form for adding or editing a lesson: its text, its source, a category picked in a
 * spinner, and a cropped image. onCreate reads the mode and ids from the arguments and opens the
 * database. onCreateView fills the spinner and, in edit mode, the fields, and the activity's
 * floating button then triggers saveLesson. Mode, entry id, image state and listeners are
 * inherited fields shared with the crop and image-file helpers. Images are stored as "l-<id>.jpg",
 * which ties each file to its database row.
 */
package co.altetec.lifestrategy.lessons;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.os.Bundle;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

/**
 * Fragment to edit lessons
 */
public class EditLessonFragment extends ImageCropFragment implements
        DeleteItemDialog.DeleteItemListener {

    /**
     * A spinner position, not a category id; it preselects the spinner and is passed to the image
     * listener after saving.
     */
    public int selectedCategory;
    LessonsDataHelper lessonDb;
    ArrayList<NamedRow> categories;

    // UI References
    private Spinner categorySpinner;

    public EditLessonFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created and opened here, before onCreateView reads the category list from
        // it.
        lessonDb = new LessonsDataHelper(getActivity());

        lessonDb.openDatabase();
        // isNew marks a new lesson. With no arguments the form opens in add mode.
        isNew = getArguments() != null ? getArguments().getBoolean("isNew") : true;
        // In add mode the "currentCategory" argument is a spinner position that defaults to 0. In
        // edit mode only entryId is read, and the category comes from the stored lesson in
        // loadEntry.
        if (isNew) {
            selectedCategory = getArguments() != null ? getArguments().getInt("currentCategory", 0) : 0;
        } else {
            entryId = getArguments() != null ? getArguments().getLong("entryId") : 0;
        }
        setHasOptionsMenu(true);
        backupManager = new BackupManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_lessons, container, false);
        avatarView = (CircleImageView) rootView.findViewById(R.id.editLesson_image);
        imageButton = (Button) rootView.findViewById(R.id.editLesson_imageButton);
        // The image button starts the inherited crop flow.
        imageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startCrop();
            }
        });
        TextView textView = (TextView) rootView.findViewById(R.id.fragment_title);
        String title;
        View child;
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.edit_fragment_container);

        child = new View(getActivity());

        // categories must be filled before loadEntry, which maps the lesson's category id to a
        // spinner position by scanning this list.
        categories = lessonDb.listItems(false);
        categorySpinner = (Spinner) rootView.findViewById(R.id.editLesson_category);
        ArrayAdapter<NamedRow> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, categories);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        categorySpinner.setAdapter(adapter);

        if (isNew) {
            title = getActivity().getString(R.string.add_lesson);
            child.setId(63121132);
            // selectedCategory must be a valid position in categories here.
            categorySpinner.setSelection(selectedCategory);
        } else {
            title = getActivity().getString(R.string.edit_lesson);
            child.setId(82121132);
            loadEntry(entryId, rootView);
        }

        textView.setText(title);
        titleListener.onTitleChosen(title);
        child.setVisibility(View.GONE);
        layout.addView(child);
        // The button belongs to the activity's layout, so this listener replaces any earlier one
        // set on it.
        fab = (FloatingActionButton) getActivity().findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveLesson();
                // onImageAction receives selectedCategory, which saveLesson refreshes from the
                // spinner only when it actually saves a row.
                imageListener.onImageAction(selectedCategory);
            }
        });
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Nothing is deleted here; deletion happens in onConfirm, the DeleteItemListener callback.
        if (item.getItemId() == R.id.action_delete) {
            DeleteItemDialog dialogFragment = new DeleteItemDialog();
            dialogFragment.show(getChildFragmentManager(),
                    "DeleteDialog");
            return true;
        }

        // Returning false leaves all other items to the host activity.
        return false;
    }

    /**
     * Save Lesson to Database
     */
    public void saveLesson() {
        EditText entryEdit = (EditText) getActivity().findViewById(R.id.editLesson);
        // Only the lesson text is trimmed and checked; the source is stored as typed and may be
        // empty.
        String lessonText = entryEdit.getText().toString().trim();

        // The first field is required
        if (lessonText.length() == 0) {
            Toast.makeText(getActivity(), R.string.first_field_required, Toast.LENGTH_SHORT).show();
        } else {
            EditText sourceEdit = (EditText) getActivity().findViewById(R.id.editLesson_source);
            String source = sourceEdit.getText().toString();
            long category;
            // The spinner gives both values: the position for the listener and the row's id for
            // the stored category column.
            selectedCategory = categorySpinner.getSelectedItemPosition();
            category = ((NamedRow) categorySpinner.getSelectedItem()).getId();
            Calendar calendar = Calendar.getInstance();
            // One timestamp fills updated_time and, for new rows, created_time, so a new lesson
            // has both equal.
            long updatedTime = calendar.getTimeInMillis();
            ContentValues values = new ContentValues();
            values.put("updated_time", updatedTime);
            values.put("lesson", lessonText);
            values.put("source", source);
            values.put("category", category);

            // Save new entry
            if (isNew) {
                values.put("created_time", updatedTime);
                values.put("highlight", 0);
                // The false flag is the one this package uses for lesson rows, while category rows
                // use true. The returned row id names the image file below.
                entryId = lessonDb.insertRow(false, values);

                // Clear the editTexts and put focus on the first one
                entryEdit.setText("");
                entryEdit.requestFocus();
                // isNew stays true, so the form remains in add mode and each later save inserts
                // another lesson.
                sourceEdit.setText("");
                // An image is written only when one was cropped. The avatar is then blanked and
                // the bitmap dropped, so the next lesson starts without it.
                if (croppedBitmap != null) {
                    saveImage("l-" + entryId + ".jpg");
                    avatarView.setImageResource(android.R.color.white);
                    croppedBitmap = null;
                }
            } else {
                // Edit mode updates the row whose _id is entryId; the image is saved again only
                // when a new one was cropped.
                String where = "_id=" + entryId;
                lessonDb.updateRow(false, values, where);
                if (croppedBitmap != null) {
                    saveImage("l-" + entryId + ".jpg");
                }
            }

            Toast.makeText(getActivity(), R.string.saved, Toast.LENGTH_SHORT).show();
            backupManager.dataChanged();
        }
    }

    @Override
    public void onConfirm() {
        // Removes the row, tells the image listener, flags backup data as changed, then deletes
        // the image under the same name used when saving.
        lessonDb.deleteRow(false, entryId);
        imageListener.onImageCancelled();
        backupManager.dataChanged();
        deleteImage("l-" + entryId + ".jpg");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume(), which reopens the database.
        lessonDb.closeDatabase();
    }

    @Override
    public void onResume() {
        super.onResume();
        lessonDb.openDatabase();
    }


    /**
     * Loads the stored lesson into the form fields
     *
     * @param id   - id of the lesson
     * @param view - view holding the form fields
     */
    @Override
    public void loadEntry(long id, View view) {
        // findLesson reads the first row of its cursor, so id must name an existing lesson.
        Lesson lesson = lessonDb.findLesson(id);
        EditText lessonEdit = (EditText) view.findViewById(R.id.editLesson);
        lessonEdit.setText(lesson.getLesson());

        EditText sourceEdit = (EditText) view.findViewById(R.id.editLesson_source);
        sourceEdit.setText(lesson.getSource());
        // A linear scan turns the stored category id into a spinner position. If no category
        // matches, the spinner keeps its default selection and selectedCategory keeps its earlier
        // value.
        for (int i = 0; i < categories.size(); i++) {
            if (lesson.getCategory() == categories.get(i).getId()) {
                selectedCategory = i;
                categorySpinner.setSelection(i);
                break;
            }
        }
        // The file name uses the entryId field, which equals id when this is called from
        // onCreateView.
        loadImage("l-" + entryId + ".jpg");
    }

}
