/*
 * Base list fragment that keeps the selected list's id, name and row position and opens a name,
 * rename, reorder or delete-confirm dialog on request. Each dialog is shown through the child
 * fragment manager under its own tag, so the dialog's getParentFragment() returns this fragment.
 * deleteFile removes a named file from the LifeStrategy folder under the shared Pictures
 * directory. The host activity is reached through listener once onAttach has run. listName must be
 * set before onRenameItem, which seeds the edit dialog with it.
 */
package co.altetec.lifestrategy.helpers.fragments;

import android.app.backup.BackupManager;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.widget.ListView;

import co.altetec.lifestrategy.helpers.b.AddNameDialog;
import co.altetec.lifestrategy.helpers.b.DeleteConfirmDialog;
import co.altetec.lifestrategy.helpers.b.EditNameDialog;
import co.altetec.lifestrategy.helpers.b.ReorderDialog;

import java.io.File;

public class ActionListFragment extends ListFragment {

    /**
     * Host activity, cast in onAttach; null until the fragment is attached.
     */
    public ActionListListener listener;

    public long listId;
    public String listName;
    public int selectedPosition;

    public ListView listView;
    public BackupManager backupManager;

    /**
     * Does nothing when external storage is not mounted. A missing file or any thrown error is
     * ignored and the result of delete is discarded, so callers get no sign that the file is gone.
     */
    protected void deleteFile(String fileName) {
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.d("state", "notMounted");
        } else {
            try {
                File path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);

                File appDirectory = new File(path, "LifeStrategy");
                File image = new File(appDirectory, fileName);
                image.delete();
            } catch (Throwable ignored){}
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A failing cast is rethrown with the host's description, so a host lacking the
            // interface fails at attach time rather than on first use of listener.
            this.listener = (ActionListListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement ListInterface");
        }
    }

    public void onAddItem(DialogFragment optionsDialog) {
        AddNameDialog d = new AddNameDialog();
        d.show(getChildFragmentManager(), "NewActionListDialog");
    }

    public void onRenameItem(DialogFragment optionsDialog) {
        EditNameDialog dialog = EditNameDialog.newInstance(listName);
        dialog.show(getChildFragmentManager(), "EditActionListDialog");
    }
    public void onOrderItems(DialogFragment optionsDialog) {
        ReorderDialog d = new  ReorderDialog();
        d.show(getChildFragmentManager(), "OrderActionListDialog");
    }
    public void onDeleteItem(DialogFragment optionsDialog) {
        DeleteConfirmDialog d = new DeleteConfirmDialog();
        d.show(getChildFragmentManager(), "DeleteActionListDialog");
    }
    public void onDismissed(){}

    public interface ActionListListener {
        void onListSelected(long listId);
        void startActionMode(ActionMode.Callback callback);
        void onPositionChanged(int position);
        ActionMode getActionMode();
        void onActionModeEnded();
    }
}
