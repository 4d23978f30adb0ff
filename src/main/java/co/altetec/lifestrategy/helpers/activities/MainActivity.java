/*
 * Shared base activity for the section screens. It builds the toolbar, drawer and floating button,
 * routes drawer taps to the section activities, dialogs and external apps, and runs the premium
 * purchase flow through BillingHelper. configureLayout decides between phone and tablet behaviour,
 * and must run before the options menu is built or a list row is chosen, because both read
 * tabletLayout. The public fields currentSection, restartPrefKey, restartClass, newFragmentClass,
 * editActivityClass and pager are read but never set here, so they must be filled before onResume,
 * onListSelected or the help action use them. Each resume may relaunch restartClass after a
 * settings or appearance change, and otherwise enforces the password timeout.
 */
package co.altetec.lifestrategy.helpers.activities;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.transition.Slide;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import co.altetec.lifestrategy.ActionsActivity;
import co.altetec.lifestrategy.GoalsActivity;
import co.altetec.lifestrategy.HabitsActivity;
import co.altetec.lifestrategy.KnowledgeActivity;
import co.altetec.lifestrategy.LessonsActivity;
import co.altetec.lifestrategy.PasswordActivity;
import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.SettingsActivity;
import co.altetec.lifestrategy.helpers.BillingHelper;
import co.altetec.lifestrategy.helpers.NamedRow;
import co.altetec.lifestrategy.helpers.TabPagerAdapter;
import co.altetec.lifestrategy.helpers.ThemeHelper;
import co.altetec.lifestrategy.helpers.b.HelpDialog;
import co.altetec.lifestrategy.helpers.b.PremiumBoughtDialog;
import co.altetec.lifestrategy.helpers.b.PremiumDialog;
import co.altetec.lifestrategy.helpers.fragments.ActionListFragment;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Base activity with the navigation drawer and section navigation.
 */
public class MainActivity extends AppCompatActivity implements PremiumDialog.PremiumListener, ImageCropFragment.TitleListener,  BillingHelper.PurchaseListener {

    //Activity Properties
    public Boolean tabletLayout;
    /**
     * getHelpPage asks this pager for the fragment on its current page and expects it to be an
     * ActionListFragment.
     */
    public ViewPager pager;
    /**
     * Theme value returned by ThemeHelper at creation; onResume compares it with the "appearance"
     * preference and relaunches on a mismatch.
     */
    public long appearance;

    public TabPagerAdapter pagerAdapter;
    public ArrayList<NamedRow> items;

    /**
     * currentSection is expected to be 0–4; it selects the checked drawer item and the help page
     * table. selectedPosition only records the last value passed to onPositionChanged.
     */
    public int currentSection, selectedPosition;
    /**
     * Non-null only while a contextual action mode is active; opening the drawer and onPause
     * finish it, and onActionModeEnded clears it.
     */
    public ActionMode actionMode;
    public FloatingActionButton fab;

    /**
     * Created in onCreate; disposed as soon as a purchase outcome arrives, and again in onDestroy.
     */
    BillingHelper billingHelper;

    Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Set true only by configureLayout when the drawer sits permanently beside the content. It
     * then stops the toggle sync, the drawer closing and this class's own menu handling.
     */
    boolean drawerLocked = false;
    private NavigationView navigationView;
    /**
     * Captured once in onCreate and written back to the action bar whenever the drawer opens or
     * closes.
     */
    private CharSequence title;

    /**
     * restartClass is relaunched by onResume; newFragmentClass is instantiated for a tablet detail
     * pane; editActivityClass is started on phones to edit a row.
     */
    public Class restartClass, newFragmentClass, editActivityClass;
    /**
     * Name of a boolean preference; when it is true on resume, it is reset and the activity
     * relaunches restartClass.
     */
    public String restartPrefKey;

    /**
     * Set when a purchase is reported but not yet active, so the confirmation dialog appears at
     * the next onPostResume instead.
     */
    private boolean premiumPending = false;



    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Needed for the new transitions
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The transition feature must be requested before super.onCreate and setContentView
            // install the content.
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);}

        //This is where you set the Theme Property
        appearance = ThemeHelper.applyTheme(this);

        // Called after the theme has been applied, so the layout below inflates with the chosen
        // theme.
        super.onCreate(savedInstanceState);
        // The layout must provide app_toolbar, fab, drawer_layout and left_drawer; all are looked
        // up below without null checks.
        setContentView(R.layout.activity_pager);
        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        fab = (FloatingActionButton) findViewById(R.id.fab);
        setSupportActionBar(toolbar);

        //Transitions
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Log.d("Transition","yes");
            Slide transition = new Slide();
            transition.setSlideEdge(Gravity.LEFT);

            Fade fade = new Fade();
            // Fades this activity out when another one is started with a scene transition bundle,
            // as navigateToSection and onListSelected do.
            getWindow().setExitTransition(fade);
        }

        title = getTitle();

        //ActionBar Toggler.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle is created here but registered as a drawer listener only in configureLayout,
        // and only when the drawer is not locked open.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open, R.string.close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getSupportActionBar().setTitle(title);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                getSupportActionBar().setTitle(title);
                // Opening the drawer ends any contextual action mode, so its bar does not sit over
                // the drawer.
                if(actionMode != null)
                {actionMode.finish();}
            }
        };

        //NavigationView
        navigationView = (NavigationView) findViewById(R.id.left_drawer);
        setupNavigationListener(navigationView);

        billingHelper = new BillingHelper(this);
        // Passes this activity, which implements BillingHelper.PurchaseListener; purchase outcomes
        // come back through onPurchaseStateChanged and onPurchaseDeclined.
        billingHelper.setUp(this);
    }

    @Override
    public void onPurchaseStateChanged(Boolean purchasing, Boolean active)
    {
        Log.d("Contratulations", "ItsPremium");

        // The helper is released once an outcome arrives; onDestroy disposes it a second time.
        billingHelper.dispose();

        //Hide premium option
        navigationView.getMenu().findItem(R.id.become_premium_item).setVisible(false);
        //Change Drawer
        navigationView.removeHeaderView(navigationView.getHeaderView(0));
        // Swaps the drawer's first header for the premium header; the premium menu item was hidden
        // just above.
        navigationView.inflateHeaderView(R.layout.drawer_header_premium);

        // If purchasing and active, the dialog shows now. If purchasing but not active, it waits
        // for onPostResume. If not purchasing, only the drawer changes.
        if(purchasing)
        {
            if(active)
            {
                PremiumBoughtDialog premiumBought = new PremiumBoughtDialog();
                premiumBought.show(getSupportFragmentManager(), "PremiumBoughtDialog");
            }
            else
            {
                premiumPending = true;
            }
        }
    }

    @Override
    public void onPurchaseDeclined()
    {
        Log.d(":(", "Not Premium Yet");

        billingHelper.dispose();

        // A declined purchase switches password protection and drive sync off, so later onResume
        // calls skip the password check.
        SharedPreferences settings =  PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("password_protection", false);
        editor.putBoolean("google_drive_sync", false);
        editor.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent)
    {
        Log.d("RequestCode", "" + requestCode);

        // Only the purchase request code is forwarded to the billing helper; other results, such
        // as the password screen's request code 1, are not handled here.
        switch  (requestCode)
        {
            // Purchase request
            case 10481:
                Log.d("RequestFromPurchasing", "" + resultCode);
                billingHelper.handleActivityResult(requestCode, resultCode, resultIntent);
                break;
        }
    }

    private void setupNavigationListener(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        onDrawerItemSelected(menuItem);
                        // Returning true lets the navigation view show the tapped item as
                        // selected.
                        return true;
                    }
                });
    }

    @Override
    public void onBuy()
    {
        // Called from PremiumDialog's listener and starts the purchase from this activity.
        billingHelper.purchasePremium(this);
    }

    public void onDrawerItemSelected(MenuItem menuItem) {
        switch(menuItem.getItemId())
        {
            case R.id.who_am_i_drawer_item:
                // Tapping the current section's item starts nothing; the drawer still closes
                // below.
                if(currentSection != 0)
                {navigateToSection(0);}
                break;
            case R.id.goals_drawer_item:
                if(1 != currentSection)
                {navigateToSection(1);}
                break;
            case R.id.tasks_drawer_item:
                if(2 != currentSection)
                {navigateToSection(2);}
                break;
            case R.id.habits_drawer_item:
                if(3 != currentSection)
                {navigateToSection(3);}
                break;
            case R.id.lessons_drawer_item:
                if(4 != currentSection)
                {navigateToSection(4);}
                break;
            case R.id.get_book_item:
                // Opens the book address stored in string resources with any app that can view it.
                Uri bookUri = Uri.parse(getResources().getString(R.string.amazon_book_url));
                startActivity(new Intent(Intent.ACTION_VIEW, bookUri));
                break;
            case R.id.become_premium_item:
                PremiumDialog premiumDialog = new PremiumDialog();
                premiumDialog.show(getSupportFragmentManager(), "PremiumUpgradeDialog");
                break;
            case R.id.rate_app_item:
                // Builds the store details link from this app's package name.
                Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                // If no installed app can open the market link, the exception is caught and the
                // tap has no effect.
                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {

                }
                break;
            case R.id.settings_drawer_item:
                Intent toSettings = new Intent(this, SettingsActivity.class);
                // Scene transition options exist only from Lollipop on; older versions start the
                // screen plainly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {startActivity(toSettings, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());}
                else {startActivity(toSettings);}
                break;
            case R.id.share_drawer_item:
                Log.d("share", "click");
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name_for_android));
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_message));
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
                break;
            case R.id.help_drawer_item:
                HelpDialog helpDialog = new HelpDialog();
                Bundle bundle = new Bundle();
                // The drawer's help always opens page 0, whatever section is active.
                int index = 0;
                bundle.putInt("page", index);
                helpDialog.setArguments(bundle);
                helpDialog.show(getSupportFragmentManager(), "HelpDialog");
                break;
            default:
                break;
        }
        // A drawer locked open on wide tablets is never closed after a tap.
        if(!drawerLocked)
        {drawerLayout.closeDrawers();}
    }

    public void updateCheckedItem()
    {
        switch(currentSection)
        {
            case 0:
                // A currentSection outside 0–4 leaves the previous checked item unchanged.
                navigationView.setCheckedItem(R.id.who_am_i_drawer_item);
                break;
            case 1:
                navigationView.setCheckedItem(R.id.goals_drawer_item);
                break;
            case 2:
                navigationView.setCheckedItem(R.id.tasks_drawer_item);
                break;
            case 3:
                navigationView.setCheckedItem(R.id.habits_drawer_item);
                break;
            case 4:
                navigationView.setCheckedItem(R.id.lessons_drawer_item);
                break;
        }
    }


    public void configureLayout()
    {
        // The presence of main_fragment_container marks the tablet layout, which has a second pane
        // for new or edited entries.
        if(findViewById(R.id.main_fragment_container) != null)
        {
            tabletLayout = true;
            CoordinatorLayout coordinator = (CoordinatorLayout) findViewById(R.id.content_frame);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) coordinator.getLayoutParams();

            //For different amounts of pixels by DPI.
            int size = (int) getResources().getDimension(R.dimen.drawer_size);

            // If the content's left margin equals the drawer width in pixels (e.g. both 300 px),
            // the drawer is pinned open beside it, with no shadow and no home button.
            if(layoutParams.leftMargin == size)
            {
                Log.d("TenInchTablet", "True");
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
                drawerLayout.setScrimColor(getResources().getColor(R.color.drawerNoShadow));
                drawerLocked = true;
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
            }
            else
            {
                // Set the drawer toggle as the DrawerListener
                drawerLayout.addDrawerListener(drawerToggle);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }
        else
        {
            tabletLayout = false;
            // Set the drawer toggle as the DrawerListener
            drawerLayout.addDrawerListener(drawerToggle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }



    //METHODS FOR ACTIVITIES WITH FRAGMENTS
    public void onListSelected(final long entryId)
    {
        // Unboxes tabletLayout, so configureLayout must have run first.
        if(tabletLayout)
        {
            if(hasDetailPane())
            {
                try{
                    // Creates a fresh fragment from newFragmentClass and loads the entry into the
                    // detail pane; if creating it fails, the exception is caught and nothing is
                    // shown.
                    showEditFragment((ImageCropFragment)newFragmentClass.newInstance(),entryId);
                }catch (Throwable t){}

            }else if(hasEditPane())
            {
                // Reuses the fragment that showEditFragment added under the tag "editFragment" and
                // reloads it with the new entry in its existing view.
                ImageCropFragment editFragment = (ImageCropFragment) getSupportFragmentManager().findFragmentByTag("editFragment");
                editFragment.setEntryId(entryId);
                editFragment.loadEntry(entryId, editFragment.getView());
            }
        }
        else
        {
            Intent toEdit = new Intent(this, editActivityClass);
            toEdit.putExtra("entryId", entryId);
            // FragmentContainerActivity reads "isNew" to choose the edit menu, and its
            // showFragment passes these extras on as fragment arguments.
            toEdit.putExtra("isNew", false);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {startActivity(toEdit, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());}
            else {startActivity(toEdit);}
        }
    }
    //Stores the selected row position
    public void onPositionChanged(int position)
    {selectedPosition = position;}

    //Call to sync the Toggle state after the initial onRestoreInstanceState has occurred.
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);
        // A locked drawer has no toggle listener, so its indicator is not synced.
        if(!drawerLocked)
        {drawerToggle.syncState();}
    }

   //To make sure the toggle replaces the ActionBar's Back Button
   @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       // When the drawer is locked, home and help are left to the default handling.
       if(!drawerLocked)
       {
           switch (item.getItemId()) {
               case android.R.id.home:
                   // The home button opens the drawer rather than navigating up.
                   drawerLayout.openDrawer(Gravity.START);
                   return true;
               case R.id.action_help:
                   HelpDialog helpDialog = new HelpDialog();
                   Bundle bundle = new Bundle();
                   int index = getHelpPage();
                   bundle.putInt("page", index);
                   helpDialog.setArguments(bundle);
                   helpDialog.show(getSupportFragmentManager(), "HelpDialog");
                   return true;
               default:
                   break;
           }
       }
       return super.onOptionsItemSelected(item);
   }

   //Help page index for the list shown in the current section
   public int getHelpPage()
   {
       // Asks the pager's adapter for the fragment on the visible page; its listId picks the page
       // within the section's table.
       ActionListFragment fragment = (ActionListFragment)pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
       long list = fragment.listId;

       int page;
       // Example: section 1 with list 2 gives page 12; section 3 with list 5 gives 28 and with
       // list 2 gives 27; a section outside 0–4 gives 0.
       if(currentSection == 0)
       {
           // The long list id is narrowed to int for the switch; ids not listed fall to each
           // section's default page.
           switch ((int)list)
           {
               case 0: page = 1; break;
               case 1: page = 2; break;
               case 2: page = 3; break;
               case 3: page = 4; break;
               case 4: page = 5; break;
               case 5: page = 6; break;
               case 6: page = 7; break;
               default: page = 1; break;
           }
       }
       else if(currentSection == 1)
       {
           switch ((int)list)
           {
               case 0: page = 8; break;
               case 1: page = 18; break;
               case 2: page = 12; break;
               case 3: page = 11; break;
               case 4: page = 14; break;
               case 5: page = 15; break;
               case 6: page = 16; break;
               case 7: page = 17; break;
               case 8: page = 19; break;
               case 9: page = 13; break;
               default: page = 8; break;
           }
       }
       else if(currentSection == 2)
       {
           switch ((int)list)
           {
               case 0: page = 20; break;
               default: page = 21; break;
           }
       }
       else if(currentSection == 3)
       {
           switch ((int)list) {
               case 0: page = 25; break;
               case 1: page = 26; break;
               case 5: page = 28; break;
               default: page = 27; break;
           }
       }
       else if(currentSection == 4)
       {
           switch ((int)list)
           {
               case 0: page = 29; break;
               default: page = 29; break;
           }
       }
       else
       {page = 0;}

       return page;
   }

    @Override
    protected void onPostResume()
    {
        super.onPostResume();

        // A deferred confirmation is shown only once the activity and its fragments have resumed,
        // so the dialog's fragment transaction runs in an active state.
        if(premiumPending)
        {
            PremiumBoughtDialog premiumBought = new PremiumBoughtDialog();
            premiumBought.show(getSupportFragmentManager(), "PremiumBoughtDialog");
        }
        // Cleared whether or not a dialog was shown, so the confirmation appears at most once.
        premiumPending = false;
    }

    //Config change
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggles
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        //Inflate it only in tablet mode
        if(tabletLayout)
        {getMenuInflater().inflate(R.menu.tablet_menu, menu);}
        // Phones get an empty menu; the tablet_menu, with its help action, is added only when
        // tabletLayout is true, which must already be set.
        return true;
    }

    /**
     * Detects a pane by looking up a view with this fixed numeric id in the current hierarchy.
     */
    public boolean hasDetailPane(){return (findViewById(63121132) != null);}
    /**
     * Same lookup with another fixed id; onListSelected checks it only when the detail pane is
     * absent.
     */
    public boolean hasEditPane(){return (findViewById(82121132) != null);}

    public void showNewFragment(Fragment newFragment, int category)
    {
        Bundle args = new Bundle();
        args.putInt("currentCategory", category);
        // The arguments mark the fragment as a new entry in the given category; any arguments it
        // had are replaced.
        args.putBoolean("isNew", true);
        newFragment.setArguments(args);

        // The fragment replaces the one in the main container (the pane), under the tag "newFragment".
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, newFragment, "newFragment")
                .commit();
    }

    // Load a single entry in a fragment.
    public void showEditFragment(Fragment newFragment, long entryId) {

        // Give the fragment an argument specifying the entry it should show
        Bundle args = new Bundle();
        args.putLong("entryId", entryId);
        args.putBoolean("isNew", false);
        // Set before the transaction, while the fragment is not yet added.
        newFragment.setArguments(args);

        // Stored under "editFragment" so that onListSelected's edit-pane branch can find this
        // instance and reload it in place.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment_container, newFragment, "editFragment")
                .commit();
    }

    //Restarts on setting changes and checks the password protection
    @Override
    public void onResume()
    {
        super.onResume();

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The restart flag is checked first; the appearance and password checks run only if no
        // relaunch happens.
        if(settings.getBoolean(restartPrefKey, false))
        {
            SharedPreferences.Editor editor = settings.edit();
            // The flag is cleared before relaunching, so the new instance does not restart again.
            editor.putBoolean(restartPrefKey, false);
            editor.commit();

            // Finishes this instance and starts restartClass fresh, so onCreate applies the new
            // settings.
            finish();
            startActivity(new Intent(this, restartClass));
            return;
        }
        // The "appearance" preference is stored as a numeric string and defaults to "1".
        long chosenAppearance = Long.valueOf(settings.getString("appearance", "1"));

        // A changed appearance means the theme set in onCreate is stale, so the activity is
        // recreated.
        if(appearance != chosenAppearance)
        {
            finish();
            startActivity(new Intent(this, restartClass));
            return;
        }

        updateCheckedItem();

        if(settings.getBoolean("password_protection", false))
        {
            // Same timeout rule as FragmentContainerActivity: seconds times 1000, and the password
            // screen opens once the time since the last access exceeds it.
            long durationToCheck = Long.parseLong(settings.getString("password_duration", "60")) * 1000;
            long lastAccess = settings.getLong("last_access",0);
            long now = Calendar.getInstance().getTimeInMillis();

            Intent toPassword = new Intent(this, PasswordActivity.class);

            if(((now - lastAccess) > durationToCheck))
            {
                startActivityForResult(toPassword, 1);
            }
            else
            {
                SharedPreferences.Editor editor = settings.edit();
                // A resume within the window moves last_access forward.
                editor.putLong("last_access", Calendar.getInstance().getTimeInMillis());
                editor.commit();
            }
        }
    }

    //To close the ActionMode if exiting abruptly
    @Override
    public void onPause()
    {
        super.onPause();
        // Finishes a contextual action mode still open when the activity leaves the foreground.
        if(actionMode != null)
        {actionMode.finish();
            Log.d("ActionMode", "finish");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        billingHelper.dispose();
    }

    @Override
    public void onTitleChosen(String name) {

    }

    //To navigate to other sections.
    public void navigateToSection(int section)
    {
        switch (section)
        {
            case 0:
                Intent knowledgeIntent = new Intent(this, KnowledgeActivity.class);
                // REORDER_TO_FRONT brings an existing instance of the target activity forward
                // instead of stacking a new copy.
                knowledgeIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {startActivity(knowledgeIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());}
                else {startActivity(knowledgeIntent);}
                break;
            case 1:
                Intent goalsIntent = new Intent(this, GoalsActivity.class);
                goalsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {startActivity(goalsIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());}
                else {startActivity(goalsIntent);}
                break;
            case 2:
                Intent actionsIntent = new Intent(this, ActionsActivity.class);
                actionsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {startActivity(actionsIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());}
                else {startActivity(actionsIntent);}
                break;
            case 3:
                Intent habitsIntent = new Intent(this, HabitsActivity.class);
                habitsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {startActivity(habitsIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());}
                else {startActivity(habitsIntent);}
                break;
            case 4:
                Intent lessonsIntent = new Intent(this, LessonsActivity.class);
                lessonsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {startActivity(lessonsIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());}
                else {startActivity(lessonsIntent);}
                break;
            // Besides 0–4, the codes 70, 60 and 80 are handled; 70 opens settings, 60 and 80 start
            // LessonsActivity, and any other value does nothing.
            case 70:
                Intent settingsIntent = new Intent(this, SettingsActivity.class);
                settingsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {startActivity(settingsIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());}
                else {startActivity(settingsIntent);}
                break;
            case 60:
                Intent statsIntent = new Intent(this, LessonsActivity.class);
                statsIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {startActivity(statsIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());}
                else {startActivity(statsIntent);}
                break;
            case 80:
                Intent searchIntent = new Intent(this, LessonsActivity.class);
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {startActivity(searchIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());}
                else {startActivity(searchIntent);}
                break;
            default:
                break;
        }
    }

    public void startActionMode(ActionMode.Callback actionModeCallback)
    {actionMode = startSupportActionMode(actionModeCallback);}

    public void onActionModeEnded()
    {
        // Called when the mode ends, so the later finish calls in onPause and on drawer opening
        // are skipped.
        actionMode = null; }

    public ActionMode getActionMode()
    {return actionMode; }
}
