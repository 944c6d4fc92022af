/*
 * Robolectric tests of H5View's permission gate. It asks for four permissions, then opens
 * CaptureActivity and finishes once all are held. It asks again after a plain denial and sends the
 * user to app settings after a permanent one. Each test answers the recorded request by hand
 * through the shadow activity.
 */
package com.google.zxing.client.android;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_CONTACTS;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class H5ViewTest {
    /**
     * Order matters: the first test compares this array with the request in the same order.
     */
    static final String[] PERMS = {CAMERA, WRITE_EXTERNAL_STORAGE, READ_CONTACTS, READ_PHONE_STATE};

    /**
     * Gives every permission in the last request the same result, then drains the main looper so
     * H5View's posted reactions run.
     */
    static void answer(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started screen, past the system's permission requests. */
    static String nextStarted(Activity activity) {
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        // Returns null when nothing with a component was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void grantingAllFourOpensCaptureActivityAndFinishes() {
        H5View activity = Robolectric.setupActivity(H5View.class);
        assertEquals(java.util.Arrays.asList(PERMS),
                java.util.Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Nothing opens while the request is unanswered.
        assertNull(nextStarted(activity));

        // The shadow grant comes first, so the permissions are held by the time the answer is
        // handled.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        answer(activity, PackageManager.PERMISSION_GRANTED);

        assertEquals(CaptureActivity.class.getName(), nextStarted(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alreadyGrantedOpensCaptureActivityAtOnce() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        H5View activity = Robolectric.setupActivity(H5View.class);
        // With everything already held, no request is made at all.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(CaptureActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void plainDenialAsksAgain() {
        H5View activity = Robolectric.setupActivity(H5View.class);
        for (String perm : PERMS) {
            // With the rationale flag set, a denial counts as plain, so H5View shows a dialog and
            // stays open.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perm, true);
        }
        answer(activity, PackageManager.PERMISSION_DENIED);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void permanentDenialOpensSettingsAndComingBackChecksAgain() {
        H5View activity = Robolectric.setupActivity(H5View.class);
        // Without the rationale flag, the denial counts as permanent, so the settings dialog's
        // holder activity is opened.
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), nextStarted(activity));

        activity.onActivityResult(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, Activity.RESULT_CANCELED, null);
        // Coming back without the permissions opens nothing; after granting them, the same return
        // opens CaptureActivity.
        assertNull(nextStarted(activity));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
        activity.onActivityResult(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, Activity.RESULT_CANCELED, null);
        assertEquals(CaptureActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void backKeyDoesNotLeave() {
        H5View activity = Robolectric.setupActivity(H5View.class);
        // Back is swallowed, so the gate cannot be skipped.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
