/*
 * Lets the user drag the host's items into a new order and save it. onCreateDialog loads rows from
 * the data helper that matches the host's caller name, and setupList binds them to a
 * DragSortListView whose drop listener moves rows inside the adapter. On Save the adapter's order
 * is turned into a list of row ids and passed to listener.saveOrder, so the host, not this dialog,
 * writes the new order.
 */
package co.altetec.lifestrategy.helpers.b;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.actions.ActionDao;
import co.altetec.lifestrategy.goals.GoalDataHelper;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.lessons.LessonsDataHelper;
import co.altetec.lifestrategy.self_knowledge.SelfKnowledgeDataHelper;

public class ReorderDialog extends CategoryDialog {
    DragSortListView listView;
    ArrayAdapter<NamedRow> adapter;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final int title;
        // Filled by whichever branch matches the caller, each reading from its own data helper.
        ArrayList<NamedRow> entries = null;

        switch (listener.getCaller()) {
            case "GoalFragment":
                // Each helper is opened only for its listItems call and closed before the dialog
                // is built, so the dialog works on an in-memory list from here on.
                GoalDataHelper goalDao = new GoalDataHelper(getActivity());
                goalDao.openDatabase();
                title = R.string.order_areas_of_life;
                entries = goalDao.listItems(false);
                goalDao.closeDatabase();
                break;
            case "LessonsFragment":
                LessonsDataHelper lessonDao = new LessonsDataHelper(getActivity());
                lessonDao.openDatabase();
                title = R.string.order_categories;
                entries = lessonDao.listItems(false);
                lessonDao.closeDatabase();
                break;
            case "SelfKnowledgeFragment":
                SelfKnowledgeDataHelper selfknowledgeDao = new SelfKnowledgeDataHelper(getActivity());
                selfknowledgeDao.openDatabase();
                title = R.string.order_categories;
                entries = selfknowledgeDao.listItems(false);
                selfknowledgeDao.closeDatabase();
                break;
            case "ActionFragment":
                ActionDao actionDAO = new ActionDao(getActivity());
                actionDAO.openDatabase();
                title = R.string.order_projects;
                entries = actionDAO.listItems(false);
                actionDAO.closeDatabase();
                break;
            default:
                title = 0;
        }

        builder.setTitle(title);

        // Pass null as the parent view because its going in the dialog layout
        final View view = inflater.inflate(R.layout.fragment_list_project, null);
        // listView must be assigned before setupList, which sets its adapter and drag controller.
        listView = (DragSortListView) view.findViewById(android.R.id.list);
        setupList(entries);

        builder.setView(view);
        // Add action buttons
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ReorderDialog.this.getDialog().cancel();
                    }
                })
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The adapter holds the on-screen order after every drop, so ids are
                        // collected from position 0 upward. For rows A (id 7), B (id 3), C (id 9)
                        // with C dragged to the top, the host receives [9, 7, 3].
                        ArrayList<Long> itemIds = new ArrayList<>();
                        for(int i = 0; i < adapter.getCount(); i++){
                            NamedRow item = adapter.getItem(i);
                            itemIds.add(item.getId());
                        }
                        listener.saveOrder(itemIds);
                    }
                });
        return builder.create();
    }

    /**
     * from and to are adapter positions; the row is removed and then reinserted at to. For [A, B,
     * C] with from 0 and to 2, removing A gives [B, C] and inserting at 2 gives [B, C, A]. When
     * from equals to, nothing moves.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                NamedRow item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);
            }
        }
    };

    public void setupList(ArrayList<NamedRow> entries) {
        // ArrayAdapter shows each row's toString in the entry_text view and works on the passed
        // list itself, so removes and inserts reorder that list.
        adapter = new ArrayAdapter<>(getActivity(),R.layout.list_project, R.id.entry_text, entries);
        listView.setAdapter(adapter);
        listView.setDropListener(dropListener);

        // One controller serves as both float view manager and touch listener, and a drag starts
        // only from the view with id drag_handle in each row.
        DragSortController slideController = new DragSortController(listView);
        slideController.setDragHandleId(R.id.drag_handle);

        listView.setFloatViewManager(slideController);
        listView.setOnTouchListener(slideController);
        listView.setDragEnabled(true);
    }
}
