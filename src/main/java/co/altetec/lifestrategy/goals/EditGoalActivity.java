/*
 * Hosts EditGoalFragment in the shared fragment container and handles the toolbar's up arrow.
 * onCreate sets the inherited section before showing the fragment. Up navigation hides the soft
 * keyboard, then returns to GoalsActivity, reusing an instance already in the task, with a scene
 * transition on Lollipop and later.
 */
package co.altetec.lifestrategy.goals;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import co.altetec.lifestrategy.GoalsActivity;
import co.altetec.lifestrategy.helpers.activities.FragmentContainerActivity;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

public class EditGoalActivity extends FragmentContainerActivity implements ImageCropFragment.ImageCropListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentSection = 1;

        // Show the fragment
        showFragment(new EditGoalFragment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Close keyboard before navigating up
            InputMethodManager inputManager = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            // The content view supplies the window token; flag 0 hides the keyboard without extra
            // conditions.
            inputManager.hideSoftInputFromWindow(
                    findViewById(android.R.id.content).getWindowToken(),
                    0);

            // Build intent for the parent activity
            Intent upIntent = new Intent(this, GoalsActivity.class);

            // Reuse the existing parent activity instead of stacking a new one
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TOP finishes the activities above an existing GoalsActivity, and SINGLE_TOP
            // hands the intent to that instance instead of creating a new one.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Navigate up (with animation if available)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // finishAfterTransition lets this activity close once its exit transition has run
                // rather than at once.
                finishAfterTransition();
                startActivity(upIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            } else {
                startActivity(upIntent);
            }

            return true;
        }
        // Every other menu item goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
