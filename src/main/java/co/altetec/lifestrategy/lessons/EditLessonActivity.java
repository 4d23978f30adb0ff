/*
 * Hosts the lesson edit form in a fragment container and acts as its image-crop listener. On
 * creation it shows a new EditLessonFragment, built here without arguments. The Up button hides
 * the soft keyboard and returns to LessonsActivity instead of using the default handling.
 */
package co.altetec.lifestrategy.lessons;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import co.altetec.lifestrategy.LessonsActivity;
import co.altetec.lifestrategy.helpers.activities.FragmentContainerActivity;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

public class EditLessonActivity extends FragmentContainerActivity implements
        ImageCropFragment.ImageCropListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentSection = 4;
        EditLessonFragment fragment = new EditLessonFragment();
        showFragment(fragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            // Close keyboard
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The content view's window token lets the keyboard be dismissed whichever field has
            // focus.
            imm.hideSoftInputFromWindow(findViewById(android.R.id.content).getWindowToken(), 0);


            // Return to Category
            Intent intent = new Intent(this, LessonsActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings back an existing LessonsActivity and drops the
            // activities above it, rather than stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Support for Material Animation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On Lollipop and later this activity finishes with its exit transition and the
                // list is started with a scene transition; older versions start the list plainly.
                finishAfterTransition();
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(this);
                startActivity(intent, options.toBundle());
            } else {
                startActivity(intent);
            }

            return true;
        }

        return super.onOptionsItemSelected(item);

    }
}
