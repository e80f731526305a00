/*
 * Checks how CdPass2Receiver passes core_cd records from the cd store to
 * SDKFactory.businessInfoHandler. Numeric text fields arrive as ints and typed values arrive
 * converted. A malformed record is skipped without stopping the rest, and with no handler the
 * store is never read.
 */
package com.uc.webview.export.internal.cloudconfig;

import static com.uc.webview.export.internal.cloudconfig.CdTestSupport.useStore;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.uc.webview.export.internal.SDKFactory;

import core.PrintingBusinessInfoHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CdPass2ReceiverTest {
    private final PrintingBusinessInfoHandler core = new PrintingBusinessInfoHandler();

    @Before
    public void setUp() {
        // Installed before each test; the last test replaces it with null.
        SDKFactory.businessInfoHandler = core;
    }

    @Test
    public void dispatchesCoreItemsToTheHandler() throws Exception {
        useStore("[{\"res_type\": \"core_cd\", \"data\": {"
                + "\"a\": {\"info_type\": \"1\", \"operat_type\": \"2\", \"key\": \"home\", \"value_type\": \"string\", \"value\": \"text\"},"
                + "\"b\": {\"info_type\": \"3\", \"operat_type\": \"4\", \"key\": \"hosts\", \"value_type\": \"string_array\", \"value\": [\"a\", \"b\"]}}}]");
        new CdPass2Receiver().onReceiveValue(new Bundle());
        // There is one call per item, in the order a then b: "1" and "2" become ints, and the
        // string_array value arrives as a list.
        assertEquals(Arrays.asList(
                Arrays.asList(1, 2, "home", "text"),
                Arrays.asList(3, 4, "hosts", Arrays.asList("a", "b"))), core.calls);
    }

    @Test
    public void badRecordDispatchesNothingWhileAGoodOneStillDoes() throws Exception {
        // The first record's data is a string, not an object.
        useStore("[{\"res_type\": \"core_cd\", \"data\": \"not an object\"},"
                + "{\"res_type\": \"core_cd\", \"data\": {"
                + "\"a\": {\"info_type\": \"5\", \"operat_type\": \"6\", \"key\": \"untyped\", \"value\": \"text\"}}}]");
        new CdPass2Receiver().onReceiveValue(new Bundle());
        // Item a has no value_type, so its value arrives as null even though cd holds "text".
        assertEquals(Arrays.asList(Arrays.asList(5, 6, "untyped", null)), core.calls);
    }

    @Test
    public void withoutHandlerTheStoreIsNotQueried() {
        SDKFactory.businessInfoHandler = null;
        final List<String> queries = new ArrayList<String>();
        // This store only records which field each query asks about, so an empty list shows that
        // no lookup ran.
        ConsumerRegistry.getInstance().setConsumer(ConsumerRegistry.ConsumerType.UC_MIDDLEWARE_CD, new CdDataAccessor() {
            @Override
            public ArrayList<Object> query(String key, String value) {
                queries.add(key);
                return new ArrayList<Object>();
            }

            @Override
            public Object getValue(Object record, String key) {
                return null;
            }
        });
        new CdPass2Receiver().onReceiveValue(new Bundle());
        assertTrue(queries.isEmpty());
    }
}
