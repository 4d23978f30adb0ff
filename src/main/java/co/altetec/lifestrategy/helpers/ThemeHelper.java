/*
 * Reads the stored appearance number from the default shared preferences, applies the matching
 * style to the given activity and returns that number.
 */
package co.altetec.lifestrategy.helpers;

import android.app.Activity;
import android.preference.PreferenceManager;

import co.altetec.lifestrategy.R;

public class ThemeHelper {

    //apply the appearance stored in shared preferences:
    public static long applyTheme(Activity activity){
        // The preference is stored as a string with a default of "1"; a value that is not numeric
        // makes Long.valueOf throw a NumberFormatException.
        long id = Long.valueOf(PreferenceManager.getDefaultSharedPreferences(activity).getString("appearance","1"));

        // Ids 1 to 6 each choose a style, and any other id falls back to the dark style while the
        // raw id is still returned.
        if (id == 1) {
            activity.setTheme(R.style.LifeStrategyDarkTheme);
        } else if (id == 2) {
            activity.setTheme(R.style.LifeStrategyLightTheme);
        } else if (id == 3) {
            activity.setTheme(R.style.LifeStrategyBlackTheme);
        } else if (id == 4) {
            activity.setTheme(R.style.LifeStrategyPinkTheme);
        } else if (id == 5) {
            activity.setTheme(R.style.LifeStrategyColorfulTheme);
        } else if(id == 6) {
            activity.setTheme(R.style.LifeStrategyMinimalisticTheme);
        } else {
            activity.setTheme(R.style.LifeStrategyDarkTheme);
        }
        return id;
    }
}
