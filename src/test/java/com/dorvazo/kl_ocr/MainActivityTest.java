/*
 * Checks MainActivity on its own: the first screen, the switch between home and saved list, and
 * the storage permission flow from sqxx to hasP.
 */
package com.dorvazo.kl_ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.dorvazo.kl_ocr.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The start opens on the home screen, switches to the saved list and back, and asks for the permission. */
    @Test
    public void startsOnHomeAndAsksForStorage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertSame(activity, MainActivity.activity);
        // Robolectric grants no permission by default, so hasP starts false.
        assertFalse(MainActivity.hasP);
        // szsb belongs to the home screen, which shows first.
        assertNotNull(activity.findViewById(R.id.szsb));

        activity.findViewById(R.id.nav_flow).performClick();
        // Runs the fragment transaction before the views are looked up.
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.recyclerView));
        activity.findViewById(R.id.nav_home).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.findViewById(R.id.yswz));

        MainActivity.sqxx();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Granted in the shadow application so granted() sees them when the result arrives.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // Robolectric does not answer the request itself, so the result is delivered by hand.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(MainActivity.hasP);
    }
}
