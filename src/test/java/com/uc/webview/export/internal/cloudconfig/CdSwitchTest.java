/*
 * Checks when CdSwitch turns cd on or off. The inputs are a cd_switch record, the "_switch" marker
 * compared with Build.TIME, and the "_limit" and "_cd_last_timing" preferences, which outrank cd
 * records. newSwitch builds each switch from stored preferences and also makes it the singleton.
 */
package com.uc.webview.export.internal.cloudconfig;

import static com.uc.webview.export.internal.cloudconfig.CdTestSupport.newSwitch;
import static com.uc.webview.export.internal.cloudconfig.CdTestSupport.useStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.uc.webview.export.Build;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CdSwitchTest {
    @Before
    public void setUp() {
        CdPreferences.initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * The result comes from ConsumerRegistry.isCdEnabled, which asks the current singleton, not
     * the cdSwitch argument.
     */
    private static boolean update(CdSwitch cdSwitch, String json) throws Exception {
        useStore(json);
        cdSwitch.onReceiveValue(new Bundle());
        return ConsumerRegistry.isCdEnabled();
    }

    @Test
    public void cdSwitchRecordTurnsCdOffAndOn() throws Exception {
        CdSwitch cdSwitch = newSwitch();
        // Turning cd off stores this build's Build.TIME as the "_switch" marker.
        assertFalse(update(cdSwitch, "[{\"key\": \"cd_switch\", \"value\": \"false\"}]"));
        assertEquals(Build.TIME, CdPreferences.getString("_switch"));
        assertTrue(update(cdSwitch, "[{\"key\": \"cd_switch\", \"value\": \"true\"}]"));
        assertTrue("a restart under this build keeps the latest enable", newSwitch().isEnabled());
        update(cdSwitch, "[{\"key\": \"cd_switch\", \"value\": \"false\"}]");
        assertTrue("no record gives the default, on", update(cdSwitch, "[]"));
    }

    @Test
    public void switchStoredUnderThisBuildStartsOff() throws Exception {
        // A marker equal to Build.TIME starts cd off; any other text starts it on.
        CdPreferences.putString("_switch", Build.TIME);
        assertFalse(newSwitch().isEnabled());
        CdPreferences.putString("_switch", "an earlier build");
        assertTrue(newSwitch().isEnabled());
    }

    @Test
    public void exceededLimitStartsOffAndStaysOff() throws Exception {
        // The cutoff lies between these two timings: "1971228928" keeps cd on and one more turns
        // it off. After that, even a cd_switch "true" record cannot turn cd back on.
        CdPreferences.putString("_limit", "500000000");
        CdPreferences.putString("_cd_last_timing", "1971228928");
        assertTrue(newSwitch().isEnabled());

        CdPreferences.putString("_cd_last_timing", "1971228929");
        CdSwitch cdSwitch = newSwitch();
        assertFalse(cdSwitch.isEnabled());
        assertFalse(update(cdSwitch, "[{\"key\": \"cd_switch\", \"value\": \"true\"}]"));
    }

    @Test
    public void unparseableTimingsFallBackToTheSwitchRule() throws Exception {
        // A non-numeric limit is ignored, so only the "_switch" marker decides.
        CdPreferences.putString("_limit", "soon");
        CdPreferences.putString("_cd_last_timing", "1");
        assertTrue(newSwitch().isEnabled());
        CdPreferences.putString("_switch", Build.TIME);
        assertFalse(newSwitch().isEnabled());
    }
}
