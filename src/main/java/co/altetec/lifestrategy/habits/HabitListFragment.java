/*
 * Shows one category of habits in a list and lets the user edit a habit, switch its alarm on or
 * off, or delete it through a contextual action bar. Category 0 is a today view built from the
 * habits due on the current date and the ids tracked for that date. Category 5 shows the habits of
 * one type in a plain list, and the other categories use HabitAdapter. The repository opened in
 * onCreate is closed in onPause and reopened in onResume, which then reloads the list with listId.
 * A long click stores selectedPosition, and the action callbacks and toggleAlarm read that stored
 * position.
 */
package co.altetec.lifestrategy.habits;

import android.app.backup.BackupManager;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.view.ActionMode;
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

import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.fragments.ActionListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class HabitListFragment extends ActionListFragment {

	HabitRepository repository;
	public int category;
	ArrayAdapter<HabitData> adapter;

	/**
	 * Stores the category under "currentCategory", the key onCreate reads back.
	 */
	public static HabitListFragment newInstance(int category) {
		HabitListFragment fragment = new HabitListFragment();

		Bundle args = new Bundle();
		args.putInt("currentCategory", category);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Get the habit category passed to this instance of the fragment
		if (getArguments() != null) {
			category = getArguments().getInt("currentCategory");
		} else {
			category = 0;
		}

		repository = new HabitRepository(getActivity());
		repository.openDatabase();

		//Get the row id for selected category
		ArrayList<NamedRow> categories = repository.listItems(false);
		if (category == 0) {
			listId = categories.get(category).getId();
		} else {
			listId = categories.get(category-1).getId();
		}

		//For the 'today' category, set list id to zero
		if (category == 0) {
			// Zero is the value onResume passes to loadHabits for the today view, which ignores
			// its type argument.
			listId = 0;
		}

		backupManager = new BackupManager(getActivity()); 
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list, container, false);

		setHasOptionsMenu(true);

		return view;
	}

	/**
	 * Builds a new adapter from the database on every call, so the list follows any change to the
	 * rows; type is matched against the type column by getHabitsByType.
	 */
	public void loadHabits(long type) {
		if (category == 0) {
			//Set up all habits for today list
			Calendar c = Calendar.getInstance();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			// Today as an eight-digit year-month-day number, the form getTrackedHabitIds compares
			// with the tracking date column.
			long dateYMD = Long.valueOf(df.format(c.getTime()));
			
			ArrayList<HabitData> habits = repository.getHabitsDueOn(c.getTimeInMillis());
			ArrayList<Long> habitsTracked = repository.getTrackedHabitIds(dateYMD);

			// This branch attaches no long-click handler, so the today view does not start action
			// mode.
			adapter = new TodayHabitAdapter(getActivity(), habits, habitsTracked);
			setListAdapter(adapter);

			//Set help text
			String helpText = getString(R.string.help_text_300);
			TextView empty = (TextView) getListView().getEmptyView();
			empty.setText(helpText);
		} else if (category == 5) {
			//Set up adapter for list of habit types

			ArrayList<HabitData> types = repository.getHabitsByType(type);
			adapter = new ArrayAdapter<HabitData>(getActivity(), R.layout.list_row, R.id.entry_text, types);
			setListAdapter(adapter);

			//Set help text
			String helpText = getString(R.string.help_text_303);
			TextView empty = (TextView) getListView().getEmptyView();
			empty.setText(helpText);

			//Set up long click method for contextual action bar
			listView = getListView();
			listView.setLongClickable(true);
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {

					// If action mode is already open, only the selected position moves, so the
					// next action applies to the row pressed last. Returning true consumes the
					// long press.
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

		} else {
			ArrayList<HabitData> habits = repository.getHabitsByType(type);
			adapter = new HabitAdapter(getActivity(), habits);
			setListAdapter(adapter);

			listView = getListView();

			//Set help text based on which type of list was clicked
			String helpText;
			// A listId of 1 picks the first help text; any other value gets the second.
			if (listId == 1) {
				helpText = getString(R.string.help_text_301);
			} else {
				helpText = getString(R.string.help_text_302);
			}
			TextView empty = (TextView) getListView().getEmptyView();
			empty.setText(helpText);

			//Set up long click method for contextual action bar
			listView.setLongClickable(true);
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {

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
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		if (listener.getActionMode() != null) {
			listener.getActionMode().finish();
		}

		long rowId = ((HabitData) l.getItemAtPosition(position)).getId();
		// Clicking an item in the today view only ends the action mode; in the other views the
		// habit id is handed to the listener.
		if (category != 0) {
			l.setSelection(position);
			listener.onListSelected(rowId);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		repository.openDatabase();
		loadHabits(listId);
	}

	@Override
	public void onPause() {
		super.onPause();
		repository.closeDatabase();
	}

	/**
	 * The row id is read before adapter.remove, because after removal the position points at
	 * another item. The alarm is cancelled with the id cast to int, the same request code
	 * toggleAlarm passes to setAlarm, and the habit's "h-<id>.jpg" file is removed last.
	 */
	public void deleteHabit(int position) {
		long rowId = ((HabitData) getListView().getItemAtPosition(position)).getId();
		repository.deleteRow(false, rowId);
		repository.deleteByKey(rowId);
		repository.deleteTrackingsForHabit(rowId);

		HabitData data = adapter.getItem(position);
		adapter.remove(data);
		HabitAlarmHelper.cancelAlarm(getActivity(), (int) rowId);

		backupManager.dataChanged();

		String filename = "h-"+rowId+".jpg";
		deleteFile(filename);
	}

	private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.habit_contextual, menu);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			boolean result;
			switch (item.getItemId()) {
			case R.id.action_edit:
				long habitId = ((HabitData) getListView().getItemAtPosition(selectedPosition)).getId();
				listener.onListSelected(habitId);
				mode.finish();
				result = true;
				break;
			case R.id.action_alarm:
				// The list is reloaded so the row shows the new alarm flag.
				toggleAlarm(selectedPosition);
				loadHabits(listId);
				mode.finish();
				result = true;
				break;
			case R.id.action_delete:
				// The position is handed to the listener and a DeleteItemDialog is shown; this
				// branch deletes nothing itself.
				listener.onPositionChanged(selectedPosition);
				DeleteItemDialog delete = new DeleteItemDialog();
				delete.show(getFragmentManager(), "DeleteDialog");

				mode.finish();
				result = true;
				break;
			default:
				result = false;
				break;
			}
			return result;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			listener.onActionModeEnded();
			getListView().dispatchSetSelected(false);
		}
	};

	/**
	 * Works on the habit at selectedPosition. An alarm value of 0 switches the alarm on: the row
	 * gets alarm 1 and a fresh updated_time, and then setAlarm schedules it from the habit's type,
	 * custom days and times. Any other value cancels the system alarm first and then writes 0.
	 */
	public void toggleAlarm(int position) {

		HabitData habit = (HabitData) getListView().getItemAtPosition(selectedPosition);
		int habitId = (int) habit.getId();

		if (habit.getAlarm() == 0) {
			//Save alarm on to database
			String args = "_id="+habit.getId();

			ContentValues values = new ContentValues();
			values.put("updated_time", Calendar.getInstance().getTimeInMillis());
			values.put("alarm", 1);

			repository.updateRow(false, values, args);

			//Set up the alarm on the system
			String habitText = habit.getHabit();
			long timeStart = habit.getTimeStart();
			long timeEnd = habit.getTimeEnd();
			int type = (int) habit.getType();
			int customDays = habit.getCustomDays();

			HabitAlarmHelper.setAlarm(getActivity(), type, customDays, habitText, habitId, timeStart, timeEnd);

			Toast.makeText(getActivity(), R.string.alarm_on, Toast.LENGTH_SHORT).show();

		} else {
			//Cancel alarm from system
			HabitAlarmHelper.cancelAlarm(getActivity(), habitId);

			//Remove alarm from database
			String args = "_id="+habit.getId();

			ContentValues values = new ContentValues();
			values.put("updated_time", Calendar.getInstance().getTimeInMillis());
			values.put("alarm", 0);

			repository.updateRow(false, values, args);

			Toast.makeText(getActivity(), R.string.alarm_off, Toast.LENGTH_SHORT).show();
		}
	}
}
