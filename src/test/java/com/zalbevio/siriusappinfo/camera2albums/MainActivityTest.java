/*
 * A Robolectric test that taps the first album row, builds MainActivity from the intent that tap
 * starts, and drives the camera request and its result. tapAlbum passes a count to the list, and
 * assertListReopened checks the count the list is reopened with: 2 becomes 3 after a capture, and
 * 3 becomes 0 after a cancel. A fake camera activity is registered so that the capture intent
 * resolves.
 */
package com.zalbevio.siriusappinfo.camera2albums;

import static com.zalbevio.siriusappinfo.camera2albums.GateTest.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

/** Job 5: a tap on an album takes a picture into it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity tapAlbum(String album, int count) {
        ListActivity list = ListActivityTest.open(count);
        ListView albums = list.findViewById(R.id.list_view);
        // Position 0 is the only album the test makes, so its name must come back in the category
        // extra.
        albums.performItemClick(null, 0, 0);
        Intent tap = started(list, MainActivity.class);
        assertEquals(album, tap.getStringExtra("category"));
        return Robolectric.buildActivity(MainActivity.class, tap).setup().get();
    }

    private static Intent cameraRequest(Activity activity) {
        // Pops the recorded startActivityForResult request, so each call sees the next one.
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        return capture;
    }

    private static void assertListReopened(Activity activity, int count) {
        assertTrue(activity.isFinishing());
        // -1 is the fallback, so a missing count extra fails the comparison.
        assertEquals(count, started(activity, ListActivity.class).getIntExtra("count", -1));
    }

    /** Every FileProvider capture stays in this one method: the provider caches its roots. */
    @Test
    public void capturesIntoTheAlbumScansTheFileAndReopensTheList() throws Exception {
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Implicit intents started by activities carry CATEGORY_DEFAULT, so the filter needs it
        // for the capture intent to match this component.
        packages.addIntentFilterForActivity(camera, filter);
        // Storage is granted but camera is not, yet the request below must still name both.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(ListActivityTest.albums(), "Trips").mkdirs();

        // No camera permission yet: camera and storage are asked for together.
        MainActivity capture = tapAlbum("Trips", 2);
        ShadowActivity.PermissionsRequest request = shadowOf(capture).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The shadow grant comes before the result, so any later permission check in MainActivity
        // sees it.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        capture.onRequestPermissionsResult(0, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent ask = cameraRequest(capture);
        Uri output = ask.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.zalbevio.siriusappinfo.camera2albums.fileprovider", output.getAuthority());
        List<String> path = output.getPathSegments();
        assertEquals("Trips", path.get(path.size() - 2));
        // The file name must be eight digits, an underscore, six digits and .jpg, for example
        // 12345678_123456.jpg. It sits directly under the album's folder segment.
        assertTrue(path.get(path.size() - 1).matches("\\d{8}_\\d{6}\\.jpg"));

        // photoFile is read directly. A small real JPEG is written there so that a file exists
        // when the OK result arrives.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "jpg", capture.photoFile);
        shadowOf(capture).receiveResult(ask, Activity.RESULT_OK, null);
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(capture.photoFile), scan.getData());
        // The scanned file URI and the content URI must name the same file in DCIM/Camera/Trips.
        assertTrue(scan.getData().getPath().endsWith("/DCIM/Camera/Trips/" + path.get(path.size() - 1)));
        assertListReopened(capture, 3);

        // Camera cancelled: a toast, and the list reopens with the counter wrapped round.
        capture = tapAlbum("Trips", 3);
        shadowOf(capture).receiveResult(cameraRequest(capture), Activity.RESULT_CANCELED, null);
        assertEquals("Request cancelled or something went wrong.", ShadowToast.getTextOfLatestToast());
        // From 3 the count wraps to 0 instead of rising to 4.
        assertListReopened(capture, 0);
    }
}
