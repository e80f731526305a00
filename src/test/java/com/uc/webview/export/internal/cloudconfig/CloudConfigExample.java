/*
 * Runs each cd file through the three receivers the middleware would trigger, with the switch
 * first so that the sync and the core dispatch see the new switch state. It then prints the switch
 * and every stored schema key, and a final removeAll shows what is left.
 */
package com.uc.webview.export.internal.cloudconfig;

import android.os.Bundle;

import com.uc.webview.export.internal.SDKFactory;

import core.PrintingBusinessInfoHandler;
import middleware.JsonCdStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Feeds the cd records of each file given in -Dcd.files (by default cd_sample.json beside this
 * file) to the library as the middleware would, and prints what the library makes of them.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudConfigExample {
    @Test
    public void run() throws Exception {
        // Sends Log output, such as the CdStats counts, to stdout.
        ShadowLog.stream = System.out;
        CdPreferences.initialize(RuntimeEnvironment.getApplication());
        SDKFactory.businessInfoHandler = new PrintingBusinessInfoHandler();
        String files = System.getProperty("cd.files",
                "src/test/java/com/uc/webview/export/internal/cloudconfig/cd_sample.json");
        // Paths are split on commas only, so a space after a comma becomes part of the next path.
        for (String file : files.split(",")) {
            System.out.println("== " + file);
            String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            // Each file replaces the store, but preferences carry over to the next file.
            ConsumerRegistry.getInstance().setConsumer(ConsumerRegistry.ConsumerType.UC_MIDDLEWARE_CD, new JsonCdStore(json));
            CdSwitch.getInstance().onReceiveValue(new Bundle());
            new CdPreferences.PreferenceSyncCallback().onReceiveValue(new Bundle());
            new CdPass2Receiver().onReceiveValue(new Bundle());
            printState();
        }
        System.out.println("== removeAll");
        CdPreferences.removeAll();
        printState();
    }

    private static void printState() {
        System.out.println("cd enabled: " + ConsumerRegistry.isCdEnabled());
        // Keys print in schema order, cd_switch then cd_config_version, each read with its own
        // type.
        for (Map.Entry<String, PreferenceSchema.ValueType> item : PreferenceSchema.schema.entrySet()) {
            String key = item.getKey();
            Object value = item.getValue() == PreferenceSchema.ValueType.BOOLEAN
                    ? CdPreferences.getBoolean(key) : CdPreferences.getString(key);
            System.out.println("stored " + key + ": " + value);
        }
    }
}
