/*
 * Covers the profile photo in the signature flow: the picker dialog, the permission request,
 * camera capture through a FileProvider URI, EXIF rotation and gallery picking. Each test starts
 * from a fresh signature-flow screen. pick drives the dialog with every permission granted and
 * returns whatever activity the choice started for a result.
 */
package com.oblarex.absolutemagiclockerkeygens.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.oblarex.absolutemagiclockerkeygens.R;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

public class PhotoTest extends ScreenTest {

    /**
     * The three permissions the photo tap needs; pick grants them all together.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The screen under test, launched anew before each test.
     */
    UpdateCustomerActivity activity;

    @Before
    public void openSignatureFlow() {
        // FileProvider's external-path root is the external storage dir, the Pictures dir's parent.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        activity = launch(newCustomer("C20", true));
    }

    // Taps the photo with every permission held and picks the given item of the dialog.
    ShadowActivity.IntentForResult pick(String item) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        activity.userPicView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
        assertEquals("Take Photo", items.getAdapter().getItem(0));
        assertEquals("Choose from Gallery", items.getAdapter().getItem(1));
        assertEquals("Cancel", items.getAdapter().getItem(2));
        // Looks the choice up in the activity's pickerItems, so the clicked position follows the
        // dialog order checked above.
        int position = Arrays.asList(activity.pickerItems).indexOf(item);
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        // Any choice, Cancel included, closes the dialog.
        assertFalse(dialog.isShowing());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void missingPermissionsAreRequestedAndRefusalToasts() {
        // Only the camera permission is granted, so the request asks for just the two missing
        // storage permissions, with request code 2.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.userPicView.performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Refusing both permissions toasts that the camera permission is required.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.CameraPermissionRequired), toast());
    }

    @Test
    public void cancelClosesThePicker() {
        // Cancel starts nothing, so there is no pending activity for a result.
        assertEquals(null, pick("Cancel"));
    }

    @Test
    public void takenPhotoIsTurnedByItsExifAndShown() throws Exception {
        ShadowActivity.IntentForResult camera = pick("Take Photo");

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // 11 is the camera request code. The output URI comes from the app's GenericProvider, so
        // the camera app can write to cameraFile, which is named after the IMEI.
        assertEquals(11, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.oblarex.absolutemagiclockerkeygens.util.GenericProvider", output.getAuthority());
        assertEquals(IMEI + "_.jpg", activity.cameraFile.getName());
        // The test writes the captured image itself: 40 by 20, tagged as a quarter turn, before
        // delivering the result.
        jpeg(activity.cameraFile, 40, 20, ExifInterface.ORIENTATION_ROTATE_90);
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // Turning 90 degrees swaps the sides, giving 20 by 40.
        assertEquals(20, activity.photoBitmap.getWidth());
        assertEquals(40, activity.photoBitmap.getHeight());
        waitFor(() -> activity.userPicView.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void onlyQuarterTurnsOfExifRotateThePhoto() throws Exception {
        pick("Take Photo");
        // The width shows whether the sides were swapped. 270 swaps like 90, while flips and
        // transpose are left as stored. 180 keeps the width either way, so it is not told apart
        // here.
        int[][] cases = {{ExifInterface.ORIENTATION_NORMAL, 40}, {ExifInterface.ORIENTATION_ROTATE_180, 40},
                {ExifInterface.ORIENTATION_ROTATE_270, 20}, {ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 40}, {ExifInterface.ORIENTATION_TRANSPOSE, 40}};
        for (int[] orientationAndWidth : cases) {
            jpeg(activity.cameraFile, 40, 20, orientationAndWidth[0]);
            // The result is delivered again for each case, reusing the same cameraFile.
            activity.onActivityResult(11, Activity.RESULT_OK, null);
            assertEquals(orientationAndWidth[1], activity.photoBitmap.getWidth());
        }
    }

    @Test
    public void galleryPhotoIsReadThroughMediaStoreAndShown() throws Exception {
        ShadowActivity.IntentForResult gallery = pick("Choose from Gallery");

        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals(12, gallery.requestCode);
        File picked = jpeg(folder.newFile("picked.jpg"), 30, 60, ExifInterface.ORIENTATION_NORMAL);
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, galleryResult(picked));

        // The activity resolves the returned item to the file's absolute path.
        assertEquals(picked.getAbsolutePath(), activity.photoPath);
        // A normal-orientation photo of 30 by 60 keeps its size.
        assertEquals(30, activity.photoBitmap.getWidth());
        assertEquals(60, activity.photoBitmap.getHeight());
        waitFor(() -> activity.userPicView.getDrawable() instanceof BitmapDrawable);
    }
}
