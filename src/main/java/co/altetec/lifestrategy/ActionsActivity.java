/*
 * Shows actions in a swipeable tab pager. Its first tab is a synthetic all-projects entry with id
 * 0, and the rest come from ActionDao lists, so a list's page index is its list index plus one.
 * New actions open in a side pane on tablet layouts or in EditActionActivity on phones.
 * Context-menu edits and deletes act on the current page's fragment; a delete stores the row
 * position, waits for DeleteItemDialog, and on confirmation reloads the other of the first two
 * pages. Shared state such as items, pager, tabletLayout and selectedPosition is inherited rather
 * than declared here.
 */
package co.altetec.lifestrategy;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import co.altetec.lifestrategy.actions.ActionDao;
import co.altetec.lifestrategy.actions.ActionEditFragment;
import co.altetec.lifestrategy.actions.ActionFragment;
import co.altetec.lifestrategy.actions.EditActionActivity;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.TabPagerAdapter;
import co.altetec.lifestrategy.helpers.activities.MainActivity;
import co.altetec.lifestrategy.helpers.b.DeleteItemDialog;
import co.altetec.lifestrategy.helpers.fragments.ActionListFragment;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

public class ActionsActivity extends MainActivity implements ActionFragment.ListInterface, DeleteItemDialog.DeleteItemListener, ImageCropFragment.ImageCropListener, ActionListFragment.ActionListListener {

    /**
     * Keeps the rest of the screen in step when the user swipes to another page.
     */
    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {


        @Override
        public void onPageSelected(int position) {
            // Ends any open action mode so it does not remain from the page that was left.
            if (actionMode != null) {
                actionMode.finish();
            }
            // On tablets with a detail pane, the spinner there follows the page, using the mapping
            // in selectSpinnerItem.
            if (tabletLayout) {
                if (hasDetailPane()) {
                    selectSpinnerItem(position);

                }
            }


        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // These configuration fields are set right after super.onCreate, before the list is loaded
        // and the pager is built.
        restartClass = ActionsActivity.class;
        restartPrefKey = "refreshActions";
        editActivityClass = EditActionActivity.class;
        newFragmentClass = ActionEditFragment.class;

        // The database is opened only around listItems and closed once the entry list is complete.
        ActionDao actionDao = new ActionDao(this);
        actionDao.openDatabase();
        items = actionDao.listItems(false);

        NamedRow allProjProject = new NamedRow();
        allProjProject.setId(0);
        allProjProject.setName(getString(R.string.all_projects));
        // Inserting at index 0 makes all-projects page 0 and shifts every stored list one page to
        // the right.
        items.add(0, allProjProject);

        actionDao.closeDatabase();

        // Each page gets a new ActionFragment built from its page position, not from a list id.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return ActionFragment.newInstance(position);
            }
        };
        pagerAdapter.setTabs(items);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        configureLayout();
        // Add a listener on the viewpager to change context list
        pager.addOnPageChangeListener(new ActionsActivity.PageChangeListener());

        currentSection = 2;
        if (tabletLayout) {
            // On tablets, the side pane starts with an empty edit form for page 0.
            showNewFragment(new ActionEditFragment(), 0);
        }

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openEditAction(pager.getCurrentItem());
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // The new-action menu item behaves the same as the floating button.
        if (item.getItemId() == R.id.action_new) {
            openEditAction(pager.getCurrentItem());
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu for the current layout
        if (tabletLayout) {
            getMenuInflater().inflate(R.menu.action_tablet_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.action_phone_menu, menu);

        }
        return true;
    }

    @Override
    public void onListChanged(int position) {
        // Tablets rebuild by finishing and restarting the activity. Phones reload the lists,
        // install a new adapter and scroll smoothly to position.
        if (tabletLayout) {
            finish();
            Intent intent = new Intent(this, ActionsActivity.class);
            startActivity(intent);
        } else {
            ActionDao actionDao = new ActionDao(this);
            actionDao.openDatabase();
            items = actionDao.listItems(false);

            NamedRow allProjProject = new NamedRow();
            allProjProject.setId(0);
            allProjProject.setName(getString(R.string.all_projects));
            items.add(0, allProjProject);

            actionDao.closeDatabase();

            pagerAdapter = new TabPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return ActionFragment.newInstance(position);
                }
            };
            pagerAdapter.setTabs(items);

            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(position, true);
        }
    }

    /**
     * Maps a page to a spinner entry: page 3 selects entry 2, while page 0 and page 1 both select
     * entry 0.
     */
    public void selectSpinnerItem(int position) {
        if (position != 0) {
            position = position - 1;
        }
        Spinner list = (Spinner) findViewById(R.id.editAction_list);
        list.setSelection(position);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.simple_contextual, menu);
    }

    /**
     * position is a page index and is passed unchanged as the currentCategory extra, so 0 means
     * the all-projects page. On tablets the detail pane takes precedence over the edit pane, and
     * with neither pane nothing happens.
     */
    public void openEditAction(int position) {
        if (tabletLayout) {
            if (hasDetailPane()) {
                selectSpinnerItem(position);
            } else if (hasEditPane()) {
                showNewFragment(new ActionEditFragment(), position);
            }
        } else {
            Intent intent = new Intent(this, EditActionActivity.class);
            intent.putExtra("currentCategory", position);
            intent.putExtra("isNew", true);
            // The scene transition needs API 21 or later; older versions start the activity
            // without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            } else {
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        // The adapter returns the fragment for the current page, so menuInfo.position is read
        // against that page's list.
        ActionFragment fragment = (ActionFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        int itemId = item.getItemId();
        boolean handled = false;

        if (itemId == R.id.action_edit) {
            onListSelected(fragment.getActionId(menuInfo.position));
            handled = true;
        } else if (itemId == R.id.action_delete) {
            // Kept in a field so that onConfirm, which runs after the dialog is confirmed, knows
            // which row to delete.
            selectedPosition = menuInfo.position;

            new DeleteItemDialog().show(getSupportFragmentManager(), "DeleteDialog");
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;

    }

    @Override
    public void onImageAction(int category) {
        // Page is category plus one, as page 0 is the all-projects tab: category 0 opens page 1.
        int nextPos = category + 1;

        pager.setCurrentItem(nextPos, true);

        // After the jump, the current item is nextPos, so the reload hits the page just selected.
        ActionFragment fragment = (ActionFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        fragment.loadActions(fragment.listId);

        // When the first real list changes, the all-projects page is reloaded as well.
        if (nextPos == 1) {
            fragment = (ActionFragment) pager.getAdapter().instantiateItem(pager, 0);
            fragment.loadActions(0);
        }
    }

    @Override
    public void onImageCancelled() {
        // Phones do nothing on cancel. Tablets reload the current page and reset the side pane to
        // a blank form.
        if (tabletLayout) {
            ActionFragment fragment = (ActionFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
            fragment.loadActions(fragment.listId);

            showNewFragment(new ActionEditFragment(), pager.getCurrentItem());

        }
    }

    @Override
    public void onConfirm() {
        ActionFragment fragment = (ActionFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        fragment.deleteAction(selectedPosition);
        // Deleting on page 1 reloads page 0, and deleting on page 0 reloads page 1. For deletes on
        // later pages, no other page is reloaded here.
        if (pager.getCurrentItem() == 1) {
            fragment = (ActionFragment) pager.getAdapter().instantiateItem(pager, 0);
            fragment.loadActions(0);
        } else if (pager.getCurrentItem() == 0) {
            fragment = (ActionFragment) pager.getAdapter().instantiateItem(pager, 1);
            fragment.loadActions(fragment.listId);
        }
        if (tabletLayout) {
            // On tablets with an edit pane, the pane is reset to a blank form for the current
            // page.
            if (hasEditPane()) {
                showNewFragment(new ActionEditFragment(), pager.getCurrentItem());
            }
        }
    }

}
