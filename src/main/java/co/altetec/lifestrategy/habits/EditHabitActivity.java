/*
 * Shows an EditHabitFragment inside the container inherited from FragmentContainerActivity. It
 * handles the toolbar's up button by closing the soft keyboard and returning to HabitsActivity.
 */
package co.altetec.lifestrategy.habits;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.altetec.lifestrategy.HabitsActivity;
import co.altetec.lifestrategy.helpers.activities.FragmentContainerActivity;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

public class EditHabitActivity extends FragmentContainerActivity implements ImageCropFragment.ImageCropListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Field from the superclass; this screen sets it to 3 before showing its fragment.
        currentSection = 3;
        EditHabitFragment editHabit = new EditHabitFragment();
        showFragment(editHabit);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // The keyboard is hidden first so it does not stay open over the screen being returned
            // to.
            InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
            View view = this.findViewById(android.R.id.content);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

            Intent upIntent = new Intent(this, HabitsActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing HabitsActivity forward instead of
            // stacking a new copy.
            upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            upIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // On Lollipop and later this activity finishes with its exit transition and the parent
            // starts with a scene transition; older versions start it without one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
                startActivity(upIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
            } else {
                startActivity(upIntent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
