/*
 * Checks CdPreferences, the SharedPreferences copy of the schema's cd keys. It covers plain reads
 * and writes, how putValue picks the value it stores, how PreferenceSyncCallback mirrors cd while
 * cd is on and changes nothing while it is off, and how removeAll notifies features before
 * dropping keys. Each test starts from initialized preferences and a CdSwitch built from them.
 */
package com.uc.webview.export.internal.cloudconfig;

import static com.uc.webview.export.internal.cloudconfig.CdTestSupport.newSwitch;
import static com.uc.webview.export.internal.cloudconfig.CdTestSupport.useStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CdPreferencesTest {
    @Before
    public void setUp() throws Exception {
        CdPreferences.initialize(RuntimeEnvironment.getApplication());
        newSwitch();
    }

    /**
     * Feeds a cd_switch "false" record to the singleton switch, which turns cd off and stores the
     * build marker under "_switch".
     */
    private static void switchCdOff() throws Exception {
        useStore("[{\"key\": \"cd_switch\", \"value\": \"false\"}]");
        CdSwitch.getInstance().onReceiveValue(new Bundle());
    }

    @Test
    public void storedValueIsReadBackUntilRemoved() {
        CdPreferences.putString("cd_config_version", "7");
        assertTrue(CdPreferences.containsKey("cd_config_version"));
        assertEquals("7", CdPreferences.getString("cd_config_version"));

        CdPreferences.remove("cd_config_version");
        assertFalse(CdPreferences.containsKey("cd_config_version"));
        assertNull(CdPreferences.getString("cd_config_version"));
    }

    @Test
    public void putValueStoresBooleanKeysByTheirValue() {
        CdPreferences.putValue("cd_switch", Boolean.TRUE);
        assertTrue(CdPreferences.getBoolean("cd_switch"));
        CdPreferences.putValue("cd_switch", "false");
        assertFalse(CdPreferences.getBoolean("cd_switch"));
        CdPreferences.putValue("cd_switch", "true");
        // After "true", the uppercase "FALSE" is expected to leave the stored true unchanged.
        CdPreferences.putValue("cd_switch", "FALSE");
        assertTrue(CdPreferences.getBoolean("cd_switch"));
    }

    @Test
    public void putValueStoresCdsStringAndOnlySchemaKeys() throws Exception {
        // For STRING keys putValue stores cd's value, so "9" wins over the passed text; keys
        // outside the schema are not stored at all.
        useStore("[{\"key\": \"cd_config_version\", \"value\": \"9\"}, {\"key\": \"other\", \"value\": \"1\"}]");
        CdPreferences.putValue("cd_config_version", "passed");
        assertEquals("9", CdPreferences.getString("cd_config_version"));
        CdPreferences.putValue("other", "1");
        assertFalse(CdPreferences.containsKey("other"));

        // An empty cd value keeps the earlier "9" rather than storing the passed text.
        useStore("[{\"key\": \"cd_config_version\", \"value\": \"\"}]");
        CdPreferences.putValue("cd_config_version", "passed");
        assertEquals("9", CdPreferences.getString("cd_config_version"));
    }

    @Test
    public void syncMirrorsCdWhileCdIsOn() throws Exception {
        CdPreferences.putValue("cd_switch", true);
        useStore("[{\"key\": \"cd_config_version\", \"value\": \"3\"}]");
        // The store holds no cd_switch record, so the sync removes the stored true; the next round
        // shows the reverse for cd_config_version.
        new CdPreferences.PreferenceSyncCallback().onReceiveValue(new Bundle());
        assertEquals("3", CdPreferences.getString("cd_config_version"));
        assertFalse(CdPreferences.containsKey("cd_switch"));

        useStore("[{\"key\": \"cd_switch\", \"value\": \"true\"}]");
        new CdPreferences.PreferenceSyncCallback().onReceiveValue(new Bundle());
        assertTrue(CdPreferences.getBoolean("cd_switch"));
        assertFalse(CdPreferences.containsKey("cd_config_version"));
    }

    @Test
    public void syncChangesNothingWhileCdIsOff() throws Exception {
        // With cd off, the sync neither overwrites "old" nor writes the cd_switch record.
        switchCdOff();
        CdPreferences.putString("cd_config_version", "old");
        useStore("[{\"key\": \"cd_switch\", \"value\": \"false\"}]");
        new CdPreferences.PreferenceSyncCallback().onReceiveValue(new Bundle());
        assertEquals("old", CdPreferences.getString("cd_config_version"));
        assertFalse(CdPreferences.containsKey("cd_switch"));
    }

    @Test
    public void removeAllNotifiesDroppedKeysBeforeRemovingThem() throws Exception {
        final List<Object> seen = new ArrayList<Object>();
        // The constructor registers this lambda under the key; the lambda records the value it
        // gets and whether the key is still stored at that moment.
        new CdFeature("cd_config_version", null, value -> {
            seen.add(value);
            seen.add(CdPreferences.containsKey("cd_config_version"));
        }) { };
        CdPreferences.putString("cd_config_version", "3");
        CdPreferences.putValue("cd_switch", true);
        useStore("[{\"key\": \"cd_switch\", \"value\": \"true\"}]");
        CdPreferences.removeAll();
        // cd has no cd_config_version record and the default is null, so the callback sees null
        // while the key is still stored. The key is removed afterwards, while cd_switch, which is
        // present in cd, stays.
        assertEquals(Arrays.asList(null, true), seen);
        assertFalse(CdPreferences.containsKey("cd_config_version"));
        assertTrue(CdPreferences.containsKey("cd_switch"));
    }

    @Test
    public void removeAllWhileCdIsOffClearsTheWholeFile() throws Exception {
        switchCdOff();
        CdPreferences.putString("cd_config_version", "3");
        // With cd off every key goes, including the "_switch" marker that switchCdOff wrote.
        CdPreferences.removeAll();
        assertFalse(CdPreferences.containsKey("_switch"));
        assertFalse(CdPreferences.containsKey("cd_config_version"));
    }
}
