/*
 * Runs the lessons section: a tab pager with one LessonListFragment per lesson category loaded by
 * LessonsDataHelper. There is no synthetic first tab, so page and category indices coincide. The
 * fab and the new-item menu entry call openEditor with the current page. That opens
 * EditLessonActivity on phones, or on tablets moves the detail pane's category spinner or installs
 * a blank EditLessonFragment. Renaming a category rebuilds the adapter on phones and restarts the
 * activity on tablets, while the image-crop and delete callbacks reload the current page's list.
 */
package co.altetec.lifestrategy;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import co.altetec.lifestrategy.helpers.TabPagerAdapter;
import co.altetec.lifestrategy.helpers.activities.MainActivity;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.fragments.ActionListFragment;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;
import co.altetec.lifestrategy.lessons.EditLessonActivity;
import co.altetec.lifestrategy.lessons.EditLessonFragment;
import co.altetec.lifestrategy.lessons.LessonListFragment;
import co.altetec.lifestrategy.lessons.LessonsDataHelper;

public class LessonsActivity extends MainActivity implements DeleteItemDialog.DeleteItemListener,
		ImageCropFragment.ImageCropListener,
		ActionListFragment.ActionListListener, LessonListFragment.LessonCategoryInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restartClass = LessonsActivity.class;
		restartPrefKey = "refreshLessons";
		editActivityClass = EditLessonActivity.class;
		newFragmentClass = EditLessonFragment.class;

		// Defaults from R.xml.preferences are applied only once, leaving values already saved as
		// they are.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		LessonsDataHelper dataHelper = new LessonsDataHelper(this);
		dataHelper.openDatabase();
		// Tabs come straight from this list, so page p shows items.get(p).
		items = dataHelper.listItems(false);
		dataHelper.closeDatabase();

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Fragments are built from their position alone, so the order of items fixes which
				// category each page shows.
				return LessonListFragment.newInstance(position);
			}
		};
		pagerAdapter.setTabs(items);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);

		configureLayout();

		pager.addOnPageChangeListener(new LessonsPageChangeListener());
		currentSection = 4;
		if (tabletLayout) {
			// The tablet pane starts with a blank editor for category 0.
			showNewFragment(new EditLessonFragment(), 0);
		}

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openEditor(pager.getCurrentItem());
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_new) {
			openEditor(pager.getCurrentItem());
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (tabletLayout) {
			// These are the same lesson menu resources that KnowledgeActivity inflates.
			getMenuInflater().inflate(R.menu.lesson_tablet_menu, menu);
		} else {
			getMenuInflater().inflate(R.menu.lesson_phone_menu, menu);
		}
		return true;
	}

	public class LessonsPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// Leaving a page closes its action mode before the spinner is moved.
			if(actionMode != null) {
				actionMode.finish();
			}
			if (tabletLayout && hasDetailPane()) {
				setCategorySpinner(position);
			}
		}
	}

	@Override
	public void onCategoryRenamed(int position) {
		// Tablets restart the activity. Phones reload the categories, build a new adapter so
		// renamed titles show, and reselect the given page.
		if (tabletLayout) {
			finish();
			startActivity(new Intent(this, LessonsActivity.class));
		} else {
			LessonsDataHelper dataHelper = new LessonsDataHelper(this);
			dataHelper.openDatabase();
			items = dataHelper.listItems(false);
			dataHelper.closeDatabase();
			pagerAdapter = new TabPagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					return LessonListFragment.newInstance(position);
				}
			};
			pagerAdapter.setTabs(items);
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(position, true);
		}
	}

	public void setCategorySpinner(int i) {
		Spinner spinner = (Spinner) findViewById(R.id.editLesson_category);
		// No offset: page p selects spinner entry p.
		spinner.setSelection(i);
	}


	public void openEditor(int i) {
		if (tabletLayout) {
			if (hasDetailPane()) {
				setCategorySpinner(i);
			} else if (hasEditPane()) {
				showNewFragment(new EditLessonFragment(), i);
			}
		} else {
			Intent in = new Intent(this, EditLessonActivity.class);
			// On phones the page index is sent as "currentCategory".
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
		// Category i is page i, whose fragment reloads with its own listId.
		pager.setCurrentItem(i, true);
		LessonListFragment fragment = (LessonListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		fragment.loadLessons(fragment.listId);
	}

	@Override
	public void onImageCancelled() {
		if (tabletLayout) {
			// Tablet only: the current page is reloaded and the pane is reset to a blank editor
			// for that page.
			LessonListFragment fragment = (LessonListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
			fragment.loadLessons(fragment.listId);
			showNewFragment(new EditLessonFragment(), pager.getCurrentItem());
		}
	}

	@Override
	public void onConfirm() {
		((LessonListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).deleteLesson(selectedPosition);
		// After the delete, a tablet edit pane gets a blank editor for the current page; only the
		// current page's list changes here.
		if (tabletLayout) {
			if (hasEditPane()) {
				showNewFragment(new EditLessonFragment(), pager.getCurrentItem());
			}
		}
	}

}
