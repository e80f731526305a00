package com.uc.webview.export.internal.cloudconfig;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import middleware.JsonCdStore;

final class CdTestSupport {
    /** Hands the middleware's cd store, over these records, to the registry. */
    static void useStore(String json) throws Exception {
        ConsumerRegistry.getInstance().setConsumer(ConsumerRegistry.ConsumerType.UC_MIDDLEWARE_CD, new JsonCdStore(json));
    }

    /** Builds a CdSwitch from the stored preferences and makes it the singleton. */
    static CdSwitch newSwitch() throws Exception {
        // The constructor is not public; each new instance reads the stored preferences afresh.
        Constructor<CdSwitch> constructor = CdSwitch.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // getField finds only a public field, and the set below works only if INSTANCE is not
        // final.
        Field holder = Class.forName(CdSwitch.class.getName() + "$InstanceHolder").getField("INSTANCE");
        holder.setAccessible(true);
        CdSwitch cdSwitch = constructor.newInstance();
        holder.set(null, cdSwitch);
        return cdSwitch;
    }
}
