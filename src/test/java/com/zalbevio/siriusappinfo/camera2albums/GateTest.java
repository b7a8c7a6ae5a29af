/*
 * Robolectric tests that start the app the way a launcher does and drive the storage gate and
 * CheckCamera through permission answers, checking what each one starts and whether it finishes.
 * Answers are fed in by calling onRequestPermissionsResult directly. Grants and rationale flags
 * are set on the shadows before an activity is built, so that its onCreate sees them. Because
 * started pops intents off the shadow's queue, a later call only finds intents that were started
 * after the previous call.
 */
package com.zalbevio.siriusappinfo.camera2albums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1 and 2: the app started from its launcher, through the storage and camera gates. */
@RunWith(RobolectricTestRunner.class)
public class GateTest {

    /**
     * Used for the shadows that grant permissions and set rationale flags. These must be in place
     * before launch, since the gates read them in onCreate.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the launcher intent of the package names, as a phone does. */
    private Activity launch() throws Exception {
        // getLaunchIntentForPackage gives null when the manifest has no launcher activity, and the
        // next line would then fail with a NullPointerException.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup runs create through resume, so any permission request or hand-over made in
        // onCreate has already happened when this returns.
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /** The first started activity of the given class, skipping permission requests. */
    static Intent started(Activity activity, Class<?> type) {
        ShadowActivity shadow = shadowOf(activity);
        // Each getNextStartedActivity call removes one intent, and the loop ends on null. Intents
        // that don't match, including those without a component, are dropped for good.
        for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void launcherStartsStorageGateWhichAsksThenHandsOverOnGrant() throws Exception {
        Activity gate = launch();
        assertTrue(gate instanceof CheckStorage);
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial must leave the gate open with nothing started. The same activity then takes a
        // grant below.
        gate.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(started(gate, CheckCamera.class));
        assertFalse(gate.isFinishing());

        gate.onRequestPermissionsResult(1, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        // The earlier started call drained the queue, so this only finds an intent sent by the
        // grant.
        assertNotNull(started(gate, CheckCamera.class));
        assertTrue(gate.isFinishing());
    }

    @Test
    public void storageGateShowsRationaleFirstAndCancelAsksNothing() throws Exception {
        // Set before launch so the gate shows its explanation dialog instead of requesting at
        // once.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Activity gate = launch();
        assertNull(shadowOf(gate).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs any work the click posted to the main looper before checking that nothing was
        // requested.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(gate).getLastRequestedPermission());
        assertFalse(gate.isFinishing());

        gate = launch();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog now returns the new gate's dialog. Its positive button must lead to the
        // storage request with code 1.
        assertEquals(1, shadowOf(gate).getLastRequestedPermission().requestCode);
    }

    @Test
    public void grantedStoragePassesThroughCameraGateToAlbumList() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity gate = launch();
        // With storage already granted, the gate hands over during onCreate. Its intent is kept to
        // build the camera gate, as the app would.
        Intent camera = started(gate, CheckCamera.class);
        assertTrue(gate.isFinishing());

        // Granted before building, so CheckCamera takes its granted branch in onCreate and never
        // requests.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        CheckCamera cameraGate = Robolectric.buildActivity(CheckCamera.class, camera).setup().get();
        assertNotNull(started(cameraGate, ListActivity.class));
        assertTrue(cameraGate.isFinishing());
    }

    @Test
    public void cameraGateAsksForCameraStaysOnDenialAndHandsOverOnGrant() {
        CheckCamera gate = Robolectric.setupActivity(CheckCamera.class);
        ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);

        String[] asked = request.requestedPermissions;
        // The code is read from the recorded request, so the test holds whatever value CheckCamera
        // sets, 2 here.
        gate.onRequestPermissionsResult(request.requestCode, asked,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(started(gate, ListActivity.class));
        assertFalse(gate.isFinishing());

        gate.onRequestPermissionsResult(request.requestCode, asked,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertNotNull(started(gate, ListActivity.class));
        assertTrue(gate.isFinishing());
    }
}
