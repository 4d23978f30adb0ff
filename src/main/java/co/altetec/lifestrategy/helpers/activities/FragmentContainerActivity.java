/*
 * Hosts a single fragment under a toolbar for creating or editing one entry. onCreate applies the
 * theme and the enter fade, and reads the "isNew" extra that picks the new or edit menu. It sets
 * no content view: nothing is shown until showFragment is called, which installs the layout and
 * toolbar and forwards the launching intent's extras to the fragment. The help item opens the
 * first help page of currentSection. Each resume checks the password timeout against shared
 * preferences.
 */
package co.altetec.lifestrategy.helpers.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Fade;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import co.altetec.lifestrategy.PasswordActivity;
import co.altetec.lifestrategy.R;
import co.altetec.lifestrategy.helpers.ThemeHelper;
import co.altetec.lifestrategy.helpers.b.HelpDialog;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

import java.util.Calendar;

public class FragmentContainerActivity extends AppCompatActivity
        implements ImageCropFragment.TitleListener {
    /**
     * Assigned only inside showFragment, so it stays null until that method has run.
     */
    Toolbar toolbar;
    /**
     * Never assigned in this class; unless it is set from outside it stays 0, and the help item
     * then opens page 1.
     */
    public int currentSection;

    public boolean isNew;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Needed for the new transitions
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);}
        //Reads the saved preferences and sets the theme
        ThemeHelper.applyTheme(this);


        // Defaults to true when the launching intent has no "isNew" extra; onCreateOptionsMenu
        // reads it to pick the menu.
        isNew = getIntent().getExtras().getBoolean("isNew", true);

        //Fade in on enter
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Fade fade = new Fade();
            getWindow().setEnterTransition(fade);
        }

        // Runs after the window feature request and the theme, which must both be in place before
        // the activity's views are inflated.
        super.onCreate(savedInstanceState);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu items for use in the action bar
        if(!isNew){
            // Existing entries get edit_menu; new entries, including launches without the extra,
            // get new_menu.
            getMenuInflater().inflate(R.menu.edit_menu, menu);}
        else
        {getMenuInflater().inflate(R.menu.new_menu, menu);}
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Bundle bundle;
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_help:
                HelpDialog helpDialog = new HelpDialog();
                int index = 0;
                // First help page of the current section
                switch (currentSection)
                {
                    // Maps a section to its first help page, e.g. section 2 opens page 20; a
                    // section outside 0–4 keeps index 0.
                    case 0: index = 1; break;
                    case 1: index = 8; break;
                    case 2: index = 20; break;
                    case 3: index = 25; break;
                    case 4: index = 29; break;
                }
                bundle = new Bundle();
                bundle.putInt("page", index);
                helpDialog.setArguments(bundle);
                helpDialog.show(getSupportFragmentManager(), "HelpDialog");
                break;
            default:
                // Every item other than help, including the toolbar's up arrow, goes to the
                // framework's default handling.
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    public void showFragment(Fragment aFrag){
        // Replaces the whole content view on each call, so the toolbar is looked up again and
        // re-registered as the action bar.
        setContentView(R.layout.activity_container);
        toolbar = (Toolbar) findViewById(R.id.app_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The fragment receives the same extras this activity was launched with, such as "entryId"
        // and "isNew"; this must happen before the fragment is added.
        aFrag.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, aFrag)
                .commit();
    }

    public void onImageAction(int category)
    {

    }

    public void onImageCancelled()
    {
        // Leaves the crop screen by returning to this activity's declared parent.
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    public void onResume() {
        super.onResume();


        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        if(settings.getBoolean("password_protection", false))
        {
            // "password_duration" is stored as seconds in a string and converted to milliseconds:
            // the default "60" gives 60000.
            long durationToCheck = Long.parseLong(settings.getString("password_duration", "60")) * 1000;
            long lastAccess = settings.getLong("last_access",0);
            long now = Calendar.getInstance().getTimeInMillis();

            Intent toPassword = new Intent(this, PasswordActivity.class);

            // With the default duration, a last access 90 s ago gives 90000 > 60000, so the
            // password screen opens. A missing "last_access" reads as 0 and always triggers it.
            if(((now - lastAccess) > durationToCheck))
            {
                startActivityForResult(toPassword, 1);
            }
            else
            {
                SharedPreferences.Editor editor = settings.edit();
                // Refreshes the timestamp on every resume within the window, so the timeout counts
                // from the most recent access, not the first one.
                editor.putLong("last_access", Calendar.getInstance().getTimeInMillis());
                editor.commit();
            }
        }
    }

    @Override
    public void onTitleChosen(String name)
    {
        //Change Toolbar Title Dynamically.
        setTitle(name);
    }
}
