/*
 * Backs up the app's database file and its default shared preferences through the platform
 * key-value backup, under the keys "database" and "preferences".
 */
package co.altetec.lifestrategy.helpers.sync;

import android.app.backup.BackupAgentHelper;
import android.app.backup.FileBackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

import java.io.File;

public class CustomBackupAgentHelper extends BackupAgentHelper {

    @Override
    public void onCreate() {
        addHelper("database", new FileBackupHelper(this, "rivervida"));
        addHelper("preferences", new SharedPreferencesBackupHelper(this, "co.altetec.lifestrategy_preferences"));
    }

    /**
     * FileBackupHelper resolves file names against getFilesDir, so returning the database
     * directory makes "rivervida" name the database file itself.
     */
    @Override
    public File getFilesDir() {
        File path = getDatabasePath("rivervida");
        return path.getParentFile();
    }
}
