/*
 * Shows the lessons of one category and handles managing that category. newInstance stores a
 * category list position, onCreate turns it into the category's id and name, and onResume loads
 * that category's lessons, ordered by text, into a LessonAdapter. A tap opens a lesson through the
 * inherited listener, and a long press starts a contextual action mode with edit and delete.
 * Category add, rename, reorder and delete arrive as CategoryDialogListener callbacks. Each writes
 * to the database and flags backup data as changed, then restarts LessonsActivity or, for a
 * rename, notifies it. The database is open from onResume to onPause.
 */
package co.altetec.lifestrategy.lessons;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.altetec.lifestrategy.LessonsActivity;
import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.b.CategoryDialog;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.b.OptionsDialog;
import co.altetec.lifestrategy.helpers.fragments.ActionListFragment;

import java.util.ArrayList;
import java.util.Calendar;

public class LessonListFragment extends ActionListFragment implements CategoryDialog.CategoryDialogListener {

    // Global Variables
    private static ArrayList<NamedRow> categories;
    /**
     * A list position of the shown category, not its id; the activity receives it when the
     * category is renamed.
     */
    public int selectedCategory;
    ArrayAdapter<Lesson> lessonAdapter;
    LessonsDataHelper lessonDb;
    /**
     * The host activity, checked in onAttach to implement LessonCategoryInterface.
     */
    LessonCategoryInterface categoryListener;
    /**
     * Acts on the long-pressed row, so selectedPosition must be set before the mode starts, as
     * loadLessons does.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.simple_contextual, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.action_edit) {
                // Finds the lesson through the list view at selectedPosition and opens it by id,
                // then closes the mode.
                long entryId = ((Lesson) LessonListFragment.this.getListView().getItemAtPosition
                        (selectedPosition)).getId();
                listener.onListSelected(entryId);
                mode.finish();
                return true;
            } else if (id == R.id.action_delete) {
                // Delete only reports the position and shows the confirmation dialog; this
                // callback removes nothing itself.
                listener.onPositionChanged(selectedPosition);
                DeleteItemDialog dialogFragment = new DeleteItemDialog();
                dialogFragment.show(getChildFragmentManager(), "DeleteDialog");
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            listener.onActionModeEnded();
            // Clears the selected state set on the pressed row.
            LessonListFragment.this.getListView().dispatchSetSelected(false);
        }
    };


    public LessonListFragment() {

        // Empty constructor needed
    }


    @Override
    public String getCaller() {
        return "LessonsFragment";
    }

    /**
     * currentCategory is a list position. It later indexes categories in onCreate(Bundle).
     */
    public static LessonListFragment newInstance(int currentCategory) {
        LessonListFragment fragment = new LessonListFragment();
        Bundle args = new Bundle();
        args.putInt("currentCategory", currentCategory);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The cast fails as soon as the fragment attaches to an activity that does not
            // implement the interface, rather than at the first rename.
            categoryListener = (LessonCategoryInterface) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement LessonCategoryInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the category at position 0 is shown.
        selectedCategory = getArguments() != null ? getArguments().getInt("currentCategory") : 0;
        lessonDb = new LessonsDataHelper(getActivity());

        backupManager = new BackupManager(getActivity());
        lessonDb.openDatabase();
        // categories is static, so this load replaces the list for every instance; addItem and
        // confirmDelete later read its size.
        categories = lessonDb.listItems(false);
        // selectedCategory must be a valid position, so at least one category row must exist, or
        // get throws IndexOutOfBoundsException. For example, with three categories 2 is the
        // highest valid value.
        NamedRow thisCat = categories.get(selectedCategory);
        // listId is the category row id used to load lessons and to rename or delete the category.
        listId = thisCat.getId();
        listName = thisCat.getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list, container, false);
        setHasOptionsMenu(true);
        return rootView;
    }

    public void loadLessons(long categoryId) {

        // Load the lessons from database and use the Adapter to display it
        ArrayList<Lesson> lessonList = lessonDb.getLessonsByCategory(categoryId);
        // A new adapter is built on every call, so each resume rereads the preference and the
        // rows.
        lessonAdapter = new LessonAdapter(getActivity(), lessonList);
        setListAdapter(lessonAdapter);

        String helpText = getString(R.string.help_text_400);
        // The list's empty view must be a TextView for this cast.
        TextView emptyTextView = (TextView) getListView().getEmptyView();
        emptyTextView.setText(helpText);
        listView = getListView();
        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            // Both branches record the position and mark the row, so a second long press while the
            // mode is open only moves the selection. Returning true consumes the press, so no item
            // click follows.
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Start the action mode only if it is not already running
                if (listener.getActionMode() != null) {
                    selectedPosition = position;
                    view.setSelected(true);
                } else {
                    selectedPosition = position;
                    listener.startActionMode(actionModeCallback);
                    view.setSelected(true);
                }

                return true;
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Any open action mode is finished before the lesson opens.
        if (listener.getActionMode() != null) {
            listener.getActionMode().finish();
        }
        l.setSelection(position);
        long entryId = ((Lesson) l.getItemAtPosition(position)).getId();
        listener.onListSelected(entryId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reopened here because onPause closes the database, and loadLessons below queries it.
        lessonDb.openDatabase();
        // Reload the lessons of the current category
        loadLessons(listId);
    }

    @Override
    public void onPause() {
        super.onPause();
        lessonDb.closeDatabase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Category management starts from an OptionsDialog; the CategoryDialogListener methods
        // below receive its results.
        if (item.getItemId() == R.id.action_manage_categories) {
            OptionsDialog dialogFragment = new OptionsDialog();
            dialogFragment.show(getChildFragmentManager(),
                    "LessonCategoryDialog");
            return true;
        }

        return false;
    }

    /**
     * Removes the lesson at a list position: its database row, its adapter entry, which also
     * refreshes the list, and its "l-<id>.jpg" image. The position must be valid in the current
     * list.
     */
    public void deleteLesson(int position) {
        // Get the id of the lesson
        long entryId = ((Lesson) getListView().getItemAtPosition
                (position)).getId();
        lessonDb.deleteRow(false, entryId);
        Lesson item = lessonAdapter.getItem(position);
        lessonAdapter.remove(item);
        backupManager.dataChanged();
        deleteFile("l-" + entryId + ".jpg");
    }

    @Override
    public void addItem(String category) {
        ContentValues values = new ContentValues();
        long updatedTime = Calendar.getInstance().getTimeInMillis();
        values.put("category", category);
        // Appends at the end: with three categories loaded the new one gets position 3, one past
        // the last index saveOrder assigns.
        values.put("position", categories.size());
        values.put("created_time", updatedTime);
        values.put("updated_time", updatedTime);
        // The true flag is the one used here for category rows, as in renameItem and saveOrder;
        // lesson rows use false.
        lessonDb.insertRow(true, values);
        backupManager.dataChanged();
        reopenLessons();
    }

    @Override
    public void renameItem(String category) {
        ContentValues values = new ContentValues();
        long updatedTime = Calendar.getInstance().getTimeInMillis();
        values.put("updated_time", updatedTime);
        values.put("category", category);
        // Only the shown category, identified by listId, is renamed, and the activity is told its
        // position instead of being restarted.
        String where = "_id=" + listId;
        lessonDb.updateRow(true, values, where);
        backupManager.dataChanged();
        categoryListener.onCategoryRenamed(selectedCategory);
    }

    @Override
    public void saveOrder(ArrayList<Long> orderList) {

        // All position updates run in one transaction with one timestamp, and each id's index
        // becomes its position. For [7, 3], row 7 gets 0 and row 3 gets 1.
        lessonDb.database.beginTransaction();
        long updatedTime = Calendar.getInstance().getTimeInMillis();
        for (int i = 0; i < orderList.size(); i++) {
            long id = orderList.get(i);
            String where = "_id=" + id;
            ContentValues values = new ContentValues();
            values.put("position", i);
            Log.d("Id", "" + id);
            values.put("updated_time", updatedTime);
            lessonDb.updateRow(true, values, where);
        }
        // Marking success before endTransaction commits the updates; ending the transaction
        // without it rolls them back.
        lessonDb.database.setTransactionSuccessful();
        lessonDb.database.endTransaction();
        backupManager.dataChanged();
        reopenLessons();
    }

    @Override
    public void confirmDelete() {
        // At least one category must remain
        if (categories.size() == 1) {
            Toast.makeText(getActivity(), R.string.one_category_required, Toast.LENGTH_SHORT).show();
        } else {
            // This runs only when the list loaded in onCreate holds two or more categories.
            // deleteCascade removes the shown category by listId, and then the activity restarts.
            lessonDb.deleteCascade(listId);
            backupManager.dataChanged();
            reopenLessons();
        }
    }

    public void reopenLessons() {
        // Restart the lessons activity
        getActivity().finish();
        Intent intent = new Intent(getActivity(), LessonsActivity.class);
        startActivity(intent);
    }

    /**
     * Implemented by the host activity so it can react to a renamed category, given by its list
     * position.
     */
    public interface LessonCategoryInterface {
        void onCategoryRenamed(int selectedCategory);
    }
}
