/*
 * Part of the stand-in for Google Play services' Drive API (com.google.android.gms:play-services-drive),
 * which is not served here; the real client needs the Google Play services app on the device. This
 * class is not in the real API: it is the folder on this machine that plays the Drive, named by the
 * system property lifestrategy.drive.dir (default <java.io.tmpdir>/lifestrategy-drive). Each Drive
 * file is a file named by its resource id, with its title and MIME type in "<id>.properties".
 */
package com.google.android.gms.drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

final class LocalDrive {

    private static final String METADATA_SUFFIX = ".properties";

    static File folder() {
        File defaultFolder = new File(System.getProperty("java.io.tmpdir"), "lifestrategy-drive");
        File folder = new File(System.getProperty("lifestrategy.drive.dir", defaultFolder.getPath()));
        folder.mkdirs();
        return folder;
    }

    static File contentFile(DriveId driveId) {
        return new File(folder(), driveId.getResourceId());
    }

    /**
     * A new file in the folder for contents being written; it has no metadata, so queries skip it
     * until DriveContents.saveAs moves it over a Drive file.
     */
    static File newStagingFile() throws IOException {
        return File.createTempFile("contents", ".tmp", folder());
    }

    /**
     * The metadata of every Drive file in the folder, in no particular order.
     */
    static List<Metadata> list() throws IOException {
        List<Metadata> files = new ArrayList<>();
        for (String name : folder().list()) {
            if (name.endsWith(METADATA_SUFFIX)) {
                DriveId driveId = new DriveId(name.substring(0, name.length() - METADATA_SUFFIX.length()));
                Properties properties = load(driveId);
                files.add(new Metadata(driveId, properties.getProperty("title"),
                        new Date(contentFile(driveId).lastModified())));
            }
        }
        return files;
    }

    /**
     * Writes the title and MIME type that the change set names into the file's metadata.
     */
    static void update(DriveId driveId, MetadataChangeSet changes) throws IOException {
        Properties properties = load(driveId);
        if (changes.getTitle() != null) {
            properties.setProperty("title", changes.getTitle());
        }
        if (changes.getMimeType() != null) {
            properties.setProperty("mimeType", changes.getMimeType());
        }
        try (OutputStream out = new FileOutputStream(metadataFile(driveId))) {
            properties.store(out, null);
        }
    }

    private static Properties load(DriveId driveId) throws IOException {
        Properties properties = new Properties();
        File metadataFile = metadataFile(driveId);
        if (metadataFile.exists()) {
            try (InputStream in = new FileInputStream(metadataFile)) {
                properties.load(in);
            }
        }
        return properties;
    }

    private static File metadataFile(DriveId driveId) {
        return new File(folder(), driveId.getResourceId() + METADATA_SUFFIX);
    }
}
