package co.altetec.lifestrategy.helpers.sync;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class SyncFiles {
    private static String localFileName = "lifestrategy.life";
    private static String dbFileName = "lifestrategy.db";
    /**
     * The static buffer is shared by every method here, so concurrent calls from different threads
     * would corrupt each other's copies.
     */
    private static byte[] buffer = new byte[1024];

    public static final String getLocalFileName() {
        return localFileName;
    }

    /**
     * The whole input is read into memory and closed; both returned streams hold the same bytes
     * and can be consumed separately.
     */
    public final static ByteArrayInputStream[] splitStream(InputStream input) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int bytesRead = 0;
            bytesRead = input.read(buffer);
            while(bytesRead > -1) {
                baos.write(buffer, 0, bytesRead);
                bytesRead = input.read(buffer);
            }
            baos.flush();
            input.close();
            return new ByteArrayInputStream[] {new ByteArrayInputStream(baos.toByteArray()), new ByteArrayInputStream(baos.toByteArray())};
        } catch (IOException exception) {
            // Read errors surface as an unchecked exception, while the other methods report
            // failure through their return value.
            throw SyncFiles.<RuntimeException>rethrow(exception);
        }
    }

    /**
     * Given the cloudContent to the method, this method checks whether the local file is the same as the cloud file.
     * @param context The current context.
     * @param cloudContent InputStream with the cloud copy of the file.
     * @return true if the local file and the cloud one are the same.
     */
    public final static boolean compareWithLocal(Context context, InputStream cloudContent) {
        FileInputStream localContent;
        boolean filesAreEqual = false;
        Log.d("CompareFiles", "Starting");
        try {
            Log.d("CompareFiles", "CloudContent");
            String localFilePath = context.getFilesDir().getPath() + "/";
            localFilePath += localFileName;
            File localFile = new File(localFilePath);

            // An empty file is created when none exists, so a first sync compares against empty
            // content and reports a difference.
            if (!localFile.exists()) {
                try {
                    localFile.createNewFile();
                    Log.d("CompareFiles", "CreateFileContent");
                } catch (Throwable throwable) {
                    Log.d("CreateFile", "ProblemCreatingFile");
                    throwable.printStackTrace();
                }
            }
            localContent = new FileInputStream(localFilePath);
            filesAreEqual = sameContent(cloudContent, localContent);
            localContent.close();
            // The cloud stream is closed only when the files are equal.
            if (filesAreEqual) {
                //There are no differences, get local file, and upload it again.
                cloudContent.close();
                Log.d("CompareFiles", "SameFiles");
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            Log.d("ErrorComparing", throwable.toString() + throwable.getMessage());
        }
        return false;
    }

    public final static boolean restoreFromCloud(Context context, InputStream cloudContent) {
        // The cloud database goes to a separate copy file, not to the live database, so a failed
        // upgrade leaves the live data untouched.
        if (writeCloudDb(context, cloudContent)) {
            //Try to sync both databases.
            Log.d("CompareFiles", "DifferentFiles");
            DatabaseSync databaseSync = new DatabaseSync(context, context.getFilesDir().getPath() + "/" + dbFileName);
            if(databaseSync.upgradeDatabase())
                return true;
            else
                Log.d("Dbs", "NotCompatible");
        }
        return false;
    }

    public final static boolean syncDatabase(Context context) {
        Log.d("Dbs", "Compatible");
        DatabaseSync databaseSync = new DatabaseSync(context, context.getFilesDir().getPath() + "/" + dbFileName);
        boolean sync = databaseSync.syncAll();
        if (sync) {
            Log.d("Dbs", "Syncronized");
            // The live database is overwritten from the merged copy only after syncAll succeeds;
            // the copy is deleted only after a successful replace.
            boolean replace = replaceDatabase(context);
            if(replace) {
                Log.d("Dbs", "Replaced");
                deleteCopy(context);
                return true;
            } else {
                return false;
            }
        } else {
            Log.d("Dbs", "NotSyncronized");
            return false;
        }
    }

    /**
     * Compares two InputStreams loaded into 2048bytes buffers.
     *
     * @param i1 InputStream from source 1.
     * @param i2 InputStream from source 2.
     * @return Returns true if the two sources had the same content, false if not, also when an error occurred in the process.
     */
    public final static boolean sameContent(InputStream i1, InputStream i2) {
        byte[] buf1 = new byte[2048];
        byte[] buf2 = new byte[2048];
        try {
            DataInputStream d2 = new DataInputStream(i2);
            int len;
            // Each chunk read from i1 must be matched by exactly len bytes from i2; a shorter i2
            // throws EOFException, which returns false.
            while ((len = i1.read(buf1)) > 0) {
                d2.readFully(buf2, 0, len);
                for (int i = 0; i < len; i++)
                    if (buf1[i] != buf2[i]) {
                        Log.d("ComparingFiles", "differentFiles");
                        return false;
                    }
            }
            // After i1 ends, i2 must also be at its end, or a longer i2 would count as equal.
            return d2.read() < 0; // is the end of the second file also.
        } catch (Throwable throwable) {
            Log.d("ComparingFiles", "failed" + throwable.getMessage());
            return false;
        }
    }

    /**
     * Writes the db that was in the cloud into the local storage.
     *
     * @param context The current context.
     * @param cloudContent Compressed InputStream with the cloud copy of the db.
     * @return true if the db was written, false if an error occurred.
     */
    public final static boolean writeCloudDb(Context context, InputStream cloudContent) {
        FileOutputStream fos = null;
        GZIPInputStream gzipInput = null;
        try {
            String cloudDbPath = context.getFilesDir().getPath() + "/";
            cloudDbPath += dbFileName;
            gzipInput = new GZIPInputStream(cloudContent);
            fos = new FileOutputStream(cloudDbPath);
            int count = gzipInput.read(buffer);
            // A read of 0 also ends the copy, which a blocking file stream does not return before
            // end of data.
            while (count > 0) {
                fos.write(buffer, 0, count);
                count = gzipInput.read(buffer);
            }

            cloudContent.close();
            gzipInput.close();
            fos.close();
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            try {
                cloudContent.close();
                if (gzipInput != null) gzipInput.close();
                if (fos != null) fos.close();
            } catch (Throwable closeThrowable) {
            }
            return false;
        }
    }

    public final static boolean replaceDatabase(Context context) {
        try {
            String copyDbPath = context.getFilesDir().getPath() + "/";
            copyDbPath += dbFileName;
            FileInputStream copyDbReader = new FileInputStream(copyDbPath);
            // The live database file is truncated and rewritten in place; an error partway through
            // leaves it partially written.
            OutputStream originalDatabase = new FileOutputStream(context.getDatabasePath("rivervida"));
            int count = copyDbReader.read(buffer);
            while (count > 0) {
                originalDatabase.write(buffer, 0, count);
                count = copyDbReader.read(buffer);
            }
            copyDbReader.close();
            originalDatabase.close();
            return true;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    public static final void deleteCopy(Context context) {
        try {
            Log.d("DeleteMasterDb", "True");
            String copyDbPath = context.getFilesDir().getPath() + "/";
            copyDbPath += dbFileName;
            new File(copyDbPath).delete();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Given a context, this reads the local database and creates a compressed .life extension file to be uploaded to the drive.
     *
     * @param context The current context.
     * @return Returns an InputStream from the compressed database copy, or null if an error occurred.
     */
    public final static FileInputStream compressDatabase(Context context) {
        FileInputStream fileIs = null;
        try {
            String localFilePath = context.getFilesDir().getPath() + "/";
            localFilePath += localFileName;
            // The live database is gzipped into the shared .life file, which is also the local
            // copy compareWithLocal reads on the next sync.
            FileInputStream fis = new FileInputStream(context.getDatabasePath("rivervida"));
            File localFile = new File(localFilePath);
            if (localFile.exists())
                Log.d("LocalFile", "Exists");
            else
                Log.d("LocalFile", "Doesn't Exist");
            GZIPOutputStream gzipOutput = new GZIPOutputStream(new FileOutputStream(localFile));
            int byteRead = -1;
            byteRead = fis.read(buffer);
            while (byteRead > 0) {
                gzipOutput.write(buffer, 0, byteRead);
                byteRead = fis.read(buffer);
            }
            fis.close();
            // finish writes the gzip trailer before the file is reopened for reading, so the
            // uploaded copy is complete.
            gzipOutput.finish();
            gzipOutput.close();
            fileIs = new FileInputStream(new File(localFilePath));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            // Returning from finally discards any exception, so callers only see null on failure.
            return fileIs;
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked exception be thrown without being declared; the return
        // type lets callers write throw.
        throw (T) thrown;
    }

}
