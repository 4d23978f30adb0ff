/*
 * Presents self-knowledge entries in a tab pager with one tab per category read from
 * SelfKnowledgeDataHelper, each page a SelfKnowledgeFragment. There is no synthetic leading tab,
 * so the page index and the category index are the same. openEditor, setCategorySpinner and the
 * image callbacks therefore use the page directly. On phones new entries open in
 * EditSelfKnowledgeActivity; on tablets the side pane either has its category spinner and title
 * updated or gets a fresh EditSelfKnowledgeFragment. A category change reloads the tab list, or
 * restarts the activity on tablets.
 */
package co.altetec.lifestrategy;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import co.altetec.lifestrategy.helpers.TabPagerAdapter;
import co.altetec.lifestrategy.helpers.activities.MainActivity;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.fragments.ActionListFragment;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;
import co.altetec.lifestrategy.self_knowledge.EditSelfKnowledgeActivity;
import co.altetec.lifestrategy.self_knowledge.EditSelfKnowledgeFragment;
import co.altetec.lifestrategy.self_knowledge.SelfKnowledgeDataHelper;
import co.altetec.lifestrategy.self_knowledge.SelfKnowledgeFragment;

public class KnowledgeActivity extends MainActivity implements DeleteItemDialog.DeleteItemListener,
		ImageCropFragment.ImageCropListener,
		ActionListFragment.ActionListListener,
		SelfKnowledgeFragment.SelfKnowledgeCategoryInterface {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		restartClass = KnowledgeActivity.class;
		restartPrefKey = "refreshSelfKnowledge";
		editActivityClass = EditSelfKnowledgeActivity.class;
		newFragmentClass = EditSelfKnowledgeFragment.class;

		// With readAgain false, defaults from R.xml.preferences are applied only once, not over
		// values that were already saved.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		SelfKnowledgeDataHelper dataHelper = new SelfKnowledgeDataHelper(this);
		dataHelper.openDatabase();
		// The returned list is the whole tab list, so page p shows items.get(p).
		items = dataHelper.listItems(true);
		dataHelper.closeDatabase();

		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return SelfKnowledgeFragment.newInstance(position);
			}
		};
		pagerAdapter.setTabs(items);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);

		configureLayout();

		pager.addOnPageChangeListener(new KnowledgePageChangeListener());
		currentSection = 0;
		if (tabletLayout) {
			// The tablet pane starts with a blank editor for category 0.
			showNewFragment(new EditSelfKnowledgeFragment(), 0);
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
			getMenuInflater().inflate(R.menu.lesson_tablet_menu, menu);
		} else {
			getMenuInflater().inflate(R.menu.lesson_phone_menu, menu);
		}
		return true;
	}

	public class KnowledgePageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			if(actionMode != null) {
				actionMode.finish();
			}
			// The spinner and the pane title follow the swiped tab.
			if (tabletLayout && hasDetailPane()) {
				setCategorySpinner(position);
			}
		}
	}

	@Override
	public void onCategoryChanged(int position) {
		// Tablets restart the activity. Phones reload the categories into a new adapter so changed
		// titles show, then reselect the given page.
		if (tabletLayout) {
			finish();
			startActivity(new Intent(this, KnowledgeActivity.class));
		} else {
			SelfKnowledgeDataHelper dataHelper = new SelfKnowledgeDataHelper(this);
			dataHelper.openDatabase();
			items = dataHelper.listItems(true);
			dataHelper.closeDatabase();
			pagerAdapter = new TabPagerAdapter(getSupportFragmentManager()) {
				@Override
				public Fragment getItem(int position) {
					return SelfKnowledgeFragment.newInstance(position);
				}
			};
			pagerAdapter.setTabs(items);
			pager.setAdapter(pagerAdapter);
			pager.setCurrentItem(position, true);
		}
	}

	public void setCategorySpinner(int i) {
		Spinner spinner = (Spinner) findViewById(R.id.editSelfKnowledge_category);
		spinner.setSelection(i);
		TextView tv = (TextView) findViewById(R.id.fragment_title);
		// The title is the add string, a space and the singular name of category i, so i must be a
		// valid index into items.
		tv.setText(getString(R.string.add) + " " + items.get(i).getSingular());
	}


	public void openEditor(int i) {
		if (tabletLayout) {
			if (hasDetailPane()) {
				setCategorySpinner(i);
			} else if (hasEditPane()) {
				showNewFragment(new EditSelfKnowledgeFragment(), i);
			}
		} else {
			Intent in = new Intent(this, EditSelfKnowledgeActivity.class);
			// On phones the page index goes straight into the "currentCategory" extra, since pages
			// equal categories.
			in.putExtra("currentCategory", i);
			in.putExtra("isNew", true);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				startActivity(in, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
			else
				startActivity(in);
			Log.d("Transition", "Yes");
		}
	}

	@Override
	public void onImageAction(int i) {
		// Category i is page i; that page's fragment reloads by its own listId.
		pager.setCurrentItem(i, true);
		SelfKnowledgeFragment fragment = (SelfKnowledgeFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
		fragment.loadEntries(fragment.listId);
	}

	@Override
	public void onImageCancelled() {
		if (tabletLayout) {
			// Tablet only: the current page is reloaded and the pane is reset to a blank editor
			// for that page.
			SelfKnowledgeFragment fragment = (SelfKnowledgeFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
			fragment.loadEntries(fragment.listId);
			showNewFragment(new EditSelfKnowledgeFragment(), pager.getCurrentItem());
		}
	}

	@Override
	public void onConfirm() {
		((SelfKnowledgeFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).deleteEntry(selectedPosition);
		// After selectedPosition is deleted from the current page, a tablet edit pane is reset to
		// a blank editor for the same page. No other page is reloaded.
		if (tabletLayout) {
			if (hasEditPane()) {
				showNewFragment(new EditSelfKnowledgeFragment(), pager.getCurrentItem());
			}
		}
	}

}
