/*
 * Shows goals in a swipeable tab pager, with one tab per goal area and a leading "all areas" tab,
 * and starts goal creation, deletion and refresh from it. onCreate loads the area rows from
 * GoalDataHelper and builds a TabPagerAdapter whose pages are GoalListFragment instances. It then
 * wires the floating button and the new-item menu entry to openEditor. On phones openEditor starts
 * EditGoalActivity; on tablets it moves the side pane's category spinner or swaps in a new
 * EditGoalFragment. Callbacks from the list, crop and delete dialogs reload the affected pages
 * through the adapter, where page p above 0 shows area p-1.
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
import android.widget.Button;
import android.widget.Spinner;

import co.altetec.lifestrategy.goals.EditGoalActivity;
import co.altetec.lifestrategy.goals.EditGoalFragment;
import co.altetec.lifestrategy.goals.GoalDataHelper;
import co.altetec.lifestrategy.goals.GoalListFragment;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.TabPagerAdapter;
import co.altetec.lifestrategy.helpers.activities.MainActivity;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.fragments.ActionListFragment;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

public class GoalsActivity extends MainActivity implements GoalListFragment.GoalListListener,
        DeleteItemDialog.DeleteItemListener,
        ImageCropFragment.ImageCropListener,
        ActionListFragment.ActionListListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields hand the goal-specific restart class, preference key, edit activity and
        // editor fragment class to the MainActivity base.
        restartClass = GoalsActivity.class;
        restartPrefKey = "refreshGoals";
        editActivityClass = EditGoalActivity.class;
        newFragmentClass = EditGoalFragment.class;

        GoalDataHelper dataHelper = new GoalDataHelper(this);
        dataHelper.openDatabase();
        // The database is open only around this read. items must hold the final tab list,
        // including the extra row below, before setTabs so that tab titles line up with page
        // positions.
        items = dataHelper.listItems(false);
        // The first tab shows the goals of every area
        NamedRow allAreas = new NamedRow();
        // Id 0 marks the synthetic row; the all-areas page is later reloaded with id 0L to show
        // every goal.
        allAreas.setId(0L);
        allAreas.setName(getString(R.string.all_areas));
        items.add(0, allAreas);
        dataHelper.closeDatabase();

        // Each page's fragment is created from its position alone, so page p and tab p both stay
        // tied to items.get(p).
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return GoalListFragment.newInstance(position);
            }
        };
        pagerAdapter.setTabs(items);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);

        // Called once the pager has its adapter, before the tablet pane and the fab are touched
        // below.
        configureLayout();

        pager.addOnPageChangeListener(new GoalsPageChangeListener());
        currentSection = 1;
        // On tablets the side pane starts with a blank editor for page 0, the all-areas tab.
        if (tabletLayout) {
            showNewFragment(new EditGoalFragment(), 0);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the page index, not an area index; openEditor and setCategorySpinner deal
                // with the shift.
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
            getMenuInflater().inflate(R.menu.goal_tablet_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.goal_phone_menu, menu);
        }
        return true;
    }

    public class GoalsPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            // Any open action mode is closed on every page switch, so it does not stay over a
            // different page's list.
            if(actionMode != null) {
                actionMode.finish();
            }
            // With the detail pane showing, the spinner follows the swiped tab so its area matches
            // the tab now shown.
            if (tabletLayout && hasDetailPane()) {
                setCategorySpinner(position);
            }
        }
    }

    @Override
    public void onCategoryRenamed(int position) {
        // On tablets the activity is restarted to rebuild both panes. Phones instead reload the
        // areas and rebuild the adapter in place.
        if (tabletLayout) {
            finish();
            startActivity(new Intent(this, GoalsActivity.class));
        } else {
            GoalDataHelper dataHelper = new GoalDataHelper(this);
            dataHelper.openDatabase();
            items = dataHelper.listItems(false);
            NamedRow allAreas = new NamedRow();
            allAreas.setId(0L);
            allAreas.setName(getString(R.string.all_areas));
            items.add(0, allAreas);
            dataHelper.closeDatabase();

            // A fresh adapter built on the reloaded list, again with the all-areas row first,
            // replaces the old one so renamed titles appear; the given page is then reselected.
            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return GoalListFragment.newInstance(position);
                }
            };
            pagerAdapter.setTabs(items);

            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(position, true);
        }
    }

    public void setCategorySpinner(int i) {
        // Page 0 is the "all areas" tab, so later pages are shifted by one
        int categoryId = i == 0 ? 0 : i - 1;
        Spinner spinner = (Spinner) findViewById(R.id.editGoal_category);
        // Example: pages 0 and 1 both select spinner entry 0, and page 3 selects entry 2.
        spinner.setSelection(categoryId);
    }

    /**
     * Receives a page index. On phones the "currentCategory" extra carries that page index
     * unchanged, and the edit pane gets it as is too.
     */
    public void openEditor(int i) {
        if (tabletLayout) {
            if (hasDetailPane()) {
                setCategorySpinner(i);
            } else if (hasEditPane()) {
                showNewFragment(new EditGoalFragment(), i);
            }
        } else {
            Intent in = new Intent(this, EditGoalActivity.class);
            in.putExtra("currentCategory", i);
            in.putExtra("isNew", true);
            // Scene transitions need API 21, so older devices get a plain start.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                startActivity(in, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            else
                startActivity(in);
        }
    }

    @Override
    public void onGoalCompleted(long id) {
        // Only a tablet edit pane can be showing the completed goal, so phones need no update.
        if (tabletLayout) {
            if (hasEditPane()) {
                EditGoalFragment editFragment = (EditGoalFragment) getSupportFragmentManager().findFragmentByTag("editFragment");
                // The deadline button is relabelled only when the pane is editing the same goal
                // id, leaving unrelated edits untouched.
                if (editFragment.getEntryId() == id) {
                    Button button = (Button) findViewById(R.id.deadline_picker_button);
                    button.setText(getResources().getString(R.string.completed));
                }
            }
        }
    }

    @Override
    public void onImageAction(int i) {
        Log.d("category", "" + i);
        // Area i lives on page i+1 because page 0 is the all-areas tab. For example, i = 2 selects
        // page 3, whose fragment then reloads with its own listId.
        pager.setCurrentItem((i + 1), true);
        GoalListFragment fragment = (GoalListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        fragment.loadGoals(fragment.listId);
        // For area 0 the all-areas page is also reloaded, with id 0L.
        if (i == 0) {
            ((GoalListFragment) pager.getAdapter().instantiateItem(pager, 0)).loadGoals(0L);
        }
    }

    @Override
    public void onImageCancelled() {
        if (tabletLayout) {
            // Tablet only: the current page is reloaded and the pane is reset to a blank editor
            // for that page.
            GoalListFragment fragment = (GoalListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            fragment.loadGoals(fragment.listId);
            showNewFragment(new EditGoalFragment(), pager.getCurrentItem());
        }
    }

    @Override
    public void onConfirm() {
        ((GoalListFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).deleteGoal(selectedPosition);
        // The item at selectedPosition is removed from the current page first, then pages 0 and 1
        // are kept in step. A delete on page 1 reloads all-areas page 0, and a delete on page 0
        // reloads page 1 with its listId. Other pages get no extra reload here.
        if (pager.getCurrentItem() == 1) {
            ((GoalListFragment) pager.getAdapter().instantiateItem(pager, 0)).loadGoals(0L);
        } else if (pager.getCurrentItem() == 0) {
            GoalListFragment fragment = (GoalListFragment) pager.getAdapter().instantiateItem(pager, 1);
            fragment.loadGoals(fragment.listId);
        }
        // After a delete the tablet edit pane is reset to a blank editor for the current page.
        if (tabletLayout) {
            if (hasEditPane()) {
                showNewFragment(new EditGoalFragment(), pager.getCurrentItem());
            }
        }
    }
}
