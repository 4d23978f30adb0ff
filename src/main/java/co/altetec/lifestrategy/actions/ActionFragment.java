/*
 * Shows the actions of one list in a drag-sort list view. Dragging a row saves the new order, and
 * a long press starts a contextual mode for editing or deleting the row. It also runs list-level
 * changes (add, rename, reorder, delete) coming from the dialogs through the overridden callbacks.
 * categories holds the list rows behind a synthetic row with id 0 at index 0, and currentCategory
 * picks the shown row, which supplies listId and listName. The DAO is opened in onCreate and
 * onResume and closed in onPause. Changes to lists are reported to the host through ListInterface
 * or by restarting ActionsActivity.
 */
package co.altetec.lifestrategy.actions;

import android.app.AlarmManager;
import android.app.PendingIntent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import co.altetec.lifestrategy.ActionsActivity;
import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.b.CategoryDialog;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.b.OptionsDialog;
import co.altetec.lifestrategy.helpers.fragments.ActionListFragment;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Calendar;

public class ActionFragment extends ActionListFragment implements CategoryDialog.CategoryDialogListener{

    /**
     * Index 0 is the synthetic all-projects row with id 0. The remaining entries come from
     * dao.listItems(false) in that method's order.
     */
    public ArrayList<NamedRow> categories;
    /**
     * An index into categories, not a database row id.
     */
    public int currentCategory;
    ActionDao dao;
    public ListInterface listChangeListener; //only when the categories change
    ActionListAdapter adapter;
    DragSortListView dragSortListView;

    /**
     * The argument key must match the one read in onCreate.
     */
    public static ActionFragment newInstance(int category) {
        ActionFragment myFragment = new ActionFragment();

        Bundle args = new Bundle();
        args.putInt("currentCategory", category);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public String getCaller(){
        return "ActionFragment";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        //If the activity implements the listener interface, attach the listener
        try {
            // A host that does not implement ListInterface fails here at attach time, with a
            // message naming the activity.
            listChangeListener = (ListInterface) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement ListInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            currentCategory = getArguments().getInt("currentCategory");
        } else {
            currentCategory = 0;
        }

        dao = new ActionDao(getActivity());
        dao.openDatabase();
        // The database must be open before listItems runs, hence the openDatabase call just above.
        categories = dao.listItems(false);

        //Add "All Projects" option
        NamedRow allProjects = new NamedRow();
        allProjects.setId(0);
        allProjects.setName(getString(R.string.all_projects));
        categories.add(0, allProjects);

        // currentCategory must be a valid index. With three lists, categories has size 4 and only
        // 0 to 3 are accepted, otherwise get throws IndexOutOfBoundsException.
        NamedRow category = categories.get(currentCategory);

        listId = category.getId();
        listName = category.getName();

        backupManager = new BackupManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_list_action, container, false);
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Builds a new adapter on every call. The category argument filters the rows, while the
     * empty-view message depends on listId, where 0 is the all-projects page.
     */
    public void loadActions(long category){
        ArrayList<ActionItem> actionItems = dao.getActionsForList(category);
        adapter = new ActionListAdapter(getActivity(), actionItems);
        setListAdapter(adapter);

        int messageId;
        switch ((int) listId) {
            case 0:
                messageId = R.string.help_text_200;
                break;
            default:
                messageId = R.string.help_text_201;
        }

        ((TextView) getListView().getEmptyView()).setText(getString(messageId));

        dragSortListView = (DragSortListView) getListView();
        dragSortListView.setLongClickable(true);
        dragSortListView.setDropListener(dropListener);

        // One controller serves as both float view manager and touch listener, and a drag can
        // start only from a row's R.id.drag_handle view.
        DragSortController controller = new DragSortController(dragSortListView);
        controller.setDragHandleId(R.id.drag_handle);

        dragSortListView.setFloatViewManager(controller);
        dragSortListView.setOnTouchListener(controller);
        dragSortListView.setDragEnabled(true);

        dragSortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

            @Override
            public boolean onItemLongClick(AdapterView<?> parent,
                                           View view, int position, long id) {
                // Both branches record the position and mark the row selected. Only the second
                // starts an action mode, so a long press during an active mode just retargets it
                // to the new row.
                if(listener.getActionMode() != null){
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
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Ends any contextual selection before the clicked action is opened.
        if (listener.getActionMode() != null) {
            listener.getActionMode().finish();
        }
        listView.setSelection(position);
        long itemId = ((ActionItem) listView.getItemAtPosition(position)).getId();
        listener.onListSelected(itemId);
    }

    @Override
    public void onResume(){
        super.onResume();

        dao.openDatabase();
        // The database closed in onPause() is reopened and the list reloaded, so edits made elsewhere
        // are shown.
        loadActions(listId);
    }

    @Override
    public void onPause(){
        super.onPause();
        Log.d("Pause", "yes");
        dao.closeDatabase();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        boolean val;
        // Only the manage-list item is handled here. Returning false for other ids lets other
        // handlers process them.
        if (id == R.id.action_manage_list) {
            OptionsDialog optionDialog = new OptionsDialog();
            optionDialog.show(getChildFragmentManager(), "ActionListDialog");
            val = true;
        } else {
            val = false;
        }

        return val;
    }

    /**
     * Saves the new order of the actions after a row is dropped
     */
    private DragSortListView.DropListener dropListener =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Ends the action mode because a drop shifts the positions that
                    // selectedPosition refers to.
                    if(listener.getActionMode() != null){
                        listener.getActionMode().finish();
                    }

                    // The adapter is reordered first, then every row gets its new index as its
                    // position inside one transaction. Moving A from 0 to 2 in [A, B, C] gives [B,
                    // C, A] with positions 0, 1, 2. On the all-projects page this renumbers rows
                    // from every list shown, completed ones included.
                    if (from != to) {
                        ActionItem action = adapter.getItem(from);
                        adapter.remove(action);
                        adapter.insert(action, to);

                        dao.database.beginTransaction();

                        for (int i = 0; i < adapter.getCount(); i++) {
                            long id = adapter.getItem(i).getId();
                            String whereClause = "_id=" + id;
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("position", i);
                            long updatedTimestamp = Calendar.getInstance().getTimeInMillis();
                            contentValues.put("updated_time", updatedTimestamp);

                            dao.updateRow(false, contentValues, whereClause);

                        }

                        // Marking the transaction successful before endTransaction commits all the
                        // position updates together.
                        dao.database.setTransactionSuccessful();
                        dao.database.endTransaction();
                        backupManager.dataChanged();
                    }
                }
            };

    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.simple_contextual, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed.
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean val;
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // selectedPosition was set by the long-press listener before this mode
                    // started.
                    long id = ((ActionItem) ActionFragment.this.getListView().getItemAtPosition(selectedPosition)).getId();
                    listener.onListSelected(id);
                    mode.finish();
                    val = true;
                    break;
                case R.id.action_delete:
                    // Nothing is removed here: the position is passed to the listener and the
                    // confirmation dialog is shown.
                    listener.onPositionChanged(selectedPosition);
                    DeleteItemDialog newFragment = new DeleteItemDialog();
                    newFragment.show(getChildFragmentManager(), "DeleteDialog");
                    mode.finish();
                    val = true;
                    break;
                default:
                    val = false;
            }
            return val;
        }

        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            listener.onActionModeEnded();
            // Clears the selected state that the long press set on the rows.
            ActionFragment.this.getListView().dispatchSetSelected(false);
        }
    };

    /**
     * Removes the action's row, its adapter entry, its image file and its scheduled alarm,
     * identified by the action at list position pos.
     */
    public void deleteAction(int pos) {
        long id = ((ActionItem) getListView().getItemAtPosition(pos)).getId();
        dao.deleteRow(false, id);

        ActionItem action = adapter.getItem(pos);
        adapter.remove(action);

        String fileName = "t-" + id + ".jpg";
        // The image file name comes from the action id, so id 42 gives t-42.jpg.
        deleteFile(fileName);

        //Remove previous alarm if it exists

        AlarmManager alarmManager = (AlarmManager)getActivity().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(getActivity(), TaskAlarm.class);
        // Uses the same receiver class and request code (the action id) as TaskAlarmSetter.
        // PendingIntent matching ignores extras, so this cancels the alarm scheduled there.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntent);

        backupManager.dataChanged();
    }

    public long getActionId(int pos) {
        return ((ActionItem) getListView().getItemAtPosition(pos)).getId();
    }

    @Override
    public void addItem(String item) {
        ContentValues contentValues = new ContentValues();
        long timeStamp = Calendar.getInstance().getTimeInMillis();
        contentValues.put("list", item);
        contentValues.put("position", categories.size());
        contentValues.put("created_time", timeStamp);
        contentValues.put("updated_time", timeStamp);

        dao.insertRow(true, contentValues);
        backupManager.dataChanged();

        //Notify the activity that the categories changed
        listChangeListener.onListChanged(categories.size());
    }

    @Override
    public void renameItem(String item) {
        String whereClause = "_id=" + listId;
        ContentValues contentValues = new ContentValues();
        contentValues.put("list", item);
        contentValues.put("updated_time", Calendar.getInstance().getTimeInMillis());
        dao.updateRow(true, contentValues, whereClause);

        backupManager.dataChanged();
        // Passes the current index so the activity stays on the same page.
        listChangeListener.onListChanged(currentCategory);
    }

    @Override
    public void saveOrder(ArrayList<Long> items) {
        dao.database.beginTransaction();
        long updatedTime = Calendar.getInstance().getTimeInMillis();

        for(int i = 0; i < items.size(); i++){
            long id = items.get(i);
            String whereClause = "_id=" + id;
            ContentValues contentValues = new ContentValues();
            contentValues.put("position", i);
            Log.d("Id", "" + id);

            contentValues.put("updated_time", updatedTime);
            dao.updateRow(true, contentValues, whereClause);
        }

        dao.database.setTransactionSuccessful();
        dao.database.endTransaction();

        backupManager.dataChanged();
        reloadActivity();
    }

    @Override
    public void confirmDelete() {
        // Size 2 means the all-projects row plus a single real list, so the last list is kept.
        // listId 0 is the synthetic all-projects page, which has no row of its own.
        if(categories.size() == 2){
            Toast.makeText(getActivity(), R.string.one_project_required, Toast.LENGTH_SHORT).show();
        } else if (listId == 0){
            Toast.makeText(getActivity(), R.string.this_page_cannot_be_deleted, Toast.LENGTH_SHORT).show();
        } else {
            dao.deleteCascade(listId);
            backupManager.dataChanged();
            reloadActivity();
        }
    }

    /**
     * Finishing and restarting ActionsActivity makes it rebuild its pages from the database.
     * getActivity stays usable after finish because finish does not destroy the activity at once.
     */
    public void reloadActivity() {
        getActivity().finish();
        Intent intent = new Intent(getActivity(), ActionsActivity.class);
        startActivity(intent);
        Log.d("reload", "yes");
    }

    /**
     * category is the index into categories that the host should show.
     */
    public interface ListInterface {
        public void onListChanged(int category);
    }

}
