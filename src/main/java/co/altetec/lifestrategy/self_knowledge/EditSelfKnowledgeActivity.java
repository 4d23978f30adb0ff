/*
 * Lets the user add or edit one self-knowledge entry by hosting an EditSelfKnowledgeFragment and
 * handling the action bar Up button. onCreate resets the inherited section index and shows the
 * fragment. Up hides the soft keyboard, then returns to KnowledgeActivity, with a scene transition
 * where the platform supports one. Every other menu item goes to the superclass.
 */
package co.altetec.lifestrategy.self_knowledge;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.altetec.lifestrategy.KnowledgeActivity;
import co.altetec.lifestrategy.helpers.activities.FragmentContainerActivity;
import co.altetec.lifestrategy.helpers.fragments.ImageCropFragment;

public class EditSelfKnowledgeActivity extends FragmentContainerActivity implements ImageCropFragment.ImageCropListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentSection = 0;

        showFragment(new EditSelfKnowledgeFragment());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Hide the keyboard
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The content root is used only for its window token, which
                // hideSoftInputFromWindow needs to close the keyboard owned by this window.
                View rootView = this.findViewById(android.R.id.content);
                IBinder windowToken = rootView.getWindowToken();
                imm.hideSoftInputFromWindow(windowToken, 0);

                Intent upIntent = new Intent(this, KnowledgeActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing KnowledgeActivity in the back stack
                // to the front and reuses it instead of stacking a new copy.
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Scene transitions and finishAfterTransition exist only from API 21 on, so older
                // devices just start the Up intent without an animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    finishAfterTransition();
                    startActivity(upIntent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle());
                }
                else
                    startActivity(upIntent);
                // Marks Up as consumed so the superclass does not also act on android.R.id.home.
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }
}
