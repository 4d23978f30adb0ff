/*
 * Applies the same tab pager pattern to habits: a leading "today" tab, then one tab per habit type
 * loaded through HabitRepository, each page a HabitListFragment. The fab and the new-item menu
 * entry convert the page to a type index before calling openEditor, so page p maps to type p-1 and
 * page 0 maps to type 0. The menu also opens the weekly review and stats screens. On phones the
 * fab is hidden whenever the today tab is current, both on page changes and on resume.
 */
package co.altetec.lifestrategy;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import co.altetec.lifestrategy.habits.EditHabitActivity;
import co.altetec.lifestrategy.habits.EditHabitFragment;
import co.altetec.lifestrategy.habits.HabitListFragment;
import co.altetec.lifestrategy.habits.HabitRepository;
import co.altetec.lifestrategy.habits.HabitStatsActivity;
import co.altetec.lifestrategy.habits.WeeklyReviewActivity;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.TabPagerAdapter;
import co.altetec.lifestrategy.helpers.activities.MainActivity;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.fragments.ActionListFragment;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

public class HabitsActivity extends MainActivity implements
		DeleteItemDialog.DeleteItemListener,
		ImageCropFragment.ImageCropListener,
		ActionListFragment.ActionListListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restartClass = HabitsActivity.class;
		restartPrefKey = "";
		editActivityClass = EditHabitActivity.class;
		newFragmentClass = EditHabitFragment.class;

		HabitRepository dataHelper = new HabitRepository(this);
		dataHelper.openDatabase();
		items = dataHelper.listItems(false);
		// The first tab lists the habits due today
		NamedRow todayHabits = new NamedRow();
		// Id 0 marks the synthetic today row; page 0 is reloaded with id 0L elsewhere in this
		// class.
		todayHabits.setId(0L);
		todayHabits.setName(getString(R.string.today_habits));
		items.add(0, todayHabits);
		dataHelper.closeDatabase();

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return HabitListFragment.newInstance(position);
			}
		};
		pagerAdapter.setTabs(items);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		configureLayout();
		pager.addOnPageChangeListener(new HabitsPageChangeListener());
		currentSection = 3;
		if (tabletLayout) {
			// Tablets start with a blank editor for type 0.
			showNewFragment(new EditHabitFragment(), 0);
		}
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: pages 0 and 1 both give type 0, and page 4 gives type 3.
				int category;
				if (pager.getCurrentItem() == 0)
					category = 0;
				else
					category = pager.getCurrentItem() - 1;
				openEditor(category);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (tabletLayout) {
			getMenuInflater().inflate(R.menu.habit_tablet_menu, menu);
		} else {
			getMenuInflater().inflate(R.menu.habit_phone_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_new) {
			int category;
			// Same page-to-type shift as the fab click handler.
			if (pager.getCurrentItem() == 0) {
				category = 0;
			} else {
				category = pager.getCurrentItem() - 1;
			}
			openEditor(category);
			return true;
		} else if (id == R.id.action_weekly_review) {
			startActivity(new Intent(this, WeeklyReviewActivity.class));
			return true;
		} else if (id == R.id.action_habit_stats) {
			startActivity(new Intent(this, HabitStatsActivity.class));
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public class HabitsPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			if (actionMode != null) {
				actionMode.finish();
			}
			// On tablets the detail pane's type spinner tracks the page. On phones the fab is
			// hidden on the today tab and shown on every type tab.
			if (tabletLayout) {
				if (hasDetailPane()) {
					setTypeSpinner(position);
				}
			} else {
				if (position == 0) {
					fab.hide();
				} else {
					fab.show();
				}
			}
		}

	}

	public void setTypeSpinner(int i) {
		Spinner spinner = (Spinner) findViewById(R.id.editHabit_type);
		// Page p selects type p-1, so callers pass a page, not a category index.
		spinner.setSelection(i - 1);
	}

	public void openEditor(int i) {
		Log.d("CurrentCategory", i+"");
		if (tabletLayout) {
			if (hasDetailPane()) {
				// openEditor receives a type index, so one is added back before setTypeSpinner
				// subtracts it. For example, type 2 becomes page 3, which selects spinner entry 2.
				setTypeSpinner(i + 1);
			} else if (hasEditPane()){
				// The edit pane receives the type index directly.
				showNewFragment(new EditHabitFragment(), i);
			}
		} else {
			Intent in = new Intent(HabitsActivity.this, EditHabitActivity.class);
			// Phones receive the type index, not the page, as "currentCategory".
			in.putExtra("currentCategory", i);
			in.putExtra("isNew", true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				startActivity(in, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
			else
				startActivity(in);
		}
	}

	@Override
	public void onImageAction(int i) {
		// Type i lives on page i+1. For example, i = 0 selects page 1 and also reloads the today
		// page with id 0L.
		pager.setCurrentItem((i + 1), true);
		HabitListFragment fragment = (HabitListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		fragment.loadHabits(fragment.listId);
		if (i == 0) {
			((HabitListFragment) pager.getAdapter().instantiateItem(pager, 0)).loadHabits(0L);
		}
	}

	@Override
	public void onImageCancelled() {
		if (tabletLayout) {
			HabitListFragment fragment = (HabitListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
			fragment.loadHabits(fragment.listId);
			// The blank editor gets the current page turned into a type index, as in the fab
			// handler.
			showNewFragment(new EditHabitFragment(), pager.getCurrentItem() == 0 ? 0 : pager.getCurrentItem() - 1);
		}
	}

	@Override
	public void onConfirm() {
		((HabitListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).deleteHabit(selectedPosition);
		// A delete on page 1 also reloads page 0, and a delete on page 0 reloads page 1; a delete
		// on a later page refreshes only that page.
		if (pager.getCurrentItem() == 1) {
			((HabitListFragment) pager.getAdapter().instantiateItem(pager, 0)).loadHabits(0L);
		} else if (pager.getCurrentItem() == 0) {
			HabitListFragment fragment = (HabitListFragment) pager.getAdapter().instantiateItem(pager, 1);
			fragment.loadHabits(fragment.listId);
		}
		if (tabletLayout) {
			if (hasEditPane()) {
				showNewFragment(new EditHabitFragment(), pager.getCurrentItem() == 0 ? 0 : pager.getCurrentItem() - 1);
			}
		}
	}

	@Override
	public void onResume() {
		// onPageSelected does not run for the page already shown when the activity resumes, so the
		// fab is hidden here too when page 0 is current on a phone.
		if (pager.getCurrentItem() == 0 && !tabletLayout) {
			fab.hide();
		}
		super.onResume();
	}

}
