/*
 * Lists the entries of one self-knowledge category and lets the user open, edit, delete and
 * reorder them, and manage the categories themselves. The category is chosen by its position in
 * the category list passed through the arguments; onCreate resolves it to listId, and onStart
 * reloads the entry list for that id every time the fragment becomes visible. A long press starts
 * a contextual action mode whose edit and delete actions work on the stored selectedPosition
 * through the host listener. Adding, reordering and deleting categories write to the database,
 * signal the backup manager and restart KnowledgeActivity, while a rename only notifies the host
 * through SelfKnowledgeCategoryInterface.
 */
package co.altetec.lifestrategy.self_knowledge;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.BaseColumns;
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

import co.altetec.lifestrategy.KnowledgeActivity;
import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.b.CategoryDialog;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.b.OptionsDialog;
import co.altetec.lifestrategy.helpers.fragments.ActionListFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * A fragment representing a list of Items.
 */
public class SelfKnowledgeFragment extends ActionListFragment implements CategoryDialog.CategoryDialogListener {

    /**
     * Index into categories chosen by the "currentCategory" argument; it is also passed back to
     * the host after a rename.
     */
    public int categoryPosition;
    /**
     * Shared by every instance and refilled in each onCreate; its size sets the position of a new
     * category and blocks deleting the last one.
     */
    private static ArrayList<NamedRow> categories;
    /**
     * Replaced with a new adapter on every loadEntries call, which is how the list picks up edits
     * made elsewhere.
     */
    ArrayAdapter<SelfKnowledgeEntry> entryAdapter;
    SelfKnowledgeDataHelper dataHelper;
    /**
     * Set in onAttach from the host activity, so the host must implement the interface before the
     * fragment attaches.
     */
    SelfKnowledgeCategoryInterface categoryListener;

    // The action ModeCallback
    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        // Inflates the edit/delete menu shown while an entry is long-pressed.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.simple_contextual, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed, so nothing is rebuilt
            // on refresh.
            return false;

        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean handled;
            switch (item.getItemId()) {
                case R.id.action_edit:
                    // The entry is read from the list view at the position stored by the
                    // long-press handler, not from the action mode itself.
                    long entryId = ((SelfKnowledgeEntry)
                            getListView().getItemAtPosition(selectedPosition)).getId();
                    listener.onListSelected(entryId);
                    // Finishing the mode triggers onDestroyActionMode, which notifies the host and
                    // clears the row highlight.
                    mode.finish();
                    handled = true;
                    break;
                case R.id.action_delete:
                    // The host is given the position before the dialog opens, so it knows which
                    // entry the delete confirmation refers to.
                    listener.onPositionChanged(selectedPosition);
                    new DeleteItemDialog().show(getFragmentManager(), "DeleteDialog");
                    mode.finish();
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;

        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether by an action, the back button or a tap on
            // another entry.
            listener.onActionModeEnded();
            getListView().dispatchSetSelected(false);
        }

    };

    // Provide a unique tag for the fragment
    @Override
    public String getCaller() {
        // Fixed string returned as this fragment's identifier to the shared list-fragment code.
        return "SelfKnowledgeFragment";
    }

    // Create a fragment for the given category position
    public static SelfKnowledgeFragment newInstance(int categoryPosition) {
        // The position travels in the arguments Bundle, so it is restored when the framework
        // recreates the fragment.
        SelfKnowledgeFragment fragment = new SelfKnowledgeFragment();
        Bundle args = new Bundle();
        args.putInt("currentCategory", categoryPosition);
        fragment.setArguments(args);
        return fragment;
    }

    // The interface for letting the Activity know that a Category was renamed
    public interface SelfKnowledgeCategoryInterface {
        /**
         * Receives the position of the category that was just renamed.
         */
        void onCategoryChanged(int categoryPosition);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Check whether the activity implements the communication interface
        try {
            // A host that does not implement the interface makes the cast fail; the exception is
            // rethrown with the host's name for a clearer message.
            categoryListener = (SelfKnowledgeCategoryInterface) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString() + " must implement SelfKnowledgeCategoryInterface");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the arguments
        categoryPosition = getArguments() != null ? getArguments().getInt("currentCategory") : 0;

        // Load the database
        dataHelper = new SelfKnowledgeDataHelper(getActivity());
        dataHelper.openDatabase();
        // The category rows are loaded while the database is open, because the next lines need the
        // selected row.
        categories = dataHelper.listItems(true);

        // categoryPosition must be less than the number of categories, or get throws
        // IndexOutOfBoundsException.
        NamedRow category = categories.get(categoryPosition);

        // listId is the category id used by loadEntries, renameItem and confirmDelete; listName
        // keeps its display name.
        listId = category.getId();
        listName = category.getName();

        backupManager = new BackupManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, container, false);

        // Add the option menu
        setHasOptionsMenu(true);
        // Entries are not loaded here; onStart fills the list once the database is open.
        return view;
    }

    // Load entries for attached category
    public void loadEntries(long categoryId) {
        // Get list of entries
        ArrayList<SelfKnowledgeEntry> entries = dataHelper.loadEntriesByCategory(categoryId);
        // The adapter shows this list only; its rows carry ids that click, edit and delete read
        // back.
        entryAdapter = new SelfKnowledgeAdapter(getActivity(), entries);
        setListAdapter(entryAdapter);

        String entriesHelpText;
        // The help text follows listId, not the categoryId argument; they match when loadEntries
        // is called from onStart. Ids 0 to 6 pick help_text_000 to help_text_006, and any other
        // id, for example 9, falls back to help_text_000.
        switch ((int) listId) {
            case 0:
                entriesHelpText = getString(R.string.help_text_000);
                break;
            case 1:
                entriesHelpText = getString(R.string.help_text_001);
                break;
            case 2:
                entriesHelpText = getString(R.string.help_text_002);
                break;
            case 3:
                entriesHelpText = getString(R.string.help_text_003);
                break;
            case 4:
                entriesHelpText = getString(R.string.help_text_004);
                break;
            case 5:
                entriesHelpText = getString(R.string.help_text_005);
                break;
            case 6:
                entriesHelpText = getString(R.string.help_text_006);
                break;
            default:
                entriesHelpText = getString(R.string.help_text_000);
                break;
        }
        // The layout's empty view must be a TextView; it shows this help text while the category
        // has no entries.
        TextView emptyView = (TextView) getListView().getEmptyView();
        emptyView.setText(entriesHelpText);

        // Enable long click and set listener
        listView = getListView();
        listView.setLongClickable(true);
        // Both branches store the pressed position and highlight the row; only the first long
        // press starts a new action mode, and later ones just move the selection.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener.getActionMode() != null) {
                    // If the action mode is already displayed, change the selected position
                    selectedPosition = position;
                    view.setSelected(true);
                    return true;
                } else {
                    // If the action mode is not displayed, start it
                    selectedPosition = position;
                    listener.startActionMode(mActionModeCallback);
                    // Highlight the tapped item
                    view.setSelected(true);
                    // Returning true consumes the long press, so onListItemClick does not also
                    // open the entry.
                    return true;
                }
            }
        });
    }

    // Open an item by clicking on it
    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // An open action mode is finished before opening the entry, so the contextual bar does not
        // stay over the editor.
        super.onListItemClick(listView, view, position, id);

        // When in the same Category, finish contextual panel if not done
        if (listener.getActionMode() != null)
            listener.getActionMode().finish();

        // Highlight the selected item
        listView.setSelection(position);
        // The host gets the entry's database id, not its list position.
        long entryId = ((SelfKnowledgeEntry) listView.getItemAtPosition(position)).getId();
        listener.onListSelected(entryId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reopens the database closed in onStop before reloading, so the list reflects changes
        // made while the fragment was stopped.
        dataHelper.openDatabase();
        // Get list of entries
        loadEntries(listId);
    }

    @Override
    public void onStop() {
        super.onStop();
        dataHelper.closeDatabase();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // Opens the category options as a child dialog; the outcomes come back through
            // addItem, renameItem and confirmDelete.
            case R.id.action_manage_categories:
                // Launch Category editor
                OptionsDialog optionsDialog = new OptionsDialog();
                optionsDialog.show(getChildFragmentManager(), "SelfKnowledgeCategoryDialog");
                handled = true;
                break;
            default:
                // Returning false lets the host activity or other fragments handle the item.
                handled = false;
                break;
        }
        return handled;
    }

    public void deleteEntry(int position) {
        // The id is read before anything is removed, while the position still points at the same
        // entry.
        long entryId = ((SelfKnowledgeEntry) getListView().getItemAtPosition(position)).getId();
        dataHelper.deleteRow(false, entryId);
        dataHelper.deleteByKey(entryId);

        // Update the array adapter
        SelfKnowledgeEntry entry = entryAdapter.getItem(position);
        // Removing the entry from the adapter updates the list at once, without reloading from the
        // database.
        entryAdapter.remove(entry);
        backupManager.dataChanged();

        // Delete the associated image
        deleteFile("s-" + entryId + ".jpg");
    }

    @Override
    public void addItem(String entry) {
        // Writes a new category row from a single name.
        ContentValues values = new ContentValues();

        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis();

        values.put("created_time", time);
        values.put("updated_time", time);
        // The new category is placed after the existing ones: with 4 categories it gets position
        // 4, just after positions 0 to 3.
        values.put("position", categories.size());
        values.put("category", entry);
        values.put("singular", entry);
        // Passes true, as every category write in this class does, while entry writes in the edit
        // fragment pass false.
        dataHelper.insertRow(true, values);
        backupManager.dataChanged();
        returnToKnowledge();
    }

    @Override
    public void renameItem(String category) {
        ContentValues values = new ContentValues();

        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis();
        values.put("updated_time", time);
        values.put("category", category);
        values.put("singular", category);

        // Only the category currently shown, listId, is renamed; both the plural and singular
        // labels get the new text.
        String selection = BaseColumns._ID + "=" + listId;
        dataHelper.updateRow(true, values, selection);
        backupManager.dataChanged();
        // Unlike add, reorder and delete, rename does not restart KnowledgeActivity; the host is
        // told which position changed.
        categoryListener.onCategoryChanged(categoryPosition);
    }

    // Save the new item order
    @Override
    public void saveOrder(ArrayList<Long> positionList) {
        // Save new positions
        dataHelper.database.beginTransaction();

        // One timestamp is shared by every row rewritten in this reorder.
        Calendar cal = Calendar.getInstance();
        long time = cal.getTimeInMillis();

        // The list index becomes the stored position: ids [12, 5, 8] get positions 0, 1 and 2. All
        // updates run in one transaction, so they are committed together.
        for (int i = 0; i < positionList.size(); i++) {
            long id = positionList.get(i);
            String selection = BaseColumns._ID + "=" + id;
            ContentValues values = new ContentValues();
            values.put("position", i);
            Log.d("Id", "" + id);

            values.put("updated_time", time);
            dataHelper.updateRow(true, values, selection);
        }
        dataHelper.database.setTransactionSuccessful();
        dataHelper.database.endTransaction();
        backupManager.dataChanged();
        returnToKnowledge();
    }

    @Override
    public void confirmDelete() {
        // At least one category must remain, so with a single category the delete is refused with
        // a toast.
        if (categories.size() == 1)
            Toast.makeText(getActivity(), R.string.one_category_required, Toast.LENGTH_SHORT).show();
        else {
            // Deletes the shown category through deleteCascade, keyed by listId.
            dataHelper.deleteCascade(listId);
            Log.d("deletee", "ye");
            backupManager.dataChanged();
            returnToKnowledge();
        }
    }

    public void returnToKnowledge() {
        // The current activity is finished and a new KnowledgeActivity is started; add, reorder
        // and delete of categories all end here.
        getActivity().finish();
        Intent knowledgeIntent = new Intent(getActivity(), KnowledgeActivity.class);
        startActivity(knowledgeIntent);
    }

}
