package com.uc.webview.export.internal.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CdPreferencesTest {
    @Before
    public void setUp() {
        CdPreferences.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedValueIsReadBackUntilRemoved() {
        CdPreferences.putString2("cd_config_version", "7");
        assertTrue(CdPreferences.containsKey("cd_config_version"));
        assertEquals("7", CdPreferences.getString("cd_config_version"));

        CdPreferences.remove2("cd_config_version");
        assertFalse(CdPreferences.containsKey("cd_config_version"));
        assertNull(CdPreferences.getString("cd_config_version"));
    }
}
