/*
 * Settings dialog preference that exports a PDF through PdfExporter when the dialog closes with
 * the positive button. If write access to external storage is not granted, it asks for that
 * permission instead.
 */
package co.altetec.lifestrategy.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.DialogPreference;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import co.altetec.lifestrategy.SettingsActivity;

public class ExportPDFPreference extends DialogPreference {

    private Context context;

    public ExportPDFPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // generate pdf only if user clicked ok
        if (positiveResult) {

            // request permission if not granted
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The cast requires the preference to live in an Activity. The user's answer
                // arrives in that Activity's onRequestPermissionsResult under
                // SettingsActivity.REQUEST_CODE_EXPORT_PDF, and no PDF is made here on this path.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, SettingsActivity.REQUEST_CODE_EXPORT_PDF);
            } else {
                PdfExporter pe = new PdfExporter(context);
                pe.createPdf();
            }
        }
    }
}
