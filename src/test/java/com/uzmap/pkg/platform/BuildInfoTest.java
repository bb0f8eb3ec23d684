package com.uzmap.pkg.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uzmap.pkg.openapi.APICloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class BuildInfoTest {

    @Test
    public void android5AndCloudSwitch() {
        BuildInfo.release = "5.1.1";
        assertTrue(BuildInfo.isAndroid5());
        // Only 5.x counts; release 15 must not.
        BuildInfo.release = "15";
        assertFalse(BuildInfo.isAndroid5());

        APICloud.cloudEnabled = true;
        assertTrue(BuildInfo.isCloudEnabled());
        APICloud.cloudEnabled = false;
        assertFalse(BuildInfo.isCloudEnabled());
    }

    @Test
    public void miuiVersionIsReadOnceAndCached() {
        // Reset the cache, which would otherwise keep a value from an earlier test.
        BuildInfo.miuiVersionCache = -1;
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertEquals(12, BuildInfo.getMiuiVersion());
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");
        // The changed property is ignored because the first value read is cached.
        assertEquals(12, BuildInfo.getMiuiVersion());
    }

    @Test
    public void noMiuiGivesLessThanOne() {
        BuildInfo.miuiVersionCache = -1;
        assertTrue(BuildInfo.getMiuiVersion() < 1);
    }

}
