/*
 * Checks that a permission request answered with empty arrays does not block the next
 * checkPermissions call.
 */
package com.pelberen.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.pelberen.SdkTestBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** Job 21: the permission check. */
public class PermissionUtilsTest extends SdkTestBase {

    @Test
    public void anInterruptedRequestLetsTheNextCheckThrough() {
        startIkk();
        final List<String[]> refused = new ArrayList<>();
        String[] camera = {Manifest.permission.CAMERA};
        // The first check reports nothing. After the empty result and the grant, the second check
        // reports once, with an empty array.
        PermissionUtils.checkPermissions(camera, activity, (permissions, configPanel) -> refused.add(permissions));
        PermissionUtils.onRequestPermissionsResult(8090, new String[0], new int[0]);
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA);
        PermissionUtils.checkPermissions(camera, activity, (permissions, configPanel) -> refused.add(permissions));
        assertEquals(1, refused.size());
        assertEquals(0, refused.get(0).length);
    }
}
