package co.altetec.lifestrategy.goals;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.provider.BaseColumns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.altetec.lifestrategy.GoalsActivity;
import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.b.CategoryDialog;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.b.OptionsDialog;
import co.altetec.lifestrategy.helpers.fragments.ActionListFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Goal list for one area of life; index 0 is the synthetic "all areas" page.
 */
public class GoalListFragment extends ActionListFragment implements
        CategoryDialog.CategoryDialogListener {

    GoalDataHelper dataHelper;
    private ArrayList<NamedRow> categories;
    GoalAdapter goalAdapter;
    public GoalListListener goalListListener;
    public int currentCategory;

    public static GoalListFragment newInstance(int position) {
        GoalListFragment detailFragment = new GoalListFragment ();
        Bundle details = new Bundle();
        details.putInt("currentCategory", position);
        detailFragment.setArguments(details);
        return detailFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Unlike the dialogs, this listener is the host activity.
            goalListListener = (GoalListListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement ListInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set currentCategory
        currentCategory = getArguments() != null ? getArguments().getInt("currentCategory") : 0;

        // Get the categories
        dataHelper = new GoalDataHelper(getActivity());
        dataHelper.openDatabase();
        categories = dataHelper.listItems(false);

        // Add fake all, value
        NamedRow allAreas = new NamedRow();
        allAreas.setId(0);
        allAreas.setName(getString(R.string.all_areas));
        categories.add(0, allAreas);

        // Use the current category
        listId = categories.get(currentCategory).getId();
        listName = categories.get(currentCategory).getName();

        backupManager = new BackupManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(
                R.layout.fragment_list, container, false);

        // Set has options menu
        setHasOptionsMenu(true);

        return view;
    }

    public void loadGoals(long category_id) {
        // Get the goals from this category
        ArrayList<GoalItem> goals = dataHelper.getGoalsByCategory(category_id);

        // Create the array adapter to bind the array to the listview
        goalAdapter = new GoalAdapter(getActivity(), goals);

        // Bind the array adapter to the listview
        setListAdapter(goalAdapter);

        String emptyText;
        // Only ids 0 to 9 have their own help text; any other id falls back to the all-areas text.
        switch ((int)listId) {
            case 0:
                emptyText = getString(R.string.help_text_100);
                break;
            case 1:
                emptyText = getString(R.string.help_text_111);
                break;
            case 2:
                emptyText = getString(R.string.help_text_112);
                break;
            case 3:
                emptyText = getString(R.string.help_text_113);
                break;
            case 4:
                emptyText = getString(R.string.help_text_114);
                break;
            case 5:
                emptyText = getString(R.string.help_text_115);
                break;
            case 6:
                emptyText = getString(R.string.help_text_116);
                break;
            case 7:
                emptyText = getString(R.string.help_text_117);
                break;
            case 8:
                emptyText = getString(R.string.help_text_118);
                break;
            case 9:
                emptyText = getString(R.string.help_text_119);
                break;
            default:
                emptyText = getString(R.string.help_text_100);
        }

        ((TextView) getListView().getEmptyView()).setText(emptyText);

        // Store the list view as a variable
        listView = getListView();

        listView.setLongClickable(true);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Start the CAB using the ActionMode callback defined below
                if (listener.getActionMode() != null) {
                    // While action mode is already running, a long press only moves the selection.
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

        // Close open action mode
        if (listener.getActionMode() != null) {
            // Clicking an item ends any open contextual mode before opening the goal.
            listener.getActionMode().finish();
        }

        // Update list selection
        l.setSelection(position);

        // Get goal id
        // WARNING - THE FOLLOWING ASSUMES THAT WE ARE NOT USING A CursorAdapter
        long goalId = ((GoalItem) l.getItemAtPosition(position)).getId();

        // Send ID to parent activity
        listener.onListSelected(goalId);
    }

    public interface GoalListListener {
        void onGoalCompleted(long entryId);
        void onCategoryRenamed(int position);
    }

    @Override
    public void onResume() {
        super.onResume();
        dataHelper.openDatabase();
        // Reopens the database closed in onPause() and reloads, so the list reflects changes made
        // elsewhere.
        loadGoals(listId);
    }

    @Override
    public void onPause() {
        super.onPause();
        dataHelper.closeDatabase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_manage_categories) {
            OptionsDialog dialog = new OptionsDialog();
            dialog.show(getChildFragmentManager(), "CategoryDialog");
            return true;
        } else {
            return false;
        }
    }

    // Contextual actionbar
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.goal_contextual, menu);
            return true;
        }

        // Called each time the action mode is shown
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Nothing changes between shows, so no menu refresh is requested.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // selectedPosition is the row from the last long press; it is read before any action
            // changes the list.
            long goalId = ((GoalItem) GoalListFragment.this.getListView().getItemAtPosition(selectedPosition)).getId();
            int id = item.getItemId();
            if (id == R.id.action_edit) {
                listener.onListSelected(goalId);
                mode.finish();
                return true;
            } else if (id == R.id.action_delete) {
                // Store position and confirm deletion
                listener.onPositionChanged(selectedPosition);
                DeleteItemDialog dialog = new DeleteItemDialog();
                dialog.show(getChildFragmentManager(), "DeleteDialog");
                mode.finish();
                return true;
            } else if (id == R.id.action_complete) {
                // Directly complete the goal
                completeGoal(selectedPosition);
                // Reload goals
                loadGoals(listId);
                // Notify the activity
                goalListListener.onGoalCompleted(goalId);
                // Close
                mode.finish();
                return true;
            } else {
                return false;
            }
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            listener.onActionModeEnded();
            // Clears the highlight left by view.setSelected(true) on long press.
            GoalListFragment.this.getListView().dispatchSetSelected(false);
        }
    };

    /**
     * Deletes the goal row, its links and its image; the position must still match both the list
     * view and the adapter.
     */
    public void deleteGoal(int position) {
        // Get the id from the listview
        ListView listView = getListView();
        long id = ((GoalItem) listView.getItemAtPosition(position)).getId();

        // Delete the goal
        dataHelper.deleteRow(false, id); // Not for category
        dataHelper.deleteGoalLinks(id);

        // Remove the goal from the adapter
        GoalItem goal = this.goalAdapter.getItem(position);
        this.goalAdapter.remove(goal);

        // Notify backup manager
        backupManager.dataChanged();

        // Delete the goal's image file
        String fileName = "g-" + id + ".jpg";
        deleteFile(fileName);
    }

    /**
     * Completion is stored as highlight 3, see markHighlighted.
     */
    public void completeGoal(int position) {
        // Get the id from the listview
        ListView listView = getListView();
        long id = ((GoalItem) listView.getItemAtPosition(position)).getId();

        // Mark this goal as highlighted
        dataHelper.markHighlighted(id);

        // Notify backup manager
        backupManager.dataChanged();
    }

    @Override
    public String getCaller() {
        return "GoalFragment";
    }

    @Override
    public void addItem(String name) {
        // Add the goal category
        ContentValues values = new ContentValues();
        long dateModified = Calendar.getInstance().getTimeInMillis();
        values.put("category", name);
        // New areas get the next position; the count includes the fake entry, so with 3 real areas
        // the new one gets 4.
        values.put("position", categories.size());
        values.put("created_time", dateModified);
        values.put("updated_time", dateModified);
        dataHelper.insertRow(true, values);

        // Notify backup manager
        backupManager.dataChanged();

        // Restarting GoalsActivity rebuilds the pages so the new area appears.
        returnToGoals();
    }

    @Override
    public void renameItem(String name) {
        // Set the new name and modification time
        ContentValues values = new ContentValues();
        values.put("updated_time", Calendar.getInstance().getTimeInMillis());
        values.put("category", name);
        // listId is the id of the real row behind the current page; on the all-areas page it is 0.
        String where = BaseColumns._ID + "=" + listId;

        // Update the goal category
        dataHelper.updateRow(true, values, where);

        // Notify backup manager
        backupManager.dataChanged();

        // Notify the activity
        goalListListener.onCategoryRenamed(currentCategory);
    }

    @Override
    public void saveOrder(ArrayList<Long> listOrder) {
        // Create the updater
        ContentValues values;
        String idToUpdate, where;
        int position;

        // Update all the positions
        dataHelper.database.beginTransaction();
        long dateModified = Calendar.getInstance().getTimeInMillis();

        for (int i=0; i < listOrder.size(); i++) {
            idToUpdate = listOrder.get(i).toString();
            // Position equals the index in listOrder, starting at 0.
            position = i;
            where = BaseColumns._ID + "=" + idToUpdate;

            values = new ContentValues();
            values.put("position", position);
            values.put("updated_time", dateModified);

            dataHelper.updateRow(true, values, where);
        }

        dataHelper.database.setTransactionSuccessful();
        dataHelper.database.endTransaction();

        // Notify backup manager
        backupManager.dataChanged();

        returnToGoals();
    }

    @Override
    public void confirmDelete() {
        // Keep at least one area and the all-areas page
        if (categories.size() == 2) {
            Toast.makeText(getActivity(), R.string.one_area_of_life_required, Toast.LENGTH_SHORT).show();
        } else if (listId == 0) {
            Toast.makeText(getActivity(), R.string.this_page_cannot_be_deleted, Toast.LENGTH_SHORT).show();
        } else {
            dataHelper.deleteCascade(listId);

            // Notify backup manager
            backupManager.dataChanged();

            returnToGoals();
        }
    }

    public void returnToGoals() {
        // Restart the goals screen
        getActivity().finish();
        Intent goalsIntent = new Intent(getActivity(), GoalsActivity.class);
        startActivity(goalsIntent);
    }
}
