/*
 * Hosts the action editing fragment. The Up button hides the soft keyboard and returns to the
 * existing ActionsActivity, with a scene transition on Lollipop and later.
 */
package co.altetec.lifestrategy.actions;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import co.altetec.lifestrategy.ActionsActivity;
import co.altetec.lifestrategy.helpers.activities.FragmentContainerActivity;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

public class EditActionActivity extends FragmentContainerActivity implements ImageCropFragment.ImageCropListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentSection = 2;

        showFragment(new ActionEditFragment());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean val;
        int id = item.getItemId();
        if(id == android.R.id.home){
            // Hides the keyboard first so it does not stay open over the next screen.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);

            Intent intent = new Intent(this, ActionsActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an ActionsActivity already in the task and closes
            // everything above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // finishAfterTransition and scene transition animations need API 21, so older devices
            // simply start the activity.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                finishAfterTransition();
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            } else {
                startActivity(intent);
            }
            val = true;
        } else {
            // Every other menu item goes to the superclass.
            val = super.onOptionsItemSelected(item);
        }
        return val;
    }
}
