package co.altetec.lifestrategy.helpers;

import android.os.Environment;

public class StoragePaths {

    /**
     * Evaluated once when the class is loaded; the entries' images go to a LifeStrategy folder
     * under the shared Pictures directory.
     */
    public static final String IMAGE_DIR =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/LifeStrategy/";
}
