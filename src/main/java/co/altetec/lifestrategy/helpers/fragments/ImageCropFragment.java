/*
 * Base fragment for screens that show a round avatar picture. startCrop opens the cropper activity
 * with a fixed 1:1 oval frame. Its result comes back to onActivityResult, which loads the cropped
 * image, scales it to 225 by 225, shows it in avatarView and keeps it in croppedBitmap. saveImage
 * then writes that bitmap as a JPEG to the LifeStrategy folder under the shared Pictures
 * directory, loadImage reads a file from there back into avatarView, and deleteImage removes one.
 * Each file step is skipped when external storage is not mounted, and the host activity must
 * implement both listener interfaces.
 */
package co.altetec.lifestrategy.helpers.fragments;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import co.altetec.lifestrategy.R;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ImageCropFragment extends Fragment {
    public BackupManager backupManager;
    public ImageCropListener imageListener;
    public TitleListener titleListener;
    public FloatingActionButton fab;
    public View placeholderView;
    public LinearLayout photoContainer;
    public boolean isNew;
    /**
     * Not assigned here; it must be set before loadImage runs or a crop result arrives, since both
     * write to it.
     */
    protected CircleImageView avatarView;
    protected Button imageButton;
    /**
     * Null until a crop succeeds; saveImage writes whatever this holds.
     */
    protected Bitmap croppedBitmap;
    protected long entryId;

    /**
     * Passing this fragment to start routes the crop result to this fragment's onActivityResult
     * rather than the activity's.
     */
    protected void startCrop() {
        CropImage.activity().setAspectRatio(1, 1).setCropShape(CropImageView.CropShape.OVAL).setFixAspectRatio(true)
                .setActivityTitle(getResources().getString(R.string.crop)).start(getContext(), this);
    }

    public void loadEntry(long entryId, View view) {
    }

    public void loadImage(String fileName) {
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.d("state", "notMounted");
        } else {
            String picturesPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/LifeStrategy/";
            try {
                // decodeFile returns null for a missing or undecodable file, and the current
                // avatar is then left as it is.
                Bitmap image = BitmapFactory.decodeFile(picturesPath+"/"+fileName);
                if (image != null) avatarView.setImageBitmap(image);
            } catch (Exception e) {
                Log.e("getImage", e.getMessage());
            }
        }
    }

    public void saveImage(String fileName) {
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.d("state", "notMounted");
        } else {
            try {
                File path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);

                File appDirectory = new File(path, "LifeStrategy");
                if(!appDirectory.exists()) {
                    appDirectory.mkdirs();
                }

                // An empty .nomedia file tells the media scanner to skip the folder, so saved
                // avatars stay out of gallery apps.
                File nomedia = new File(appDirectory,".nomedia");
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }

                File image = new File(appDirectory, fileName);
                // Precondition: a crop has already set croppedBitmap. Otherwise compress throws
                // after the file has been created and opened, and the catch hides the error.
                image.createNewFile();
                OutputStream fos = new FileOutputStream(image);
                // JPEG quality 75 on the 0 to 100 scale.
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
                fos.flush();
                fos.close();
            } catch (Throwable ignored){}
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Uri resultUri = result.getUri();
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);
                    Log.d("uri", resultUri.getPath());
                    // The crop frame is fixed at 1:1, so scaling to 225 by 225 keeps the aspect;
                    // filtering smooths the downscale.
                    croppedBitmap = Bitmap.createScaledBitmap(bitmap, 225, 225, true);
                    avatarView.setImageBitmap(croppedBitmap);
                    // The cropper's output file is deleted once its pixels are in memory; the log
                    // records whether the delete succeeded.
                    Log.d("DeleteCache", new File(resultUri.getPath()).delete()+"");
                } catch (Throwable t) {
                    Log.d("FailedBitmap", t.getMessage());
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.imageListener = (ImageCropListener) getActivity();
            this.titleListener = (TitleListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().toString()
                    + " must implement GoalListInterface");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title view is made visible only when the activity's layout has the main fragment
        // container; other layouts are left untouched.
        if (getActivity().findViewById(R.id.main_fragment_container) != null) {
            getActivity().findViewById(R.id.fragment_title).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same folder as saveImage; a missing file or any error is ignored.
     */
    protected void deleteImage(String fileName) {
        String state = Environment.getExternalStorageState();

        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.d("state", "notMounted");
        } else {
            try {
                File path = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES);

                File appDirectory = new File(path, "LifeStrategy");
                File image = new File(appDirectory, fileName);
                image.delete();
            } catch (Throwable ignored){}
        }
    }


    public interface ImageCropListener{
        void onImageAction(int category);
        void onImageCancelled();
    }

    public interface TitleListener{
        void onTitleChosen(String name);
    }
}
